package net.drarimex.welcome.models;

/**
 * Details of one team member, with the same capitalised keys as MeetTeamLeft.
 */
public class MeetTeamLeftDetails {
    /**
     * Field names must match the keys exactly, capitals included; phone alone is lower case.
     */
    private String FirstName;
    private String LastName;
    private String Role;
    private String phone;
    private String Photo;

    public String getFirstName() {
        return FirstName;
    }

    public String getLastName() {
        return LastName;
    }

    public String getRole() {
        return Role;
    }

    public String getPhone() {
        return phone;
    }

    public String getPhoto() {
        return Photo;
    }
}
