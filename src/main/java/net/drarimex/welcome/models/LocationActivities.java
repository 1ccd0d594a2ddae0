/*
 * Records which features are switched on for a location: checklist, meet-the-team and survey. The
 * flags are strings rather than booleans, so each caller decides which value means enabled, and
 * null means the value was never set.
 */
package net.drarimex.welcome.models;

public class LocationActivities {
    private String isCheckList;
    private String isMeetTheTeam;
    private String isSurvey;
    private String location;

    public String getIsCheckList() {
        return isCheckList;
    }

    public String getIsMeetTheTeam() {
        return isMeetTheTeam;
    }

    public String getIsSurvey() {
        return isSurvey;
    }

    public String getLocation() {
        return location;
    }

    public void setIsCheckList(String isCheckList) {
        this.isCheckList = isCheckList;
    }

    public void setIsMeetTheTeam(String isMeetTheTeam) {
        this.isMeetTheTeam = isMeetTheTeam;
    }

    public void setIsSurvey(String isSurvey) {
        this.isSurvey = isSurvey;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
