/*
 * Mutable triple of a language's ISO code, display name and gmsCode. All three are set in the
 * constructor and can be changed later through setters.
 */
package net.drarimex.welcome.models;

public class LangMap {

    private String isoone;
    private String name;
    private String gmsCode;

    public LangMap(String isoone, String name, String gmsCode) {
        this.isoone = isoone;
        this.name = name;
        this.gmsCode = gmsCode;
    }

    public String getGmsCode() {
        return gmsCode;
    }

    public String getIsoone() {
        return isoone;
    }

    public String getName() {
        return name;
    }

    public void setGmsCode(String gmsCode) {
        this.gmsCode = gmsCode;
    }

    public void setIsoone(String isoone) {
        this.isoone = isoone;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Renders as the name followed by gmsCode in parentheses. For example, name "English" with
     * gmsCode "EN" gives "English (EN)", and a null part prints as "null".
     */
    @Override
    public String toString(){ return name + " (" + gmsCode +")"; }
}
