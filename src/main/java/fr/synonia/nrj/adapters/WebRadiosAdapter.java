/*
 * Turns a mood's radio ids and a highlighted selection of radio ids into a flat list of rows for a
 * RecyclerView. Each setter stores its value and calls buildRows, which resolves the ids through
 * BaseApplication.getWebRadio, rebuilds the rows and notifies the whole data set, so the setters
 * can come in any order and each one redraws. getItemViewType, onCreateViewHolder and
 * onBindViewHolder all read the same rows list, one Row per position. Radio cells are inflated
 * fresh on each bind, and their taps go to the current listener.
 */
package fr.synonia.nrj.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.models.Mood;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.FavoriteViewHolder;
import fr.synonia.nrj.models.holders.SuggestionHeaderViewHolder;
import fr.synonia.nrj.models.holders.SuggestionMoodsViewHolder;
import fr.synonia.nrj.models.holders.SuggestionNewRadiosViewHolder;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions: the radios of the current mood under its label, in rows (two per row on tablets),
 * then the highlighted selection under its label. Each radio shows its logo, the song on air, its
 * favourite mark and the equalizer; a tap on it or on its mark goes to the listener.
 */
public class WebRadiosAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the taps of each radio cell: a tap on the whole cell goes to onWebRadioClick and a
     * tap on its favourite icon to onWebRadioFavoriteClick, both with the radio that cell shows.
     */
    public interface WebRadioClickListener {
        void onWebRadioClick(View view, WebRadios radio);

        void onWebRadioFavoriteClick(View view, WebRadios radio);
    }

    /**
     * View types double as Row.type values. getItemViewType returns them and onCreateViewHolder
     * picks the holder from them, so any value other than header or moods gets the new-radios
     * holder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_MOODS = 1;
    private static final int TYPE_NEW_RADIOS = 2;

    /**
     * One row of the list: a label, or radios.
     */
    private static class Row {
        /**
         * Header rows carry only label, with radios null. Mood and new-radios rows carry only
         * radios, with label null.
         */
        final int type;
        final String label;
        final List<WebRadios> radios;

        Row(int type, String label, List<WebRadios> radios) {
            this.type = type;
            this.label = label;
            this.radios = radios;
        }
    }

    /**
     * 1 on phones and 2 when R.bool.is_tablet is true; it is fixed at construction and used as the
     * chunk size for mood rows.
     */
    private final int columns;
    /**
     * Replaceable through setListener. The lambdas in radioView read this field when the tap
     * happens, so cells already on screen follow a new listener.
     */
    private WebRadioClickListener listener;
    private String moodLabel;
    private Mood mood;
    private String selectionLabel;
    private ArrayList<Integer> selectionRadios;
    private final ArrayList<Row> rows = new ArrayList<>();

    public WebRadiosAdapter(Context context, WebRadioClickListener listener) {
        this.listener = listener;
        this.columns = context.getResources().getBoolean(R.bool.is_tablet) ? 2 : 1;
    }

    public void setListener(WebRadioClickListener listener) {
        this.listener = listener;
    }

    /**
     * Each setter rebuilds every row and calls notifyDataSetChanged, so setting the four values
     * one after another rebuilds four times. A null label leaves the header text empty.
     */
    public void setMoodLabel(String moodLabel) {
        this.moodLabel = moodLabel;
        buildRows();
    }

    public void setMood(Mood mood) {
        this.mood = mood;
        buildRows();
    }

    public void setSelectionLabel(String selectionLabel) {
        this.selectionLabel = selectionLabel;
        buildRows();
    }

    public void setSelectionRadios(ArrayList<Integer> selectionRadios) {
        this.selectionRadios = selectionRadios;
        buildRows();
    }

    /**
     * Rebuilds from scratch. A mood header and mood rows are added only when the mood resolves to
     * at least one known radio. A selection header and one row holding the whole selection are
     * added only when the selection resolves to at least one. Mood radios are chunked by columns:
     * with 2 columns and 5 radios, i takes 0, 2 and 4, and the rows hold radios [0,2), [2,4) and
     * [4,5), the last with one radio. These subLists are views into moodRadios, which is a fresh
     * list on each rebuild.
     */
    private void buildRows() {
        rows.clear();
        List<WebRadios> moodRadios = radios(mood == null ? null : mood.getWebRadioses());
        if (!moodRadios.isEmpty()) {
            rows.add(new Row(TYPE_HEADER, moodLabel, null));
            for (int i = 0; i < moodRadios.size(); i += columns) {
                rows.add(new Row(TYPE_MOODS, null, moodRadios.subList(i, Math.min(i + columns, moodRadios.size()))));
            }
        }
        List<WebRadios> selection = radios(selectionRadios);
        if (!selection.isEmpty()) {
            rows.add(new Row(TYPE_HEADER, selectionLabel, null));
            rows.add(new Row(TYPE_NEW_RADIOS, null, selection));
        }
        notifyDataSetChanged();
    }

    /**
     * The known radios of these ids, in order.
     */
    private static List<WebRadios> radios(List<Integer> ids) {
        ArrayList<WebRadios> radios = new ArrayList<>();
        // Ids that BaseApplication.getWebRadio does not resolve are skipped and the order is kept,
        // so ids [4, 99, 7] with 99 unknown give the radios of 4 then 7. A null list gives an
        // empty one, which leaves that section out.
        if (ids != null) {
            for (Integer id : ids) {
                WebRadios radio = BaseApplication.getWebRadio(id);
                if (radio != null) {
                    radios.add(radio);
                }
            }
        }
        return radios;
    }

    @Override
    public int getItemViewType(int position) {
        return rows.get(position).type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new SuggestionHeaderViewHolder(inflater.inflate(R.layout.item_suggestion_header, parent, false));
        } else if (viewType == TYPE_MOODS) {
            return new SuggestionMoodsViewHolder(inflater.inflate(R.layout.item_suggestion_moods, parent, false));
        }
        return new SuggestionNewRadiosViewHolder(inflater.inflate(R.layout.item_suggestion_new_radios, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Row row = rows.get(position);
        // The holder's class, chosen by onCreateViewHolder from the row's type, decides how the
        // row is drawn. Header rows therefore never reach the loops over row.radios, which is null
        // for them.
        if (holder instanceof SuggestionHeaderViewHolder) {
            ((SuggestionHeaderViewHolder) holder).suggestionsHeaderTitleTextView.setText(row.label);
        } else if (holder instanceof SuggestionMoodsViewHolder) {
            LinearLayout container = ((SuggestionMoodsViewHolder) holder).moodRowContainer;
            // Cleared first because a recycled holder still holds the cells of the row it showed
            // before. Each cell gets zero width and weight 1, so the cells of a row share its
            // width by weight.
            container.removeAllViews();
            for (WebRadios radio : row.radios) {
                container.addView(radioView(container, radio), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            }
        } else {
            // The divider stays first; the radios follow it.
            LinearLayout container = (LinearLayout) holder.itemView;
            // Removes every child after index 0, the divider, so the layout needs at least that
            // one child. This is where a recycled holder drops its previous radios.
            container.removeViews(1, container.getChildCount() - 1);
            for (WebRadios radio : row.radios) {
                container.addView(radioView(container, radio));
            }
        }
    }

    /**
     * Inflates a new item_favorite cell for each radio on every bind, hands its holder and the
     * radio to Rows.bindRadio, then wires both click targets. The radio is captured as final, so
     * each lambda reports its own radio.
     */
    private View radioView(ViewGroup parent, final WebRadios radio) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_favorite, parent, false);
        FavoriteViewHolder radioHolder = new FavoriteViewHolder(view);
        Rows.bindRadio(radioHolder, radio);
        view.setOnClickListener(v -> listener.onWebRadioClick(v, radio));
        radioHolder.favoriteImageView.setOnClickListener(v -> listener.onWebRadioFavoriteClick(v, radio));
        return view;
    }

    @Override
    public int getItemCount() {
        return rows.size();
    }
}
