/*
 * Lists mixtapes saved on the device, read from Settings2, and lets the user play or delete them.
 * onViewCreated builds the adapter from the stored list. Bus events reload the list after a
 * download finishes and redraw the rows when playback state changes. A tap asks for login first
 * when the menu is restricted, and otherwise plays the local file if it still exists. A long press
 * confirms, then removes the mixtape from storage, from the field list and from the adapter, and
 * posts MixtapeRemovedEvent. updatePlaceholder reads the field list, so that list must be kept in
 * step with every change.
 */
package fr.synonia.nrj.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.InjectView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.squareup.otto.Subscribe;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.LoginActivity;
import fr.synonia.nrj.adapters.MixtapesSavedAdapter;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.events.DownloadFinishEvent;
import fr.synonia.nrj.models.events.MixtapeRemovedEvent;
import fr.synonia.nrj.models.events.PlayingStateChangeEvent;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.io.File;
import java.util.ArrayList;

public class MixtapesSavedFragment extends AbstractFragment implements MixtapesSavedAdapter.MixtapeClickListener {

	@InjectView(R.id.mixtapesSavedRecyclerView)
	RecyclerView mixtapesSavedRecyclerView;
	@InjectView(R.id.mixtapeSavedPlaceholder)
	View mixtapeSavedPlaceholder;
	private MixtapesSavedAdapter adapter;
	/**
	 * Replaced by the stored list in onViewCreated, then cleared and refilled in place by
	 * reloadMixtapes.
	 */
	private ArrayList<Mixtape> mixtapes = new ArrayList<>();

	public static MixtapesSavedFragment newInstance() {
		MixtapesSavedFragment fragment = new MixtapesSavedFragment();
		return fragment;
	}
	
	@Override
	public boolean shouldTrackLifecycle() {
		return true;
	}
	
	public static String getTabTitle() {
		return BaseApplication.getAppContext().getString(R.string.mixtapes_saved_tab_title);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_mixtapes_saved;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Tablets get a two-column grid, phones a single column.
		if (getResources().getBoolean(R.bool.is_tablet)) {
			mixtapesSavedRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		} else {
			mixtapesSavedRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		}
		mixtapesSavedRecyclerView.setHasFixedSize(true);
		// Must be loaded before updatePlaceholder, which decides visibility from this list.
		mixtapes = Settings2.getInstance(getActivity()).getMixtapes();
		updatePlaceholder();
		adapter = new MixtapesSavedAdapter(getActivity());
		adapter.reset();
		adapter.setMixtapes(mixtapes);
		mixtapesSavedRecyclerView.setAdapter(adapter);
		adapter.setMixtapeClickListener(this);
	}

	@Subscribe
	public void OnDownloadFinishEvent(DownloadFinishEvent downloadFinishEvent) {
		reloadMixtapes();
	}

	private void reloadMixtapes() {
		mixtapes.clear();
		mixtapes.addAll(Settings2.getInstance(getActivity()).getMixtapes());
		adapter.reset();
		adapter.setMixtapes(mixtapes);
		updatePlaceholder();
	}

	@Subscribe
	public void onPlayingStateChangeEvent(PlayingStateChangeEvent event) {
		// Redraws every row so each one reflects the new playback state.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(View view, int position) {
		// When the menu is restricted and the user is not logged in, LoginActivity opens with
		// request code 32545 and the tapped mixtape is not played here.
		if (BaseApplication.getAppInfos() != null && BaseApplication.getAppInfos().hasThematicRestrictedMenu() && !Settings2.getInstance(getActivity()).isLoggedIn()) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			startActivityForResult(intent, 32545);
		} else {
			Mixtape mixtape = adapter.getItem(position);
			// Plays only when the local path is non-empty and the file exists; otherwise an error
			// dialog reports that the file was removed.
			if (mixtape.getLocalUrl() != null && mixtape.getLocalUrl().length() > 0 && new File(mixtape.getLocalUrl()).exists()) {
				PlaybackController.getInstance().play(mixtape);
			} else {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
				builder.title(R.string.error_title).content(R.string.mixtapes_file_removed).positiveText(android.R.string.ok);
				// Any exception from showing the dialog is logged as a warning and not rethrown.
				try {
					builder.show();
				} catch (Exception e) {
					Logger.logWarning("", "" + e.getLocalizedMessage());
				}
			}
		}
	}

	@Override
	public void onItemLongClick(View view, int position) {
		final Mixtape mixtape = adapter.getItem(position);
		MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
		// Removal runs only from the positive button; cancelling leaves everything unchanged.
		builder.title(R.string.confirm_remove_mixtape).content(getString(R.string.confirm_remove_mixtape_content, mixtape.getTitle())).positiveText(R.string.confirm)
				.negativeText(R.string.cancel).onPositive((dialog, which) -> removeMixtape(mixtape, dialog, which));
		try {
			builder.show();
		} catch (Exception e) {
			Logger.logWarning("", "" + e.getLocalizedMessage());
		}
	}

	void removeMixtape(Mixtape mixtape, MaterialDialog dialog, DialogAction which) {
		// Storage, the field list and the adapter are each updated separately, so all three need
		// the same mixtape removed.
		Settings2.getInstance(BaseApplication.getAppContext()).removeMixtape(mixtape);
		mixtapes.remove(mixtape);
		adapter.removeItem(mixtape);

		BaseApplication.getBus().post(new MixtapeRemovedEvent());
		updatePlaceholder();
		
		Media currentMedia = PlaybackController.getInstance().getMedia();
		// If the removed mixtape is the one loaded in the player, matched by local path, playback
		// switches to the premium radio.
		if (currentMedia instanceof Mixtape && ((Mixtape) currentMedia).getLocalUrl().equals(mixtape.getLocalUrl())) {
			PlaybackController.getInstance().play(BaseApplication.getPremiumRadio());
		}
		StatsTracker.create().setLevel2(R.integer.NRJLevelOffline).setSection(R.string.NRJClickChapterOffline).sendGesture(getString(R.string.NRJClickActionMixtapeDelete));
		
	}

	private void updatePlaceholder() {
		mixtapesSavedRecyclerView.setVisibility(View.VISIBLE);
		// The placeholder shows when there is no entry. The recycler view stays visible either
		// way.
		if (mixtapes.isEmpty()) {
			mixtapeSavedPlaceholder.setVisibility(View.VISIBLE);
		} else {
			mixtapeSavedPlaceholder.setVisibility(View.GONE);
		}
	}
}
