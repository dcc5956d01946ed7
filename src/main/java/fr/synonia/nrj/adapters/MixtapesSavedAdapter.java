/*
 * Shows the mixtapes stored on the device in a RecyclerView. The owner fills it with reset and
 * setMixtapes, takes rows out with removeItem, and reads the tapped mixtape back with getItem from
 * the reported position. Each bound row gets its date, radio name and picture, and a
 * MiniPlayerController that the holder reuses across binds. It also shows the equalizer when that
 * mixtape is the one playing.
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
import fr.synonia.nrj.models.holders.MixtapeSavedViewHolder;
import fr.synonia.nrj.ui.controllers.MiniPlayerController;
import fr.synonia.nrj.util.DateFormats;
import fr.synonia.nrj.util.PicassoProvider;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * The mixtapes stored on the device, each with its play/pause button. A tap or a long press on a
 * row reports its position.
 */
public class MixtapesSavedAdapter extends RecyclerView.Adapter<MixtapeSavedViewHolder> {

    public interface MixtapeClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final Context context;
    private final ArrayList<Mixtape> items = new ArrayList<>();
    private MixtapeClickListener listener;

    public MixtapesSavedAdapter(Context context) {
        this.context = context;
    }

    public void reset() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends to the current rows; call reset first to replace them.
     */
    public void setMixtapes(ArrayList<Mixtape> mixtapes) {
        items.addAll(mixtapes);
        notifyDataSetChanged();
    }

    public Mixtape getItem(int position) {
        return items.get(position);
    }

    /**
     * Removes the first row equal to the mixtape, by its equals, and redraws the whole list; a
     * mixtape that isn't in the list changes nothing.
     */
    public void removeItem(Mixtape mixtape) {
        items.remove(mixtape);
        notifyDataSetChanged();
    }

    public void setMixtapeClickListener(MixtapeClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MixtapeSavedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final MixtapeSavedViewHolder holder = new MixtapeSavedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mixtape_saved, parent, false));
        // Positions are read at click time; they may be RecyclerView.NO_POSITION while a row is
        // being removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        holder.itemView.setOnLongClickListener(v -> {
            if (listener != null) {
                listener.onItemLongClick(v, holder.getAdapterPosition());
            }
            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(MixtapeSavedViewHolder holder, int position) {
        Mixtape mixtape = items.get(position);
        holder.mixtapeSavedTitle.setText(mixtape.getTitle());
        // A radio id with no known radio leaves the name empty; a missing date likewise leaves the
        // date empty.
        WebRadios radio = BaseApplication.getWebRadio(mixtape.getRadioId());
        holder.mixtapeSavedRadioTitle.setText(radio == null ? "" : radio.getName());
        holder.mixtapeSavedDate.setText(mixtape.getDate() == null ? "" : DateFormats.slashDateFormat.format(mixtape.getDate()));
        PicassoProvider.getPicasso(context).load(mixtape.getPicture()).placeholder(R.drawable.placeholder_radio).into(holder.mixtapeSavedImageView);
        // The holder's controller is built once and pointed at the new mixtape whenever the holder
        // is rebound.
        if (holder.getPlayPauseButtonController() == null) {
            holder.setPlayPauseButtonController(new MiniPlayerController(context, holder.mixtapeSavedPlayPauseControlLayout, mixtape));
        } else {
            holder.getPlayPauseButtonController().setMedia(mixtape);
        }
        Rows.showEqualizer(holder.mixtapeSavedEqualizer, holder.mixtapeSavedEqualizerAnimationDrawable, mixtape);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
