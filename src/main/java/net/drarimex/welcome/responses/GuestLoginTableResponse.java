package net.drarimex.welcome.responses;

/**
 * One row of a guest login: the guest's page and the token to sign in with.
 */
public class GuestLoginTableResponse {
    /**
     * Either field stays null when the response leaves its key out.
     */
    private String url;
    private String token;

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }
}
