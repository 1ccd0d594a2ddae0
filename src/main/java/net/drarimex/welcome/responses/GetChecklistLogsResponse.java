/*
 * Carries a checklist logs reply as a list of ChecklistLogs rows in Table, null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.ChecklistLogs;

public class GetChecklistLogsResponse {

    private List<ChecklistLogs> Table;

    public List<ChecklistLogs> getTable() {
        return Table;
    }

    public void setTable(List<ChecklistLogs> table) {
        Table = table;
    }
}
