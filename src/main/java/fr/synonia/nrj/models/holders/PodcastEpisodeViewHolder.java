/*
 * Holds a podcast episode row's title text and equalizer image. The constructor attaches an
 * equalizer animation drawable to that image, and keeps it in a field so that binding code can
 * control the animation.
 */
package fr.synonia.nrj.models.holders;

import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fr.synonia.nrj.util.DrawableUtils;
import fr.redshift.nrjmaurice.R;

public class PodcastEpisodeViewHolder extends RecyclerView.ViewHolder {

    public TextView podcastTitleTextView;
    public ImageView podcastPlayerAnimate;
    public AnimationDrawable podcastEqualizerAnimationDrawable;


    public PodcastEpisodeViewHolder(View rowView) {
        super(rowView);
        podcastTitleTextView = (TextView) rowView.findViewById(R.id.podcastEpisodeTextView);
        podcastPlayerAnimate = (ImageView) rowView.findViewById(R.id.podcastEpisodeEqualizer);
        // On a freshly built holder the field is always null, so this branch runs on every
        // construction and calls createEqualizerAnimation once per row.
        if (podcastEqualizerAnimationDrawable==null){
            podcastEqualizerAnimationDrawable = DrawableUtils.createEqualizerAnimation();
            podcastPlayerAnimate.setImageDrawable(podcastEqualizerAnimationDrawable);
        }
    }


}
