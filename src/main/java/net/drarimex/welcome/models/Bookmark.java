package net.drarimex.welcome.models;

/**
 * Bookmark row of a page; only the owner's email is read.
 */
public class Bookmark {
    /**
     * The only field, with no setter; it is null until parsed data fills it.
     */
    private String email;

    public String getEmail() {
        return email;
    }
}
