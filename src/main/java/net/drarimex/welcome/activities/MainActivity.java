/*
 * Runs the main signed-in screen: a navigation drawer whose choices swap fragments into
 * home_content and set the toolbar title and its edit and call buttons. On creation it binds
 * views, styles the fixed drawer items, reads the account flags from preferences, starts
 * background fetches (support phone, urls, server-built menu, location activities), loads the
 * avatar, and then either restores saved state or selects the first drawer item. handleMenuItem
 * routes each chosen item: external-company accounts that are not itsUser go through the
 * server-built menu in handleMenuClick, all others through fixed item ids. setScreen only records
 * the title, button visibility and currentFragment, so its callers must commit the fragment and
 * set the title afterwards. title, url, selectedNavId, editText and both visibility flags are
 * written in onSaveInstanceState and read back in restoreState.
 */
package net.drarimex.welcome.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.joanzapata.iconify.IconDrawable;
import com.joanzapata.iconify.fonts.FontAwesomeIcons;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import de.hdodenhof.circleimageview.CircleImageView;

import retrofit2.Response;
import retrofit2.Call;
import retrofit2.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.onboarding.DrawerActivity;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.fragments.ChecklistDetailsFragment;
import net.drarimex.welcome.fragments.ChecklistFragment;
import net.drarimex.welcome.fragments.ChatFragment;
import net.drarimex.welcome.fragments.ContactFormFragment;
import net.drarimex.welcome.fragments.DocumentsFragment;
import net.drarimex.welcome.fragments.MeetTeamDetailsFragment;
import net.drarimex.welcome.fragments.MeetTeamFragment;
import net.drarimex.welcome.fragments.SettingsFragment;
import net.drarimex.welcome.fragments.SurveyFragment;
import net.drarimex.welcome.fragments.WebFragment;
import net.drarimex.welcome.models.IOnBackPressed;
import net.drarimex.welcome.models.LeftMenuItem;
import net.drarimex.welcome.models.LocationActivities;
import net.drarimex.welcome.models.Phone;
import net.drarimex.welcome.models.Url;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.CheckCodeResponse;
import net.drarimex.welcome.responses.GetLocationActivitiesResponse;
import net.drarimex.welcome.responses.GetMenuItemsResponse;
import net.drarimex.welcome.responses.GetSupportPhoneResponse;
import net.drarimex.welcome.responses.GetUrlsResponse;
import net.drarimex.welcome.utils.AvatarLoadListener;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

/**
 * The activity passes itself to setNavigationItemSelectedListener and addDrawerListener, so
 * DrawerActivity supplies both listener types; this class fills in handleMenuItem for a chosen
 * item.
 */
public class MainActivity extends DrawerActivity {

    private NavigationView navigationView;
    private TextView editButton;
    private TextView callButton;
    private TextView titleView;
    private DrawerLayout drawerLayout;
    private Toolbar toolbar;

    private RelativeLayout userImageDefault;
    private TextView userImageName;
    private TextView userName;
    private CircleImageView avatar;


    /**
     * Web address most recently built for a screen; it is saved across recreation except for
     * campus accounts.
     */
    private String url;
    private String title;
    /**
     * Edit-button caption that showChat sets and restoreState reapplies after recreation.
     */
    private String editText;

    /**
     * These mirror the toolbar buttons' visibility, because views keep no such state for
     * onSaveInstanceState to write.
     */
    private boolean editVisible = true;
    private boolean callVisible = true;

    /**
     * Id of the last chosen drawer item. restoreState reads -1 when the key is missing, and
     * buildMenu falls back to id 0 for that case.
     */
    private int selectedNavId;

    /**
     * Set to this in onCreate and used for dialogs, toasts, the network check and the logout
     * intent.
     */
    private Context context;
    /**
     * Fragment picked by the last setScreen or openUrl; replace transactions put it into
     * home_content.
     */
    private Fragment currentFragment;
    /**
     * Stays null until the cached value or a fetched one arrives; callSupport refuses to dial
     * while it is null.
     */
    private String supportPhone;


    /**
     * When true and itsUser is false, the drawer is rebuilt from the server menu rather than the
     * fixed items.
     */
    public boolean externalCompany;
    public boolean campus;
    /**
     * Last server menu response; buildMenu walks its table.
     */
    private GetMenuItemsResponse menuItems;

    /**
     * All three maps are keyed by the order number that buildMenu gives each item, which is also
     * its position among the items it adds.
     */
    private Map<Integer, Drawable> grayIcons;
    private Map<Integer, Drawable> coloredIcons;
    private Map<Integer, String> menuUrls;

    /**
     * True when the stored email, lowercased, contains the text corp.example; such accounts get
     * portal pages for home and settings and fewer drawer items.
     */
    public boolean itsUser;
    private User user;

    /**
     * Shows the edit button captioned with the close string; keeping the caption in editText lets
     * restoreState put it back. The caller commits the fragment.
     */
    private void showChat() {
        setScreen(welcomeTitle(), true, false, ChatFragment.newInstance());
        editText = getResources().getString(R.string.close);
        editButton.setText(editText);
    }

    /**
     * The edit button is hidden here, so its caption only matters once a later screen shows it.
     */
    private void showDocuments() {
        editButton.setText(getResources().getString(R.string.close));
        setScreen(welcomeTitle(), false, false, DocumentsFragment.newInstance());
    }

    private void loadHome() {
        if (getIntent().getBooleanExtra("guest", false)) {
            url = getIntent().getStringExtra("url");
            String token = getIntent().getStringExtra("token");
            String email = getIntent().getStringExtra("email");

            url = url + "?email=" + email + "&token=" + token;
        } else {
            url = (itsUser ? "https://portal.example/Welcome/home.html?" : "https://services.example" + (campus ? "/Campus/home.aspx?" : "/Onboarding/Onboarding.aspx?command=Home&")) + "token=" + user.getToken() + "&email=" + Uri.encode(user.getEmail(), "@");
        }
        setScreen(welcomeTitle(), false, !(campus || itsUser), WebFragment.newInstance(title, url));
    }

    /**
     * The itsUser and campus branches only record a web fragment and leave the commit to the
     * caller. The last branch commits SettingsFragment itself.
     */
    private void openSettings() {
        if (itsUser) {
            url = "https://settings.example/SettingsPageWelcome.aspx?token=" + user.getToken();
            setScreen(getString(R.string.nav_settings), false, false, WebFragment.newInstance(title, url));
        } else if (campus) {
            url = "https://services.example/Campus/profile.aspx?token=" + user.getToken();
            setScreen("Profile", false, false, WebFragment.newInstance(title, url));
        } else {
            setScreen(getString(R.string.nav_settings), true, false, SettingsFragment.newInstance());
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.home_content, currentFragment);
            ft.commit();
        }
    }

    private void callSupport() {
        String phone = supportPhone;
        // Until the number has been fetched once there is nothing to dial.
        if (phone == null) {
            WelcomeUtils.showGenericError(context);
            return;
        }
        // A leading "000" is dropped and no plus is added, so "0001234" dials "1234". A number
        // without "+" gets one, so "491234" dials "+491234".
        if (phone.startsWith("000")) {
            phone = phone.substring(3);
        } else if (!phone.startsWith("+")) {
            phone = "+" + phone;
        }

        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
        // The permission is checked again at call time because the user can revoke it after the
        // dialog opens.
        if (checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivityForResult(callIntent, 101);
        } else {
            Toast.makeText(context, "Please allow app to make phone calls", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Confirmation before dialing. "Yes" sits on the negative button and runs callSupport, while
     * "No" on the positive button only dismisses.
     */
    private void showCallDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("Support call");
        builder.setMessage("Do you want to call?");
        builder.setPositiveButton("No", null);
        builder.setNegativeButton("Yes", (dialog, i) -> callSupport());

        AlertDialog alert = builder.create();
        alert.show();

        // getButton returns the buttons only after show(), so the caps styling has to follow it.
        Button btnPositive = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        btnPositive.setAllCaps(false);
        Button btnNegative = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        btnNegative.setAllCaps(false);
    }

    /**
     * Fetches the server-defined drawer for external-company accounts. The icon and url maps are
     * recreated before the request so that buildMenu fills empty ones. Network failures are
     * ignored and the drawer stays unchanged.
     */
    private void loadMenuItems() {
        grayIcons = new HashMap<>();
        coloredIcons = new HashMap<>();
        menuUrls = new HashMap<>();

        RemoteApiClient client = new RemoteApiClient();
        client.getLeftMenuContent(user.getToken()).enqueue(new Callback<GetMenuItemsResponse>() {
            @Override
            public void onFailure(Call<GetMenuItemsResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<GetMenuItemsResponse> call, Response<GetMenuItemsResponse> response) {
                menuItems = response.body();
                // An error status or an empty body leaves the menu as it is.
                if (menuItems == null || menuItems.getTable() == null) {
                    return;
                }
                for (LeftMenuItem item : menuItems.getTable()) {
                    System.out.println(item.getLinkUrl());
                    item.setLinkUrl(item.getLinkUrl().concat("&email=" + Uri.encode(user.getEmail(), "@")));
                }
                buildMenu(navigationView.getMenu());
            }
        });

    }

    /**
     * Stores the first number in the response and caches it under "supportPhone". restoreState
     * reads that cache at startup, and Retrofit delivers this callback on the main thread after
     * onCreate, so a fresh value replaces the cached one.
     */
    private void loadSupportPhone() {
        RemoteApiClient client = new RemoteApiClient();
        client.getSupportPhone(user.getToken()).enqueue(new Callback<GetSupportPhoneResponse>() {
            @Override
            public void onFailure(Call<GetSupportPhoneResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<GetSupportPhoneResponse> call, Response<GetSupportPhoneResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Phone> phones = response.body().getTable();
                    if (phones != null && !phones.isEmpty()) {
                        supportPhone = phones.get(0).getPhone();
                        PreferenceUtils.putValue("supportPhone", supportPhone);
                    }
                }
            }
        });
    }

    /**
     * Saves the list of url addresses under "urls". A null table saves an empty list, while a
     * failed or unsuccessful call leaves the previous value in place.
     */
    private void loadUrls() {
        RemoteApiClient client = new RemoteApiClient();
        client.getUrls(user.getToken()).enqueue(new Callback<GetUrlsResponse>() {
            @Override
            public void onFailure(Call<GetUrlsResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<GetUrlsResponse> call, Response<GetUrlsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    ArrayList<String> urls = new ArrayList<>();
                    List<Url> result = response.body().getTable();
                    if (result != null) {
                        for (Url u : result) {
                            urls.add(u.getUrlAddress());
                        }
                    }
                    PreferenceUtils.putValue("urls", urls);
                }
            }
        });
    }

    /**
     * Must run before any method that reads user or the three account flags. setupNavigation and
     * loadLocationActivities call it for that reason.
     */
    private void loadUserData() {
        externalCompany = PreferenceUtils.getValueOrDefault("external_company", false, Boolean.class);
        campus = PreferenceUtils.getValueOrDefault("campus", false, Boolean.class);
        itsUser = PreferenceUtils.getUser().getEmail().toLowerCase().contains("corp.example");
        user = PreferenceUtils.getUser();
    }

    private String welcomeTitle() {
        return "Welcome " + user.getFirstName();
    }

    /**
     * Binds the toolbar and drawer views that every later setup step uses.
     */
    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(findViewById(R.id.toolbar));

        editButton = toolbar.findViewById(R.id.edit_btn);
        callButton = toolbar.findViewById(R.id.call_btn);
        // Tapping call always requests CALL_PHONE with code 200. onRequestPermissionsResult opens
        // the call dialog only when the grant comes back.
        callButton.setOnClickListener(view -> requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, 200));
        titleView = toolbar.findViewById(R.id.toolbar_title);

        drawerLayout = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.navigation_view);
    }

    /**
     * With a saved bundle it reapplies the title, caption and button visibility, and re-attaches
     * the survey fragment from the bundle. Without one it opens the first drawer item, except for
     * external-company accounts that are not itsUser, which wait for buildMenu. In both cases it
     * then loads supportPhone from preferences, which stays null if nothing was cached.
     */
    private void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            url = savedInstanceState.getString("url");
            editVisible = savedInstanceState.getBoolean("edit");
            callVisible = savedInstanceState.getBoolean("call");
            editText = savedInstanceState.getString("editText");
            selectedNavId = savedInstanceState.getInt("nav_selected", -1);

            if (editText != null && !editText.isEmpty()) {
                editButton.setText(editText);
            }
            if (title == null || title.isEmpty()) {
                // Same text as welcomeTitle, used when the saved title is missing or empty.
                title = "Welcome " + user.getFirstName();
            }
            editButton.setVisibility(editVisible ? View.VISIBLE : View.GONE);
            callButton.setVisibility(callVisible ? View.VISIBLE : View.GONE);
            titleView.setText(title);

            if (selectedNavId == R.id.nav_survey) {
                currentFragment = getSupportFragmentManager().getFragment(savedInstanceState, "fragmentSaved");

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.home_content, currentFragment);
                ft.commit();
            }
        } else {
            if (!externalCompany || itsUser) {
                MenuItem menuItem = navigationView.getMenu().getItem(0);
                onNavigationItemSelected(menuItem);
                menuItem.setChecked(true);
            }
        }
        supportPhone = PreferenceUtils.getValueOrDefault("supportPhone", null, String.class);
    }

    /**
     * Sets orange icons on the fixed items and binds the header views. loadUserData has to run
     * before the fetches and updateMenuVisibility, because they read the token and flags.
     */
    private void setupNavigation() {
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().findItem(R.id.nav_home)
                .setIcon(new IconDrawable(this, FontAwesomeIcons.fa_home)
                        .colorRes(R.color.welcome_orange).actionBarSize());

        navigationView.getMenu().findItem(R.id.nav_chat)
                .setIcon(new IconDrawable(this, FontAwesomeIcons.fa_comments)
                        .colorRes(R.color.welcome_orange).actionBarSize());
        navigationView.getMenu().findItem(R.id.nav_bookmark)
                .setIcon(new IconDrawable(this, FontAwesomeIcons.fa_heart)
                        .colorRes(R.color.welcome_orange).actionBarSize());
        navigationView.getMenu().findItem(R.id.nav_contact).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_envelope)
                .colorRes(R.color.welcome_orange).actionBarSize());

        navigationView.getMenu().findItem(R.id.nav_settings)
                .setIcon(new IconDrawable(this, FontAwesomeIcons.fa_cog)
                        .colorRes(R.color.welcome_orange).actionBarSize());

        navigationView.getMenu().findItem(R.id.nav_checklist).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_check_circle)
                .colorRes(R.color.welcome_orange).actionBarSize());
        navigationView.getMenu().findItem(R.id.nav_meet_team).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_users)
                .colorRes(R.color.welcome_orange).actionBarSize());
        navigationView.getMenu().findItem(R.id.nav_survey).setIcon(ResourcesCompat.getDrawable(getResources(), R.drawable.clipboard, null));
        navigationView.getMenu().findItem(R.id.nav_documents).setIcon(new IconDrawable(this, FontAwesomeIcons.fa_file)
                .colorRes(R.color.welcome_orange)
                .actionBarSize());

        View header = navigationView.getHeaderView(0);

        userImageDefault = header.findViewById(R.id.user_image_def);
        userImageName = header.findViewById(R.id.user_image_name);
        avatar = header.findViewById(R.id.user_image);
        userName = header.findViewById(R.id.user_name_tv);

        loadUserData();
        loadSupportPhone();
        loadUrls();
        updateMenuVisibility();
        // loadLocationActivities also returns early for external-company accounts, so only regular
        // non-campus accounts reach the request.
        if (!campus) {
            loadLocationActivities();
        }
    }

    /**
     * Handles clicks in the server-built menu. Links are matched by marker text: SETTINGS and
     * LOGOUT run native actions, NATIVE links open nothing, and any other non-empty link opens in
     * a WebFragment with the token appended after the email that loadMenuItems added.
     */
    private void handleMenuClick(MenuItem menuItem) {
        String link = menuUrls.get(menuItem.getOrder());
        title = menuItem.getTitle().toString();

        if (link.contains("SETTINGS")) {
            openSettings();
        } else if (link.contains("LOGOUT")) {
            confirmLogout();
        } else if ((link != null && !link.isEmpty()) && !link.contains("NATIVE")) {
            url = link.concat("&token=")
                    .concat(user.getToken());
            selectedNavId = menuItem.getItemId();
            openUrl(title, url);
        }

        // The highlight moves to the tapped item even when the link opened nothing.
        updateMenuIcons(menuItem);

    }

    /**
     * Contact is hidden for itsUser, and campus accounts see Settings titled as Profile. Campus
     * and itsUser accounts lose six onboarding items. Only external-company accounts outside those
     * two groups trigger the server menu load.
     */
    private void updateMenuVisibility() {
        navigationView.getMenu().findItem(R.id.nav_contact).setVisible(!itsUser);
        if (campus) {
            navigationView.getMenu().findItem(R.id.nav_settings).setTitle(getResources().getString(R.string.profile));
        }
        if (campus || itsUser) {
            navigationView.getMenu().findItem(R.id.nav_checklist).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_meet_team).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_documents).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_bookmark).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_survey).setVisible(false);
            navigationView.getMenu().findItem(R.id.nav_chat).setVisible(false);
        } else {
            if (externalCompany) {
                loadMenuItems();
            }
        }
    }

    /**
     * Clears the stored session keys and the user, then opens LoginActivity. It passes "expired"
     * when called from the token check and finishes this activity so back cannot return to it.
     */
    private void logout(boolean expired) {
        PreferenceUtils.removeValue("external_company");
        PreferenceUtils.removeValue("fingerprint");
        PreferenceUtils.removeValue("token_copy");
        PreferenceUtils.removeValue("remoteURL");
        PreferenceUtils.saveUser(null);
        Intent intent = new Intent(context, LoginActivity.class);
        if (expired) {
            intent.putExtra("expired", true);
        }
        startActivity(intent);
        this.finish();
    }

    private void showFragment(String title, Fragment fragment) {
        setScreen(title, false, false, fragment);
    }


    /**
     * Callers commit the fragment and set titleView themselves; handleMenuItem does both after its
     * branch runs.
     */
    private void setScreen(String title, boolean editVisible, boolean callVisible, Fragment fragment) {
        this.title = title;
        this.callVisible = callVisible;
        this.editVisible = editVisible;
        editButton.setVisibility(editVisible ? View.VISIBLE : View.GONE);
        callButton.setVisibility(callVisible ? View.VISIBLE : View.GONE);
        currentFragment = fragment;
    }

    /**
     * The selected item gets its colored icon by order, and every other item gets the gray icon at
     * its loop index. For items added by buildMenu, index and order are equal, because they are
     * added as 0, 1, 2 and so on. Every item is made checkable so setChecked takes effect.
     */
    private void updateMenuIcons(MenuItem menuItem) {
        Menu menu = navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {

            menu.getItem(i).setCheckable(true);

            if (menu.getItem(i) == menuItem) {
                menu.getItem(i).setIcon(coloredIcons.get(menuItem.getOrder()));
                menu.getItem(i).setChecked(true);
            } else {
                menu.getItem(i).setIcon(grayIcons.get(i));
                menu.getItem(i).setChecked(false);
            }
        }
    }

    private void openBookmarks() {
        url = "https://services.example/Onboarding/bookmark.aspx?token=" + user.getToken();
        setScreen(welcomeTitle(), false, !(campus || itsUser), WebFragment.newInstance(title, url));
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. "No" re-checks selectedNavId so the
     * drawer highlight returns to the current screen, and "Yes" logs out without the expired flag.
     */
    public void confirmLogout() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder
                .setTitle(getResources().getString(R.string.logout))
                .setMessage("Are you sure you want to log out?")
                .setPositiveButton("No", (dialog, which) -> navigationView.setCheckedItem(selectedNavId))
                .setNegativeButton("Yes", (dialog, which) -> logout(false))
                .setCancelable(false);
        AlertDialog alert = builder.create();
        alert.show();
        Button btn = alert.getButton(AlertDialog.BUTTON_POSITIVE);
        btn.setAllCaps(false);
        btn.setTextSize(16);
        btn = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
        btn.setAllCaps(false);
        btn.setTextSize(16);
    }

    /**
     * Only changes the user object in memory. The header shows the new name on the next
     * loadAvatar, and refreshUser replaces this object with the stored user.
     */
    public void updateUserName(String firstname, String lastname) {
        user.setFirstName(firstname);
        user.setLastName(lastname);
    }

    /**
     * For fixed items, the chosen branch sets currentFragment and it is committed below. An id
     * with no branch commits the previous fragment again. The title update and drawer close run in
     * every case, including logout, which leaves the title unchanged.
     */
    @Override
    protected void handleMenuItem(MenuItem item) {
        if (externalCompany && !itsUser) {
            handleMenuClick(item);
        } else {
            if (item.getItemId() == R.id.nav_logout) {
                confirmLogout();
            } else {
                selectedNavId = item.getItemId();
                if (selectedNavId == R.id.nav_home) {
                    loadHome();
                } else if (selectedNavId == R.id.nav_documents) {
                    showDocuments();
                } else if (selectedNavId == R.id.nav_bookmark) {
                    openBookmarks();
                } else if (selectedNavId == R.id.nav_settings) {
                    openSettings();
                } else if (selectedNavId == R.id.nav_chat) {
                    showChat();
                } else if (selectedNavId == R.id.nav_checklist) {
                    showFragment(getString(R.string.checklist), ChecklistFragment.newInstance());
                } else if (selectedNavId == R.id.nav_meet_team) {
                    showFragment(getString(R.string.meet_the_team), MeetTeamFragment.newInstance());
                } else if (selectedNavId == R.id.nav_contact) {
                    showFragment(welcomeTitle(), ContactFormFragment.newInstance());
                } else if (selectedNavId == R.id.nav_survey) {
                    showFragment("Survey", SurveyFragment.newInstance());
                }

                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.home_content, currentFragment);
                ft.commit();
            }
        }
        titleView.setText(title);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Skipped for campus accounts. An empty result on a successful response always logs out with
     * the expired flag. A transport failure or error status logs out only while the network is
     * available, so being offline does not end the session.
     */
    public void checkCodeStatus() {
        if (!campus) {
            RemoteApiClient client = new RemoteApiClient();
            client.checkToken(user.getToken()).enqueue(new Callback<CheckCodeResponse>() {

                @Override
                public void onFailure(Call<CheckCodeResponse> call, Throwable t) {
                    if (WelcomeUtils.isNetworkAvailable(context)) {
                        logout(true);
                    }
                }

                @Override
                public void onResponse(Call<CheckCodeResponse> call, Response<CheckCodeResponse> response) {
                    if (response.isSuccessful()) {
                        CheckCodeResponse result = response.body();
                        if (result != null && result.getTable() != null && !result.getTable().isEmpty()) {
                            // code is still valid
                        } else {
                            logout(true);
                        }
                    } else {
                        if (WelcomeUtils.isNetworkAvailable(context)) {
                            logout(true);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces the drawer with the server items. Each item that is not a separator gets group, id
     * and order equal to a running counter, and separators use no number, so [A, SEPARATOR, B]
     * gives A 0 and B 1. Dashes in icon names become underscores, so "fa-home" becomes "fa_home".
     * It then reselects the previous item or id 0 and inflates menu_content into the menu it was
     * given.
     */
    public void buildMenu(Menu menu) {
        int itemCount = 0;
        navigationView.getMenu().clear();

        for (LeftMenuItem menuItem : menuItems.getTable()) {
            if (!menuItem.getTitle().equals("SEPARATOR")) {
                MenuItem item = menu.add(itemCount, itemCount, itemCount, menuItem.getTitle());
                String icon = WelcomeUtils.replaceDashesWithUnderscores(menuItem.getFontAwesomeIcon());
                menuUrls.put(itemCount, menuItem.getLinkUrl());

                // When the icon lookup fails, its map entries and the item icon are skipped, but
                // the url was already stored and the counter still advances.
                try {
                    // fa_box_open is swapped for fa_comment before the lookup;
                    // FontAwesomeIcons.valueOf would otherwise reject that name. Any other unknown
                    // name leaves the item without an icon.
                    if (icon.equals("fa_box_open")) {
                        icon = "fa_comment";
                    }
                    IconDrawable grayIcon = new IconDrawable(this,
                            FontAwesomeIcons.valueOf(icon))
                            .colorRes(R.color.gray).actionBarSize();
                    IconDrawable colorIcon = new IconDrawable(this,
                            FontAwesomeIcons.valueOf(icon))
                            .colorRes(R.color.welcome_orange).actionBarSize();

                    grayIcons.put(itemCount, grayIcon);
                    coloredIcons.put(itemCount, colorIcon);

                    item.setIcon(grayIcons.get(itemCount));
                } catch (Error | IllegalArgumentException ex) {
                    System.out.println(ex);
                }
                itemCount++;
            }
        }
        // selectedNavId keeps the id of the last item chosen before the rebuild, so the same
        // position is selected again after a refresh.
        MenuItem item = navigationView.getMenu().findItem(selectedNavId != -1 ? selectedNavId : 0);
        onNavigationItemSelected(item);
        item.setChecked(true);
        item.setIcon(coloredIcons.get(item.getOrder()));
        getMenuInflater().inflate(R.menu.menu_content, menu);
    }

    /**
     * Hides checklist, meet-the-team and survey, then shows each one only when the entry for the
     * user's location, compared case-insensitively, has the string "true" for it. When several
     * entries match, the last one wins. The user is reloaded first so the location compared is the
     * current one.
     */
    public void loadLocationActivities() {
        if (externalCompany) {
            return;
        }
        RemoteApiClient client = new RemoteApiClient();
        client.getLocationActivities(user.getToken()).enqueue(new Callback<GetLocationActivitiesResponse>() {
            @Override
            public void onFailure(Call<GetLocationActivitiesResponse> call, Throwable t) {

            }

            @Override
            public void onResponse(Call<GetLocationActivitiesResponse> call, Response<GetLocationActivitiesResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<LocationActivities> locationActivitiesDtoList = response.body().getTable();
                    loadUserData();
                    navigationView.getMenu().findItem(R.id.nav_checklist).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_meet_team).setVisible(false);
                    navigationView.getMenu().findItem(R.id.nav_survey).setVisible(false);
                    if (locationActivitiesDtoList != null && !locationActivitiesDtoList.isEmpty()) {
                        for (int i = 0; i < locationActivitiesDtoList.size(); i++) {
                            if (locationActivitiesDtoList.get(i).getLocation().equalsIgnoreCase(user.getLocation())) {
                                navigationView.getMenu().findItem(R.id.nav_checklist)
                                        .setVisible(locationActivitiesDtoList.get(i).getIsCheckList().equalsIgnoreCase("true"));
                                navigationView.getMenu().findItem(R.id.nav_meet_team)
                                        .setVisible(locationActivitiesDtoList.get(i).getIsMeetTheTeam().equalsIgnoreCase("true"));
                                navigationView.getMenu().findItem(R.id.nav_survey).
                                        setVisible(locationActivitiesDtoList.get(i).getIsSurvey().equalsIgnoreCase("true"));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Back first closes an open drawer. Otherwise, campus settings return to home, and detail
     * fragments return to their list item. Any other fragment may consume back through
     * IOnBackPressed, and if it returns true nothing else happens; if not, home is checked. The
     * checked item is then selected again, which rebuilds that screen. super is not called, so
     * back moves within the activity.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.home_content);
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            if (campus && selectedNavId == R.id.nav_settings) {
                navigationView.setCheckedItem(R.id.nav_home);
            } else if (fragment instanceof ChecklistDetailsFragment) {
                navigationView.setCheckedItem(R.id.nav_checklist);
            } else if (fragment instanceof MeetTeamDetailsFragment) {
                navigationView.setCheckedItem(R.id.nav_meet_team);
            } else {
                if (!(fragment instanceof IOnBackPressed && ((IOnBackPressed) fragment).onBackPressed())) {
                    navigationView.setCheckedItem(R.id.nav_home);
                } else {
                    return;
                }
            }
            onNavigationItemSelected(navigationView.getCheckedItem());
        }
    }

    /**
     * The order matters. Views must exist before the toggle and navigation setup. setupNavigation
     * loads the user that loadAvatar and restoreState read. restoreState needs the drawer menu
     * already styled and filtered.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setTitle("");

        context = this;
        initViews();

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();

        setupNavigation();

        loadAvatar();

        restoreState(savedInstanceState);

        drawerLayout.addDrawerListener(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 200 is the request code used by the call button in initViews.
        if (requestCode == 200) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                showCallDialog();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        // Fragments are saved only when the current one is a SurveyFragment, under the key that
        // restoreState reads back.
        if (!campus) {
            outState.putString("url", url);
        }
        outState.putBoolean("call", callVisible);
        outState.putBoolean("edit", editVisible);
        outState.putString("editText", editText);
        outState.putInt("nav_selected", selectedNavId);
        if (currentFragment instanceof SurveyFragment) {
            getSupportFragmentManager().putFragment(outState, "fragmentSaved", currentFragment);
        }
    }

    public void loadAvatar() {
        // The random query value makes each load a new address, so the image loader fetches a
        // changed photo again instead of reusing the cached one.
        String uri = user.getPhoto() + "?token=" + user.getToken() + "&random=" + Math.random();
        userName.setText(String.format("%s %s", user.getFirstName(), user.getLastName()));
        ImageLoader loader = ImageLoader.getInstance();
        if (!loader.isInited()) {
            WelcomeUtils.initImageLoader(context);
        }
        loader.loadImage(uri,
                new AvatarLoadListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        avatar.setImageBitmap(loadedImage);
                        userImageDefault.setVisibility(View.GONE);
                        avatar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        userImageDefault.setVisibility(View.VISIBLE);
                        avatar.setVisibility(View.GONE);
                        userImageName.setText(WelcomeUtils.toCombinedInitials(user.getFirstName(), user.getLastName()));
                    }
                });
    }

    /**
     * Unlike setScreen, this commits the fragment immediately, sets the title and hides both
     * toolbar buttons.
     */
    public void openUrl(String title, String url) {
        currentFragment = WebFragment.newInstance(title, url);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.home_content, currentFragment);
        ft.commit();

        titleView.setText(title);
        editVisible = false;
        callVisible = false;
        editButton.setVisibility(View.GONE);
        callButton.setVisibility(View.GONE);
    }

    /**
     * Reloads the account data from preferences and redraws the header name and avatar.
     */
    public void refreshUser() {
        loadUserData();
        loadAvatar();
    }
}
