package net.drarimex.welcome.responses;

/**
 * Status 1 marks a guest; any other value is a regular user.
 */
public class IsUserGuestResponse {
    /**
     * Stays 0, a regular user, when the response has no status key.
     */
    private int status;

    public int getStatus() {
        return status;
    }
}
