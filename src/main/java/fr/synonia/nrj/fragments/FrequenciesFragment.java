/*
 * Shows the list of radio frequencies fetched from the web service, lets the user narrow it with
 * the action-bar search field, and cycles an ad banner in and out of view. onViewCreated creates
 * the adapter, starts loadFrequencies and, once the application is initialized, loadBanner. The
 * service callback fills the adapter and, when a position is known, puts the closest frequency in
 * the action-bar title. Each change to the search text runs the adapter's filter, and a
 * FilterFinishedEvent received from the bus toggles the empty-list placeholder. The banner
 * alternates between slideBannerIn and slideBannerOut through delayed posts on the banner view,
 * timed by the ad provider's values.
 */
package fr.synonia.nrj.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.LayoutTransition;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.Optional;

import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.adapters.FrequenciesAdapter;
import fr.synonia.nrj.ads.AdProvider;
import fr.synonia.nrj.ads.AdRepartition;
import fr.synonia.nrj.models.Frequencies;
import fr.synonia.nrj.models.Frequency;
import fr.synonia.nrj.models.events.FilterFinishedEvent;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.Logger;
import fr.redshift.nrjmaurice.R;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Lists the radio frequencies, with a search filter and a sliding ad banner.
 */
public class FrequenciesFragment extends AbstractFragment implements SearchView.OnQueryTextListener, View.OnKeyListener {

    @InjectView(R.id.activityIndicator)
    @Optional
    View activityIndicator;

    @InjectView(R.id.frequenciesListView)
    ListView frequenciesListView;

    @InjectView(R.id.placeHolderTextView)
    TextView placeHolderTextView;

    @InjectView(R.id.banner)
    ViewGroup banner;

    /**
     * Set in onCreateOptionsMenu from the search menu item; it stays null until the options menu
     * is built, which is why onPause checks it.
     */
    private SearchView         searchView;

    /**
     * Created in onViewCreated before the first request, filled by the success callback and
     * filtered by onQueryTextChange; its items list decides whether the placeholder shows.
     */
    private FrequenciesAdapter adapter;

    /**
     * Chosen by loadBanner; the slide methods read its getDelay and getPriority on every cycle,
     * and they are only scheduled after loadBanner has found a non-null provider.
     */
    private AdProvider adProvider;

    /**
     * New fragment instantiation.
     *
     * @return the fragment instance
     */
    public static FrequenciesFragment newInstance() {
        return new FrequenciesFragment();
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tags audience measurement with the frequencies category each time the screen returns to
        // the foreground.
        AudienceTracker.getInstance().setMusicCategory("Fr\u00e9quence");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hides the soft keyboard the search field may have opened, using the search view's window
        // token; skipped when no menu has been built yet.
        if(searchView != null) {
            ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE))
                    .hideSoftInputFromWindow(searchView.getWindowToken(), 0);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu is never invoked, and the search field never
        // appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items that other components placed in the shared menu, so only the
        // search action is shown.
        menu.clear();
        inflater.inflate(R.menu.search, menu);
        final MenuItem item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);
        searchView.setClipChildren(false);
        searchView.setClipToPadding(false);
        if(searchView != null) {
                // Strip the default drawables and background from the search field
                EditText searchEditText = (EditText) searchView.findViewById(android.support.design.R.id.search_src_text);
                searchEditText.setCompoundDrawables(null, null, null, null);
                // 0x00000000 is fully transparent ARGB and removes the field's background;
                // 0xffffffff is opaque white for the text and hint.
                searchEditText.setBackgroundColor(0x00000000);
                searchEditText.setTextColor(0xffffffff);
                searchEditText.setCursorVisible(false);
                searchEditText.setHintTextColor(0xffffffff);
                searchEditText.setHint("");

                // Change the close button's icon to use our own drawable
                ImageView closeButton = (ImageView) searchView.findViewById(android.support.design.R.id.search_close_btn);
                if(closeButton != null) {
                    closeButton.setImageResource(R.drawable.ic_cancel);
                }

                // The LayoutTransition animates the search bar's children over 200 ms as they
                // appear, disappear or change when the view expands and collapses.
                LinearLayout searchBar = (LinearLayout) searchView.findViewById(android.support.design.R.id.search_bar);
                LayoutTransition transitioner = new LayoutTransition();
                transitioner.setDuration(200);
                searchBar.setLayoutTransition(transitioner);

                // Registers this fragment so every change of the query text reaches
                // onQueryTextChange.
                searchView.setOnQueryTextListener(this);
        }

        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_frequencies;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Lets onKey see key events on the root view, where Back collapses an open search field.
        view.setOnKeyListener(this);

        if (!"acmeradio".contains("acme")) {
            ((ProgressBar) activityIndicator).setIndeterminateDrawable(new IndeterminateProgressDrawable(getActivity()));
        }

        // Reports a screen view with the frequencies level and page name each time the view is
        // created.
        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelFrequencies)
                .setScreenNameResource(R.string.NRJPageFrequencies)
                .sendScreen();

        // The cast requires the host activity to be MainActivity; the title is cleared here and
        // replaced once the frequencies load.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("");
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BaseApplication.getBus().post(new MiniPlayerEvent(true, false));

        // The placeholder starts hidden; only updateEmptyPlaceholder shows it, after a filter
        // finishes with no items.
        placeHolderTextView.setVisibility(View.GONE);

        frequenciesListView.setFastScrollAlwaysVisible(true);
        frequenciesListView.setFastScrollEnabled(true);

        // The adapter must exist before loadFrequencies runs, since its callback writes into the
        // adapter and the search filters through it.
        adapter = new FrequenciesAdapter();
        frequenciesListView.setAdapter(adapter);
        loadFrequencies();

        // The banner is only requested once BaseApplication reports it is initialized; otherwise
        // no ad is loaded and no slide cycle starts.
        if(BaseApplication.isInitialized()) {
            loadBanner();
        }
    }

    private void loadBanner(){
        // A null provider means no banner ad for this placement, so nothing is loaded and the
        // slide cycle never starts.
        adProvider = AdRepartition.getInstance().getProvider(AdRepartition.TYPE_BANNER);
        if(adProvider != null) {
            // init runs before refresh so the provider is set up with the activity before it fills
            // the banner container.
            adProvider.init(getActivity());
            adProvider.refresh(banner);
            scheduleBannerSlideIn();
        }
    }

    /**
     * A getDelay of 0 ends the cycle here, leaving the banner in view; otherwise the slide-out is
     * posted to the banner's message queue.
     */
    private void scheduleBannerSlideOut() {
        if(adProvider.getDelay() != 0) {
            banner.post(this::slideBannerOut);
        }
    }

    /**
     * Moves the banner down by its own height over 500 ms, then waits getDelay seconds before
     * scheduling the slide back in; with a delay of 30 the banner stays hidden 30 s after the 0.5
     * s animation.
     */
    void slideBannerOut() {
        banner.animate()
                .translationY(banner.getHeight())
                .setDuration(500)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    // Declared on the listener so onAnimationEnd can post it as a method
                    // reference.
                    void runSlideIn() {
                        scheduleBannerSlideIn();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // getDelay is read again when the animation ends, so the wait uses the
                        // provider's current value, converted from seconds to milliseconds.
                        banner.postDelayed(this::runSlideIn, adProvider.getDelay() * 1000);
                    }
                }).start();
    }

    /**
     * A getPriority of 0 ends the cycle, leaving the banner where it is; otherwise the slide-in is
     * posted to the banner's message queue.
     */
    private void scheduleBannerSlideIn() {
        if(adProvider.getPriority() != 0) {
            banner.post(this::slideBannerIn);
        }
    }

    /**
     * Brings the banner back to its resting position over 500 ms and keeps it there for
     * getPriority seconds before scheduling the slide-out; with priority 10 and delay 30, one full
     * cycle is 10 s shown, 0.5 s out, 30 s hidden and 0.5 s in, 41 s in all.
     */
    void slideBannerIn() {
        banner.animate()
                .translationY(0)
                .setDuration(500)
                .setInterpolator(new LinearInterpolator())
                .setListener(new AnimatorListenerAdapter() {
                    void runSlideOut() {
                        scheduleBannerSlideOut();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        banner.postDelayed(this::runSlideOut, adProvider.getPriority() * 1000);
                    }
                }).start();
    }

    /**
     * Loads the frequencies from the web service and shows the closest one in the title.
     * On failure, posts a snack bar event offering a retry.
     */
    private void loadFrequencies() {
        activityIndicator.animate()
                .alpha(1.0f)
                .setDuration(500)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

        // getString and getResources need an attached activity, so nothing is requested while the
        // fragment is detached.
        if (getActivity() != null) {
            MTSAPI mtsapi = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));

            // The version is sent only when the configured value is 2 or more; with 1 the argument
            // is null, and with 3 it is 3.
            Integer ws_version_number = null;
            if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
                ws_version_number = getResources().getInteger(R.integer.ws_version_number);
            }
            mtsapi.getFrequencies(getString(R.string.url_path_lang), ws_version_number, getString(R.string.mts_radio_id), new Callback<Frequencies>() {
                @Override
                public void success(Frequencies frequencies, Response response) {
                    // The response can arrive after the user has left the screen, so views and the
                    // adapter are only touched while the fragment is still attached.
                    if (!isDetached() && getActivity() != null) {
                        activityIndicator.animate()
                                .alpha(0.0f)
                                .setDuration(500)
                                .setInterpolator(new AccelerateDecelerateInterpolator())
                                .start();
                        // A null response or a null list leaves the adapter's current contents in
                        // place.
                        if (frequencies != null && frequencies.getFrequencies() != null) {
                            adapter.setFrequencies(frequencies.getFrequencies());
                        }
                        // The values from getSliderMin and getSliderMax are used as latitude and
                        // longitude; -1 in either means no position, and the plain title is shown
                        // instead.
                        double latitude = BaseApplication.getSliderMin();
                        double longitude = BaseApplication.getSliderMax();
                        if (latitude != -1 && longitude != -1) {
                            // Linear scan for the smallest distance. min starts at
                            // Float.MAX_VALUE, so the first frequency always becomes the
                            // candidate, and a later one replaces it only when strictly closer, so
                            // ties keep the earlier entry.
                            float min = Float.MAX_VALUE;
                            Frequency closest = null;
                            if (frequencies != null && frequencies.getFrequencies() != null) {
                                for (Frequency freq : frequencies.getFrequencies()) {
                                    float[] results = new float[5];
                                    // distanceBetween writes the distance in meters to results[0],
                                    // which is the only slot read.
                                    Location.distanceBetween(latitude, longitude, freq.getLatitude(), freq.getLongitude(), results);
                                    if (results[0] < min) {
                                        min = results[0];
                                        closest = freq;
                                    }
                                }
                            }

                            // With an empty list closest stays null, and the title keeps its
                            // previous value.
                            if (closest != null && getActivity() != null) {
                                ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                                if (actionBar != null) {
                                    // The geo title formats the closest frequency's city and
                                    // frequency into the frequencies_title_geo string.
                                    String title = getResources().getString(R.string.frequencies_title_geo,closest.getCity(),closest.getFrequency());
                                    actionBar.setTitle(title);
                                }
                            }
                        } else {
                            ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
                            if (actionBar != null) {
                                actionBar.setTitle(R.string.frequencies_title);
                            }
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    activityIndicator.animate()
                            .alpha(0.0f)
                            .setDuration(500)
                            .setInterpolator(new AccelerateDecelerateInterpolator())
                            .start();
                    // Offers a retry through a snack bar event on the bus; its action calls
                    // onRetryClicked.
                    BaseApplication.getBus().post(new SnackBarEvent(R.string.error_network, R.string.action_retry,
                            this::onRetryClicked
                            ));
                    Logger.logInfo("getFrequencies", "" + error);
                }

                // Declared on the callback so it can be passed as a method reference; the clicked
                // view is ignored, and loadFrequencies runs again with a new fade-in and a fresh
                // callback.
                void onRetryClicked(View v){
                    loadFrequencies();
                }
            });
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning true marks the submit as handled, so the SearchView takes no default action;
        // filtering already happens on each text change.
        return true;
    }

    @Override
    public boolean onQueryTextChange(String aString) {
        Logger.logInfo("", "" + aString);

        // TextUtils.isEmpty also covers null, so a null query reaches the filter as an empty
        // string, not as null.
        if (TextUtils.isEmpty(aString)) {
            adapter.getFilter().filter("");
        } else {
            adapter.getFilter().filter(aString);
        }
        return true;
    }

    /**
     * Subscribed on the Otto bus; the update changes views, so runOnUiThread moves it to the UI
     * thread.
     */
    @Subscribe
    public void onFilterFinishedEvent(FilterFinishedEvent event) {
        getActivity().runOnUiThread(this::updateEmptyPlaceholder);
    }

    void updateEmptyPlaceholder() {
        // Jumps back to the first row so a narrowed list is shown from its top.
        frequenciesListView.setSelectionFromTop(0, 0);
        // The placeholder is visible only when the filtered items list is empty.
        if (adapter.items.size() > 0) {
            placeHolderTextView.setVisibility(View.GONE);
        } else {
            placeHolderTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Stays false for every other key, so the event goes on to the system's usual handling.
        boolean handled = false;

        // Back collapses an expanded search view
        if (keyCode == KeyEvent.KEYCODE_BACK && !searchView.isIconified()) {
            handled = true;
            searchView.setIconified(true);
        }

        return handled;
    }
}
