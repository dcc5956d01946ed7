/*
 * Static binding helpers that the list and grid adapters share, so radio, song and mixtape rows
 * look the same everywhere. bindRadio and bindItem fill a holder from a model plus the live
 * playback and metadata state. showEqualizer, used by bindRadio and by the mixtape and episode
 * adapters, marks the row of the media playing now.
 */
package fr.synonia.nrj.adapters;

import android.graphics.drawable.AnimationDrawable;
import android.view.View;
import android.widget.ImageView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.MediaItem;
import fr.synonia.nrj.models.Metadata;
import fr.synonia.nrj.models.Playlist;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.FavoriteViewHolder;
import fr.synonia.nrj.models.holders.ListeningViewHolder;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.ui.controllers.MiniPlayerController;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

/**
 * Row binding shared by the adapters.
 */
final class Rows {

    /**
     * Holds only static helpers and is never instantiated.
     */
    private Rows() {
    }

    /**
     * Shows and runs the equalizer while this media is the one playing; hides it otherwise.
     */
    static void showEqualizer(ImageView view, AnimationDrawable animation, Media media) {
        // Both conditions must hold: the media is the player's current one and it is playing, so a
        // paused current media shows no equalizer.
        if (MiniPlayerController.isCurrent(media) && PlaybackController.getInstance().isPlaying()) {
            view.setVisibility(View.VISIBLE);
            animation.start();
        } else {
            animation.stop();
            // INVISIBLE rather than GONE keeps the equalizer's space, so the row layout doesn't
            // shift when playback starts or stops.
            view.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A radio row: logo, claim, the song on air, the favourite mark and the equalizer.
     */
    static void bindRadio(FavoriteViewHolder holder, WebRadios radio) {
        PicassoProvider.getPicasso(holder.radioImageView.getContext()).load(BaseApplication.buildUrl(radio.getLogo()))
                .placeholder(R.drawable.placeholder_radio).into(holder.radioImageView);
        holder.claimTextView.setText(radio.getClaim());
        Playlist playlist = MetadatasService.getPlaylist(radio.getRadioId());
        // With no playlist or no current track, the title falls back to the radio name and the
        // artist to empty.
        Metadata metadata = playlist == null ? null : playlist.getCurrentMetadata();
        holder.titleTextView.setText(metadata == null ? radio.getName() : metadata.getTitle());
        holder.artistTextView.setText(metadata == null ? "" : metadata.getArtistName());
        boolean favorite = Settings2.getInstance(holder.favoriteImageView.getContext()).isFavorite(radio);
        holder.favoriteImageView.setAlpha(favorite ? 1f : 0.3f);
        showEqualizer(holder.playerAnimate, holder.equalizerAnimationDrawable, radio);
    }

    /**
     * A song, episode or mixtape row: picture, title, subtitle; the songs of a radio are the ones
     * to come, so they are labelled as next.
     */
    static void bindItem(ListeningViewHolder holder, MediaItem item) {
        loadPicture(holder.radioImageView, item);
        holder.titleTextView.setText(item.getTitle());
        holder.artistTextView.setText(item.getSubtitle());
        // The next label depends on what plays now, not on the row's own item.
        boolean radio = PlaybackController.getInstance().getMedia() instanceof WebRadios;
        holder.nextTextView.setText(radio ? holder.nextTextView.getContext().getString(R.string.listening_next) : "");
    }

    static void loadPicture(ImageView view, MediaItem item) {
        // A null or empty picture sets the placeholder directly, without a Picasso request.
        if (item.getPicture() != null && item.getPicture().length() > 0) {
            PicassoProvider.getPicasso(view.getContext()).load(item.getPicture()).placeholder(R.drawable.placeholder_radio).into(view);
        } else {
            view.setImageResource(R.drawable.placeholder_radio);
        }
    }
}
