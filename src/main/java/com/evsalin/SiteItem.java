/*
 * Mutable row model for the site list, filled from SiteData by SiteListFragment and read by the
 * list adapter through its getters. The setters store values without checks, and unset fields stay
 * null or 0.
 */
package com.evsalin;

public class SiteItem {
    private String name,icon, location, description;
    int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name){
        this.name=name;
    }
    public String getName(){
        return name;
    }
    public void setIcon(String icon){
        this.icon=icon;
    }
    public String getIcon(){
        return icon;
    }

    public void setLocation(String location){
        this.location=location;
    }
    public String getLocation(){
        return location;
    }
    public void setDescription(String description){
        this.description=description;
    }
    public String getDescription(){
        return description;
    }

}
