/*
 * Carries a survey reply as a list of Survey rows in Table, null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.Survey;

public class GetSurveyResponse {

    private List<Survey> Table;

    public List<Survey> getTable() {
        return Table;
    }

    public void setTable(List<Survey> table) {
        Table = table;
    }
}
