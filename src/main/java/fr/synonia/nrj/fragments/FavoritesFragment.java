/*
 * Shows the user's favorite web radios as a list on phones or a grid on tablets, built from the
 * favorite ids stored in Settings2 and resolved through BaseApplication. onViewCreated fills the
 * favorites list and creates the adapter. onResume rebuilds the list and registers each favorite
 * radio with MetadatasService, and onDestroy passes the same map to clearSubscriptions. A tap
 * plays the tapped radio with the stored favorites as the playlist, or opens the login screen when
 * access is restricted; a long press asks before removing a favorite. Bus events refresh the
 * adapter or the overlay color on the UI thread.
 */
package fr.synonia.nrj.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import butterknife.InjectView;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.FavoritesAdapter;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.models.Favorite;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.FavoriteChangeEvent;
import fr.synonia.nrj.models.events.MainColorChangeEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class FavoritesFragment extends AbstractFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * The adapter receives this very list object in onViewCreated, and the list is only cleared
     * and refilled in place, so adapter notifications always reflect its current contents.
     */
    private ArrayList<Favorite> favorites = new ArrayList<>();
    /**
     * Map from radio id to flag, passed to MetadatasService. It is created in onViewCreated, so
     * onResume depends on onViewCreated having run first.
     */
    private HashMap<Integer, Boolean> metadataSubscriptions;

    /**
     * Only one of the list and the grid is used, chosen by R.bool.is_tablet, so the unused one may
     * be absent from the layout.
     */
    @InjectView(R.id.favoritesListView)
    @Optional
    ListView favoritesListView;

    @InjectView(R.id.topOverlay)
    @Optional
    View topOverlay;

    @InjectView(R.id.favoritesGridView)
    @Optional
    GridView favoritesGridView;

    /**
     * Shown or hidden by updatePlaceholder without a null check, so every layout used here must
     * contain it.
     */
    @InjectView(R.id.favoritePlaceholder)
    @Optional
    View favoritePlaceholder;


    /**
     * Only notifyAdapterIfReady guards against a null adapter; the other handlers assume
     * onViewCreated has already run.
     */
    private FavoritesAdapter adapter;

    public static String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.favorites_tab_title);
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        setTopOverlayColor(BaseApplication.getPrimaryColor());
        // Ids that do not resolve to a known radio are skipped, and Integer.parseInt throws on a
        // stored id that is not numeric.
        favorites.clear();
        for (String id : Settings2.getInstance(getActivity()).getFavorites()) {
            WebRadios radio = BaseApplication.getWebRadio(Integer.parseInt(id));
            if (radio != null) {
                favorites.add(Favorite.newInstance(radio));
            }
        }

        adapter.notifyDataSetChanged();
        updatePlaceholder();

        for (Favorite favorite : favorites) {
            // Keys are radio ids, so a repeated id collapses into one entry. Ids of earlier loads
            // stay in the map, so the logged count can exceed the number of favorites.
            metadataSubscriptions.put(favorite.getWebradio().getRadioId(), false);
        }

        Logger.logInfo("METADATA", "subscribe for " + metadataSubscriptions.size() + " radios FavoritesFragment");
        MetadatasService.setSubscriptions(getActivity(), metadataSubscriptions);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MetadatasService.clearSubscriptions(metadataSubscriptions);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_favorites_page;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTopOverlayColor(BaseApplication.getPrimaryColor());

        // The map must exist before loadFavorites runs, because loadFavorites fills it.
        metadataSubscriptions = new HashMap<>();

        // Fills the list before the adapter is created and handed that list. It also calls
        // updatePlaceholder, which needs the injected placeholder view.
        loadFavorites();

        adapter = new FavoritesAdapter();
        adapter.setItems(favorites);

        // The same is_tablet flag makes setTopOverlayColor skip topOverlay, so phone layouts use
        // the list and overlay and tablet layouts use the grid.
        if (getResources().getBoolean(R.bool.is_tablet)) {
            configureGridView();
        } else {
            configureListView();
        }
    }

    private void configureGridView() {
        favoritesGridView.setAdapter(adapter);
        favoritesGridView.setOnItemClickListener(this);
        favoritesGridView.setOnItemLongClickListener(this);
    }

    private void configureListView() {
        favoritesListView.setAdapter(adapter);
        favoritesListView.setOnItemClickListener(this);
        favoritesListView.setOnItemLongClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Login is required only when the radio is not premium, the app infos report a restricted
        // thematic menu, and the user is logged out. For example, a non-premium radio with the
        // restricted menu and no login opens LoginActivity with request code 32545 and nothing
        // plays.
        boolean shouldShowLogin = adapter.getItem(position).getWebradio().isPremium() == false && BaseApplication.getAppInfos().hasThematicRestrictedMenu() && !Settings2.getInstance(getActivity()).isLoggedIn();

        if (shouldShowLogin) {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 32545);

        } else {
            Logger.logTrace("", "CLICK ON " + position + ": " + adapter.getItem(position).getWebradio().getRadioId());
            // The playlist is rebuilt from the stored ids in stored order rather than from the
            // favorites field, again skipping unknown ids. The tapped radio is passed as the one
            // to start.
            ArrayList<String> radioIdList = Settings2.getInstance(getActivity()).getFavorites();
            ArrayList<WebRadios> radios = new ArrayList<>();

            for (String favorite : radioIdList) {
                WebRadios webRadio = BaseApplication.getWebRadio(Integer.parseInt(favorite));
                if (webRadio != null) {
                    radios.add(webRadio);
                }
            }

            PlaybackController.getInstance().play(adapter.getItem(position).getWebradio(), radios);
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // A premium radio gets no action, yet true is still returned, which consumes the long
        // press.
        final Favorite favorite = adapter.getItem(position);

        if (favorite.getWebradio().isPremium() == false) {
            // Removal happens only after confirmation, in onRemoveConfirmed. Any exception from
            // show() is ignored, so the dialog may not appear.
            if (Settings2.getInstance(getActivity()).isFavorite(favorite.getWebradio())) {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                dialogBuilder.title(R.string.confirm_remove_fav_title)
                        .content(getString(R.string.confirm_remove_fav, favorite.getWebradio().getName()))
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive((dialog, which) -> onRemoveConfirmed(favorite, dialog, which));
                try {
                    dialogBuilder.show();
                } catch (Exception ignored) {
                }
            } else {
                // Tracks the add gesture, then stores the radio as a favorite. The in-memory
                // favorites list is left unchanged here.
                StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterFavoriteAdd).setSubsection("favorite").sendGesture(favorite.getWebradio().getName());

                Settings2.getInstance(getActivity()).addFavorite(favorite.getWebradio());
                updatePlaceholder();
                adapter.notifyDataSetChanged();
            }
        }
        return true;
    }

    final void onRemoveConfirmed(Favorite favorite, MaterialDialog dialog, DialogAction which) {
        StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterFavoriteRemove).setSubsection("favorite").sendGesture(favorite.getWebradio().getName());

        // The boolean from toggleFavorite chooses the path. On true, the radio is removed from
        // storage and from the list. On false, LoginActivity is started from the host activity, so
        // the result goes to that activity rather than to this fragment.
        if (Settings2.getInstance(getActivity()).toggleFavorite(favorite.getWebradio())) {
            Settings2.getInstance(getActivity()).removeFavorite(favorite.getWebradio());
            // The Favorite came from the adapter, which holds this same list, so the instance
            // itself is present in it.
            favorites.remove(favorite);
            updatePlaceholder();
            adapter.notifyDataSetChanged();
        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LISTENER", favorite.getWebradio());
            getActivity().startActivityForResult(intent, 32545);
        }
    }

    private void loadFavorites() {
        // Called from onViewCreated and from reloadFavorites.
        favorites.clear();

        for (String id : Settings2.getInstance(getActivity()).getFavorites()) {
            WebRadios radio = BaseApplication.getWebRadio(Integer.parseInt(id));
            if (radio != null) {
                favorites.add(Favorite.newInstance(radio));
            }
        }

        updatePlaceholder();


        for (Favorite favorite : favorites) {
            metadataSubscriptions.put(favorite.getWebradio().getRadioId(), false);
        }

        Logger.logInfo("METADATA", "subscribe for " + metadataSubscriptions.size() + " radios FavoritesFragment");
        // The activity is checked here because this also runs from onViewCreated; onResume calls
        // setSubscriptions without this check.
        if (getActivity() != null) {
            MetadatasService.setSubscriptions(getActivity(), metadataSubscriptions);
        }
    }

    private void updatePlaceholder() {
        // The placeholder stays visible while there are at most one favorite: 0 or 1 items give
        // VISIBLE, and 2 or more give GONE.
        if (favorites.size() <= 1) {
            favoritePlaceholder.setVisibility(View.VISIBLE);
        } else {
            favoritePlaceholder.setVisibility(View.GONE);
        }
    }

    private void setTopOverlayColor(int color) {
        // topOverlay is only touched on non-tablet layouts, so it may be absent from tablet
        // layouts.
        if (!getResources().getBoolean(R.bool.is_tablet)) {
            topOverlay.setBackgroundColor(color);
        }
    }

    @Subscribe
    public void onPlaylistChangedEvent(PlaylistChangedEvent playlistChangedEvent) {
        Logger.logInfo("METADATA", " onPlaylistChangedEvent FavoritesFragment");
        // The handler is hopped onto the UI thread before the adapter is touched. getActivity() is
        // used directly, so the fragment must be attached when the event arrives.
        getActivity().runOnUiThread(() -> notifyAdapterIfReady());
    }

    final void notifyAdapterIfReady() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent playingStateChangeEvent) {
        getActivity().runOnUiThread(() -> notifyAdapterChanged());
    }

    final void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMainColorChangeEvent(final MainColorChangeEvent mainColorChangeEvent) {
        getActivity().runOnUiThread(() -> applyMainColor(mainColorChangeEvent));
    }

    final void applyMainColor(MainColorChangeEvent mainColorChangeEvent) {
        setTopOverlayColor(mainColorChangeEvent.getColor());
    }

    @Subscribe
    public void onFavoriteChangeEvent(FavoriteChangeEvent event) {
        // Reloads the stored favorites, posts the subscriptions again, and then refreshes the
        // adapter.
        getActivity().runOnUiThread(() -> reloadFavorites());
    }

    final void reloadFavorites() {
        loadFavorites();
        adapter.notifyDataSetChanged();
    }

    public static FavoritesFragment newInstance() {
        FavoritesFragment fragment = new FavoritesFragment();
        return fragment;
    }
}
