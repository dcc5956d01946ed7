/*
 * Wraps the new-radios suggestion row and hides its divider on tablet configurations. It also
 * carries a NewRadiosController that outside code sets and later reads back.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;

import fr.synonia.nrj.ui.controllers.NewRadiosController;
import fr.redshift.nrjmaurice.R;

public class SuggestionNewRadiosViewHolder extends RecyclerView.ViewHolder {
    @InjectView(R.id.suggestionNewRadiosDivider)
    View divider;

    /**
     * Stays null until setController is called.
     */
    private NewRadiosController controller;

    public SuggestionNewRadiosViewHolder(View rowView) {
        super(rowView);
        ButterKnife.inject(this, rowView);

        // inject has already run, so divider is set here. The is_tablet resource chooses GONE for
        // tablets, and setting VISIBLE otherwise overrides whatever the layout declares.
        if (rowView.getContext().getResources().getBoolean(R.bool.is_tablet)) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    public void setController(NewRadiosController controller) {
        this.controller = controller;
    }

    public NewRadiosController getController() {
        return controller;
    }
}
