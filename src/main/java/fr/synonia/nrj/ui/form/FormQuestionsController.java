package fr.synonia.nrj.ui.form;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import fr.synonia.nrj.models.Questionnaire;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Builds the questionnaire form: for each question its label and a group of choices, one of which
 * can be picked. The answers are kept as question id to choice id.
 */
public class FormQuestionsController {

    private final HashMap<String, String> answers = new HashMap<>();

    public void buildQuestions(Activity activity, LinearLayout container, ArrayList<Questionnaire.Question> questions) {
        for (final Questionnaire.Question question : questions) {
            TextView label = new TextView(activity);
            label.setText(question.getLabel());
            container.addView(label);

            RadioGroup group = new RadioGroup(activity);
            for (final Questionnaire.Choice choice : question.getChoices()) {
                RadioButton button = new RadioButton(activity);
                button.setText(choice.getLabel());
                button.setOnClickListener(v -> answers.put(question.getId(), choice.getId()));
                group.addView(button);
            }
            container.addView(group);
        }
    }

    /**
     * Only the answered questions are in the map.
     */
    public HashMap<String, String> getAnswers() {
        return answers;
    }
}
