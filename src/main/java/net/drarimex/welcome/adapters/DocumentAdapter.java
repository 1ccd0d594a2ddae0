/*
 * Fills a ListView-style list with one row per Document. Each row shows a fixed file icon drawn
 * with an icon font from the app's assets, next to the document's name. Recycled rows keep their
 * looked-up child views in the view tag, so each row's views are found only once.
 */
package net.drarimex.welcome.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.models.Document;

/**
 * Keeps its own reference to the list given to the constructor and reads rows and the count from
 * it.
 */
public class DocumentAdapter extends ArrayAdapter<Document> {
    private final ArrayList<Document> documents;
    private LayoutInflater inflater = null;

    public DocumentAdapter(Context context, int resource, ArrayList<Document> objects) {
        super(context, resource, objects);

        documents = objects;

        // Fetched once here and reused for every row that has to be inflated.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View newView;

        Document document = documents.get(position);

        // view lookup cache stored in tag
        DocumentViewHolder viewHolder;

        // check to see if we have a recycled view, if not, inflate it
        if (convertView == null) {

            // A new row gets a new holder, which then travels with the view through its tag.
            viewHolder = new DocumentViewHolder();
            newView = inflater.inflate(R.layout.document_item, parent, false);

            //bind views
            viewHolder.icon = newView.findViewById(R.id.list_row_icon);
            viewHolder.title = newView.findViewById(R.id.featured_link_title);

            //store the holder with the view.
            newView.setTag(viewHolder);
        } else {
            //avoid calling findViewById(...) unnecessarily by store the viewHolder in tag
            newView = convertView;
            // A recycled view always carries a holder, because every view inflated here has its
            // tag set.
            viewHolder = (DocumentViewHolder) convertView.getTag();
        }

        //load custom font
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fontawesome-webfont.ttf");

        // The font, size, colour and icon text are set again on every call, so a recycled row
        // never keeps another row's styling.
        viewHolder.icon.setTypeface(font);
        viewHolder.icon.setTextSize(30f);
        viewHolder.icon.setTextColor(getContext().getResources().getColor(R.color.welcome_orange_text));
        viewHolder.icon.setText(getContext().getString(R.string.fa_file));
        viewHolder.title.setText(document.getName());

        return newView;
    }

    @Override
    public int getCount() {
        // A null list yields an empty list view instead of an exception.
        return documents != null ? documents.size() : 0;
    }

    private static class DocumentViewHolder {
        TextView icon;
        TextView title;
    }
}
