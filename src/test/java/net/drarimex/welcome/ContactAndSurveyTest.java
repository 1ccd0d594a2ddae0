/*
 * Tests the contact form and survey pages of the main screen. The form starts with the user's name
 * filled in, refuses an empty field or a malformed email with a toast, and sends the message as
 * "name <email>: text", then clears it. The survey lists questions by numeric position as radio
 * groups or text fields, with "* " marking mandatory ones. A submit missing a mandatory answer is
 * refused; a full one is sent and the home page follows. Answers survive recreation, and a survey
 * that cannot load leaves no loading dialog.
 */
package net.drarimex.welcome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.activities.MainActivity;
import net.drarimex.welcome.fragments.ContactFormFragment;
import net.drarimex.welcome.fragments.SurveyFragment;
import net.drarimex.welcome.fragments.WebFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ContactAndSurveyTest {
    private Device device;

    @Before
    public void signIn() {
        Device.reportNetwork();
        // Every test starts signed in by code and on the home WebFragment.
        device = new Device().signInWithCode("anna.berg@company.example").untilShown(MainActivity.class);
        device.until(() -> device.page() instanceof WebFragment);
    }

    private EditText field(int id) {
        // Looks up a field in the view of the page shown.
        return device.page().getView().findViewById(id);
    }

    @Test
    public void contactFormRefusesEmptyFieldsAndMalformedEmail() {
        device.select(R.id.nav_contact);
        assertTrue(device.page() instanceof ContactFormFragment);
        // The name is filled from the signed-in user before anything is typed.
        assertEquals("Anna Berg", field(R.id.name_et).getText().toString());
        // The message is still empty, so the form refuses to send.
        device.page().getView().findViewById(R.id.send_btn).performClick();
        assertEquals("You need to fill all fields to send the email", ShadowToast.getTextOfLatestToast());
        field(R.id.message_et).setText("Where do I park?");
        // An address with no @ or domain now fails only the email check, as every field is filled.
        field(R.id.email_et).setText("anna.berg");
        device.page().getView().findViewById(R.id.send_btn).performClick();
        assertEquals("Enter a valid email", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void contactMessageIsSentAndClearedAndBackGoesHome() {
        device.select(R.id.nav_contact);
        field(R.id.message_et).setText("Where do I park?");
        // Only the message is typed; name and email keep their filled-in values, which make up the
        // sent line.
        device.page().getView().findViewById(R.id.send_btn).performClick();
        device.until(() -> "Your message has been sent successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", field(R.id.message_et).getText().toString());
        assertEquals("Anna Berg <anna.berg@company.example>: Where do I park?", Device.SERVER.contactMessage("anna.berg@company.example"));
        // Back from the form goes to the home WebFragment.
        device.main().onBackPressed();
        device.run(Duration.ofMillis(300));
        assertTrue(device.page() instanceof WebFragment);
    }

    private RecyclerView questions() {
        return device.page().getView().findViewById(R.id.rv_survey);
    }

    /** The row of a question, scrolled into view. */
    private View question(int position) {
        // Scrolling lays the row out; its view holder is null until then, so it is waited for.
        questions().scrollToPosition(position);
        device.until(() -> questions().findViewHolderForAdapterPosition(position) != null);
        return questions().findViewHolderForAdapterPosition(position).itemView;
    }

    private RadioGroup choices(int position) {
        // The RadioGroup is the first child of the question's radio button layout.
        return (RadioGroup) ((LinearLayout) question(position).findViewById(R.id.ll_radiobuttons_survey)).getChildAt(0);
    }

    private void openSurvey() {
        device.select(R.id.nav_survey);
        assertTrue(device.page() instanceof SurveyFragment);
        // The adapter is set once the server's questions are handled.
        device.until(() -> questions().getAdapter() != null);
    }

    private void submit() {
        device.page().getView().findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void questionsComeInPositionOrderWithTheirAnswerKindAndMandatoryMark() {
        openSurvey();
        String first = ((TextView) question(0).findViewById(R.id.tv_title_desc_survey)).getText().toString();
        // Question 0 is mandatory, so its title begins with "* " after trimming.
        assertTrue(first.trim().startsWith("* Did you get your badge?"));
        // Question 0 shows two vertical choices, question 1 a text field, and question 2
        // horizontal choices.
        assertEquals(LinearLayout.VERTICAL, choices(0).getOrientation());
        assertEquals(2, choices(0).getChildCount());
        assertEquals(View.VISIBLE, question(1).findViewById(R.id.ll_text_survey).getVisibility());
        assertEquals(LinearLayout.HORIZONTAL, choices(2).getOrientation());
        // Position "10" comes after "3", and an optional question has no mark.
        assertTrue(((TextView) question(3).findViewById(R.id.tv_title_desc_survey)).getText().toString().startsWith("Anything else?"));
    }

    @Test
    public void missingMandatoryAnswerIsRefusedAndAFullSurveyIsSentThenHomeStays() {
        openSurvey();
        // The radio button with id 50 is the one sent as "Yes".
        choices(0).check(50);
        // Question 1 is mandatory and still empty, so the submit is refused.
        submit();
        assertEquals("Please answer all the mandatory questions to submit", ShadowToast.getTextOfLatestToast());

        ((EditText) question(1).findViewById(R.id.et_answer_text)).setText("Great");
        submit();
        device.until(() -> "Survey has been sent".equals(ShadowToast.getTextOfLatestToast()));
        // Unanswered questions are left out: each answer goes as "question ** answer", joined by "
        // || ".
        assertEquals("Did you get your badge? ** Yes || How was your first day? ** Great", Device.SERVER.surveyResult("anna.berg@company.example"));
        device.until(() -> device.page() instanceof WebFragment);
        // After recreation the home page stays, and its "url" argument carries the Home command
        // and the user's token.
        device.recreate().until(() -> device.page() instanceof WebFragment);
        assertTrue(device.page().getArguments().getString("url").startsWith("https://services.example/Onboarding/Onboarding.aspx?command=Home&token=token-anna"));
    }

    @Test
    public void surveyThatCannotLoadLeavesNoLoadingDialog() {
        // The network is lost before the survey is picked, so its load fails.
        Device.loseNetwork();
        device.select(R.id.nav_survey);
        device.settle();
        assertFalse(Device.loadingShows());
    }

    @Test
    public void answersSurviveTheScreenBeingRecreated() {
        openSurvey();
        choices(0).check(51);
        ((EditText) question(1).findViewById(R.id.et_answer_text)).setText("Long");
        ((EditText) question(3).findViewById(R.id.et_answer_text)).setText("Parking");
        ((EditText) question(3).findViewById(R.id.et_answer_text)).setText("");
        // Recreates as on a rotation; the fragment, its view and its adapter are waited for again.
        device.recreate();
        device.until(() -> device.page() instanceof SurveyFragment && device.page().getView() != null && questions().getAdapter() != null);
        assertEquals("Long", ((EditText) question(1).findViewById(R.id.et_answer_text)).getText().toString());
        assertEquals(51, choices(0).getCheckedRadioButtonId());
        assertEquals("", ((EditText) question(3).findViewById(R.id.et_answer_text)).getText().toString());
    }
}
