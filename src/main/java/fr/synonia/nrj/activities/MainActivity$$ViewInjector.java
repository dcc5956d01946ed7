/*
 * Binds each view field of a MainActivity to the matching view in its layout, and later clears
 * those fields. inject looks up every id in source through the finder, casts the view to the
 * field's type and stores it on the target. reset sets each of those fields back to null. Ids
 * looked up with findRequiredView pass a field description that the finder uses to name the field
 * when the view is absent. Ids looked up with findOptionalView pass null, and a missing view
 * simply leaves its field null.
 */
package fr.synonia.nrj.activities;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

/**
 * The type bound ties the injector to MainActivity and its subclasses, because it writes straight
 * into that class's package-visible fields.
 */
public class MainActivity$$ViewInjector<T extends MainActivity> implements ButterKnife.Injector<T> {
  /**
   * Must run after the target's layout is in place, because every id is searched for in source.
   * Each assignment stands alone, so the order of the pairs does not matter.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Required lookups pass the field description, so a missing drawer_layout is reported under
    // the field name, not the id.
    view = finder.findRequiredView(source, R.id.drawer_layout, "field 'drawerLayout'");
    target.drawerLayout = finder.castView(view, R.id.drawer_layout, "field 'drawerLayout'");
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = finder.castView(view, R.id.container, "field 'container'");
    view = finder.findRequiredView(source, R.id.miniPlayer, "field 'miniPlayer'");
    target.miniPlayer = finder.castView(view, R.id.miniPlayer, "field 'miniPlayer'");
    // Optional lookup: when the id is absent the finder returns null, and the cast then stores
    // null in miniPlayerInfos instead of failing.
    view = finder.findOptionalView(source, R.id.miniPlayerInfos, null);
    target.miniPlayerInfos = finder.castView(view, R.id.miniPlayerInfos, "field 'miniPlayerInfos'");
    view = finder.findRequiredView(source, R.id.miniPlayerProgressBar, "field 'miniPlayerProgressBar'");
    target.miniPlayerProgressBar = finder.castView(view, R.id.miniPlayerProgressBar, "field 'miniPlayerProgressBar'");
    view = finder.findRequiredView(source, R.id.miniPlayerJacketImageView, "field 'miniPlayerJacketImageView'");
    target.miniPlayerJacketImageView = finder.castView(view, R.id.miniPlayerJacketImageView, "field 'miniPlayerJacketImageView'");
    view = finder.findRequiredView(source, R.id.miniPlayerTitleTextView, "field 'miniPlayerTitleTextView'");
    target.miniPlayerTitleTextView = finder.castView(view, R.id.miniPlayerTitleTextView, "field 'miniPlayerTitleTextView'");
    view = finder.findRequiredView(source, R.id.miniPlayerSubTitleTextView, "field 'miniPlayerSubTitleTextView'");
    target.miniPlayerSubTitleTextView = finder.castView(view, R.id.miniPlayerSubTitleTextView, "field 'miniPlayerSubTitleTextView'");
    view = finder.findOptionalView(source, R.id.miniPlayerShareImageButton, null);
    target.miniPlayerShareImageButton = finder.castView(view, R.id.miniPlayerShareImageButton, "field 'miniPlayerShareImageButton'");
    view = finder.findOptionalView(source, R.id.miniPlayerControls, null);
    target.miniPlayerControls = finder.castView(view, R.id.miniPlayerControls, "field 'miniPlayerControls'");
    view = finder.findOptionalView(source, R.id.previous, null);
    target.previous = finder.castView(view, R.id.previous, "field 'previous'");
    view = finder.findOptionalView(source, R.id.next, null);
    target.next = finder.castView(view, R.id.next, "field 'next'");
    view = finder.findOptionalView(source, R.id.chromecastMediaRouteButton, null);
    target.chromecastMediaRouteButton = finder.castView(view, R.id.chromecastMediaRouteButton, "field 'chromecastMediaRouteButton'");
    // The playPauseControlLayout id fills the field named miniPlayerControlLayout, and the
    // description names the field, so an absent view is reported as that field.
    view = finder.findRequiredView(source, R.id.playPauseControlLayout, "field 'miniPlayerControlLayout'");
    target.miniPlayerControlLayout = finder.castView(view, R.id.playPauseControlLayout, "field 'miniPlayerControlLayout'");
    view = finder.findOptionalView(source, R.id.tipsOverlay, null);
    target.tipsOverlay = finder.castView(view, R.id.tipsOverlay, "field 'tipsOverlay'");
    // tipsOverlayBackground is a plain View, so the found view, or null, is stored without a cast.
    // liveBannerLayout below is stored the same way.
    view = finder.findOptionalView(source, R.id.tipsOverlayBackground, null);
    target.tipsOverlayBackground = view;
    view = finder.findOptionalView(source, R.id.tipsTextView, null);
    target.tipsTextView = finder.castView(view, R.id.tipsTextView, "field 'tipsTextView'");
    view = finder.findOptionalView(source, R.id.liveLayout, null);
    target.liveBannerLayout = view;
    view = finder.findOptionalView(source, R.id.liveMarquee, null);
    target.liveMarquee = finder.castView(view, R.id.liveMarquee, "field 'liveMarquee'");
  }

  /**
   * Nulls every field that inject sets, required and optional alike, so the target no longer
   * references the views. A field added to inject needs its matching line here.
   */
  @Override public void reset(T target) {
    target.drawerLayout = null;
    target.toolbar = null;
    target.container = null;
    target.miniPlayer = null;
    target.miniPlayerInfos = null;
    target.miniPlayerProgressBar = null;
    target.miniPlayerJacketImageView = null;
    target.miniPlayerTitleTextView = null;
    target.miniPlayerSubTitleTextView = null;
    target.miniPlayerShareImageButton = null;
    target.miniPlayerControls = null;
    target.previous = null;
    target.next = null;
    target.chromecastMediaRouteButton = null;
    target.miniPlayerControlLayout = null;
    target.tipsOverlay = null;
    target.tipsOverlayBackground = null;
    target.tipsTextView = null;
    target.liveBannerLayout = null;
    target.liveMarquee = null;
  }
}
