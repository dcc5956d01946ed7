package fr.synonia.nrj.models.events;

import android.view.View;

/**
 * Asks the main screen to show a snack bar: a text and, optionally, an action button.
 */
public class SnackBarEvent {

    private final int text;
    private final int action;
    private final View.OnClickListener onClickListener;

    /**
     * A snack bar with no action.
     */
    public SnackBarEvent(int text) {
        this(text, -1, null);
    }

    public SnackBarEvent(int text, int action, View.OnClickListener onClickListener) {
        this.text = text;
        this.action = action;
        this.onClickListener = onClickListener;
    }

    /**
     * The string resource of the text.
     */
    public int getText() {
        return text;
    }

    /**
     * The string resource of the action, -1 for none.
     */
    public int getAction() {
        return action;
    }

    public View.OnClickListener getOnClickListener() {
        return onClickListener;
    }
}
