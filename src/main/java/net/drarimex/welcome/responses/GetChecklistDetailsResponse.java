/*
 * Carries a checklist details reply as a list of ChecklistDetails rows in Table, which stays null
 * until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.ChecklistDetails;

public class GetChecklistDetailsResponse {

    private List<ChecklistDetails> Table;

    public List<ChecklistDetails> getTable() {
        return Table;
    }

    public void setTable(List<ChecklistDetails> table) {
        Table = table;
    }
}
