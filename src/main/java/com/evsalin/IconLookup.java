package com.evsalin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps a site's id to its icon, a Base64 PNG, from the config's "icons" object.
 */
public class IconLookup {
    public Map<String, String> icons = new HashMap<>();

    public IconLookup(String jsonStr) throws JSONException {
        // A config without "icons" leaves the map empty, so its sites are listed without icons.
        JSONObject iconsObj = new JSONObject(jsonStr).optJSONObject("icons");
        if (iconsObj == null) return;

        Iterator<String> ids = iconsObj.keys();
        while (ids.hasNext()) {
            String id = ids.next();
            // Ids stay the JSON keys as strings, such as "2". getString throws JSONException if a
            // value is null.
            icons.put(id, iconsObj.getString(id));
        }
    }
}
