package net.drarimex.welcome.models;

/**
 * Support phone number as the server stores it.
 */
public class Phone {
    /**
     * Kept as text, so leading zeros and a leading + survive unchanged.
     */
    private String phone;

    public String getPhone() {
        return phone;
    }
}
