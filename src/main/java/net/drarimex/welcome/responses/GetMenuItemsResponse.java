/*
 * Carries a menu items reply as a list of LeftMenuItem rows in Table, null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.LeftMenuItem;

public class GetMenuItemsResponse {

    private List<LeftMenuItem> Table;

    public List<LeftMenuItem> getTable() {
        return Table;
    }

    public void setTable(List<LeftMenuItem> table) {
        Table = table;
    }
}
