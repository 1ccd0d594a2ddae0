/*
 * Carries a location activities reply as a list of LocationActivities rows in Table, which stays
 * null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.LocationActivities;

public class GetLocationActivitiesResponse {

    private List<LocationActivities> Table;

    public List<LocationActivities> getTable() {
        return Table;
    }

    public void setTable(List<LocationActivities> table) {
        Table = table;
    }
}
