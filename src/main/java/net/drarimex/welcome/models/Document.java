package net.drarimex.welcome.models;

import d.a.c.x.c_2;

import java.io.Serializable;

/**
 * Document metadata. Each field is bound to the JSON key named in its annotation, so renaming a
 * field does not change the wire format.
 */
public class Document implements Serializable {
    /**
     * Changing an annotation value breaks parsing of existing responses for that field.
     */
    @c_2("country")
    private String country;
    @c_2(value = "documentCreate")
    private String documentCreate;
    @c_2(value = "id")
    private String id;
    @c_2(value = "lastDocumentUpdate")
    private String lastDocumentUpdate;
    @c_2(value = "lastUpdate")
    private String lastUpdate;
    @c_2(value = "link")
    private String link;
    @c_2(value = "name")
    private String name;

    public String getCountry() {
        return country;
    }

    public String getDocumentCreate() {
        return documentCreate;
    }

    public String getId() {
        return id;
    }

    public String getLastDocumentUpdate() {
        return lastDocumentUpdate;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setDocumentCreate(String documentCreate) {
        this.documentCreate = documentCreate;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastDocumentUpdate(String lastDocumentUpdate) {
        this.lastDocumentUpdate = lastDocumentUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setName(String name) {
        this.name = name;
    }
}
