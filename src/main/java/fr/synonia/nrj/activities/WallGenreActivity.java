/*
 * Flattens the app's genres into one list of cells, a title cell per genre followed by a card cell
 * per known highlighted radio, and shows it through WallActivity's helpers. Positions 0 to
 * cells.size()-1 map to cells and the one extra position cells.size() is the footer; view type,
 * binding and span size all rely on that mapping. A pick in the footer's radio list comes back
 * through onActivityResult.
 */
package fr.synonia.nrj.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.models.Genre;
import fr.synonia.nrj.models.GenreRadio;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.holders.GenreFooterViewHolder;
import fr.synonia.nrj.models.holders.GenreHeaderViewHolder;
import fr.synonia.nrj.models.holders.GenreViewHolder;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;

/**
 * Genre wall: each genre of the app layout under its name, with its radios as cards, then a
 * footer to open the whole radio list (WallActivity) and, when the app has mixtapes, to go to
 * them. A radio tap returns RESULT_OK with WallActivity.RADIO_EXTRA and GENRE_EXTRA; a pick in the
 * radio list is handed back as it came; the mixtapes entry returns RESULT_OK with no radio.
 */
public class WallGenreActivity extends AbstractActivity {

    /**
     * View types returned by getItemViewType and read in onCreateViewHolder.
     */
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_RADIO = 1;
    private static final int TYPE_FOOTER = 2;

    /**
     * A genre's title (no radio) or one of its radios.
     */
    private static class Cell {
        final Genre genre;
        final WebRadios radio;

        Cell(Genre genre, WebRadios radio) {
            this.genre = genre;
            this.radio = radio;
        }
    }

    /**
     * Filled once in onCreate before the adapter is set, and not changed after.
     */
    private final ArrayList<Cell> cells = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without app infos or genres, cells stays empty and the wall shows only the footer.
        if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().getGenres() != null) {
            for (Genre genre : BaseApplication.getAppInfos().getGenres()) {
                cells.add(new Cell(genre, null));
                for (GenreRadio genreRadio : genre.getHighlightWebRadios()) {
                    // Unknown radios are skipped: a genre with 3 highlights of which one is
                    // unknown gives a title and 2 cards, and a genre with none known gives a lone
                    // title.
                    WebRadios radio = BaseApplication.getWebRadio(genreRadio.getWebradio());
                    if (radio != null) {
                        cells.add(new Cell(genre, radio));
                    }
                }
            }
        }
        GridLayoutManager layoutManager = WallActivity.setUpWall(this, R.string.action_wall, new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public int getItemViewType(int position) {
                // The footer sits right after the cells: with 5 cells, positions 0 to 4 are cells
                // and 5 is the footer.
                if (position == cells.size()) {
                    return TYPE_FOOTER;
                }
                return cells.get(position).radio == null ? TYPE_HEADER : TYPE_RADIO;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                if (viewType == TYPE_HEADER) {
                    return new GenreHeaderViewHolder(inflater.inflate(R.layout.item_genre_header, parent, false));
                } else if (viewType == TYPE_FOOTER) {
                    return createFooter(inflater.inflate(R.layout.item_genre_footer, parent, false));
                }
                return WallActivity.createCard(parent);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                // The footer has nothing per position to bind; its listeners were set in
                // createFooter.
                if (holder instanceof GenreFooterViewHolder) {
                    return;
                }
                final Cell cell = cells.get(position);
                // The holder class matches the type getItemViewType gave this position, so title
                // versus card is read from it.
                if (holder instanceof GenreHeaderViewHolder) {
                    ((GenreHeaderViewHolder) holder).wallGenreTitle.setText(cell.genre.getName());
                } else {
                    GenreViewHolder card = (GenreViewHolder) holder;
                    WallActivity.bindRadioCard(card, cell.radio);
                    card.genreCardView.setOnClickListener(v -> WallActivity.returnRadio(WallGenreActivity.this, cell.radio, cell.genre));
                }
            }

            @Override
            public int getItemCount() {
                return cells.size() + 1;
            }
        });
        layoutManager.setSpanCount(2);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position is checked first because the footer index is past the end of cells;
                // cards take 1 of the 2 spans, titles and the footer take both.
                return position < cells.size() && cells.get(position).radio != null ? 1 : 2;
            }
        });
    }

    private GenreFooterViewHolder createFooter(View view) {
        GenreFooterViewHolder footer = new GenreFooterViewHolder(view);
        // The full radio list is opened for a result, handled in onActivityResult.
        footer.wallGenreAllRadiosButton.setOnClickListener(v ->
                startActivityForResult(new Intent(this, WallActivity.class), WallActivity.WALL_REQUEST_CODE));
        boolean mixtapes = BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasMixtapeMenu();
        // Hidden when app infos are missing or the app has no mixtape menu.
        footer.genreMixtapeLayout.setVisibility(mixtapes ? View.VISIBLE : View.GONE);
        footer.genreMixtapeTitle.setText(R.string.mixtapes_title);
        footer.genreMixtapeLayout.setOnClickListener(v -> {
            // Ends with RESULT_OK but no data, unlike a radio pick, which carries RADIO_EXTRA.
            setResult(RESULT_OK);
            finish();
        });
        return footer;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick is relayed; if the radio list is cancelled this screen stays
        // open.
        if (requestCode == WallActivity.WALL_REQUEST_CODE && resultCode == RESULT_OK) {
            // The Intent is passed on as is, so it holds RADIO_EXTRA but no GENRE_EXTRA, since
            // WallActivity returns its pick without a genre.
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
