/*
 * RecyclerView holder for a saved mixtape row that keeps its title, image, date, duration and
 * radio labels along with a play/pause area and an equalizer. Like the available-mixtape holder,
 * it tints the play/pause background and builds its own equalizer animation. The play/pause
 * controller is left for callers to set.
 */
package fr.synonia.nrj.models.holders;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fr.synonia.nrj.ui.controllers.MiniPlayerController;
import fr.synonia.nrj.util.DrawableUtils;
import fr.redshift.nrjmaurice.R;

public class MixtapeSavedViewHolder extends RecyclerView.ViewHolder {

    public TextView mixtapeSavedTitle;

    public ImageView mixtapeSavedImageView;

    public TextView mixtapeSavedDate;

    public TextView mixtapeSavedDuration;

    public TextView mixtapeSavedRadioTitle;

    public FrameLayout mixtapeSavedPlayPauseControlLayout;

    public ImageView mixtapeSavedEqualizer;

    public AnimationDrawable mixtapeSavedEqualizerAnimationDrawable;

    /**
     * Stays null until a caller sets it; nothing in the constructor creates one.
     */
    private MiniPlayerController playPauseButtonController;

    public MixtapeSavedViewHolder(View v) {

        super(v);

        mixtapeSavedTitle = (TextView) v.findViewById(R.id.mixtapeSavedTitle);

        mixtapeSavedImageView = (ImageView) v.findViewById(R.id.mixtapeSavedImageView);

        mixtapeSavedDate = (TextView) v.findViewById(R.id.mixtapeSavedDate);

        mixtapeSavedDuration = (TextView) v.findViewById(R.id.mixtapeSavedDuration);

        mixtapeSavedRadioTitle = (TextView) v.findViewById(R.id.mixtapeSavedRadioTitle);

        mixtapeSavedPlayPauseControlLayout = (FrameLayout) v.findViewById(R.id.mixtapeSavedPlayPauseControlLayout);

        // Throws if the layout has no background; SRC_ATOP paints settings_item_color over the
        // background's own pixels only.
        mixtapeSavedPlayPauseControlLayout.getBackground().setColorFilter(v.getContext().getResources().getColor(R.color.settings_item_color), PorterDuff.Mode.SRC_ATOP);

        mixtapeSavedEqualizer = (ImageView) v.findViewById(R.id.mixtapeSavedEqualizer);

        // A fresh instance has no drawable yet, so this always runs and each row gets a drawable
        // of its own.
        if (this.mixtapeSavedEqualizerAnimationDrawable == null) {

            this.mixtapeSavedEqualizerAnimationDrawable = DrawableUtils.createEqualizerAnimation();

            mixtapeSavedEqualizer.setImageDrawable(this.mixtapeSavedEqualizerAnimationDrawable);

        }

    }

    /**
     * Null until setPlayPauseButtonController has run.
     */
    public MiniPlayerController getPlayPauseButtonController() {

        return playPauseButtonController;

    }

    public void setPlayPauseButtonController(MiniPlayerController playPauseButtonController) {

        this.playPauseButtonController = playPauseButtonController;

    }

}
