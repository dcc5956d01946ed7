package fr.synonia.nrj.models;

import java.util.ArrayList;

/**
 * The marketing form (get_mobile_market_form). JSON object: {"cappingNoThanks":int (how many
 * times "later" is offered), "questions":[{"id", "label", "choices":[{"id", "label"}...]}...]}.
 * The answers go back to put_mobile_market_form as form fields question id = choice id.
 */
public class Questionnaire {

    private int cappingNoThanks;
    private ArrayList<Question> questions;

    public int getCappingNoThanks() {
        return cappingNoThanks;
    }

    public ArrayList<Question> getQuestions() {
        return questions;
    }

    /**
     * One question and the choices offered for it.
     */
    public static class Question {

        private String id;
        private String label;
        private ArrayList<Choice> choices;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }

        public ArrayList<Choice> getChoices() {
            return choices;
        }
    }

    /**
     * One possible answer to a question.
     */
    public static class Choice {

        private String id;
        private String label;

        public String getId() {
            return id;
        }

        public String getLabel() {
            return label;
        }
    }
}
