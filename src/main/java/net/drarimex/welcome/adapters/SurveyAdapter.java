/*
 * Shows a list of survey questions, one row each, and collects the answers. Each question is drawn
 * either as a text field or as a radio group built at bind time from its comma-separated options.
 * Every edit or choice writes "question ** answer" into that row's slot of the answers array,
 * which getAnswers hands out. Saved answers of the form "index--answer" are matched against the
 * row position when the row is bound, to refill a field or pre-check an option.
 */
package net.drarimex.welcome.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.drarimex.onboarding.R;
import net.drarimex.welcome.models.Survey;

public class SurveyAdapter extends RecyclerView.Adapter<SurveyAdapter.SurveyViewHolder> {

    private final List<Survey> surveys;
    private final Context context;
    /**
     * Scratch value reused during binding. It ends up as the row's one-based number, which also
     * serves as the radio group's view id.
     */
    private int position;
    /**
     * One slot per question, indexed by position. A slot stays null until its question is answered
     * or restored.
     */
    private final String[] answers;
    private final ArrayList<String> savedAnswers;

    public SurveyAdapter (Context context, List<Survey> surveys, ArrayList<String> savedAnswers) {
        this.surveys = surveys;
        this.context = context;
        this.position = 0;
        // Sized once from the list, so questions added to the list later have no slot.
        answers = new String[surveys.size()];
        this.savedAnswers = savedAnswers;
        setHasStableIds(true);
    }

    @NonNull
    @Override
    public SurveyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_survey, parent, false);
        return new SurveyViewHolder(v);
    }

    @Override
    public int getItemCount () {
        return surveys.size();
    }

    @Override
    public long getItemId (int position) {
        return position;
    }

    /**
     * Every position gets its own view type, so RecyclerView only reuses a holder for the row it
     * was first created for.
     */
    @Override
    public int getItemViewType (int position) {
        return position;
    }

    /**
     * Returns the array itself rather than a copy, so the caller sees later edits.
     */
    public String[] getAnswers () {
        return answers;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void onBindViewHolder (@NonNull SurveyViewHolder holder, int position) {
        // Guards against a position past the end of the question list.
        if (position < surveys.size()) {

            Survey survey = surveys.get(position);

            // Rows may be bound in any order, so the number follows the row's own position.
            this.position = position;

            holder.questionNumber.setText(this.position + 1 + ". ");
            // After the increment, this.position is the one-based number shown (row 0 shows "1. ")
            // and also the id given to the radio group below.
            this.position++;
            holder.questionNumber.setText(this.position + ". ");

            // A mandatory flag of "True", in any letter case, adds a red asterisk in front; both
            // branches append the description in grey.
            if (survey.getIsMandatory().equalsIgnoreCase("True")) {
                // The single-argument fromHtml is used below Android 7, and the overload with a
                // mode flag from Android 7 on.
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    holder.questionTitle.setText(Html.fromHtml("<font color=\"#ff0000\"> * </font>" + survey.getQuestion() + " <font color=\"#bbbbbb\"> " + survey.getDescription() + "</font>"));
                } else {
                    holder.questionTitle.setText(Html.fromHtml("<font color=\"#ff0000\"> * </font>" + survey.getQuestion() + " <font color=\"#bbbbbb\"> " + survey.getDescription() + "</font>", Html.FROM_HTML_MODE_COMPACT));
                }
            } else {
                if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    holder.questionTitle.setText(Html.fromHtml(survey.getQuestion() + " <font color=\"#bbbbbb\"> " + survey.getDescription() + "</font>"));
                } else {
                    holder.questionTitle.setText(Html.fromHtml(survey.getQuestion() + " <font color=\"#bbbbbb\"> " + survey.getDescription() + "</font>", Html.FROM_HTML_MODE_COMPACT));
                }
            }

            if (survey.getAnswer_type().equalsIgnoreCase("txt")) {

                holder.radioGroupContainer.setVisibility(View.GONE);
                holder.textAnswerContainer.setVisibility(View.VISIBLE);

                String text = null;

                if (savedAnswers != null) {
                    for (int i = 0; i < savedAnswers.size(); i++) {
                        // Saved entries look like "index--answer"; for example, "2--Blue" matches
                        // row 2 and fills the field with "Blue".
                        if (savedAnswers.get(i).split("--")[0].equals(String.valueOf(position))) {
                            // The limit of -1 keeps a trailing empty part, so "2--" restores an
                            // empty answer.
                            text = savedAnswers.get(i).split("--", -1)[1];
                            holder.answerText.setText(text);
                            answers[position] = surveys.get(position).getQuestion() + " ** " + text;
                        }
                    }
                }

                holder.answerText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged (CharSequence s, int start, int count, int after) {
                        // Do nothing
                    }

                    @Override
                    public void onTextChanged (CharSequence s, int start, int before, int count) {
                        // Every keystroke overwrites this row's slot with the full current text.
                        answers[position] = surveys.get(position).getQuestion() + " ** " + s.toString();
                    }

                    @Override
                    public void afterTextChanged (Editable s) {
                        // Do nothing
                    }
                });
            } else {

                holder.radioGroupContainer.setVisibility(View.VISIBLE);
                holder.textAnswerContainer.setVisibility(View.GONE);

                // Options are separated by a comma and a space; for example, "Yes, No" gives two
                // buttons.
                String[] answersOptions = survey.getAnswer().split(", ");
                AppCompatRadioButton[] radioButton = new AppCompatRadioButton[answersOptions.length];
                RadioGroup radioGroup = new RadioGroup(context);
                // The one-based row number becomes the group's id, which is used below to tell
                // whether the container already holds a group.
                radioGroup.setId(this.position);

                // Only "radioBtnVertical" stacks the options; any other non-text type lays them
                // out in a row.
                if (survey.getAnswer_type().equalsIgnoreCase("radioBtnVertical")) {
                    holder.radioGroupContainer.setOrientation(LinearLayout.VERTICAL);
                    radioGroup.setOrientation(LinearLayout.VERTICAL);
                } else {
                    holder.radioGroupContainer.setOrientation(LinearLayout.HORIZONTAL);
                    radioGroup.setOrientation(LinearLayout.HORIZONTAL);
                }

                for (int i = 0; i < answersOptions.length; i++) {

                    radioButton[i] = new AppCompatRadioButton(context);
                    radioButton[i].setText(answersOptions[i]);
                    radioButton[i].setTextSize(14);
                    radioButton[i].setTextColor(context.getResources().getColor(R.color.default_text_color));
                    // option ids are offset by 50; the checked listener subtracts it again
                    radioButton[i].setId(i + 50);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        radioButton[i].setTypeface(context.getResources().getFont(R.font.stag_sans_book));
                    }

                    // A single tint for the enabled state colours every button in the welcome
                    // orange.
                    ColorStateList colorStateList = new ColorStateList(
                            new int[][]{
                                    new int[]{ android.R.attr.state_enabled}
                            },
                            new int[]{context.getResources().getColor(R.color.welcome_orange)}
                    );

                    radioButton[i].setSupportButtonTintList(colorStateList);

                    radioGroup.addView(radioButton[i]);

                }

                String answer = null;

                if (savedAnswers != null) {
                    for (int i = 0; i < savedAnswers.size(); i++) {
                        if (savedAnswers.get(i).split("--")[0].equals(String.valueOf(position))) {
                            answer = savedAnswers.get(i).split("--")[1];
                            answers[position] = surveys.get(position).getQuestion() + " ** " + answer;
                        }
                    }
                    // The saved answer is compared case-insensitively, and the button to check is
                    // found by the option index plus 50, matching the ids given at creation.
                    if (answer != null) {
                        for (int i = 0; i < answersOptions.length; i++) {
                            if (answersOptions[i].equalsIgnoreCase(answer)) {
                                radioGroup.check(i + 50);
                            }
                        }
                    }
                }

                // Attached after the restore above, so pre-checking a saved option does not run
                // through here; the slot was already filled in the loop.
                radioGroup.setOnCheckedChangeListener((group, checkedId) -> {
                    String[] answersOptions1 = surveys.get(position).getAnswer().split(", ");
                    // The checked id minus 50 gives the option index. For example, with options
                    // "Yes, No", checking id 51 stores "question ** No".
                    answers[position] = surveys.get(position).getQuestion() + " ** " + answersOptions1[group.getCheckedRadioButtonId() - 50];
                });

                // The group is added only when the container holds no view with this row's id yet,
                // so binding the same holder again does not stack a second group.
                if (holder.radioGroupContainer.findViewById(this.position) == null)
                holder.radioGroupContainer.addView(radioGroup);
            }
        }
    }

    /**
     * Holds one row's views. Both answer containers are kept in the row, and binding hides
     * whichever one the question type does not use.
     */
    public static class SurveyViewHolder extends RecyclerView.ViewHolder {

        public final TextView questionNumber;
        public final TextView questionTitle;
        public final EditText answerText;
        public final LinearLayout radioGroupContainer;
        public final LinearLayout textAnswerContainer;

        @SuppressLint("ClickableViewAccessibility")
        public SurveyViewHolder (View v) {
            super(v);
            questionNumber = v.findViewById(R.id.tv_num_survey);
            questionTitle = v.findViewById(R.id.tv_title_desc_survey);
            answerText = v.findViewById(R.id.et_answer_text);
            radioGroupContainer = v.findViewById(R.id.ll_radiobuttons_survey);
            textAnswerContainer = v.findViewById(R.id.ll_text_survey);

            // Asking the parent not to intercept lets the text field keep vertical drags instead
            // of the list scrolling. Returning false leaves the touch to the field's normal
            // handling.
            answerText.setOnTouchListener((v1, event) -> {
                v1.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            });
        }
    }
}
