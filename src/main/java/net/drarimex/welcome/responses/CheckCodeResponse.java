/*
 * Carries a token check reply as a list of User rows in Table, which may be null or empty.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.User;

public class CheckCodeResponse {

    private List<User> Table;

    public List<User> getTable() {
        return Table;
    }

    public void setTable(List<User> table) {
        Table = table;
    }
}
