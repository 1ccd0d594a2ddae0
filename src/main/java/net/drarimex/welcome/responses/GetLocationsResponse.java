/*
 * Carries a locations reply as a list of Location rows in Table, null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.Location;

public class GetLocationsResponse {

    private List<Location> Table;

    public List<Location> getTable() {
        return Table;
    }

    public void setTable(List<Location> table) {
        Table = table;
    }
}
