/*
 * Plain holder for one site's id, name, description, starting location and icon.
 */
package com.evsalin;

public class SiteData {
    public int id;
    public String name;
    public String description;
    public String location;
    public String icon;
}
