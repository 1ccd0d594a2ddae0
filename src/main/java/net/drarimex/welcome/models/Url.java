package net.drarimex.welcome.models;

/**
 * Stored address whose links stay inside the app's web pages.
 */
public class Url {
    /**
     * Read-only: the class gives no way to change the address once set.
     */
    private String urlAddress;

    public String getUrlAddress() {
        return urlAddress;
    }
}
