package net.drarimex.welcome.models;

/**
 * Checklist item as the server lists it: id, title, image address and duration text.
 */
public class Checklist {
    private String id;
    private String title;
    private String image;
    /**
     * Kept as text, such as "1 h", rather than as a number of minutes or hours.
     */
    private String duration;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage() {
        return image;
    }

    public String getDuration() {
        return duration;
    }
}
