/*
 * Holds one location record as strings stored as given: an id, a display name, a code and a time
 * zone identifier.
 */
package net.drarimex.welcome.models;

public class Location {
    private String id;
    private String location;
    private String locationCod;
    /**
     * TimeZoneID is not checked here. Passing an unknown id to java.util.TimeZone.getTimeZone
     * silently yields GMT.
     */
    private String TimeZoneID;

    public String getId() {
        return id;
    }

    public String getLocation() {
        return location;
    }

    public String getLocationCod() {
        return locationCod;
    }

    public String getTimeZoneID() {
        return TimeZoneID;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public void setLocationCod(String locationCod) {
        this.locationCod = locationCod;
    }

    public void setTimeZoneID(String timeZoneID) {
        TimeZoneID = timeZoneID;
    }
}
