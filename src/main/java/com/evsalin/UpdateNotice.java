/*
 * Parses an update-notice JSON string into a message, a version, timing values and three optional
 * buttons with their labels. Every flag is true for any value other than "0", so "1", "yes" or ""
 * all count as true. Any error stops parsing silently, and the fields after it keep their defaults
 * of 0, false or null.
 */
package com.evsalin;

import org.json.JSONObject;

public class UpdateNotice {
    public int version;
    public String message;
    public boolean buttonToContinue;
    public String buttonToContinueText;
    public boolean buttonToWeb;
    public String buttonToWebUrl;
    public String buttonToWebText;
    public boolean buttonToStore;
    public String buttonToStorePackageId;
    public String buttonToStoreText;
    public int openAnywayAfter;
    public boolean openInstantly;

    public UpdateNotice(String json){
        try{
            JSONObject updateNoticeObj = new JSONObject(json);
            // Numbers arrive as strings and are parsed, so "3" gives 3, while a non-numeric value
            // ends parsing here.
            version = Integer.parseInt(updateNoticeObj.getString("version"));
            openInstantly = !updateNoticeObj.getString("open_instantly").equals("0");
            message = updateNoticeObj.getString("message");
            buttonToContinue = !updateNoticeObj.getString("button_to_continue").equals("0");
            buttonToContinueText = updateNoticeObj.getString("button_to_continue_text");
            // Read after message and the continue button, so a bad value here leaves those set but
            // the web and store buttons unset.
            openAnywayAfter = Integer.parseInt(updateNoticeObj.getString("open_anyway_after"));
            buttonToWeb = !updateNoticeObj.getString("button_to_web").equals("0");
            buttonToWebUrl = updateNoticeObj.getString("button_to_web_url");
            buttonToWebText = updateNoticeObj.getString("button_to_web_text");
            buttonToStore = !updateNoticeObj.getString("button_to_store").equals("0");
            buttonToStorePackageId = updateNoticeObj.getString("button_to_store_package_id");
            buttonToStoreText = updateNoticeObj.getString("button_to_store_text");
        }catch(Exception e){

        }
    }
}
