/*
 * Carries a checklist reply as a list of Checklist rows in Table, null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.Checklist;

public class GetChecklistResponse {

    private List<Checklist> Table;

    public List<Checklist> getTable() {
        return Table;
    }

    public void setTable(List<Checklist> table) {
        Table = table;
    }
}
