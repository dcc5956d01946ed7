/*
 * Shows the mixtape catalogue in a RecyclerView and reports row actions to a listener by adapter
 * position. Each row's state comes from two sources: the progress map, fed by updateProgress while
 * a download runs, and the stored mixtapes looked up by URL through Settings2 when no download is
 * under way. updateProgress rebinds only the rows whose URL matches, so a tick redraws those rows
 * rather than the whole list. A stored row gets a MiniPlayerController, made once per holder and
 * handed the new media on later binds.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.MixtapeAvailableViewHolder;
import fr.synonia.nrj.ui.controllers.MiniPlayerController;
import fr.synonia.nrj.util.PicassoProvider;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * The mixtapes of the catalogue. A row shows, by state: a download button; while downloading,
 * the progress with a cancel button; once stored, a play/pause button for the stored copy.
 */
public class MixtapesAdapter extends RecyclerView.Adapter<MixtapeAvailableViewHolder> {

    public interface OnMixtapeClickListener {
        void onMixtapePlay(View v, int listPosition);

        void onMixtapeDownload(View v, int listPosition);

        void onMixtapeCancel(View v, int listPosition);
    }

    private final Context context;
    private final ArrayList<Mixtape> items = new ArrayList<>();
    /**
     * Downloads under way, by mixtape URL: {progress, max}.
     */
    private final HashMap<String, int[]> progress = new HashMap<>();
    private OnMixtapeClickListener listener;

    public MixtapesAdapter(Context context) {
        this.context = context;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows; call clearItems first to replace the list.
     */
    public void setItems(ArrayList<Mixtape> mixtapes) {
        items.addAll(mixtapes);
        notifyDataSetChanged();
    }

    public Mixtape getItem(int position) {
        return items.get(position);
    }

    public void setOnMixtapeClickListener(OnMixtapeClickListener listener) {
        this.listener = listener;
    }

    /**
     * A download that reaches max is over: its row leaves the progress state.
     */
    public void updateProgress(String url, int progress, int max) {
        // Once progress reaches max the entry is removed, so the map holds only entries whose
        // progress is below max. The row then shows the download button or the stored copy's
        // player.
        if (progress >= max) {
            this.progress.remove(url);
        } else {
            this.progress.put(url, new int[]{progress, max});
        }
        // Every row with that URL is redrawn, duplicates included; a URL that isn't in the list
        // changes only the map.
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getUrl().equals(url)) {
                notifyItemChanged(i);
            }
        }
    }

    @Override
    public MixtapeAvailableViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final MixtapeAvailableViewHolder holder = new MixtapeAvailableViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mixtape_available, parent, false));
        // getAdapterPosition is read at click time, not at bind time, so it follows later
        // insertions and moves. It is RecyclerView.NO_POSITION while the row has no position,
        // which listeners have to allow for.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMixtapePlay(v, holder.getAdapterPosition());
            }
        });
        holder.mixtapeAvailableDownloadButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMixtapeDownload(v, holder.getAdapterPosition());
            }
        });
        holder.mixtapeAvailableStopButton.setOnClickListener(v -> {
            if (listener != null) {
                listener.onMixtapeCancel(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MixtapeAvailableViewHolder holder, int position) {
        Mixtape mixtape = items.get(position);
        holder.mixtapeAvailableTitle.setText(mixtape.getTitle());
        WebRadios radio = BaseApplication.getWebRadio(mixtape.getRadioId());
        holder.mixtapeAvailableRadioTitle.setText(radio == null ? "" : radio.getName());
        PicassoProvider.getPicasso(context).load(mixtape.getPicture()).placeholder(R.drawable.placeholder_radio).into(holder.mixtapeAvailableImageView);

        int[] download = progress.get(mixtape.getUrl());
        // A download under way takes priority. The stored copy isn't looked up then, so the row
        // shows progress and no player.
        Mixtape stored = download == null ? Settings2.getInstance(context).findMixtapeByUrl(mixtape.getUrl()) : null;
        int progressVisibility = download != null ? View.VISIBLE : View.GONE;
        holder.mixtapeAvailableProgressBar.setVisibility(progressVisibility);
        holder.mixtapeAvailableProgressText.setVisibility(progressVisibility);
        holder.mixtapeAvailableStopButton.setVisibility(progressVisibility);
        // The download button shows only when the mixtape is neither downloading, stored nor
        // closed.
        holder.mixtapeAvailableDownloadButton.setVisibility(download == null && stored == null && !mixtape.isClosed() ? View.VISIBLE : View.GONE);
        holder.mixtapeAvailablePlayPauseControlLayout.setVisibility(stored != null ? View.VISIBLE : View.GONE);
        if (download != null) {
            holder.mixtapeAvailableProgressBar.setMax(download[1]);
            holder.mixtapeAvailableProgressBar.setProgress(download[0]);
            // Percent of max in whole units: 30 of 120 gives 30 * 100 / 120 = 25%.
            holder.mixtapeAvailableProgressText.setText(String.format(Locale.getDefault(), "%d%%", download[0] * 100 / download[1]));
        }
        if (stored != null) {
            // A recycled holder keeps its controller; setMedia points it at this row's mixtape
            // instead of building another one.
            if (holder.getPlayPauseButtonController() == null) {
                holder.setPlayPauseButtonController(new MiniPlayerController(context, holder.mixtapeAvailablePlayPauseControlLayout, stored));
            } else {
                holder.getPlayPauseButtonController().setMedia(stored);
            }
        }
        Rows.showEqualizer(holder.mixtapeAvailableEqualizer, holder.mixtapeEqualizerAnimationDrawable, mixtape);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
