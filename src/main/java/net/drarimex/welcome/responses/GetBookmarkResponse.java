/*
 * Carries a bookmark reply as a list of Bookmark rows in Table, which stays null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.Bookmark;

public class GetBookmarkResponse {

    private List<Bookmark> Table;

    public List<Bookmark> getTable() {
        return Table;
    }

    public void setTable(List<Bookmark> table) {
        Table = table;
    }
}
