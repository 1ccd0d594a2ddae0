/*
 * Describes one person entry as strings: first and last name, photo reference, role, personal and
 * team email, an id and a type. Capitalized and lower-case field names sit side by side, each with
 * its own getter and setter.
 */
package net.drarimex.welcome.models;

public class MeetTeamLeft {
    /**
     * Setters for the capitalized fields assign without this, because their lower-case parameters
     * never shadow these fields.
     */
    private String FirstName;
    private String LastName;
    private String Photo;
    private String Role;
    /**
     * email and email_team are independent values, and setting one leaves the other untouched.
     */
    private String email;
    private String email_team;
    private String id;
    private String type;

    public String getEmail() {
        return email;
    }

    public String getEmail_team() {
        return email_team;
    }

    public String getFirstName() {
        return FirstName;
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return LastName;
    }

    public String getPhoto() {
        return Photo;
    }

    public String getRole() {
        return Role;
    }

    public String getType() {
        return type;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setEmail_team(String email_team) {
        this.email_team = email_team;
    }

    public void setFirstName(String firstName) {
        FirstName = firstName;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastName(String lastName) {
        LastName = lastName;
    }

    public void setPhoto(String photo) {
        Photo = photo;
    }

    public void setRole(String role) {
        Role = role;
    }

    public void setType(String type) {
        this.type = type;
    }
}
