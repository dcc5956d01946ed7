/*
 * Shows suggested web radios drawn from the current mood and the highlighted selection held by
 * BaseApplication, and lets the user play, pause or favorite them. When the view is created, the
 * fragment subscribes MetadatasService to those radios and fills a WebRadiosAdapter. Otto handlers
 * for app infos, moods, playlist, favorites, play state and main color then refresh the adapter or
 * recolor the overlay; four of them post the work to the UI thread. Actions that need a login open
 * LoginActivity with request code 32545, and onActivityResult resumes a play once the login
 * returns OK.
 */
package fr.synonia.nrj.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.media.session.PlaybackStateCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.WebRadiosAdapter;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mood;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.AppInfosEvent;
import fr.synonia.nrj.models.events.FavoriteChangeEvent;
import fr.synonia.nrj.models.events.MainColorChangeEvent;
import fr.synonia.nrj.models.events.MoodsEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.models.events.PlaylistChangedEvent;
import fr.synonia.nrj.models.events.SuggestionEvent;
import fr.synonia.nrj.services.player.MetadatasService;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SuggestionsFragment extends AbstractFragment implements WebRadiosAdapter.WebRadioClickListener {

    /**
     * Created in setupContent; the event handlers and refresh methods dereference it, so they
     * depend on the view having been created first.
     */
    private WebRadiosAdapter adapter;
    @InjectView(R.id.suggestionRecyclerView) @Optional RecyclerView suggestionRecyclerView;

    @InjectView(R.id.topOverlay) @Optional View topOverlay;

    /**
     * Maps each subscribed radio id to false. Every subscribeToRadios call with a non-null list
     * replaces the whole map, so it only holds the most recent list; onDestroy clears it.
     */
    private HashMap<Integer, Boolean> radioSubscriptions;

    public SuggestionsFragment() {
    }

    public static SuggestionsFragment newInstance() {
        final SuggestionsFragment fragment = new SuggestionsFragment();
        // The Bundle is empty, but setting it still means getArguments() returns a Bundle rather
        // than null.
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies BaseApplication's primary color each time the fragment resumes, so the phone
        // overlay matches it on return to the foreground.
        setOverlayColor(BaseApplication.getPrimaryColor());

    }

  @Override
  public void onDestroy() {
    super.onDestroy();

    // Stays null when no subscribeToRadios call has received a non-null list, and then there is
    // nothing to clear.
    if (radioSubscriptions != null) {
      MetadatasService.clearSubscriptions(radioSubscriptions);
    }
  }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        // The cast assumes the host is a MainActivity; any other host throws ClassCastException.
        // The action bar is blanked before delegating to the base onCreateView.
        final MainActivity activity = (MainActivity) getActivity();

        final ActionBar ab = activity.getSupportActionBar();
        // getSupportActionBar returns null when the activity has no action bar, so the title and
        // background are only set when one exists.
        if (ab != null) {
            ab.setTitle("");
            ab.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_suggestions_page;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setOverlayColor(BaseApplication.getPrimaryColor());

        setupContent();
    }

    /**
     * Subscribes to metadata for the highlighted selection and then for the mood radios, then
     * wires the RecyclerView to a new adapter seeded from BaseApplication. Because each
     * subscribeToRadios call replaces radioSubscriptions, when both lists exist the mood map,
     * subscribed second, is the one kept and later cleared in onDestroy.
     */
    private void setupContent() {
        // The selection radios are subscribed only when a genre id is set, but they are handed to
        // the adapter further down whether or not one is set.
        if (BaseApplication.getGenreId() != null) {
            // subscribe to the radios of the selection
            if (BaseApplication.getAppInfos() != null)
                subscribeToRadios(BaseApplication.getAppInfos().getHighlightedSelectionWebRadios());
        }

        if (BaseApplication.getMood() != null) {
            if (BaseApplication.getMood().getWebRadioses() != null)
                subscribeToRadios(BaseApplication.getMood().getWebRadioses());
        }

        // suggestionRecyclerView is used here without a null check, so the layout must contain it
        // despite the @Optional binding.
        suggestionRecyclerView.setLayoutManager(new LinearLayoutManager(this.getActivity()));
        suggestionRecyclerView.setHasFixedSize(true);

        adapter = new WebRadiosAdapter(getActivity(), this);
        // setListener registers this fragment as the WebRadioClickListener, whose onWebRadioClick
        // and onWebRadioFavoriteClick are implemented below.
        adapter.setListener(this);
        suggestionRecyclerView.setAdapter(adapter);

        // init to current mood
        if (BaseApplication.getMood() != null) {
            adapter.setMoodLabel(BaseApplication.getMood().getLabel());
            adapter.setMood(BaseApplication.getMood());
        }

        // The selection label and radios are set together, and only when the selection list is
        // non-null.
        if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().getHighlightedSelectionWebRadios() != null) {
            adapter.setSelectionRadios(BaseApplication.getAppInfos().getHighlightedSelectionWebRadios());
            adapter.setSelectionLabel(BaseApplication.getAppInfos().getHighlightedSelectionLabel());
        }
    }

    public static String getTabTitle() {
        // Static and based on the application context, so the tab title can be read before any
        // instance or activity exists.
        return BaseApplication.getAppContext().getString(R.string.suggestions_tab_title);
    }

    /**
     * Reads the is_tablet resource flag and leaves the overlay untouched on tablets. On phones
     * topOverlay is dereferenced directly, so a phone layout must provide it.
     */
    private void setOverlayColor(int primaryColor) {
        // the overlay is only tinted on phones
        if (getResources().getBoolean(R.bool.is_tablet) == false) {
            topOverlay.setBackgroundColor(primaryColor);
        }
    }

    @Subscribe
    public void onPlaylistChangedEvent(PlaylistChangedEvent event) {

        Logger.logInfo("METADATA", " onPlaylistChangedEvent SuggestionsFragment");

        // The adapter refresh is posted to the UI thread as a SuggestionsListRefresh runnable;
        // this handler needs an attached activity.
        getActivity().runOnUiThread(SuggestionsListRefresh.create(this));
    }

    /**
     * Redraws every row and must run on the UI thread, as RecyclerView adapter updates require.
     */
    void refreshList() {
        this.adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onAppInfosEvent(AppInfosEvent event) {

        // Reads the app infos from BaseApplication rather than from the event. The selection is
        // updated and re-subscribed only when its radio list is non-null, and re-subscribing
        // replaces any earlier subscription map, including the mood one.
        if (BaseApplication.getAppInfos() != null) {
            AppInfos appInfos = BaseApplication.getAppInfos();
            if (appInfos != null) {
                if (appInfos.getHighlightedSelectionWebRadios() != null) {
                    this.adapter.setSelectionLabel(appInfos.getHighlightedSelectionLabel());
                    this.adapter.setSelectionRadios(appInfos.getHighlightedSelectionWebRadios());
                    this.adapter.notifyDataSetChanged();

                    subscribeToRadios(appInfos.getHighlightedSelectionWebRadios());
                }
            }
        }
    }

    @Subscribe
    public void onMoodsEvent(MoodsEvent event) {

        // A null mood is still passed to setMood and triggers a redraw, but it leaves the mood
        // label and the subscriptions as they were.
        Mood mood = BaseApplication.getMood();
        if (mood != null) {
            if (BaseApplication.getMood() != null && BaseApplication.getMood().getWebRadioses() != null) {
                subscribeToRadios(BaseApplication.getMood().getWebRadioses());
            }
            this.adapter.setMoodLabel(mood.getLabel());
        }

        this.adapter.setMood(mood);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Builds a fresh map from radio id to false and hands it to MetadatasService. Duplicate ids
     * collapse into one entry: ids [3, 7, 3] give {3=false, 7=false} and log "2 radios". A null
     * list changes neither the stored map nor the subscriptions.
     */
    private void subscribeToRadios(ArrayList<Integer> radios) {
        if (radios != null) {
            radioSubscriptions = new HashMap<>();
            for (Integer radioId : radios) {
                radioSubscriptions.put(radioId, false);
            }

            Logger.logInfo("METADATA", "subscribe for " + radioSubscriptions.size() + " radios SuggestionsFragment");

            MetadatasService.setSubscriptions(getActivity(), radioSubscriptions);
        }
    }

    @Subscribe
    public void onMainColorChangeEvent(final MainColorChangeEvent event) {

        // Skips the update when the fragment is detached; otherwise it posts the overlay recolor
        // to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(SuggestionsColorUpdate.create(this, event));
        }
    }

    void onMainColorChanged(MainColorChangeEvent event) {
        // Uses the color carried by the event rather than BaseApplication's primary color, and
        // like every setOverlayColor call it only changes phones.
        setOverlayColor(event.getColor());
    }

    @Override
    public void onWebRadioClick(View view, WebRadios selectedItem) {
        final PlaybackController controller = PlaybackController.getInstance();
        final Media currentMedia = controller.getMedia();

        // load selected playlist into the mediaplayer
        ArrayList<WebRadios> playlist = new ArrayList<>();
        // The playlist holds the current mood's radios resolved by id, skips ids BaseApplication
        // cannot resolve, and is empty without a mood; it need not contain the clicked radio.
        if (BaseApplication.getMood() != null && BaseApplication.getMood().getWebRadioses() != null) {
            for (Integer id : BaseApplication.getMood().getWebRadioses()) {
                WebRadios radio = BaseApplication.getWebRadio(id);
                if (radio != null) {
                    playlist.add(radio);
                }
            }
        }

        // Radios are compared by id, not by instance. For example, current id 12, clicked id 12
        // and STATE_PLAYING pause playback; with STATE_PAUSED the click falls through to the login
        // check and then to play.
        if (currentMedia instanceof WebRadios
                && ((WebRadios) currentMedia).getRadioId() == selectedItem.getRadioId()
                && controller.getState() == PlaybackStateCompat.STATE_PLAYING) {
            controller.pause();
        } else if (BaseApplication.getAppInfos() != null
                && BaseApplication.getAppInfos().hasThematicRestrictedMenu() == true
                && Settings2.getInstance(getActivity()).isLoggedIn() == false) {
            // the item we clicked requires a login, the user is not logged in so go show the login activity
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // onActivityResult looks for LISTENER and IS_CLICKED in the result data to resume this
            // play after login.
            intent.putExtra("LISTENER", selectedItem);
            intent.putExtra("IS_CLICKED", true);
            // Started from the fragment, so the result comes back to this fragment's
            // onActivityResult under the same request code.
            startActivityForResult(intent, 32545);
        } else {
            controller.play(selectedItem, playlist);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on RESULT_OK with IS_CLICKED set and a WebRadios under LISTENER; other result
        // codes fall outside the switch and are ignored.
        if (requestCode == 32545) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Parcelable listener = data.getParcelableExtra("LISTENER");
                    boolean clicked = data.getBooleanExtra("IS_CLICKED", false);
                    boolean clickSuggestion = data.getBooleanExtra("IS_CLICK_SUGGESTION", false);

                    // if a listener was selected lets stream it
                    if (clicked && listener instanceof WebRadios) {
                        // the user clicked on an item, lets load up the media controller and just stream it

                        // load selected playlist into the mediaplayer
                        ArrayList<WebRadios> playlist = new ArrayList<>();
                        // Built the same way as in onWebRadioClick, from the mood in
                        // BaseApplication when the result arrives.
                        if (BaseApplication.getMood() != null && BaseApplication.getMood().getWebRadioses() != null) {
                            for (Integer id : BaseApplication.getMood().getWebRadioses()) {
                                WebRadios radio = BaseApplication.getWebRadio(id);
                                if (radio != null) {
                                    playlist.add(radio);
                                }
                            }
                        }
                        // IS_CLICK_SUGGESTION selects between playing here with the mood playlist
                        // and posting a SuggestionEvent on the bus; the playlist is only used on
                        // the play branch.
                        if (!clickSuggestion) {
                            PlaybackController.getInstance().play((WebRadios) listener, playlist);
                        }else{
                            SuggestionEvent suggestionEvent = new SuggestionEvent((WebRadios) listener);
                            BaseApplication.getBus().post(suggestionEvent);
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Premium radios and a detached fragment are ignored. For a current favorite, a confirmation
     * dialog is shown before removal. Otherwise toggleFavorite adds it, and a false return opens
     * login with the radio attached. The adapter is notified in every handled case, but on the
     * dialog path the favorite only changes after confirmation.
     */
    @Override
    public void onWebRadioFavoriteClick(View view, WebRadios selectedItem) {

        // exclude premium radios
        if (selectedItem.isPremium() == false && getActivity() != null) {
            if (Settings2.getInstance(getActivity()).isFavorite(selectedItem)) {
                // its a favorite so ask user if we can remove it
                final MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.confirm_remove_fav_title)
                        .content(getString(R.string.confirm_remove_fav, selectedItem.getName()))
                        .positiveText(R.string.confirm)
                        .negativeText(R.string.cancel)
                        .onPositive(SuggestionsFavoriteConfirm.create(this, selectedItem));
                // Any exception from show is reported to Crashlytics and swallowed, so the click
                // then simply shows no dialog.
                try {
                    builder.show();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            } else if (!Settings2.getInstance(getActivity()).toggleFavorite(selectedItem)) {
                // if user is not logged in this will return false and thus the login needs to be started
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                intent.putExtra("LISTENER", selectedItem);
                // Launched from the activity, so the result is delivered to the activity's
                // onActivityResult; no IS_CLICKED extra is set on this path.
                getActivity().startActivityForResult(intent, 32545);
            }

            //marke the adapter as changed so the state of the favorite is updated
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when the removal dialog's positive button is pressed. It toggles a radio that was a
     * favorite when the dialog opened, and a false return from toggleFavorite opens login with the
     * radio attached under the shared request code.
     */
    void onFavoriteDialogConfirmed(WebRadios selectedItem, MaterialDialog dialog,
                                   DialogAction which) {

        if (!Settings2.getInstance(getActivity()).toggleFavorite(selectedItem)) {
            // if user is not logged in this will return false and thus the login needs to be started
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            intent.putExtra("LISTENER", selectedItem);
            getActivity().startActivityForResult(intent, 32545);
        }
    }

    @Subscribe
    public void onFavoriteChangeEvent(FavoriteChangeEvent event) {

        // Skips the refresh when the fragment is detached; otherwise it posts the adapter refresh
        // to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(SuggestionsFavoriteRefresh.create(this));
        }
    }

    void refreshFavorites() {
        // Redraws every row so each favorite marker reflects the current settings; it must run on
        // the UI thread.
        this.adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent event) {

        // Skips the refresh when the fragment is detached; otherwise it posts the play-state
        // redraw to the UI thread.
        if (getActivity() != null) {
            getActivity().runOnUiThread(SuggestionsPlayStateRefresh.create(this));
        }
    }

    void refreshPlayingState() {
        // Redraws every row so the playing state shown for each radio follows the controller; it
        // must run on the UI thread.
        this.adapter.notifyDataSetChanged();
    }
}
