/*
 * Mutable bean with a checklist entry's title, description and image reference, all strings.
 * Fields start null, and the setters store values unchanged without checks.
 */
package net.drarimex.welcome.models;

public class ChecklistDetails {
    private String description;
    private String imageDetails;
    private String title;

    public String getDescription() {
        return description;
    }

    public String getImageDetails() {
        return imageDetails;
    }

    public String getTitle() {
        return title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageDetails(String imageDetails) {
        this.imageDetails = imageDetails;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
