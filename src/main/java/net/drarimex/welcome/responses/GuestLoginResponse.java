/*
 * Carries a guest login reply: an error string and a list of GuestLoginTableResponse rows in
 * Table, both null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

public class GuestLoginResponse {

    private String error;
    private List<GuestLoginTableResponse> Table;

    public String getError() {
        return error;
    }

    public List<GuestLoginTableResponse> getTable() {
        return Table;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setTable(List<GuestLoginTableResponse> table) {
        Table = table;
    }
}
