/*
 * Describes one side menu entry as strings: id, title, link URL, background color, icon name, a
 * data-access selector, a display order and an update stamp. The class only stores and returns
 * these values; no layout or sorting happens here.
 */
package net.drarimex.welcome.models;

public class LeftMenuItem {
    /**
     * The background color is held as text, and turning it into a color int is left to the caller.
     */
    private String color_background;
    private String FontAwesomeIcon;
    private String id;
    private String lastUpdate;
    private String linkUrl;
    private String select_DataAccess;
    /**
     * showOrder is a String, so comparing it as text puts "10" before "9". Numeric ordering
     * requires parsing it first.
     */
    private String showOrder;
    private String title;

    public String getColor_background() {
        return color_background;
    }

    public String getFontAwesomeIcon() {
        return FontAwesomeIcon;
    }

    public String getId() {
        return id;
    }

    public String getLastUpdate() {
        return lastUpdate;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getSelect_DataAccess() {
        return select_DataAccess;
    }

    public String getShowOrder() {
        return showOrder;
    }

    public String getTitle() {
        return title;
    }

    public void setColor_background(String color_background) {
        this.color_background = color_background;
    }

    public void setFontAwesomeIcon(String fontAwesomeIcon) {
        FontAwesomeIcon = fontAwesomeIcon;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public void setSelect_DataAccess(String select_DataAccess) {
        this.select_DataAccess = select_DataAccess;
    }

    public void setShowOrder(String showOrder) {
        this.showOrder = showOrder;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
