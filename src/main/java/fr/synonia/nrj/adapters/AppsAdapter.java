/*
 * Shows a list of apps as rows with icon and name and reports row taps to an optional listener.
 * The list is replaced whole by setApps, which keeps the given list itself and redraws every row.
 */
package fr.synonia.nrj.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import fr.synonia.nrj.models.App;
import fr.synonia.nrj.models.holders.AppViewHolder;
import fr.synonia.nrj.util.PicassoProvider;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * The other apps of the catalogue: icon and name; a tap reports the row position.
 */
public class AppsAdapter extends RecyclerView.Adapter<AppViewHolder> {

    public interface AppClickListener {
        void onItemClick(View view, int position);
    }

    private ArrayList<App> apps = new ArrayList<>();
    private AppClickListener listener;

    public void setListener(AppClickListener listener) {
        this.listener = listener;
    }

    public void setApps(ArrayList<App> apps) {
        this.apps = apps;
        notifyDataSetChanged();
    }

    @Override
    public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AppViewHolder holder = new AppViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_app, parent, false));
        // Set once per holder; the listener field and the position are read at tap time, so a
        // listener set later still gets taps and a recycled row reports its current position,
        // which is NO_POSITION (-1) for a row being removed.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onItemClick(v, holder.getAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(AppViewHolder holder, int position) {
        App app = apps.get(position);
        holder.openOrDownloadTextView.setText(app.getName());
        PicassoProvider.getPicasso(holder.itemView.getContext()).load(app.getIcon()).into(holder.appIconImageView);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
