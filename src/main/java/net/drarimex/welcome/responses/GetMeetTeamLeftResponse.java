/*
 * Carries a reply holding a list of MeetTeamLeft rows in Table, which stays null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.MeetTeamLeft;

public class GetMeetTeamLeftResponse {

    private List<MeetTeamLeft> Table;

    public List<MeetTeamLeft> getTable() {
        return Table;
    }

    public void setTable(List<MeetTeamLeft> table) {
        Table = table;
    }
}
