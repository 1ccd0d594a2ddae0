/*
 * Carries a document links reply in Table, typed as an ArrayList of Document rather than a List,
 * null until set.
 */
package net.drarimex.welcome.responses;

import java.util.ArrayList;

import net.drarimex.welcome.models.Document;

public class GetDocumentsLinksResponse {

    private ArrayList<Document> Table;

    public ArrayList<Document> getTable() {
        return Table;
    }

    public void setTable(ArrayList<Document> table) {
        Table = table;
    }
}
