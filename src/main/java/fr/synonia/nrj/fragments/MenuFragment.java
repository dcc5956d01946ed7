/*
 * Builds and drives the navigation drawer: a list of entries whose set and order depend on the
 * application info, the current live video and whether the device is a tablet, plus up to three
 * promoted app icons on tablets only. A selection, from a tap or from the host, is stored as an
 * index into menuItems and checked in the ListView one row lower because of the header. It then
 * closes the drawer and reaches the host activity through NavigationDrawerCallbacks 200 ms later.
 * The host must implement that interface and call setUpDrawer, which installs the
 * ActionBarDrawerToggle used by the options-menu and configuration handlers. Drawer open and
 * close, and app icon taps, are announced on the application bus.
 */
package fr.synonia.nrj.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.MenuAdapter;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.models.App;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.LiveVideo;
import fr.synonia.nrj.models.MenuItem;
import fr.synonia.nrj.models.events.AppDownloadEvent;
import fr.synonia.nrj.models.events.AppInfosEvent;
import fr.synonia.nrj.models.events.DrawerClosedEvent;
import fr.synonia.nrj.models.events.DrawerOpenedEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.DateFormats;
import fr.synonia.nrj.util.PackageUtils;
import fr.synonia.nrj.util.PicassoProvider;
import fr.redshift.nrjmaurice.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class MenuFragment extends AbstractFragment {


    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks callbacks;

    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    public ActionBarDrawerToggle drawerToggle;

    /**
     * Both stay null until setUpDrawer runs; selectPosition skips closing the drawer while
     * drawerLayout is null.
     */
    private DrawerLayout drawerLayout;
    private ListView listView;
    private View drawerContainer;
    /**
     * Index into menuItems, not a ListView row; the checked row is this plus one because of the
     * header. Saved and restored under the same bundle key across recreation.
     */
    private int selectedPosition = 0;
    /**
     * Rebuilt in place by rebuildMenuItems; positions shift with the entries present, so a
     * particular entry is best found by key with selectMenuItemById.
     */
    private ArrayList<MenuItem> menuItems = new ArrayList<>();
    private MenuAdapter menuAdapter;

    private ViewGroup rootView;
    /**
     * Keys stored as each MenuItem's id; selectMenuItemById compares against them with equals.
     */
    public static String homeMenuKey = "MENU_ITEM_HOME";
    public static String liveMenuKey = "MENU_ITEM_LIVE";
    public static String marketingMenuKey = "MENU_ITEM_MARKETING";
    public static String editorialMenuKey = "MENU_ITEM_EDITORIAL";
    public static String mixtapesMenuKey = "MENU_ITEM_MIXTAPES";
    public static String alarmMenuKey = "MENU_ITEM_ALARM";
    public static String podcastsMenuKey = "MENU_ITEM_PODCASTS";
    public static String frequenciesMenuKey = "MENU_ITEM_FREQUENCIES";
    public static String applicationsMenuKey = "MENU_ITEM_APPLICATIONS";
    public static String settingsMenuKey = "MENU_ITEM_SETTINGS";

    public MenuFragment() {
    }

    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // App infos may have arrived while paused, so the tablet icons are refreshed on every
        // resume.
        refreshApplicationIcons();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            selectedPosition = savedInstanceState.getInt("selected_navigation_drawer_position");
        }

        // Runs before onCreateView and setUpDrawer, so listView and drawerLayout are still null
        // and only the delayed callback fires; callbacks is already set because onAttach precedes
        // onCreate. On a first launch this reports position 0 to the host.
        selectPosition(selectedPosition);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_menu;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = (ViewGroup) super.onCreateView(inflater, container, savedInstanceState);

        if (rootView != null) {
            listView = (ListView) rootView.findViewById(R.id.listview);
        }

        ViewGroup header = (ViewGroup) inflater.inflate(R.layout.menu_header, listView, false);
        // The header is added before setAdapter, as older ListView versions require, and cannot be
        // selected; it is why list rows are one higher than menuItems indexes.
        listView.addHeaderView(header, null, false);
        listView.setOnItemClickListener((parent, view, position, id) -> onMenuItemClick(parent, view, position, id));

        menuAdapter = new MenuAdapter(getActivity());
        menuAdapter.setItems(menuItems);
        // Must follow the adapter's creation because it ends with notifyDataSetChanged on
        // menuAdapter.
        rebuildMenuItems();

        listView.setAdapter(menuAdapter);
        // Checks the row for the restored position, offset by one for the header.
        listView.setItemChecked(selectedPosition + 1, true);

        return rootView;
    }

    /**
     * Selects by the row id supplied through the adapter rather than by position, which counts the
     * header row.
     */
    void onMenuItemClick(AdapterView parent, View view, int position, long id) {
        selectPosition((int) id);
    }

    /**
     * Adds entries in a fixed order: home, mixtapes, live, marketing, editorial, alarm, podcasts,
     * frequencies, applications, settings. Home, alarm and settings are always present and the
     * others depend on their conditions; with no app infos and no live video the list is home 0,
     * alarm 1, settings 2. Labels come from resources except live, marketing and editorial, which
     * come from the models.
     */
    public void rebuildMenuItems() {
        menuItems.clear();
        menuItems.add(MenuItem.newInstance(homeMenuKey, getString(R.string.drawer_item_listening)));

        if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasMixtapeMenu())
            menuItems.add(MenuItem.newInstance(mixtapesMenuKey, getString(R.string.drawer_item_mixtapes)));

        LiveVideo live = BaseApplication.getLiveVideo();
        if (live != null) {
            // The live entry appears only while now lies strictly between the promo start and the
            // end date; a date that fails to parse is logged and the entry is left out.
            try {
                Date liveStartDate = DateFormats.dateTimeFormat.parse(live.getPromoStartDateString());
                Date liveEndDate = DateFormats.dateTimeFormat.parse(live.getEndDateString());
                Date now = new Date();

                if (liveStartDate.before(now) && liveEndDate.after(now))
                    menuItems.add(MenuItem.newInstance(liveMenuKey, BaseApplication.getLiveVideo().getName()));
            } catch (ParseException e) {
                Crashlytics.logException(e);
            }

        }

        if (BaseApplication.getAppInfos() != null) {
            // Marketing and editorial each need both their flag and a non-empty label.
            if (BaseApplication.getAppInfos().hasMarketingMenu() && !TextUtils.isEmpty(BaseApplication.getAppInfos().getMarketingLabel()))
                menuItems.add(MenuItem.newInstance(marketingMenuKey, BaseApplication.getAppInfos().getMarketingLabel()));

            if (BaseApplication.getAppInfos().hasEditorialMenu() && !TextUtils.isEmpty(BaseApplication.getAppInfos().getEditorialLabel()))
                menuItems.add(MenuItem.newInstance(editorialMenuKey, BaseApplication.getAppInfos().getEditorialLabel()));

        }

        menuItems.add(MenuItem.newInstance(alarmMenuKey, getString(R.string.drawer_item_alarm)));

        if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasPodcastsMenu())
            menuItems.add(MenuItem.newInstance(podcastsMenuKey, getString(R.string.drawer_item_podcast)));

        if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasFrequenciesMenu())
            menuItems.add(MenuItem.newInstance(frequenciesMenuKey, getString(R.string.drawer_item_frequencies)));

        // The applications entry is hidden on tablets
        if (!getResources().getBoolean(R.bool.is_tablet) && BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasApplicationsMenu())
            menuItems.add(MenuItem.newInstance(applicationsMenuKey, getString(R.string.drawer_item_applications)));

        menuItems.add(MenuItem.newInstance(settingsMenuKey, getString(R.string.drawer_item_settings)));

        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Returns null for a position past the end instead of throwing; expects a non-negative
     * position.
     */
    public MenuItem getMenuItem(int position) {
        return (menuItems.size() > position) ? menuItems.get(position) : null;
    }

    /**
     * Sets up the navigation drawer interactions.
     *
     * @param fragmentId Id of the drawer view in the host activity.
     * @param drawerLayout The DrawerLayout containing this fragment's UI.
     */
    public void setUpDrawer(int fragmentId, DrawerLayout drawerLayout) {
        // Called by the host once this fragment is attached; onConfigurationChanged and
        // onOptionsItemSelected use drawerToggle, so this has to run before either of them.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        this.drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        ActionBar actionBar = getActionBarCompat();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        drawerToggle = new ActionBarDrawerToggle(
                getActivity(),                    /* host Activity */
                this.drawerLayout,                    /* DrawerLayout object */
                R.string.navigation_drawer_open,  /* "open drawer" description for accessibility */
                R.string.navigation_drawer_close  /* "close drawer" description for accessibility */
        ) {
            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                // The drawer can finish closing after the fragment is removed, when getActivity
                // would be null; the same guard is used on open.
                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                // Other components learn of the drawer state only through these bus events.
                BaseApplication.getBus().post(new DrawerClosedEvent());
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                if (!isAdded()) {
                    return;
                }

                getActivity().supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
                BaseApplication.getBus().post(new DrawerOpenedEvent());
            }
        };

        // Defer code dependent on restoration of previous instance state.
        this.drawerLayout.post(() -> syncDrawerState());

        // Registers the toggle so it receives slide, open and close events, including the
        // overridden callbacks above.
        this.drawerLayout.addDrawerListener(drawerToggle);
    }

    void syncDrawerState() {
        // Matches the toggle's indicator to whether the drawer is currently open.
        drawerToggle.syncState();
    }

    /**
     * Shared by taps, restoration and the public select methods: records the index, checks the
     * matching row if the list exists, closes the drawer if set up, then notifies the host.
     */
    private void selectPosition(int position) {
        selectedPosition = position;

        if (listView != null) {
            // Listview is one indexed, taking into account the header view
            listView.setItemChecked(position + 1, true);
        }
        if (drawerLayout != null) {
            // drawerContainer is the view looked up by id in setUpDrawer.
            drawerLayout.closeDrawer(drawerContainer);
        }
        Handler h = new Handler();
        // The host is told 200 ms after the drawer starts closing; the lambda keeps the position
        // passed in, so two quick selections produce two callbacks.
        h.postDelayed(() -> notifyNavigationCallbacks(position), 200);
    }

    void notifyNavigationCallbacks(int position) {
        // callbacks is null once detached, so a selection still pending at detach is dropped.
        if (callbacks != null)
            callbacks.onNavigationDrawerItemSelected(position);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host context must implement NavigationDrawerCallbacks; otherwise attaching fails
            // with a clearer message.
            callbacks = (NavigationDrawerCallbacks) context;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back under the same key in onCreate.
        outState.putInt("selected_navigation_drawer_position", selectedPosition);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggls
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // There is no menu. We clear it.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(android.view.MenuItem item) {
        // The toggle consumes the home button tap that opens or closes the drawer; only then is
        // the menu gesture tracked and the event marked handled.
        if (drawerToggle.onOptionsItemSelected(item)) {
            StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).setSection(R.string.NRJClickChapterMenu).sendGesture("application");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns the support action bar of the host activity.
     */
    private ActionBar getActionBarCompat() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    @Subscribe
    public void onAppInfosEvent(AppInfosEvent event) {
        // Bus events can be posted from a background thread, so the view work is moved to the UI
        // thread.
        getActivity().runOnUiThread(() -> refreshApplicationIcons());
    }

    final void refreshApplicationIcons() {
        // Icons are shown only on tablets, where rebuildMenuItems leaves out the applications
        // entry; on phones this does nothing.
        if (BaseApplication.getAppInfos() != null && getResources().getBoolean(R.bool.is_tablet)) { // App icons are shown in the drawer on tablets only
            final AppInfos appInfos = BaseApplication.getAppInfos();
            if (appInfos != null) {
                rootView.findViewById(R.id.applicationsBottom).setVisibility(View.VISIBLE);

                ImageView imageView1 = (ImageView) rootView.findViewById(R.id.applicationIcon1);
                // Each of the three slots is filled only when that many apps exist; a slot without
                // an app is left untouched and gets no click listener here.
                if (appInfos.getApps().size() >= 1) {
                    PicassoProvider.getPicasso(getActivity())
                            .load(appInfos.getApps().get(0).getIcon())
                            .into(imageView1);
                    // The listener captures this AppInfos, so a tap uses the app list as it was at
                    // this refresh.
                    imageView1.setOnClickListener(v -> onFirstAppClick(appInfos, v));
                }

                ImageView imageView2 = (ImageView) rootView.findViewById(R.id.applicationIcon2);
                if (appInfos.getApps().size() >= 2) {
                    PicassoProvider.getPicasso(getActivity())
                            .load(appInfos.getApps().get(1).getIcon())
                            .into(imageView2);
                    imageView2.setOnClickListener(v -> onSecondAppClick(appInfos, v));
                }

                ImageView imageView3 = (ImageView) rootView.findViewById(R.id.applicationIcon3);
                if (appInfos.getApps().size() >= 3) {
                    PicassoProvider.getPicasso(getActivity())
                            .load(appInfos.getApps().get(2).getIcon())
                            .into(imageView3);
                    imageView3.setOnClickListener(v -> onThirdAppClick(appInfos, v));
                }
            }
        }
    }

    /**
     * Each slot handler opens the app at the same index that was used to load its icon.
     */
    void onFirstAppClick(AppInfos appInfos, View v1) {
        downloadApp(appInfos.getApps().get(0));
    }

    void onSecondAppClick(AppInfos appInfos, View v2) {
        downloadApp(appInfos.getApps().get(1));
    }

    void onThirdAppClick(AppInfos appInfos, View v3) {
        downloadApp(appInfos.getApps().get(2));
    }

    /**
     * Announces the tap first, then either opens an installed app or sends the user to its store
     * page; app.getUrl() serves as the package name in both branches.
     */
    private void downloadApp(App app) {
        BaseApplication.getBus().post(new AppDownloadEvent(app.getName()));
        if (PackageUtils.isPackageInstalled(app.getUrl())) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            String scheme = String.format(Locale.getDefault(), "%swebradios", app.getScheme());
            intent.setData(Uri.parse(scheme));

            try {
                // Playback is paused only when the launch succeeds, since the exception skips the
                // pause.
                startActivity(intent);
                // Pause
                PlaybackController.getInstance().pause();
            } catch (ActivityNotFoundException exception) {
                // On failure a snackbar offers a retry, which runs downloadApp again for the same
                // app.
                BaseApplication.getBus().post(new SnackBarEvent(R.string.application_not_found, R.string.action_retry, v -> onSecondAppIconClick(app, v)));
            }

        } else {
            // We track when clicking download application
            StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).sendGesture(getString(R.string.NRJClickActionGooglePlay));

            // Store deep link built from the package name; without an app to handle it the retry
            // snackbar below is shown.
            String scheme = "market://details?id=" + app.getUrl();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(scheme));

            try {
                startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                BaseApplication.getBus().post(new SnackBarEvent(R.string.application_not_found, R.string.action_retry, v -> onFirstAppIconClick(app, v)));
            }
        }
    }

    void onSecondAppIconClick(App app, View v5) {
        downloadApp(app);
    }

    void onFirstAppIconClick(App app, View v4) {
        downloadApp(app);
    }

    /**
     * Public entry for the host; takes a menuItems index, not a ListView row.
     */
    public void selectMenuItem(int menuItemPosition) {
        selectPosition(menuItemPosition);
    }

    /**
     * Finds the first entry whose key equals the argument, whichever key is passed, and selects
     * its index; an absent key selects nothing.
     */
    public void selectMenuItemById(String liveMenuKey) {
        for (MenuItem item : menuItems) {
            if (item.getId().equals(liveMenuKey)) {
                selectPosition(menuItems.indexOf(item));
                break;
            }
        }
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         */
        void onNavigationDrawerItemSelected(int position);
    }
}
