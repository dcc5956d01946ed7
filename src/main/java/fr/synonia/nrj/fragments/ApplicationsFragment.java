/*
 * Lists the companion apps taken from the shared AppInfos and, when one is tapped, opens it or
 * sends the user to install it. onCreateView sets up the action bar and the list layout.
 * onViewCreated copies the apps into this fragment's own list and hands that list to the adapter.
 * The adapter reports taps by position to onItemClick, which reads the same list. openApp launches
 * an installed app through its scheme and pauses playback; otherwise it opens a Play Store link. A
 * failed launch posts a snackbar whose retry action runs openApp again.
 */
package fr.synonia.nrj.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.InjectView;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.AppsAdapter;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.models.App;
import fr.synonia.nrj.models.AppInfos;
import fr.synonia.nrj.models.events.AppDownloadEvent;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.PackageUtils;
import fr.redshift.nrjmaurice.R;

import java.util.ArrayList;
import java.util.Locale;

public class ApplicationsFragment extends AbstractFragment implements AppsAdapter.AppClickListener {

    @InjectView(R.id.applicationsRecyclerView)
    RecyclerView applicationsRecyclerView;

    /**
     * Taps are reported by position and resolved here, so this list must stay in the same order as
     * the adapter's data.
     */
    private ArrayList<App> apps = new ArrayList<>();

    public static ApplicationsFragment newInstance() {
        ApplicationsFragment fragment = new ApplicationsFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu below is never called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        AudienceTracker.getInstance().setMusicCategory("Applications");
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already added to the menu, so this screen shows no action items.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_applications;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        StatsTracker.create().setLevel2(R.integer.NRJLevelRadios).setScreenNameResource(R.string.NRJPageMobileApps).sendScreen();

        // Assumes the host activity is MainActivity; any other host throws ClassCastException.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
            actionBar.setTitle(R.string.applications_title);
        }

        applicationsRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Tells the RecyclerView that adapter changes never change its own size, which lets it
        // skip relayout.
        applicationsRecyclerView.setHasFixedSize(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BaseApplication.getBus().post(new MiniPlayerEvent(true, false));

        AppInfos appInfos = BaseApplication.getAppInfos();
        // A missing AppInfos or app list leaves the list empty; the adapter is still attached and
        // shows nothing.
        if (appInfos != null && appInfos.getApps() != null) {
            apps.addAll(appInfos.getApps());
        }

        AppsAdapter adapter = new AppsAdapter();
        adapter.setListener(this);
        adapter.setApps(apps);
        applicationsRecyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(View view, int position) {
        App app = apps.get(position);
        openApp(app);
    }

    private void openApp(App app) {
        BaseApplication.getBus().post(new AppDownloadEvent(app.getName()));
        Logger.logDebug("clickOn", "" + getString(R.string.scheme));
        // getUrl holds a package name here. It is used both for the install check and for the
        // store link below.
        if (PackageUtils.isPackageInstalled(app.getUrl())) {
            // Open the installed app through its own deep-link scheme
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            final String schemeActionWebradios = String.format(Locale.getDefault(), "%swebradios", app.getScheme());
            intent.setData(Uri.parse(schemeActionWebradios));
            try {
                startActivity(intent);
                // Playback is paused only if the launch succeeds. When startActivity throws, the
                // music keeps playing and the snackbar offers a retry.
                PlaybackController.getInstance().pause();
            } catch (ActivityNotFoundException ex) {
                BaseApplication.getBus().post(new SnackBarEvent(R.string.application_not_found, R.string.action_retry, v -> onRetryClick(app, v)));
            }
        } else {
            StatsTracker.create().setLevel2(R.integer.NRJLevelMiscLinks).sendGesture(getString(R.string.NRJClickActionGooglePlay));
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getUrl())));
            } catch (ActivityNotFoundException ex) {
                Logger.logDebug("clickOn", "No activity for store link: " + app.getUrl());
            }
        }
    }

    /**
     * Retrying runs the whole of openApp again, including the download event and the install
     * check, so an app installed in the meantime is opened.
     */
    void onRetryClick(App app, View view) {
        openApp(app);
    }

}
