/*
 * Binds the views of the listening-quality settings screen to the activity's fields, and clears
 * them again. inject looks up each id in the source through the Finder and casts the view to the
 * field's type. reset sets the same thirteen fields back to null. Only the toolbar is required; a
 * layout that lacks any of the other twelve views leaves that field null instead of failing.
 */
package fr.synonia.nrj.activities;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

public class SettingsListeningQualityActivity$$ViewInjector<T extends fr.synonia.nrj.activities.SettingsListeningQualityActivity> implements ButterKnife.Injector<T> {
  /**
   * ButterKnife.inject(this) in onCreate passes the activity as both target and source. The quoted
   * field names are used only to describe the view in error messages.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with a message naming "field 'toolbar'" when the id is absent, so the
    // toolbar is the one view this layout must contain.
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    // Optional lookups pass no description because absence is allowed. However, the activity calls
    // methods on these fields without null checks, so its layout must still supply them.
    view = finder.findOptionalView(source, R.id.miniPlayer, null);
    target.miniPlayer = finder.castView(view, R.id.miniPlayer, "field 'miniPlayer'");
    view = finder.findOptionalView(source, R.id.playPauseControlLayout, null);
    // The layout id playPauseControlLayout is stored in the field miniPlayerControlLayout, so a
    // search for either name alone misses this binding.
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
   * Nulls every field that inject set, in the same order, which drops the activity's references to
   * the views without touching the views themselves.
   */
  @Override public void reset(T target) {
    target.toolbar = null;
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
