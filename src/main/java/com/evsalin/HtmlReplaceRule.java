/*
 * Holds one URL-matched text replacement rule read from JSON, with all three fields Base64-decoded
 * into UTF-8 text.
 */
package com.evsalin;

import android.util.Base64;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class HtmlReplaceRule {
    public String urlRegex;
    public String searchText;
    public String replaceText;

    public HtmlReplaceRule(JSONObject replaceRule) {
        try {
            urlRegex = replaceRule.getString("url_regex");
            searchText = replaceRule.getString("what");
            replaceText = replaceRule.getString("with");
        } catch (JSONException e) {
            // A missing key is only printed, and decoding still runs on the fields read so far.
            e.printStackTrace();
        }

        try {
            // Malformed Base64 throws IllegalArgumentException, which this catch does not handle,
            // so it reaches the caller.
            byte[] data = Base64.decode(urlRegex, Base64.DEFAULT);
            urlRegex  = new String(data, "UTF-8");

            data = Base64.decode(searchText, Base64.DEFAULT);
            searchText  = new String(data, "UTF-8");

            data = Base64.decode(replaceText, Base64.DEFAULT);
            replaceText  = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
