/*
 * Lists a podcast's episodes in a RecyclerView, with one header row before them when the is_tablet
 * resource is true. headerCount, fixed in the constructor, shifts every index: getItemCount adds
 * it, getItemViewType treats positions below it as the header, and getItem subtracts it. The
 * positions handed to the listeners can therefore go straight to getItem. Each episode row is
 * greyed once Settings2 marks it read, and shows the equalizer while it plays.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.synonia.nrj.models.Podcast;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.holders.PodcastEpisodeViewHolder;
import fr.synonia.nrj.models.holders.PodcastHeaderViewHolder;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The episodes of a podcast, read ones greyed, the playing one with its equalizer. On tablets,
 * where no screen shows the podcast picture, the list starts with it. Click positions are list
 * positions; getItem takes them.
 */
public class PodcastEpisodesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface PodcastEpisodeClickListener {
        void onItemClick(View view, int position);
    }

    public interface PodcastEpisodeLongClickListener {
        void onItemLongClick(View view, int position);
    }

    private static final int TYPE_HEADER = 0;
    private static final int TYPE_EPISODE = 1;

    private final Context context;
    private final Podcast podcast;
    /**
     * 1 on tablets and 0 on phones: the number of rows before the first episode.
     */
    private final int headerCount;
    private List<PodcastEpisode> items = new ArrayList<>();
    private PodcastEpisodeClickListener clickListener;
    private PodcastEpisodeLongClickListener longClickListener;

    public PodcastEpisodesAdapter(Context context, Podcast podcast) {
        this.context = context;
        this.podcast = podcast;
        this.headerCount = context.getResources().getBoolean(R.bool.is_tablet) ? 1 : 0;
    }

    public void setItems(List<PodcastEpisode> items) {
        // Keeps the list itself rather than a copy.
        this.items = items;
        notifyDataSetChanged();
    }

    public PodcastEpisode getItem(int position) {
        // Converts a list position to an episode index: on a tablet position 3 gives items[2], on
        // a phone items[3]. Don't pass the header position, which has no episode.
        return items.get(position - headerCount);
    }

    public void setClickListener(PodcastEpisodeClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setLongClickListener(PodcastEpisodeLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    @Override
    public int getItemViewType(int position) {
        return position < headerCount ? TYPE_HEADER : TYPE_EPISODE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new PodcastHeaderViewHolder(inflater.inflate(R.layout.item_podcast_header, parent, false));
        }
        // Only episode rows get listeners; the header row isn't clickable here.
        final PodcastEpisodeViewHolder holder = new PodcastEpisodeViewHolder(inflater.inflate(R.layout.item_podcast_episode, parent, false));
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                clickListener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick(v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof PodcastHeaderViewHolder) {
            // The header only loads the podcast picture and uses no position-based data.
            PicassoProvider.getPicasso(context).load(podcast.getPicture()).into(((PodcastHeaderViewHolder) viewHolder).podcastHeaderImageView);
            return;
        }
        PodcastEpisodeViewHolder holder = (PodcastEpisodeViewHolder) viewHolder;
        PodcastEpisode episode = getItem(position);
        holder.podcastTitleTextView.setText(episode.getTitle());
        boolean read = Settings2.getInstance(context).isEpisodeRead(episode);
        // Read episodes use the disabled colour and the others the form colour; a rebind picks up
        // any change in read state.
        holder.podcastTitleTextView.setTextColor(ContextCompat.getColor(context, read ? R.color.disabled : R.color.form_color));
        Rows.showEqualizer(holder.podcastPlayerAnimate, holder.podcastEqualizerAnimationDrawable, episode);
    }

    @Override
    public int getItemCount() {
        return headerCount + items.size();
    }
}
