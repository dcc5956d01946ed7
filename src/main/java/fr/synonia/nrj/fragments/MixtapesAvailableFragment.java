/*
 * Shows the available mixtapes in a list, or a two-column grid on tablets, titled with the date of
 * the mixtape set held by BaseApplication. Row taps arrive through the adapter's listener. Play
 * works only for mixtapes already stored in Settings2. Download needs a logged-in user, going
 * through LoginActivity when not, and storage permissions before a MixtapeDownloadTask starts.
 * Running tasks live in BaseApplication's task map keyed by mixtape URL, which cancel and view
 * creation also read, while bus events carry progress, completion, removal and list updates back
 * into the adapter.
 */
package fr.synonia.nrj.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.adapters.MixtapesAdapter;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.events.DownloadCancelEvent;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.DownloadProgressEvent;
import fr.synonia.nrj.models.events.MixtapeRemovedEvent;
import fr.synonia.nrj.models.events.MixtapesEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.services.MixtapeDownloadTask;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.DateFormats;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

public class MixtapesAvailableFragment extends AbstractFragment implements MixtapesAdapter.OnMixtapeClickListener{

    /**
     * Created in onViewCreated; onResume and most bus handlers use it directly and so rely on the
     * view having been created.
     */
    private MixtapesAdapter mixtapesAdapter;
    @InjectView(R.id.mixtapesAvailableTitleTextView)
    TextView mixtapesAvailableTitleTextView;
    @InjectView(R.id.mixtapesAvailableRecyclerView)
    RecyclerView mixtapesAvailableRecyclerView;

    /**
     * Backing list handed to the adapter; onMixtapesEvent swaps in a new list while
     * onMixtapeRemovedEvent refills this one in place.
     */
    private ArrayList<Mixtape> mixtapes = new ArrayList<>();

    public MixtapesAvailableFragment() {
    }

    public static MixtapesAvailableFragment newInstance() {
        MixtapesAvailableFragment fragment = new MixtapesAvailableFragment();
        return fragment;
    }


    @Override
    public boolean shouldTrackLifecycle() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Redraws rows so download and playback state changed while paused is shown.
        mixtapesAdapter.notifyDataSetChanged();
    }

    /**
     * Static so a caller can label the tab without an instance; reads the string through the
     * application context.
     */
    public static String getTitle() {
        return BaseApplication.getAppContext().getString(R.string.mixtapes_available_tab_title);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mixtapes_available;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no item animator, frequent progress updates redraw rows without change animations.
        mixtapesAvailableRecyclerView.setItemAnimator(null);

        if (getResources().getBoolean(R.bool.is_tablet))
            mixtapesAvailableRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        else
            mixtapesAvailableRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mixtapesAvailableRecyclerView.setHasFixedSize(true);

        // Copies the mixtapes only when the set exists and is non-empty; otherwise the list stays
        // empty and the title keeps its layout text.
        if (BaseApplication.getMixtapes() != null && BaseApplication.getMixtapes().getMixtapes() != null && !BaseApplication.getMixtapes().getMixtapes().isEmpty()) {
            mixtapes.addAll(BaseApplication.getMixtapes().getMixtapes());

            // set dynamic layout title
            if (mixtapesAvailableTitleTextView != null) {
                try {
                    // The set's ISO date is shown re-formatted with slashes; a date that fails to
                    // parse is logged and the title left unchanged.
                    Date date = (Date) DateFormats.isoDateTimeFormat.parse(BaseApplication.getMixtapes().getDate());
                    String title = getString(R.string.mixtape_date_title, DateFormats.slashDateFormat.format(date));
                    mixtapesAvailableTitleTextView.setText(title);
                } catch (ParseException e) {
                    Crashlytics.logException(e);
                }
            }
        }

        mixtapesAdapter = new MixtapesAdapter(getActivity());
        mixtapesAdapter.clearItems();
        mixtapesAdapter.setItems(mixtapes);
        mixtapesAvailableRecyclerView.setAdapter(mixtapesAdapter);

        mixtapesAdapter.setOnMixtapeClickListener(this);
        // Downloads started earlier keep running in BaseApplication's map, so their rows are
        // marked at 0 of 100 until the next progress event arrives.
        for (String tmpKey : BaseApplication.getAsyncTasks().keySet()) {
            mixtapesAdapter.updateProgress(tmpKey, 0, 100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 32545 is the request code onMixtapeDownload uses for the login round trip.
        switch(requestCode) {
            case 32545:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The mixtape sent to LoginActivity comes back as the LISTENER extra; only
                        // a successful login with a Mixtape there starts the download, and other
                        // results are ignored.
                        Parcelable listener = data.getParcelableExtra("LISTENER");
                        if (listener instanceof Mixtape) {
                            Mixtape mixtape = (Mixtape) listener;
                            downloadMixtape(mixtape);
                        }
                        break;
                }
                break;
        }
    }

    @Subscribe
    public void onMixtapesEvent(MixtapesEvent event) {
        // Nothing changes when BaseApplication has no mixtape set.
        if (BaseApplication.getMixtapes() != null) {
            // This replaces the field with a copy of the list held by BaseApplication. The adapter
            // may not exist yet if this arrives before onViewCreated.
            mixtapes = new ArrayList<>(BaseApplication.getMixtapes().getMixtapes());
            // set dynamic layout title
            if (mixtapesAvailableTitleTextView != null) {
                try {
                    Date date = (Date) DateFormats.isoDateTimeFormat.parse(BaseApplication.getMixtapes().getDate());
                    String title = getString(R.string.mixtape_date_title, DateFormats.slashDateFormat.format(date));
                    mixtapesAvailableTitleTextView.setText(title);
                } catch (ParseException e) {
                    Crashlytics.logException(e);
                }
            }

            if (mixtapesAdapter != null) {
                mixtapesAdapter.clearItems();
                mixtapesAdapter.setItems(mixtapes);
            }
        }
    }

    @Override
    public void onMixtapePlay(View v, int listPosition) {
        Mixtape mixtape = mixtapesAdapter.getItem(listPosition);
        // Only mixtapes stored in Settings2 can be played; the stored copy found by URL replaces
        // the adapter's item so playback uses the saved entry. Other taps do nothing.
        if (Settings2.getInstance(getActivity()).containsMixtape(mixtape)) {
            mixtape = Settings2.getInstance(getActivity()).findMixtapeByUrl(mixtape.getUrl());
            PlaybackController.getInstance().play(mixtape);
        }
    }

    @Override
    public void onMixtapeDownload(View v, int listPosition) {
        final Mixtape mixtape = mixtapesAdapter.getItem(listPosition);

        if (Settings2.getInstance(getActivity()).isLoggedIn()) {
            downloadMixtape(mixtape);
        } else { // not logged in: the download starts once the login activity returns
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            // The mixtape travels as a Parcelable through LoginActivity and is read back in
            // onActivityResult.
            intent.putExtra("LISTENER", mixtape);
            startActivityForResult(intent, 32545);
        }
    }

    private void downloadMixtape(final Mixtape mixtape) {
        // RxPermissions emits a single true only when both storage permissions are granted, and
        // false otherwise.
        com.tbruyelle.rxpermissions.RxPermissions rxPermissions = new com.tbruyelle.rxpermissions.RxPermissions(getActivity());
        rxPermissions.request(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(granted -> onStoragePermissionResult(mixtape, granted));
    }

    void onStoragePermissionResult(Mixtape mixtape, Boolean granted) {
        if (granted) {
            // Runs on the thread pool so several downloads can proceed at once, and is registered
            // by URL so cancel and a recreated view can find it; a second download of the same URL
            // replaces the earlier map entry.
            MixtapeDownloadTask task = new MixtapeDownloadTask(mixtape);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            BaseApplication.getAsyncTasks().put(mixtape.getUrl(), task);

            // Tracking
            StatsTracker.create().setLevel2(R.integer.NRJLevelOffline).setSection(R.string.NRJClickChapterOffline).sendGesture(getString(R.string.NRJClickActionMixtapeDownload));
        } else {
            // When permission is refused only an error dialog is shown; a failure to show it is
            // ignored.
            MaterialDialog.Builder errorDialogBuilder = new MaterialDialog.Builder(getActivity());
            errorDialogBuilder.title(R.string.error_title)
                    .content(R.string.error_permission_storage)
                    .positiveText(android.R.string.ok);
            try {
                errorDialogBuilder.show();
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onMixtapeCancel(View v, int listPosition) {
        final Mixtape mixtape = mixtapesAdapter.getItem(listPosition);
        // Does nothing if no task is registered for the URL; otherwise the task is cancelled with
        // interruption and removed from the map.
        if (BaseApplication.getAsyncTasks().containsKey(mixtape.getUrl())) {
            AsyncTask<Void, Long, Boolean> task = BaseApplication.getAsyncTasks().get(mixtape.getUrl());
            task.cancel(true);
            BaseApplication.getAsyncTasks().remove(mixtape.getUrl());
        }
    }

    @Subscribe
    public void OnDownloadProgressEvent(DownloadProgressEvent event) {
        // Rows are matched by mixtape URL, the same key used in the task map.
        mixtapesAdapter.updateProgress(event.getMixtapeUrl(), event.getProgress(), event.getMax());
    }

    @Subscribe
    public void OnDownloadFinishEvent(DownloadFinishEvent event) {
        // Finish and cancel both report 100 of 100 for the row.
        mixtapesAdapter.updateProgress(event.getMixtapeUrl(), 100, 100);
    }

    @Subscribe
    public void OnDownloadCancelEvent(DownloadCancelEvent event) {
        mixtapesAdapter.updateProgress(event.getMixtapeUrl(), 100, 100);
    }

    @Subscribe
    public void onPlayingStateChangeEvent(PlayingStateChangeEvent event) {
        // Playback state is drawn by the adapter, so all rows are redrawn.
        mixtapesAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onMixtapeRemovedEvent(MixtapeRemovedEvent event) {
        // Refills the existing list in place from the current set; if the set is gone the old list
        // is handed to the adapter again.
        if (BaseApplication.getMixtapes() != null) {
            mixtapes.clear();
            mixtapes.addAll(BaseApplication.getMixtapes().getMixtapes());
        }

        mixtapesAdapter.clearItems();
        mixtapesAdapter.setItems(mixtapes);
        mixtapesAdapter.notifyDataSetChanged();
    }
}
