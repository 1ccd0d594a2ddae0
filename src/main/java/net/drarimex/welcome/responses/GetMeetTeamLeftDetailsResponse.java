/*
 * Carries a reply holding a list of MeetTeamLeftDetails rows in Table, which stays null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.MeetTeamLeftDetails;

public class GetMeetTeamLeftDetailsResponse {

    private List<MeetTeamLeftDetails> Table;

    public List<MeetTeamLeftDetails> getTable() {
        return Table;
    }

    public void setTable(List<MeetTeamLeftDetails> table) {
        Table = table;
    }
}
