/*
 * Binds the listening page rows from items. Row 0 describes the media playing now, read from
 * PlaybackController, and the other rows go through the shared row binding. While a podcast
 * episode or mixtape plays, bindCurrent keeps the first row's holder in seekRow, and progress
 * ticks arriving through onProgress move its seek bar. For other media seekRow is null and ticks
 * are ignored. Taps on the favourite button go to the listener.
 */
package fr.synonia.nrj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.fragments.HomeFragment;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.MediaItem;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.ListeningHighlightViewHolder;
import fr.synonia.nrj.models.holders.ListeningViewHolder;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * Listening page list (phones). The first row is what plays now, with the logo of the radio and
 * its favourite button, or the seek toolbar of a podcast or mixtape, which progress ticks move;
 * the next rows are the songs to come.
 */
public class MediaListAdapter extends ItemsAdapter<MediaItem> implements PlaybackController.ProgressListener {

    public interface MediaListAdapterListener {
        void onRadioSelected(WebRadios radio);
    }

    private MediaListAdapterListener listener;
    /**
     * The holder of the first row while it shows a seek toolbar, else null; rebinding row 0
     * replaces it.
     */
    private ListeningHighlightViewHolder seekRow;

    /**
     * Keeps the list itself, so later changes to it show after notifyDataSetChanged.
     */
    public MediaListAdapter(ArrayList<MediaItem> items) {
        this.items = items;
    }

    public void setListener(MediaListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Two layouts, so the list recycles a highlight view only into row 0 and a plain row view only
     * into the others; getItemViewType must stay within 0 and 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = convertView;
        MediaItem item = getItem(position);
        if (position == 0) {
            if (view == null) {
                view = inflater.inflate(R.layout.item_listening_highlight, parent, false);
                view.setTag(new ListeningHighlightViewHolder(view));
            }
            bindCurrent((ListeningHighlightViewHolder) view.getTag(), item);
        } else {
            if (view == null) {
                view = inflater.inflate(R.layout.item_listening, parent, false);
                view.setTag(new ListeningViewHolder(view));
            }
            Rows.bindItem((ListeningViewHolder) view.getTag(), item);
        }
        return view;
    }

    private void bindCurrent(ListeningHighlightViewHolder holder, MediaItem item) {
        holder.titleTextView.setText(item.getTitle());
        holder.artistTextView.setText(item.getSubtitle());
        holder.menuButton.setVisibility(View.GONE);
        Media media = PlaybackController.getInstance().getMedia();
        // Only episodes and mixtapes can seek; a radio stream gets no toolbar.
        seekRow = media instanceof PodcastEpisode || media instanceof Mixtape ? holder : null;
        holder.seekToolbarLayout.setVisibility(seekRow != null ? View.VISIBLE : View.GONE);
        if (seekRow != null) {
            HomeFragment.setupSeekBar(holder.seekBar, holder.elapsedTimeTextView, holder.remainingTimeTextView);
            // Shows the current position at once instead of waiting for the next tick.
            onProgress(PlaybackController.getInstance().getPosition());
        }
        if (media instanceof WebRadios) {
            final WebRadios radio = (WebRadios) media;
            PicassoProvider.getPicasso(holder.radioImageView.getContext()).load(BaseApplication.buildUrl(radio.getLogo()))
                    .placeholder(R.drawable.placeholder_radio).into(holder.radioImageView);
            // Premium radios get no favourite button. Others show it at full opacity when the
            // radio is already a favourite and faded to 0.3 when it is not.
            holder.favoriteButton.setVisibility(radio.isPremium() ? View.GONE : View.VISIBLE);
            holder.favoriteButton.setAlpha(Settings2.getInstance(holder.favoriteButton.getContext()).isFavorite(radio) ? 1f : 0.3f);
            // The click hands over the radio captured at bind time; the listener decides what
            // selecting it does.
            holder.favoriteButton.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onRadioSelected(radio);
                }
            });
        } else {
            // Without a radio, the picture comes from the item, or the placeholder when the item
            // has none.
            Rows.loadPicture(holder.radioImageView, item);
            holder.favoriteButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onProgress(int position) {
        // Ticks that arrive while no seek row is bound do nothing.
        if (seekRow != null) {
            HomeFragment.showProgress(seekRow.seekBar, seekRow.elapsedTimeTextView, seekRow.remainingTimeTextView, position);
        }
    }
}
