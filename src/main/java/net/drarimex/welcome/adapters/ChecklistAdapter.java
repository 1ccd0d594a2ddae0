/*
 * Shows each checklist item as a row with its title, duration, optional image and a check icon.
 * The icon's colour comes from the log entry whose title id matches the item id. Tapping the icon
 * sends the new checked state through RemoteApiClient, and the colour changes only after a
 * successful response. The shared logs list is edited in place for existing entries and appended
 * to for new ones. Tapping elsewhere on the row hands the item id to the StringCallback.
 */
package net.drarimex.welcome.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.joanzapata.iconify.widget.IconTextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.callbacks.StringCallback;
import net.drarimex.welcome.models.Checklist;
import net.drarimex.welcome.models.ChecklistLogs;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.WelcomeUtils;

public class ChecklistAdapter extends RecyclerView.Adapter<ChecklistAdapter.ChecklistViewHolder> {
    /**
     * Indexed directly by adapter position in every bind and click handler.
     */
    private final List<Checklist> checklists;
    /**
     * May be null when the adapter is built; it is created on the first successful save of a new
     * entry.
     */
    private List<ChecklistLogs> logs;
    private final Context context;
    private final User user;
    private final StringCallback listener;

    public ChecklistAdapter(Context context, User user, List<Checklist> checklists,
                            List<ChecklistLogs> logs, StringCallback listener) {
        // Works together with getItemId, which returns the position itself as the id.
        setHasStableIds(true);
        this.checklists = checklists;
        this.logs = logs;
        this.context = context;
        this.user = user;
        this.listener = listener;
    }

    @Override
    public ChecklistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_checklist, parent, false);
        return new ChecklistViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ChecklistViewHolder holder, final int position) {
        // Long titles are shortened; see truncateTitle for the cut-off.
        holder.title.setText(truncateTitle(position));
        holder.duration.setText(checklists.get(position).getDuration());

        String url = checklists.get(position).getImage();
        if (url != null && !url.isEmpty()) {
            // Adds a random query value, so that "a.png" becomes something like
            // "a.png?random=-81234". The loader therefore gets a new URL on each bind, and a cache
            // keyed by URL does not hand back an earlier image.
            url = url + "?random=" + new SecureRandom().nextInt();

            ImageLoader imageLoader = ImageLoader.getInstance();

            // The shared loader is initialised lazily the first time any row needs an image.
            if (!imageLoader.isInited()) {
                WelcomeUtils.initImageLoader(context);
            }

            imageLoader.displayImage(url, holder.image);
        }

        // Without a matching log entry the icon colour is left as it is
        if (logs != null) {
            // Only the first entry with this item's id decides the colour.
            for (ChecklistLogs entry : logs) {
                if (checklists.get(position).getId().equals(entry.getIdTitle())) {
                    updateCheckedState(holder, entry.getIsActive());
                    break;
                }
            }
        } else {
            // With no log list at all, every row shows the unchecked colour.
            updateCheckedState(holder, "False");
        }

        // The handler uses the position captured at bind time to find the item and its log entry.
        holder.checkIcon.setOnClickListener(view -> {
            ChecklistLogs item = null;
            boolean updated = false;
            if (logs != null) {
                for (ChecklistLogs entry : logs) {
                    if (checklists.get(position).getId().equals(entry.getIdTitle())) {
                        updated = true;

                        // An existing entry is flipped locally before the request, and flipped
                        // back if the save fails; the colour changes only once the server accepts
                        // it.
                        if (entry.getIsActive().equalsIgnoreCase("True")) {
                            entry.setIsActive("False");
                        } else {
                            entry.setIsActive("True");
                        }

                        item = entry;

                        saveChecklistLog(checklists.get(position), item, holder, true);
                    }
                }
                // A matching entry was edited and saved, so no new entry is created for this item.
                if (updated) return;
                // No entry exists yet, so a new one is built and marked "True"; a first tap always
                // means checked.
                item = new ChecklistLogs();
            } else {
                item = new ChecklistLogs();
            }

            item.setTitle(checklists.get(position).getTitle());
            item.setIsActive("True");
            item.setIdTitle(checklists.get(position).getId());

            // Passing false means the new entry is added to logs only after the server accepts it;
            // on failure it is dropped.
            saveChecklistLog(checklists.get(position), item, holder, false);
        });

        holder.bindClickListener(checklists.get(position).getId(), listener);
    }

    @Override
    public int getItemCount() {
        return checklists.size();
    }

    /**
     * Titles longer than 60 characters are cut to their first 40 plus " ...". A 61-character title
     * becomes 44 characters, while one of 41 to 60 characters is kept whole. The title must not be
     * null.
     */
    private String truncateTitle(int position) {
        String title = checklists.get(position).getTitle();

        if (title.length() > 60) {
            title = title.substring(0, 40) + " ...";
        }

        return title;
    }

    private void saveChecklistLog(Checklist checklist, ChecklistLogs item, ChecklistViewHolder holder,
                                  boolean isEdit) {
        // Each save builds its own client and sends a single request.
        RemoteApiClient client = new RemoteApiClient();

        // The active state sent is the one already set on the entry, i.e. the state after the
        // toggle.
        Call<ResponseBody> call = client.setCheckListLogs(
                user.getEmail(),
                checklist.getTitle(),
                item.getIsActive(),
                checklist.getId(),
                user.getToken()
        );

        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // Only a successful response recolours the icon and, for new entries, records them
                // in logs.
                if (response.isSuccessful()) {
                    updateCheckedState(holder, item.getIsActive());

                    if (!isEdit) {
                        if (logs == null) {
                            logs = new ArrayList<>();
                        }

                        logs.add(item);
                    }
                } else if (isEdit) {
                    item.setIsActive(item.getIsActive().equalsIgnoreCase("True") ? "False" : "True");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed edit is reverted the same way before the error is shown; a failed new
                // entry is simply discarded.
                if (isEdit) {
                    item.setIsActive(item.getIsActive().equalsIgnoreCase("True") ? "False" : "True");
                }
                // The error message depends on whether the device has a network connection at the
                // moment of failure.
                if (!WelcomeUtils.isNetworkAvailable(context)) {
                    WelcomeUtils.showConnectivityError(context);
                } else {
                    WelcomeUtils.showGenericError(context);
                }
            }
        });
    }
    private void updateCheckedState(ChecklistViewHolder holder, String isActive) {
        // Only "true", in any letter case, counts as checked; any other value gets the dark-grey
        // colour.
        boolean isChecked = isActive.equalsIgnoreCase("True");

        holder.checkIcon.setTextColor(isChecked ? Color.parseColor("#4ca151") : Color.DKGRAY);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id identifies a slot in the list rather than a particular
        // checklist.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so RecyclerView reuses a holder only for the same
        // position it was created for.
        return position;
    }

    /**
     * Caches the row's child views, looked up once when the holder is created.
     */
    public static class ChecklistViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView title;
        public final TextView duration;
        public final IconTextView checkIcon;

        public ChecklistViewHolder(View v) {
            super(v);

            image = v.findViewById(R.id.iv_item_image);
            title = v.findViewById(R.id.tv_item_title);
            duration = v.findViewById(R.id.tv_item_duration);
            checkIcon = v.findViewById(R.id.iv_item_checked);
        }

        /**
         * Replaces the row's click handler on every bind, so it always reports the id of the item
         * currently bound.
         */
        public void bindClickListener(final String id, final StringCallback listener) {
            itemView.setOnClickListener(v -> listener.accept(id));
        }
    }
}
