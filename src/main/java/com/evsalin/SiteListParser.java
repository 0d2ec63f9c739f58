/*
 * Parses the "sites" array of a config JSON into SiteData, attaching an icon found in IconLookup
 * by the site's id string. Any failure, such as bad JSON, a missing key or a non-numeric id,
 * silently stops the loop and keeps the sites already added.
 */
package com.evsalin;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SiteListParser {
    IconLookup iconLookup;
    List<SiteData> sites = new ArrayList<>();

    public SiteListParser(String jsonStr){
        try {
            iconLookup = new IconLookup(jsonStr);
            JSONObject jsonObj = new JSONObject(jsonStr);
            JSONArray sitesArray = jsonObj.getJSONArray("sites");

            for (int i = 0; i < sitesArray.length(); i++) {
                JSONObject row = sitesArray.getJSONObject(i);
                SiteData siteData = new SiteData();
                // The id is stored as text and parsed, so "7" gives 7, while "7a" throws and ends
                // parsing.
                siteData.id = Integer.parseInt(row.getString("id"));
                siteData.name = row.getString("name");
                siteData.description = row.getString("description");
                siteData.location = row.getString("starting_location");
                siteData.icon = iconLookup.icons.get(row.getString("id"));
                sites.add(siteData);
            }
        } catch (Exception ex){

        }
    }
}
