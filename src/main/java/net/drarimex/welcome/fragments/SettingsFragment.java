/*
 * Shows and edits the stored user's profile settings inside MainActivity, and uploads a new
 * profile photo. On view creation it binds views, disables editing, wires click handlers and loads
 * the user: first from preferences, then from the settings endpoint, after which the fields are
 * filled and the location list is fetched. Choosing a location fetches its languages, and only a
 * successful language load turns the toolbar button into the edit/save toggle. Saving rebuilds the
 * spinners, posts the fields, then copies them into the stored user and refreshes the host. The
 * photo path runs from permission check to picker, result handling, JPEG compression and multipart
 * upload.
 */
package net.drarimex.welcome.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.hbb20.CountryCodePicker;
import com.hbb20.InternationalPhoneTextWatcher;

import de.hdodenhof.circleimageview.CircleImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.MyApplication;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.dialog.LoadingDialog;
import net.drarimex.welcome.models.Language;
import net.drarimex.welcome.models.Location;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.responses.CheckCodeResponse;
import net.drarimex.welcome.responses.GetLanguagesResponse;
import net.drarimex.welcome.responses.GetLocationsResponse;
import net.drarimex.welcome.responses.GetSupportPhoneResponse;
import net.drarimex.welcome.utils.AvatarLoadListener;
import net.drarimex.welcome.utils.ImageUtils;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

/**
 * The fragment is the click listener for every settings row and, until languages have loaded, for
 * the toolbar button; most rows are disabled outside edit mode, so their clicks only act while
 * editing.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {
    /**
     * Row containers whose clicks are forwarded to their inner control; setFieldsEnabled toggles
     * all of them except the photo, fingerprint and privacy-policy rows.
     */
    private RelativeLayout uploadPhotoLayout,
            firstNameLayout,
            lastNameLayout,
            roleLayout,
            emailLayout,
            phoneLayout,
            pushNotificationLayout,
            fingerprintLayout,
            locationLayout,
            languageLayout,
            privacyPolicyLayout;

    /**
     * The loaded or newly picked avatar, shown in place of userImageDefault, which is the initials
     * fallback filled through userImageName when loading fails.
     */
    private CircleImageView userImage;
    private RelativeLayout userImageDefault;
    private TextView userImageName;

    /**
     * Editable profile fields, enabled only in edit mode; their text is what saveProfile sends and
     * updateLocalUser stores.
     */
    private EditText firstNameInput,
            lastNameInput,
            roleInput,
            phoneInput;

    /**
     * Lives in the activity toolbar, not in this fragment's layout; its label doubles as the
     * edit-mode flag, read by onEditButtonClick and by the language adapter setup.
     */
    private TextView editButton;
    private TextView emailText;
    private Spinner locationSpinner,
            languageSpinner;

    private Switch pushNotificationSwitch;
    private Switch fingerprintSwitch;

    /**
     * Cached in onViewCreated and used by every callback; the casts to MainActivity assume that
     * host.
     */
    private Activity activity;
    private CountryCodePicker countryCodePicker;
    /**
     * Shared busy indicator for save, support-phone and photo upload calls; the profile load uses
     * its own dialog instead.
     */
    private LoadingDialog loadingDialog;
    private Toolbar toolbar;
    /**
     * Starts as the preferences copy, is replaced by the server copy when the settings call
     * returns a body, and is changed and re-saved after a successful save or upload.
     */
    private User user;
    /**
     * Spinner display strings, "Name (CODE)" for languages; null until their first successful
     * load, and setupSpinners builds adapters from them as they stand.
     */
    private List<String> languageNames;
    private List<String> locationNames;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 100 is the one launchImagePicker uses, so only picker results reach
        // handleImageResult. Results arriving after the activity is gone are dropped. The camera
        // answers OK with no data, having written the photo to its file.
        if (requestCode == 100 && WelcomeUtils.isActivityActive(activity)) {
            if (data != null || resultCode == Activity.RESULT_OK){
                handleImageResult(data, resultCode);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the save/upload dialog if a request is still pending when the fragment is
        // destroyed, so it is not left on screen.
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Dispatches by row id. Disabled rows fire no clicks, so the name, role, phone, location,
        // language and push rows only react while editing.
        int id = view.getId();
        if (id == R.id.rl_settings_upload_photo) {
            checkCameraPermission();
        } else if (id == R.id.rl_settings_firstname || id == R.id.rl_settings_lastname || id == R.id.rl_settings_role) {
            // The child index is the EditText's position inside the row's layout; reordering the
            // row's children breaks this cast.
            focusEditText(((RelativeLayout) view).getChildAt(1));
        } else if (id == R.id.rl_settings_phone) {
            // The phone row's input sits at index 2 rather than 1.
            focusEditText(((RelativeLayout) view).getChildAt(2));
        } else if (id == R.id.rl_settings_location) {
            locationSpinner.performClick();
        } else if (id == R.id.rl_settings_language) {
            languageSpinner.performClick();
        } else if (id == R.id.rl_settings_receive_push_notification) {
            toggleSwitch(((RelativeLayout) view).getChildAt(1));
        } else if (id == R.id.rl_settings_privacy_policy) {
            ((MainActivity) activity).openUrl("Privacy Policy", "https://welcome.example/Onboarding/privacy-policy.html");
        } else if (id == R.id.rl_settings_fingerprint) {
            // Fingerprint is outside edit mode: it flips and is persisted to preferences at once,
            // and loadUserProfile reads the same key back.
            fingerprintSwitch.setChecked(!fingerprintSwitch.isChecked());
            PreferenceUtils.putValue("fingerprint", fingerprintSwitch.isChecked());
        } else if (id == R.id.edit_btn) {
            // Reached only while this fragment is still the button's listener, that is before the
            // language list has loaded; after that the lambda set in loadLanguages handles clicks.
            WelcomeUtils.showSettingsError(activity);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the one checkCameraPermission uses.
        if (requestCode != 1) {
            return;
        }
        // From API level Q on, only the first result (camera) must be granted; below it both
        // camera and storage grants are required, matching the two-permission request in
        // checkCameraPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                launchImagePicker();
            }
        } else if (grantResults.length == 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            launchImagePicker();
        }
    }

    @Override
    public void onResume() {
        // The toolbar belongs to the activity, so the edit button and title are set again each
        // time this fragment resumes.
        toolbar = activity.findViewById(R.id.toolbar);
        TextView toolbarTitle = toolbar.findViewById(R.id.toolbar_title);
        toolbar.findViewById(R.id.edit_btn).setVisibility(View.VISIBLE);
        toolbarTitle.setText(R.string.tool_bar_title_SettingFragment);

        super.onResume();

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: views must be bound before setFieldsEnabled and setListeners touch them,
        // and loadUserProfile comes last because its callbacks fill those views.
        activity = getActivity();
        bindViews(view);
        setFieldsEnabled(false);
        setListeners();
        loadUserProfile();
    }

    private void bindViews(View view) {
        loadingDialog = new LoadingDialog(getActivity());
        uploadPhotoLayout = view.findViewById(R.id.rl_settings_upload_photo);
        firstNameLayout = view.findViewById(R.id.rl_settings_firstname);
        lastNameLayout = view.findViewById(R.id.rl_settings_lastname);
        roleLayout = view.findViewById(R.id.rl_settings_role);
        emailLayout = view.findViewById(R.id.rl_settings_email);
        phoneLayout = view.findViewById(R.id.rl_settings_phone);
        pushNotificationLayout = view.findViewById(R.id.rl_settings_receive_push_notification);
        fingerprintLayout = view.findViewById(R.id.rl_settings_fingerprint);
        locationLayout = view.findViewById(R.id.rl_settings_location);
        languageLayout = view.findViewById(R.id.rl_settings_language);
        privacyPolicyLayout = view.findViewById(R.id.rl_settings_privacy_policy);

        userImage = view.findViewById(R.id.civ_user_image);
        userImageDefault =  view.findViewById(R.id.user_image_def);
        userImageName = view.findViewById(R.id.user_image_name);
        firstNameInput = view.findViewById(R.id.tv_settings_firstname);
        lastNameInput = view.findViewById(R.id.tv_settings_lastname);
        roleInput = view.findViewById(R.id.tv_settings_role);
        phoneInput = view.findViewById(R.id.tv_settings_phone);
        emailText = view.findViewById(R.id.tv_settings_email);
        locationSpinner = view.findViewById(R.id.sp_settings_location);
        languageSpinner = view.findViewById(R.id.sp_settings_language);
        // The edit button and bookmark icon are looked up in the activity toolbar, so the host
        // must have inflated it before this view is created.
        toolbar = activity.findViewById(R.id.toolbar);
        editButton = toolbar.findViewById(R.id.edit_btn);
        editButton.setText(R.string.edit);
        ImageView bookmarkIv = toolbar.findViewById(R.id.bookmark_iv);
        bookmarkIv.setVisibility(View.GONE);

        pushNotificationSwitch = view.findViewById(R.id.sw_receive_push_notification);
        fingerprintSwitch = view.findViewById(R.id.sw_fingerprint);

        // The fingerprint row is hidden when the application reports no biometrics; the switch is
        // still loaded from preferences.
        if(!MyApplication.instance.biometricAvailable)
            view.findViewById(R.id.rl_settings_fingerprint).setVisibility(View.GONE);

        countryCodePicker = view.findViewById(R.id.ccp);
    }

    private void loadUserProfile() {
        // The stored user supplies the email and token for the request and is what gets shown if
        // the request fails.
        user = PreferenceUtils.getUser();

        final LoadingDialog dialog = new LoadingDialog(activity);
        dialog.show();
        new RemoteApiClient().getUserSettings(user.getEmail(), user.getToken()).enqueue(new Callback<CheckCodeResponse>() {
            @Override
            public void onFailure(Call<CheckCodeResponse> call, Throwable t) {
                // On network failure the preferences copy of the user is shown as is.
                populateFields();
                dialog.dismiss();
            }

            @Override
            public void onResponse(Call<CheckCodeResponse> call, Response<CheckCodeResponse> response) {
                // An empty body keeps the preferences user; otherwise the first table row replaces
                // it. The host's header name and avatar are refreshed either way.
                if (response.body() != null) {
                    user = response.body().getTable().get(0);
                }
                populateFields();
                ((MainActivity) activity).updateUserName(user.getFirstName(), user.getLastName());
                ((MainActivity) activity).loadAvatar();
                dialog.dismiss();
            }
        });

        // Set at once, independent of the network call.
        fingerprintSwitch.setChecked(PreferenceUtils.getValueOrDefault("fingerprint", false, Boolean.class));
    }

    private void setListeners() {
        uploadPhotoLayout.setOnClickListener(this);
        firstNameLayout.setOnClickListener(this);
        lastNameLayout.setOnClickListener(this);
        roleLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        pushNotificationLayout.setOnClickListener(this);
        fingerprintLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        languageLayout.setOnClickListener(this);
        privacyPolicyLayout.setOnClickListener(this);
        editButton.setOnClickListener(this);
        // Each location selection refetches that location's languages. A spinner reports a
        // selection once a new adapter is laid out, so setting the adapter in loadLocations
        // triggers the first language load, and the adapter reset in setupSpinners can trigger
        // another.
        locationSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The guard skips selections made before any location list has arrived.
                if (locationNames != null && !locationNames.isEmpty()) {
                    loadLanguages(locationNames.get(position));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        // A country change makes the typed national number meaningless, so the input is cleared.
        countryCodePicker.setOnCountryChangeListener(() -> phoneInput.setText(""));


    }

    private void populateFields() {
        if (user != null) {
            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            String email = user.getEmail();
            String role = user.getRole();
            String pushNotifications = user.getPushNotifications();
            String phone = user.getPhone() != null ? user.getPhone() : "";
            // Locations are fetched here, so each fill, whether the settings call succeeded or
            // not, starts the location-then-language chain.
            loadLocations();

            loadUserPhoto();

            firstNameInput.setText(firstName);
            lastNameInput.setText(lastName);
            roleInput.setText(role);
            // Email is shown lowercased and has no input, so it is never edited here.
            emailText.setText(email.toLowerCase());

            // setFullNumber lets the picker pick the country from the number's prefix; the watcher
            // is then built with that country so the remaining digits format for it.
            countryCodePicker.setFullNumber(phone.trim());
            phoneInput.addTextChangedListener(new InternationalPhoneTextWatcher(activity, countryCodePicker.getSelectedCountryNameCode(), countryCodePicker.getSelectedCountryCodeAsInt()));


            if (!phone.trim().isEmpty()) {
                // Strips an optional leading plus and the country code digits the picker selected.
                // Example: "+4412345" with code "44" drops 1 + 2 characters, leaving "12345";
                // without the plus, "4412345" also gives "12345".
                int charToRemove = phone.startsWith("+") ? 1 : 0;
                String numberWithoutCode = phone.substring(charToRemove + countryCodePicker.getSelectedCountryCode().length());
                phoneInput.setText("");
                phoneInput.setText(numberWithoutCode);

                if(numberWithoutCode.isEmpty())
                    phoneInput.setText("");
            }else{
                phoneInput.setText("");
            }

            // The push setting is stored as a string; only "1" turns the switch on.
            pushNotificationSwitch.setChecked(pushNotifications.equals("1"));
        }
    }

    private void loadUserPhoto() {
        // Appends the token as a query parameter and a random number, so each load requests a
        // distinct URL instead of one the image loader already cached.
        String userPhoto = user.getPhoto() + "?token=" + User.getInstance().getToken() + "&random=" + Math.random();

        final ImageLoader imageLoader = ImageLoader.getInstance();
        // The image loader is initialized here if nothing has done it earlier.
        if (!imageLoader.isInited()) {
            WelcomeUtils.initImageLoader(activity);
        }
        imageLoader.loadImage(userPhoto, new AvatarLoadListener() {

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                userImage.setImageBitmap(loadedImage);
                userImageDefault.setVisibility(View.GONE);
                userImage.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the fallback circle shows initials built from the first and last
                // name.
                userImageDefault.setVisibility(View.VISIBLE);
                userImage.setVisibility(View.GONE);
                userImageName.setText(WelcomeUtils.toCombinedInitials(user.getFirstName(), user.getLastName()));
            }
        });
    }

    /**
     * Covers every editable control and its row; the photo, fingerprint and privacy-policy rows
     * stay usable regardless.
     */
    private void setFieldsEnabled(boolean enabled) {
        firstNameLayout.setEnabled(enabled);
        lastNameLayout.setEnabled(enabled);
        roleLayout.setEnabled(enabled);
        emailLayout.setEnabled(enabled);
        phoneLayout.setEnabled(enabled);
        pushNotificationLayout.setEnabled(enabled);
        countryCodePicker.setCcpClickable(enabled);
        locationSpinner.setEnabled(enabled);
        locationLayout.setEnabled(enabled);
        languageSpinner.setEnabled(enabled);
        languageLayout.setEnabled(enabled);
        firstNameInput.setEnabled(enabled);
        lastNameInput.setEnabled(enabled);
        roleInput.setEnabled(enabled);
        phoneInput.setEnabled(enabled);
    }

    /**
     * Creates the fragment with an empty argument bundle; nothing in this class reads arguments.
     */
    public static SettingsFragment newInstance() {
        Bundle args = new Bundle();
        SettingsFragment fragment = new SettingsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Puts the cursor at the end of the text and asks for the soft keyboard; the cast assumes the
     * row child is an EditText.
     */
    private void focusEditText(View v) {
        final EditText et = (EditText) v;
        et.requestFocus();
        et.setSelection(et.getText().length());
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void checkCameraPermission() {
        // Camera and storage are requested together under request code 1 if either is missing;
        // only when both are already held does the picker open directly.
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
        } else {
            launchImagePicker();
        }
    }

    private void handleImageResult(Intent data, int resultCode) {
        Bitmap imageBitmap;
        // With no result Uri, the photo is taken to have been captured by the camera into
        // ImageUtils.photoFile. An empty file means nothing was captured, and nothing is uploaded.
        if (data == null || data.getData() == null) {
            File imageFile = ImageUtils.photoFile;
            if (imageFile.length() <= 0) {
                return;
            }
            imageBitmap = ImageUtils.getCapturedBitmap(activity, true);
        }else {
            // Picker results that carry a Uri are decoded through ImageUtils together with the
            // result code.
            imageBitmap = ImageUtils.getBitmapFromResult(activity, resultCode, data);
        }
        // The bitmap is written to a JPEG at quality 20, and that file is what gets uploaded; the
        // bitmap only feeds the immediate preview.
        showSelectedPhoto(ImageUtils.saveBitmapAsJpegWithQuality(imageBitmap, activity,20), imageBitmap);
    }

    /**
     * Runs after a successful profile save: the host reloads its location activities, header name
     * and avatar, and this fragment reloads its own photo.
     */
    private void onSaveSuccess() {
        ((MainActivity) activity).loadLocationActivities();
        ((MainActivity) activity).updateUserName(user.getFirstName(), user.getLastName());
        ((MainActivity) activity).loadAvatar();
        loadUserPhoto();
    }

    /**
     * Copies the saved values into the user and persists it. Language is stored as the full
     * spinner label such as "English (EN)", which is the form adapter.getPosition looks up later.
     */
    private void updateLocalUser(String phoneNumber, String pushNotifications) {
        user.setFirstName(firstNameInput.getText().toString());
        user.setLastName(lastNameInput.getText().toString());
        user.setRole(roleInput.getText().toString());
        user.setPushNotifications(pushNotifications);
        user.setPhone(phoneNumber);
        user.setLocation(locationSpinner.getSelectedItem().toString());
        user.setLanguage(languageSpinner.getSelectedItem().toString());
        PreferenceUtils.saveUser(user);
    }

    /**
     * Switches the label to done, colours the inputs orange, and rebuilds both spinners with the
     * orange item layout, preselecting the stored location and language.
     */
    private void enableEditMode() {
        editButton.setText(R.string.done);
        firstNameInput.setTextColor(activity.getResources().getColor(R.color.welcome_orange_text));
        lastNameInput.setTextColor(activity.getResources().getColor(R.color.welcome_orange_text));
        roleInput.setTextColor(activity.getResources().getColor(R.color.welcome_orange_text));
        phoneInput.setTextColor(activity.getResources().getColor(R.color.welcome_orange_text));
        setupSpinners(true, user.getLocation(), user.getLanguage());
        setFieldsEnabled(true);
    }

    /**
     * Edit mode is read from the button label: while it reads Edit, compared ignoring case, a
     * click enters edit mode, otherwise it saves. With no network neither happens.
     */
    private void onEditButtonClick() {
        if (!WelcomeUtils.isNetworkAvailable(activity)) {
            WelcomeUtils.showConnectivityError(activity);
        } else if (editButton.getText().toString().equalsIgnoreCase("Edit")) {
            enableEditMode();
        } else {
            saveProfile();
        }
    }

    private void saveProfile() {
        // Restores the normal text colour and rebuilds the spinners with the plain layout, keeping
        // the current selections, before the request goes out.
        firstNameInput.setTextColor(getResources().getColor(R.color.text_login_input));
        lastNameInput.setTextColor(getResources().getColor(R.color.text_login_input));
        roleInput.setTextColor(getResources().getColor(R.color.text_login_input));
        phoneInput.setTextColor(getResources().getColor(R.color.text_login_input));
        setupSpinners(false, locationSpinner.getSelectedItem().toString(), languageSpinner.getSelectedItem().toString());
        setFieldsEnabled(false);
        String pushNotifications = pushNotificationSwitch.isChecked() ? "1" : "0";
        loadingDialog.show();
        String languageCode = null;
        // Pulls the language code from the parentheses of the spinner label, e.g. "English (EN)"
        // gives "EN". If several groups appear the last one wins; with none, the code stays null.
        Pattern pattern = Pattern.compile("\\(([^)]+)\\)");
        Matcher matcher = pattern.matcher(languageSpinner.getSelectedItem().toString());
        while (matcher.find()) {
            languageCode = matcher.group(1);
        }
        // The country code is prefixed without a plus, e.g. code "44" and input "12345" give
        // "4412345". An empty input sends a single space instead.
        String phoneNumberWithCode = countryCodePicker.getSelectedCountryCode() + phoneInput.getText().toString();
        if(phoneInput.getText().toString().equalsIgnoreCase("")) {
            phoneNumberWithCode=" ";
        }
        updateProfileRequest(pushNotifications, phoneNumberWithCode, languageCode);
    }

    /*
     *   APIs
     * */

    private void loadLanguages(String location) {
        // Languages are fetched per location name with the user's token.
        new RemoteApiClient().getLanguages(user.getToken(), location).enqueue(new Callback<GetLanguagesResponse>() {
                @Override
                public void onFailure(Call<GetLanguagesResponse> call, Throwable t) {
                    if (isAdded()) {
                        if (!WelcomeUtils.isNetworkAvailable(activity)) {
                            WelcomeUtils.showConnectivityError(activity);
                        } else {
                            WelcomeUtils.showGenericError(activity);
                        }
                    }
                }

                @Override
                public void onResponse(Call<GetLanguagesResponse> call, Response<GetLanguagesResponse> response) {
                    if (isAdded() && response.isSuccessful() && response.body() != null) {
                        // Only here does the toolbar button become the edit/save toggle, so
                        // editing cannot start before language names exist for setupSpinners.
                        editButton.setOnClickListener(view -> onEditButtonClick());
                        GetLanguagesResponse getLanguagesResponse = response.body();
                        languageNames = new ArrayList<>();
                        if (getLanguagesResponse.getTable() != null) {
                            for (Language language : getLanguagesResponse.getTable()) {
                                languageNames.add(language.getName_International() + " (" + language.getGMS_Code() + ")");
                            }
                        } else {
                            // A null table falls back to a single English entry.
                            languageNames.add("English (EN)");
                        }
                            // The item layout follows the current mode, read from the button
                            // label, so a reload during editing keeps the orange style.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, editButton.getText().toString().equals("Edit") ? android.R.layout.simple_spinner_item :  R.layout.spinner_item_orange, languageNames);
                            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            languageSpinner.setAdapter(adapter);

                            // The stored language label is reselected if the new list contains it;
                            // otherwise the spinner keeps its first item.
                            if (user.getLanguage() != null && !user.getLanguage().isEmpty()) {
                                int spinnerPosition = adapter.getPosition(user.getLanguage());
                                if (spinnerPosition != -1) {
                                    languageSpinner.setSelection(spinnerPosition);
                                }
                            }
                    }
                }
            });
    }

    private void loadLocations() {

        new RemoteApiClient().getLocations(user.getToken()).enqueue(new Callback<GetLocationsResponse>() {
            @Override
            public void onFailure(Call<GetLocationsResponse> call, Throwable t) {
                if (isAdded()) {
                    if (!WelcomeUtils.isNetworkAvailable(activity)) {
                        WelcomeUtils.showConnectivityError(activity);
                    } else {
                        WelcomeUtils.showGenericError(activity);
                    }
                }
            }

            @Override
            public void onResponse(Call<GetLocationsResponse> call, Response<GetLocationsResponse> response) {
                if (isAdded() && response.isSuccessful() && response.body() != null) {
                    // An empty or missing list leaves locationNames and the spinner unchanged.
                    List<Location> locations = response.body().getTable();
                    if (locations != null && !locations.isEmpty()) {
                        locationNames = new ArrayList<>();

                            for (Location location : locations) {
                                locationNames.add(location.getLocation());
                            }

                        // Sorted alphabetically before display, so spinner positions do not follow
                        // server order.
                        Collections.sort(locationNames);
                        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, locationNames);
                        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        locationSpinner.setAdapter(adapter);
                        if (user.getLocation() != null && !user.getLocation().isEmpty()) {
                            int spinnerPosition = adapter.getPosition(user.getLocation());
                            locationSpinner.setSelection(spinnerPosition);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called after a successful save; it is what dismisses the save dialog on both outcomes, and
     * it stores the first support phone under "supportPhone".
     */
    private void loadSupportPhone() {
        new RemoteApiClient().getSupportPhone(user.getToken()).enqueue(new Callback<GetSupportPhoneResponse>() {
            @Override
            public void onFailure(Call<GetSupportPhoneResponse> call, Throwable t) {
                if (isAdded()) {
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call<GetSupportPhoneResponse> call, Response<GetSupportPhoneResponse> response) {
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        GetSupportPhoneResponse getSupportPhoneResponse = response.body();
                        if (getSupportPhoneResponse != null && getSupportPhoneResponse.getTable() != null && !getSupportPhoneResponse.getTable().isEmpty()) {
                            PreferenceUtils.putValue("supportPhone", getSupportPhoneResponse.getTable().get(0).getPhone());
                        }
                    }
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Rebuilds both adapters so the item layout matches edit mode, and restores the given
     * selections by label. It uses languageNames and locationNames as last loaded.
     */
    private void setupSpinners(boolean enabled, String location, String selectedLanguage) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, enabled ? R.layout.spinner_item_orange: android.R.layout.simple_spinner_item, languageNames);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        languageSpinner.setAdapter(adapter);
        if (selectedLanguage != null && !selectedLanguage.isEmpty()) {
            int spinnerPosition = adapter.getPosition(selectedLanguage);
            if (spinnerPosition != -1) {
                languageSpinner.setSelection(spinnerPosition);
            }
        }


            ArrayAdapter<String> adapterLocation = new ArrayAdapter<>(activity, enabled ? R.layout.spinner_item_orange: android.R.layout.simple_spinner_item, locationNames);
            adapterLocation.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            locationSpinner.setAdapter(adapterLocation);
            if (location != null && !location.isEmpty()) {
                int spinnerPosition = adapterLocation.getPosition(location);
                locationSpinner.setSelection(spinnerPosition);
            }

    }

    private void launchImagePicker() {
        // Request code 100 ties the chooser result back to onActivityResult.
        startActivityForResult(ImageUtils.createChooserIntent(activity, false), 100);
    }

    /**
     * The preview appears at once, before the upload finishes.
     */
    private void showSelectedPhoto(File imageFile, Bitmap imageBitmap) {
        userImage.setImageBitmap(imageBitmap);
        userImage.setVisibility(View.VISIBLE);
        userImageDefault.setVisibility(View.GONE);
        uploadPhoto(imageFile);
    }

    private void updateProfileRequest(String pushNotifications, String phoneNumber, final String languageCode) {
        // Sends the field texts, the location label and the extracted language code; phone and
        // push values are passed in so the same ones are stored locally on success.
        new RemoteApiClient().updateSettingsUser(user.getToken(), firstNameInput.getText().toString(), lastNameInput.getText().toString(), roleInput.getText().toString(), pushNotifications, phoneNumber, locationSpinner.getSelectedItem().toString(), languageCode).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded()) {
                    WelcomeUtils.showGenericError(activity);
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (isAdded()) {
                    if (response.isSuccessful()) {
                        // The local copy is updated only after the server accepts the save;
                        // otherwise the dialog is closed and nothing is stored locally.
                        updateLocalUser(phoneNumber, pushNotifications);
                        loadSupportPhone();
                        editButton.setText(R.string.edit);
                        onSaveSuccess();
                    } else {
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }

    private void uploadPhoto(File file) {
        // Multipart form holding the token and the JPEG file under fixed part names.
        MultipartBody.Part tokenPart = MultipartBody.Part.createFormData("param1", user.getToken());
        MultipartBody.Part photoPart = MultipartBody.Part.createFormData("param2", "user_image.jpeg", RequestBody.create(MediaType.parse("image/jpeg"), file));
        loadingDialog.show();
        new RemoteApiClient().updateUserPhoto(tokenPart, photoPart).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (isAdded()) {
                    WelcomeUtils.showGenericError(activity);
                    loadingDialog.dismiss();
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (isAdded()) {
                    if (response.isSuccessful() && response.body() != null) {
                        try {
                            // The response body is read as the new photo URL, stored on the user
                            // and persisted before the avatar reloads here and in the host.
                            String photoUrl = response.body().string();
                            user.setPhoto(photoUrl);
                            PreferenceUtils.saveUser(user);
                            loadUserPhoto();
                            ((MainActivity) activity).refreshUser();
                            Toast.makeText(activity, "Photo updated successfully", Toast.LENGTH_SHORT).show();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Dismissed whatever the response, including when reading the body throws.
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Flips a row's switch; the cast assumes the row's second child is a Switch.
     */
    private void toggleSwitch(View view) {
        Switch s = ((Switch) view);
        s.setChecked(!s.isChecked());
    }
}
