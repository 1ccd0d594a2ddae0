/*
 * Binds team members to rows in the same team layout, with the same behaviour as a plain team
 * list. Each row shows the full name and role, and either the member's photo or the initials on a
 * placeholder when no photo URL is set. Photo URLs are made unique with a SecureRandom value
 * before they reach the shared image loader. The profile button opens MeetTeamDetailsFragment in
 * the home content area, or shows a connectivity error when the device is offline.
 */
package net.drarimex.welcome.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.security.SecureRandom;
import java.util.List;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.fragments.MeetTeamDetailsFragment;
import net.drarimex.welcome.models.MeetTeamLeft;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.WelcomeUtils;

/**
 * Rows come from the list given to the constructor and are indexed by adapter position.
 */
public class MeetTeamSecureAdapter
        extends RecyclerView.Adapter<MeetTeamSecureAdapter.MeetTeamSecureViewHolder> {
    private final List<MeetTeamLeft> members;
    private final FragmentActivity activity;
    private final User user;

    public MeetTeamSecureAdapter(FragmentActivity activity, User user, List<MeetTeamLeft> members) {
        this.members = members;
        this.activity = activity;
        this.user = user;
    }

    @Override
    public MeetTeamSecureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_meet_the_team, parent, false);
        return new MeetTeamSecureViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MeetTeamSecureViewHolder holder, final int position) {
        // Both start empty, so a member with no names gets a blank name and blank initials.
        String userName = "";
        String userInitials = "";

        // For first name "Sam" and last name "Reed", this step gives "Sam" and "S", and the next
        // gives "Sam Reed" and "SR". With only a last name the result is " Reed" and "R".
        if (members.get(position).getFirstName() != null
                && !members.get(position).getFirstName().isEmpty()) {
            userName = members.get(position).getFirstName();
            userInitials = userInitials + members.get(position).getFirstName().charAt(0);
        }

        if (members.get(position).getLastName() != null
                && !members.get(position).getLastName().isEmpty()) {
            userName = userName + " " + members.get(position).getLastName();
            userInitials = userInitials + members.get(position).getLastName().charAt(0);
        }

        holder.name.setText(userName);
        holder.role.setText(members.get(position).getRole());

        // An empty or null photo URL falls through to the initials view.
        String url = members.get(position).getPhoto();

        // A reused row shows either the photo or the initials of this member, never both.
        if (url != null && !url.isEmpty()) {
            holder.photo.setVisibility(View.VISIBLE);
            holder.imageContent.setVisibility(View.GONE);

            // The random value comes from SecureRandom, and each bind hands the loader a different
            // URL.
            url = url + "?random=" + new SecureRandom().nextInt();

            ImageLoader imageLoader = ImageLoader.getInstance();

            // The shared loader is initialised on first use, using the activity as context.
            if (!imageLoader.isInited()) {
                WelcomeUtils.initImageLoader(activity);
            }

            imageLoader.displayImage(url, holder.photo);
        } else {
            holder.photo.setVisibility(View.GONE);
            holder.imageContent.setVisibility(View.VISIBLE);
            holder.imageName.setText(userInitials);
        }

        holder.profileButton.setOnClickListener(view -> {
            // Network availability is checked at tap time, before any fragment is created.
            if (WelcomeUtils.isNetworkAvailable(activity)) {
                androidx.fragment.app.FragmentManager fm = activity.getSupportFragmentManager();

                // The fragment receives the member's team email, the signed-in user's token and
                // the member type.
                MeetTeamDetailsFragment meetTeamDetailsFragment = MeetTeamDetailsFragment.newInstance(
                        members.get(position).getEmail_team(),
                        user.getToken(),
                        members.get(position).getType());

                FragmentTransaction fragmentTransaction = fm.beginTransaction();
                // Replaces whatever fills the home content area; adding the transaction to the
                // back stack lets Back return to the team list.
                fragmentTransaction.replace(R.id.home_content, meetTeamDetailsFragment);
                fragmentTransaction.addToBackStack("tag");
                fragmentTransaction.commit();
            } else {
                WelcomeUtils.showConnectivityError(activity);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The list must not be null, since its size is read without a check.
        return members.size();
    }

    /**
     * Holds the six child views of a team row; all of them are looked up once in the constructor.
     */
    public static class MeetTeamSecureViewHolder extends RecyclerView.ViewHolder {
        public final ImageView photo;
        public final TextView name;
        public final TextView role;
        public final TextView profileButton;
        public final TextView imageName;
        public final RelativeLayout imageContent;

        public MeetTeamSecureViewHolder(View v) {
            super(v);

            photo = v.findViewById(R.id.iv_mt_image);
            name = v.findViewById(R.id.tv_mt_name);
            role = v.findViewById(R.id.tv_mt_role);
            profileButton = v.findViewById(R.id.tv_mt_profile);
            imageName = v.findViewById(R.id.tv_image_name);
            imageContent = v.findViewById(R.id.rl_user_image_content);
        }
    }
}
