/*
 * Carries a languages reply as a list of Language rows in Table, null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.Language;

public class GetLanguagesResponse {

    private List<Language> Table;

    public List<Language> getTable() {
        return Table;
    }

    public void setTable(List<Language> table) {
        Table = table;
    }
}
