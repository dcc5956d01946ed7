/*
 * Caches a podcast row's image view and unread-count text view. Unlike the other holders it
 * extends no base class, so callers must keep the instance themselves.
 */
package fr.synonia.nrj.models.holders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.redshift.nrjmaurice.R;

public class PodcastsViewHolder {

    public ImageView podcastsImageView;
    public TextView podcastsNumUnreadTextView;

    public PodcastsViewHolder(View rowView) {
        podcastsImageView = (ImageView) rowView.findViewById(R.id.podcastsImageView);
        podcastsNumUnreadTextView = (TextView) rowView.findViewById(R.id.podcastsNumUnreadTextView);
    }

}
