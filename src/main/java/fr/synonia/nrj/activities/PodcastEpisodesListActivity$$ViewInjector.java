/*
 * Binds the views of PodcastEpisodesListActivity's layout to its fields and clears them again,
 * following the ButterKnife.Injector contract. inject looks each id up in source through the
 * Finder and casts the view to the field's type, and reset nulls the same sixteen fields so the
 * activity no longer holds its views.
 */
package fr.synonia.nrj.activities;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.MediaRouteButton;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

/**
 * Generic on T so one injector serves the activity or any subclass of it; it writes the
 * package-visible fields directly, which works because it sits in the same package.
 */
public class PodcastEpisodesListActivity$$ViewInjector<T extends fr.synonia.nrj.activities.PodcastEpisodesListActivity> implements ButterKnife.Injector<T> {
    /**
     * The first four ids use findRequiredView, so injection fails with the quoted field
     * description when the layout lacks one of them. The rest use findOptionalView, which yields
     * null instead, so those fields can be left null.
     */
    @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The single view local is reused for every lookup. The description strings are used only
        // in error messages about a missing id or a wrong view type.
        view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
        target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
        view = finder.findRequiredView(source, R.id.podcastEpisodeListContainer, "field 'podcastEpisodeListContainer'");
        target.podcastEpisodeListContainer = finder.castView(view, R.id.podcastEpisodeListContainer, "field 'podcastEpisodeListContainer'");
        view = finder.findRequiredView(source, R.id.podcastEpisodeListImageView, "field 'podcastEpisodeListImageView'");
        target.podcastEpisodeListImageView = finder.castView(view, R.id.podcastEpisodeListImageView, "field 'podcastEpisodeListImageView'");
        view = finder.findRequiredView(source, R.id.collapsingToolbarLayout, "field 'collapsingToolbarLayout'");
        target.collapsingToolbarLayout = finder.castView(view, R.id.collapsingToolbarLayout, "field 'collapsingToolbarLayout'");
        view = finder.findOptionalView(source, R.id.miniPlayer, null);
        target.miniPlayer = finder.castView(view, R.id.miniPlayer, "field 'miniPlayer'");
        view = finder.findOptionalView(source, R.id.playPauseControlLayout, null);
        // The playPauseControlLayout id fills the differently named miniPlayerControlLayout field,
        // so renaming either side in the activity or the layout must keep this pairing intact.
        target.miniPlayerControlLayout = finder.castView(view, R.id.playPauseControlLayout, "field 'miniPlayerControlLayout'");
        view = finder.findOptionalView(source, R.id.miniPlayerProgressBar, null);
        target.miniPlayerProgressBar = finder.castView(view, R.id.miniPlayerProgressBar, "field 'miniPlayerProgressBar'");
        view = finder.findOptionalView(source, R.id.miniPlayerJacketImageView, null);
        target.miniPlayerJacketImageView = finder.castView(view, R.id.miniPlayerJacketImageView, "field 'miniPlayerJacketImageView'");
        view = finder.findOptionalView(source, R.id.miniPlayerTitleTextView, null);
        target.miniPlayerTitleTextView = finder.castView(view, R.id.miniPlayerTitleTextView, "field 'miniPlayerTitleTextView'");
        view = finder.findOptionalView(source, R.id.miniPlayerSubTitleTextView, null);
        target.miniPlayerSubTitleTextView = finder.castView(view, R.id.miniPlayerSubTitleTextView, "field 'miniPlayerSubTitleTextView'");
        view = finder.findOptionalView(source, R.id.miniPlayerShareImageButton, null);
        target.miniPlayerShareImageButton = finder.castView(view, R.id.miniPlayerShareImageButton, "field 'miniPlayerShareImageButton'");
        view = finder.findOptionalView(source, R.id.miniPlayerControls, null);
        target.miniPlayerControls = finder.castView(view, R.id.miniPlayerControls, "field 'miniPlayerControls'");
        view = finder.findOptionalView(source, R.id.miniPlayerInfos, null);
        target.miniPlayerInfos = finder.castView(view, R.id.miniPlayerInfos, "field 'miniPlayerInfos'");
        view = finder.findOptionalView(source, R.id.previous, null);
        target.previous = finder.castView(view, R.id.previous, "field 'previous'");
        view = finder.findOptionalView(source, R.id.next, null);
        target.next = finder.castView(view, R.id.next, "field 'next'");
        view = finder.findOptionalView(source, R.id.chromecastMediaRouteButton, null);
        target.chromecastMediaRouteButton = finder.castView(view, R.id.chromecastMediaRouteButton, "field 'chromecastMediaRouteButton'");
    }

    /**
     * Counterpart to inject: it nulls every field that inject set, required and optional alike, so
     * the target no longer references the view tree.
     */
    @Override public void reset(T target) {
        target.toolbar = null;
        target.podcastEpisodeListContainer = null;
        target.podcastEpisodeListImageView = null;
        target.collapsingToolbarLayout = null;
        target.miniPlayer = null;
        target.miniPlayerControlLayout = null;
        target.miniPlayerProgressBar = null;
        target.miniPlayerJacketImageView = null;
        target.miniPlayerTitleTextView = null;
        target.miniPlayerSubTitleTextView = null;
        target.miniPlayerShareImageButton = null;
        target.miniPlayerControls = null;
        target.miniPlayerInfos = null;
        target.previous = null;
        target.next = null;
        target.chromecastMediaRouteButton = null;
    }
}
