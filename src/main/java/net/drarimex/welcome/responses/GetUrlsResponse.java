/*
 * Carries a reply holding a list of Url rows in Table, null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.Url;

public class GetUrlsResponse {

    private List<Url> Table;

    public List<Url> getTable() {
        return Table;
    }

    public void setTable(List<Url> table) {
        Table = table;
    }
}
