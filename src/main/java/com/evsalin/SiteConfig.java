/*
 * Reads one site's settings from a JSON object into public fields, Base64-decodes most string
 * fields into UTF-8 text, then parses the decoded oVideoUrl into rules. All keys are read before
 * any decoding, so a missing key throws a JSONException that skips decoding and rule parsing and
 * leaves the later fields null. The user-agent lists and iframesInject are kept exactly as stored.
 * Malformed Base64 throws IllegalArgumentException, which neither catch handles, so it leaves the
 * constructor. The inherited SiteData fields are not set here.
 */
package com.evsalin;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SiteConfig extends SiteData {
    public String allowBlocked;
    public ArrayList<HtmlReplaceRule> htmlReplacements = new ArrayList<>();
    public String mobileUserAgents;
    public String desktopUserAgents;
    public String tVideoTarget;
    public String tVideoUrl;
    public String oVideoUrl;
    public String reloadScript;
    public String webViewErrorMessage;
    public String allowHosts;
    public String allowExternalLink;
    public String desktopUserAgentFrames;
    public boolean useDesktopUserAgent;
    public String iframesInject;
    public String blockList;
    public String access3;
    public String access4;
    public RecordParser rules;

    public SiteConfig(JSONObject siteConfigObj) {
        try {
            mobileUserAgents=siteConfigObj.getString("useragents_mobile");
            desktopUserAgents=siteConfigObj.getString("useragents_desktop");

            tVideoTarget = siteConfigObj.getString("tVideoFor");
            tVideoUrl = siteConfigObj.getString("tVideo");
            oVideoUrl = siteConfigObj.getString("oVideo");
            reloadScript = siteConfigObj.getString("reload_script");
            webViewErrorMessage = siteConfigObj.getString("web_view_load_error_msg");
            allowHosts = siteConfigObj.getString("allow_hosts");
            allowExternalLink = siteConfigObj.getString("allow_external_link");
            desktopUserAgentFrames = siteConfigObj.getString("desktop_user_agent_frames");
            // Only the exact string "1" turns this on. Values such as "true" or "0" leave it
            // false.
            useDesktopUserAgent = "1".equals(siteConfigObj.getString("use_desktop_user_agent"));

            iframesInject = siteConfigObj.getString("iframes_inject");

            access3 = siteConfigObj.getString("d_access_3");
            access4 = siteConfigObj.getString("d_access_4");

            blockList = siteConfigObj.getString("block");
            allowBlocked = siteConfigObj.getString("allow_blocked");

            JSONArray htmlReplaceArray = siteConfigObj.getJSONArray("html_replace");
            for (int j = 0; j < htmlReplaceArray.length(); j++) {
                // Each element becomes an HtmlReplaceRule, which decodes its own three fields.
                htmlReplacements.add(new HtmlReplaceRule(htmlReplaceArray.getJSONObject(j)));
            }

            try {
                byte[] data = Base64.decode(tVideoTarget, Base64.DEFAULT);
                tVideoTarget = new String(data, "UTF-8");

                data = Base64.decode(tVideoUrl, Base64.DEFAULT);
                tVideoUrl = new String(data, "UTF-8");

                data = Base64.decode(oVideoUrl, Base64.DEFAULT);
                oVideoUrl = new String(data, "UTF-8");

                data = Base64.decode(reloadScript, Base64.DEFAULT);
                reloadScript = new String(data, "UTF-8");

                data = Base64.decode(webViewErrorMessage, Base64.DEFAULT);
                webViewErrorMessage = new String(data, "UTF-8");

                data = Base64.decode(allowHosts, Base64.DEFAULT);
                allowHosts = new String(data, "UTF-8");

                data = Base64.decode(allowExternalLink, Base64.DEFAULT);
                allowExternalLink = new String(data, "UTF-8");

                data = Base64.decode(desktopUserAgentFrames, Base64.DEFAULT);
                desktopUserAgentFrames = new String(data, "UTF-8");

                // An empty or one-character access3 is kept undecoded, while access4 is always
                // decoded.
                if(access3.length() > 1) {
                    data = Base64.decode(access3, Base64.DEFAULT);
                    access3 = new String(data, "UTF-8");
                }
                data = Base64.decode(access4, Base64.DEFAULT);
                access4 = new String(data, "UTF-8");

                data = Base64.decode(blockList, Base64.DEFAULT);
                blockList = new String(data, "UTF-8");
                data = Base64.decode(allowBlocked, Base64.DEFAULT);
                allowBlocked = new String(data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // This must come after the decoding, because rules are parsed from the decoded text.
            // If UnsupportedEncodingException stops the decoding partway, oVideoUrl is parsed in
            // whatever form it had reached.
            rules = new RecordParser(oVideoUrl);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
