/*
 * Lists the web radios from BaseApplication.getWebRadioList as a two-column grid of logo cards; a
 * tap ends the activity with that radio as its result. Its static helpers build the screen,
 * inflate and fill cards and return a pick, and WallGenreActivity reuses them, so a change here
 * changes both walls.
 */
package fr.synonia.nrj.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.GenreViewHolder;
import fr.synonia.nrj.util.PicassoProvider;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * Radio picker: every web radio as a card. A tap returns RESULT_OK with the radio under
 * RADIO_EXTRA (and the genre under GENRE_EXTRA when the pick came from a genre wall).
 */
public class WallActivity extends AbstractActivity {

    /**
     * Request code WallGenreActivity uses to start this screen and to recognize its result.
     */
    public static final int WALL_REQUEST_CODE = 4201;
    public static final String RADIO_EXTRA = "RADIO_EXTRA";
    public static final String GENRE_EXTRA = "GENRE_EXTRA";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read once here; the adapter keeps this reference and reads its size on each
        // layout.
        final ArrayList<WebRadios> radios = BaseApplication.getWebRadioList();
        // setUpWall starts the grid with one span; setSpanCount(2) on the returned layout manager
        // puts two cards per row.
        setUpWall(this, R.string.wall_all_radios, new RecyclerView.Adapter<GenreViewHolder>() {
            @Override
            public GenreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return createCard(parent);
            }

            @Override
            public void onBindViewHolder(GenreViewHolder holder, int position) {
                WebRadios radio = radios.get(position);
                bindRadioCard(holder, radio);
                // No genre is passed, so the result carries only RADIO_EXTRA.
                holder.genreCardView.setOnClickListener(v -> returnRadio(WallActivity.this, radio, null));
            }

            @Override
            public int getItemCount() {
                return radios.size();
            }
        }).setSpanCount(2);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes the screen without setting a result, so the caller sees
        // RESULT_CANCELED.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows activity_wall with this title and adapter; returns its grid layout.
     */
    static GridLayoutManager setUpWall(AbstractActivity activity, int titleRes, RecyclerView.Adapter adapter) {
        activity.setContentView(R.layout.activity_wall);
        // The toolbar is installed first so the title and up arrow below are set on it.
        activity.setSupportActionBar((Toolbar) activity.findViewById(R.id.toolbar));
        activity.getSupportActionBar().setTitle(titleRes);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        RecyclerView recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // One span as a start; each caller sets its own span count on the returned manager.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        return layoutManager;
    }

    static GenreViewHolder createCard(ViewGroup parent) {
        // attachToRoot is false because the RecyclerView attaches the card itself; the parent is
        // still passed so the layout params of item_genre apply.
        return new GenreViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_genre, parent, false));
    }

    /**
     * A radio card: the logo and the name.
     */
    static void bindRadioCard(GenreViewHolder holder, WebRadios radio) {
        // FIT_CENTER shows the whole logo inside the card image.
        holder.genreImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The placeholder stays until Picasso has loaded the logo from the URL built by
        // BaseApplication.buildUrl.
        PicassoProvider.getPicasso(holder.itemView.getContext()).load(BaseApplication.buildUrl(radio.getLogo()))
                .placeholder(R.drawable.placeholder_radio).into(holder.genreImageView);
        holder.genreTextView.setText(radio.getName());
    }

    static void returnRadio(AbstractActivity activity, WebRadios radio, Genre genre) {
        Intent data = new Intent();
        data.putExtra(RADIO_EXTRA, radio);
        if (genre != null) {
            data.putExtra(GENRE_EXTRA, genre);
        }
        // Finishing right after setResult hands the data to the caller's onActivityResult.
        activity.setResult(RESULT_OK, data);
        activity.finish();
    }
}
