/*
 * RecyclerView holder for a mixtape that can be downloaded or played; it keeps the info labels,
 * download and stop buttons, progress views, play/pause area and equalizer. The constructor tints
 * the play/pause background and gives the row its own equalizer animation. The play/pause
 * controller is not built here: the binding code attaches it through the setter and reads it back
 * later.
 */
package fr.synonia.nrj.models.holders;

import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fr.synonia.nrj.ui.controllers.MiniPlayerController;
import fr.synonia.nrj.util.DrawableUtils;
import fr.redshift.nrjmaurice.R;

public class MixtapeAvailableViewHolder extends RecyclerView.ViewHolder {

    public TextView mixtapeAvailableTitle;

    public ImageView mixtapeAvailableImageView;

    public TextView mixtapeAvailableDuration;

    public TextView mixtapeAvailableRadioTitle;

    public Button mixtapeAvailableDownloadButton;

    public ImageButton mixtapeAvailableStopButton;

    public ProgressBar mixtapeAvailableProgressBar;

    public TextView mixtapeAvailableProgressText;

    public FrameLayout mixtapeAvailablePlayPauseControlLayout;

    public ImageView mixtapeAvailableEqualizer;

    public AnimationDrawable mixtapeEqualizerAnimationDrawable;

    /**
     * Null until setPlayPauseButtonController is called; the constructor never sets it.
     */
    private MiniPlayerController playPauseButtonController;

    public MixtapeAvailableViewHolder(View v) {

        super(v);

        mixtapeAvailableTitle = (TextView) v.findViewById(R.id.mixtapeAvailableTitle);

        mixtapeAvailableImageView = (ImageView) v.findViewById(R.id.mixtapeAvailableImageView);

        mixtapeAvailableDuration = (TextView) v.findViewById(R.id.mixtapeAvailableDuration);

        mixtapeAvailableRadioTitle = (TextView) v.findViewById(R.id.mixtapeAvailableRadioTitle);

        mixtapeAvailableDownloadButton = (Button)v.findViewById(R.id.mixtapeAvailableDownloadButton);

        mixtapeAvailableStopButton = (ImageButton) v.findViewById(R.id.mixtapeAvailableStopButton);

        mixtapeAvailableProgressBar = (ProgressBar) v.findViewById(R.id.mixtapeAvailableProgressBar);

        mixtapeAvailableProgressText = (TextView) v.findViewById(R.id.mixtapeAvailableProgressText);

        mixtapeAvailablePlayPauseControlLayout = (FrameLayout) v.findViewById(R.id.mixtapeAvailablePlayPauseControlLayout);

        // getBackground() must be non-null, so the layout needs a background; SRC_ATOP recolors
        // only the background's drawn pixels to settings_item_color, keeping its shape and
        // transparency.
        mixtapeAvailablePlayPauseControlLayout.getBackground().setColorFilter(v.getContext().getResources().getColor(R.color.settings_item_color), PorterDuff.Mode.SRC_ATOP);

        mixtapeAvailableEqualizer = (ImageView) v.findViewById(R.id.mixtapeAvailableEqualizer);

        // Always true in a new instance, so each holder gets its own AnimationDrawable rather than
        // sharing one between rows.
        if (this.mixtapeEqualizerAnimationDrawable == null) {

            this.mixtapeEqualizerAnimationDrawable = DrawableUtils.createEqualizerAnimation();

            mixtapeAvailableEqualizer.setImageDrawable(this.mixtapeEqualizerAnimationDrawable);

        }

    }

    /**
     * Returns null if no controller has been attached yet.
     */
    public MiniPlayerController getPlayPauseButtonController() {

        return playPauseButtonController;

    }

    public void setPlayPauseButtonController(MiniPlayerController playPauseButtonController) {

        this.playPauseButtonController = playPauseButtonController;

    }

}
