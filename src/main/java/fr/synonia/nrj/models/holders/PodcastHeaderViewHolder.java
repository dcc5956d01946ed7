/*
 * Caches the header image view of a podcast row so that binding code can reach it without looking
 * it up again.
 */
package fr.synonia.nrj.models.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import fr.redshift.nrjmaurice.R;

public class PodcastHeaderViewHolder extends RecyclerView.ViewHolder {

    public ImageView podcastHeaderImageView;

    public PodcastHeaderViewHolder(View rowView) {
        super(rowView);
        podcastHeaderImageView = (ImageView) rowView.findViewById(R.id.podcastHeaderImageView);
    }

}
