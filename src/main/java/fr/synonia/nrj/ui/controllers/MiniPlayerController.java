package fr.synonia.nrj.ui.controllers;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.MediaChangeEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.timer.PlaybackController;
import fr.redshift.nrjmaurice.R;

/**
 * Puts a play/pause button into the given layout, replacing what it held, for one media. A tap
 * plays the media when it is not the current one, and otherwise pauses or resumes it. The button
 * shows the pause icon while its media is the one playing. While the button is on screen the
 * controller follows the player through the bus; destroy() takes the button away.
 */
public class MiniPlayerController implements View.OnAttachStateChangeListener {

    private final ImageButton button;
    private final int playRes;
    private final int pauseRes;
    private Media media;

    public MiniPlayerController(Context context, FrameLayout layout, Media media) {
        this(context, layout, media, R.drawable.ic_notification_play, R.drawable.ic_notification_pause);
    }

    public MiniPlayerController(Context context, FrameLayout layout, Media media, int playRes, int pauseRes) {
        this.media = media;
        this.playRes = playRes;
        this.pauseRes = pauseRes;
        button = new ImageButton(context);
        button.setBackgroundResource(0);
        button.setContentDescription(context.getString(R.string.action_play));
        button.setOnClickListener(v -> onClick());
        button.addOnAttachStateChangeListener(this);
        refresh();
        layout.removeAllViews();
        layout.addView(button, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * True when the player holds this media: the same radio id for radios, the same archive URL
     * for mixtapes (stored copies are distinct objects), otherwise equals().
     */
    public static boolean isCurrent(Media media) {
        Media current = PlaybackController.getInstance().getMedia();
        if (media instanceof WebRadios && current instanceof WebRadios) {
            return ((WebRadios) media).getRadioId() == ((WebRadios) current).getRadioId();
        }
        if (media instanceof Mixtape && current instanceof Mixtape) {
            return ((Mixtape) media).getUrl().equals(((Mixtape) current).getUrl());
        }
        return media != null && media.equals(current);
    }

    public void setMedia(Media media) {
        this.media = media;
        refresh();
    }

    /**
     * Shows the pause icon while this media plays, the play icon otherwise.
     */
    public void refresh() {
        button.setImageResource(isCurrent(media) && PlaybackController.getInstance().isPlaying() ? pauseRes : playRes);
    }

    public void destroy() {
        if (button.getParent() != null) {
            ((ViewGroup) button.getParent()).removeView(button);
        }
    }

    private void onClick() {
        PlaybackController controller = PlaybackController.getInstance();
        if (media == null) {
            return;
        }
        if (!isCurrent(media)) {
            controller.play(media);
        } else if (controller.isPlaying()) {
            controller.pause();
        } else {
            controller.resume();
        }
    }

    @Override
    public void onViewAttachedToWindow(View v) {
        BaseApplication.getBus().register(this);
        refresh();
    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        BaseApplication.getBus().unregister(this);
    }

    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent event) {
        button.post(this::refresh);
    }

    @Subscribe
    public void onMediaChangeEvent(MediaChangeEvent event) {
        button.post(this::refresh);
    }
}
