/*
 * Holds the metadata of one document as strings: id, name, country, link, and creation and update
 * stamps. Gson fills each field from the JSON key named in its SerializedName annotation.
 * Serializable lets an instance pass through Java serialization.
 */
package net.drarimex.welcome.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding or removing
 * fields makes copies serialized under the old shape unreadable.
 */
public class Document implements Serializable {
    /**
     * Each key equals its field name, so renaming a field keeps the JSON key. Changing an
     * annotation value changes which key Gson reads.
     */
    @SerializedName("country")
    private String country;
    @SerializedName(value = "documentCreate")
    private String documentCreate;
    @SerializedName(value = "id")
    private String id;
    /**
     * lastDocumentUpdate and lastUpdate are separate keys with separate values. Dates stay raw
     * strings and are never parsed here.
     */
    @SerializedName(value = "lastDocumentUpdate")
    private String lastDocumentUpdate;
    @SerializedName(value = "lastUpdate")
    private String lastUpdate;
    @SerializedName(value = "link")
    private String link;
    @SerializedName(value = "name")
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
