/*
 * Builds the podcast grid cells from items. Each cell loads its picture with Picasso and shows a
 * badge with the count of unread episodes.
 */
package fr.synonia.nrj.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.holders.PodcastsViewHolder;
import fr.synonia.nrj.util.PicassoProvider;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * The podcasts as a grid of pictures, each with the number of episodes not yet listened to
 * (hidden when there are none).
 */
public class PodcastsGridAdapter extends ItemsAdapter<Podcast> {

    /**
     * Keeps the list itself and doesn't notify; the caller must call notifyDataSetChanged for the
     * grid to redraw.
     */
    public void setPodcasts(ArrayList<Podcast> podcasts) {
        this.items = podcasts;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_podcasts, parent, false);
            view.setTag(new PodcastsViewHolder(view));
        }
        PodcastsViewHolder holder = (PodcastsViewHolder) view.getTag();
        Podcast podcast = getItem(position);
        PicassoProvider.getPicasso(parent.getContext()).load(podcast.getPicture()).into(holder.podcastsImageView);
        // Unread is episodes minus read ones: 10 episodes with 3 read gives 7. A count of 0 or
        // below hides the badge.
        int unread = podcast.getEpisodes().size() - podcast.getReadEpisodes();
        holder.podcastsNumUnreadTextView.setText(String.valueOf(unread));
        holder.podcastsNumUnreadTextView.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);
        return view;
    }
}
