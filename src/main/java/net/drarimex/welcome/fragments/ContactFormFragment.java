/*
 * Lets the signed-in user send a contact message to the backend. onViewCreated binds the views,
 * attaches listeners and then prefills the name and a locked, lower-cased email from the stored
 * user, which also sets the user field that sendMessage needs for the token and phone number.
 * sendMessage checks the input on the device before sending; the response callback either confirms
 * with a toast and clears only the message or shows the generic error. The back button is
 * redirected to the home navigation item instead of popping the fragment.
 */
package net.drarimex.welcome.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.material.navigation.NavigationView;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.api.RemoteApiClient;
import net.drarimex.welcome.models.IOnBackPressed;
import net.drarimex.welcome.models.User;
import net.drarimex.welcome.utils.PreferenceUtils;
import net.drarimex.welcome.utils.WelcomeUtils;

public class ContactFormFragment extends Fragment implements IOnBackPressed {

    /**
     * Host activity, set in onViewCreated and used for toasts, error dialogs and the back
     * navigation cast to MainActivity.
     */
    private Activity activity;
    private Button sendButton;
    private EditText nameField;
    private EditText emailField;
    private EditText messageField;
    private User user;
    private ScrollView contactScroll;


    public ContactFormFragment() {
    }

    public static ContactFormFragment newInstance() {
        Bundle args = new Bundle();
        ContactFormFragment fragment = new ContactFormFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * send message
     */
    private void sendMessage() {
        // Any empty field stops the send; the name and email come prefilled, so in practice this
        // is mainly the message.
        if(nameField.getText().toString().isEmpty() || emailField.getText().toString().isEmpty() ||
                messageField.getText().toString().isEmpty()) {
            Toast.makeText(activity,"You need to fill all fields to send the email",Toast.LENGTH_SHORT).show();
            return;
        }

        if(!emailField.getText().toString().contains("@") || !emailField.getText().toString().contains(".")) {
            Toast.makeText(activity,"Enter a valid email",Toast.LENGTH_SHORT).show();
            return;
        }

        RemoteApiClient apiClient = new RemoteApiClient();
        // The phone number is not a form field; it is taken from the stored user and sent with the
        // typed values.
        apiClient.saveContactForm(user.getToken(),nameField.getText().toString(),emailField.getText().toString()
                ,user.getPhone(),messageField.getText().toString()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A failed request shows the generic error only while attached and only when
                // checkConnection returns true.
                if (isAdded() && WelcomeUtils.checkConnection(activity)) {
                    WelcomeUtils.showGenericError(activity);
                }
            }

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (!isAdded()) return;
                if (response.isSuccessful()) {
                    Toast.makeText(activity,"Your message has been sent successfully",Toast.LENGTH_SHORT).show();
                    // Only the message is cleared, leaving the prefilled name and email for
                    // another message.
                    messageField.setText("");

                }
                else {
                    WelcomeUtils.showGenericError(activity);
                }
            }
        });

    }

    /**
     * iniate objects
     *
     * @param view view
     */
    private void initViews(View view) {
        nameField = view.findViewById(R.id.name_et);
        emailField = view.findViewById(R.id.email_et);
        messageField = view.findViewById(R.id.message_et);
        sendButton = view.findViewById(R.id.send_btn);
        contactScroll = view.findViewById(R.id.contact_scroll);
    }

    /**
     * get User object
     */
    private void populateUserFields() {
        user = PreferenceUtils.getUser();

        // Prefilled from the stored profile but still editable, unlike the email below.
        nameField.setText(user.getFirstName() + " " + user.getLastName());

        emailField.setText(user.getEmail().toLowerCase());
        // The email is locked to the account address, so the format check in sendMessage only sees
        // this value.
        emailField.setEnabled(false);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void setupListeners(){
        // Touching the scroll area lets ancestors intercept touches again, so dragging outside the
        // message box scrolls the whole form.
        contactScroll.setOnTouchListener((v, event) -> {
            messageField.getParent().requestDisallowInterceptTouchEvent(false);
            return false;
        });

        // Touching the message box stops its ancestors from intercepting the drag, so a long
        // message scrolls inside the box rather than moving the form. Both listeners return false
        // so normal touch handling still runs.
        messageField.setOnTouchListener((v, event) -> {
            messageField.getParent().requestDisallowInterceptTouchEvent(true);
            return false;
        });
        sendButton.setOnClickListener(view -> sendMessage());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact_form, container, false);
    }

    @Override
    public boolean onBackPressed() {
        // Back is turned into a selection of the home menu item on MainActivity, and true is
        // returned after that redirect.
        NavigationView navigationView = activity.findViewById(R.id.navigation_view);
        MenuItem menuItem = navigationView.getMenu().findItem(R.id.nav_home);
        ((MainActivity)activity).onNavigationItemSelected(menuItem);
        return true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        activity=getActivity();

        // Order matters: listeners and prefilling both use the views bound here, and
        // populateUserFields sets the user that sendMessage reads.
        initViews(view);
        setupListeners();
        populateUserFields();

    }
}
