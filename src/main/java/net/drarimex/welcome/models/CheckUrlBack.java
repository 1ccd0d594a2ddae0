/*
 * Mutable holder for two URL strings, a backend address and an SSO address, with plain accessors
 * and no validation.
 */
package net.drarimex.welcome.models;

public class CheckUrlBack {
    private String urlBackend;
    private String urlSSO;

    public String getUrlBackend() {
        return urlBackend;
    }

    public String getUrlSSO() {
        return urlSSO;
    }

    public void setUrlBackend(String urlBackend) {
        this.urlBackend = urlBackend;
    }

    public void setUrlSSO(String urlSSO) {
        this.urlSSO = urlSSO;
    }
}
