/*
 * Carries a support phone reply as a list of Phone rows in Table, null until set.
 */
package net.drarimex.welcome.responses;

import java.util.List;

import net.drarimex.welcome.models.Phone;

public class GetSupportPhoneResponse {

    private List<Phone> Table;

    public List<Phone> getTable() {
        return Table;
    }

    public void setTable(List<Phone> table) {
        Table = table;
    }
}
