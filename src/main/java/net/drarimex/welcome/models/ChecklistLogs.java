/*
 * Mutable bean for a checklist log row with an id, a title and an active flag. The flag is a
 * String, so callers must compare or parse it themselves.
 */
package net.drarimex.welcome.models;

public class ChecklistLogs {
    private String idTitle;
    private String isActive;
    private String title;

    public String getIdTitle() {
        return idTitle;
    }

    public String getIsActive() {
        return isActive;
    }

    public String getTitle() {
        return title;
    }

    public void setIdTitle(String idTitle) {
        this.idTitle = idTitle;
    }

    public void setIsActive(String isActive) {
        this.isActive = isActive;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
