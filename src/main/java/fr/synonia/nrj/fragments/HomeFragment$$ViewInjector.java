/*
 * Binds the HomeFragment layout's views to the fragment's fields and clears them again. inject
 * looks each id up in the source, casts it where the field needs a specific type, and stores it;
 * reset later sets the same fields to null in the same order. Five ids (pager, tabs, banner, claim
 * and jacket) are required and make injection fail when absent. Every other id is optional, so one
 * injector serves layouts that contain only some of the player, marketing, tips and live-card
 * views.
 */
package fr.synonia.nrj.fragments;

import android.view.View;

import butterknife.ButterKnife;

import fr.redshift.nrjmaurice.R;

// Generated code from Butter Knife. Do not modify!
public class HomeFragment$$ViewInjector<T extends fr.synonia.nrj.fragments.HomeFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, and each assignment reads it right after it is set, so
    // each lookup must stay directly above its assignment.
    View view;
    // DEBUG, like the other plain View fields here, is assigned without castView because any view
    // found already fits the field.
    view = finder.findOptionalView(source, R.id.DEBUG, null);
    target.DEBUG = view;
    // Optional lookups pass null as the description, since nothing is reported when the id is
    // missing; castView still uses the field description if a view is found with the wrong type.
    view = finder.findOptionalView(source, R.id.marketingBanner, null);
    target.marketingBanner = finder.castView(view, R.id.marketingBanner, "field 'marketingBanner'");
    view = finder.findOptionalView(source, R.id.marketingBannerWebView, null);
    target.marketingBannerWebView = finder.castView(view, R.id.marketingBannerWebView, "field 'marketingBannerWebView'");
    view = finder.findOptionalView(source, R.id.marketingCloseButton, null);
    target.marketingCloseButton = finder.castView(view, R.id.marketingCloseButton, "field 'marketingCloseButton'");
    // Required lookups throw with the field description when the id is absent, so every layout
    // given to HomeFragment must contain pager, tabs, banner, claim and jacket.
    view = finder.findRequiredView(source, R.id.pager, "field 'pager'");
    target.pager = finder.castView(view, R.id.pager, "field 'pager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = finder.castView(view, R.id.tabs, "field 'tabs'");
    view = finder.findRequiredView(source, R.id.banner, "field 'banner'");
    target.banner = finder.castView(view, R.id.banner, "field 'banner'");
    view = finder.findRequiredView(source, R.id.claim, "field 'claim'");
    target.claim = finder.castView(view, R.id.claim, "field 'claim'");
    view = finder.findRequiredView(source, R.id.jacket, "field 'jacket'");
    target.jacket = finder.castView(view, R.id.jacket, "field 'jacket'");
    // Optional: the lookup matches only if the layout uses that id.
    view = finder.findOptionalView(source, R.id.top, null);
    target.top = finder.castView(view, R.id.top, "field 'top'");
    view = finder.findOptionalView(source, R.id.reveal, null);
    target.reveal = finder.castView(view, R.id.reveal, "field 'reveal'");
    view = finder.findOptionalView(source, R.id.activityIndicator, null);
    target.activityIndicator = view;
    view = finder.findOptionalView(source, R.id.listeningFirstTitle, null);
    target.listeningFirstTitle = finder.castView(view, R.id.listeningFirstTitle, "field 'listeningFirstTitle'");
    view = finder.findOptionalView(source, R.id.listeningFirstArtist, null);
    target.listeningFirstArtist = finder.castView(view, R.id.listeningFirstArtist, "field 'listeningFirstArtist'");
    view = finder.findOptionalView(source, R.id.listeningRadioLogo, null);
    target.listeningRadioLogo = finder.castView(view, R.id.listeningRadioLogo, "field 'listeningRadioLogo'");
    view = finder.findOptionalView(source, R.id.listeningFavoriteImageView, null);
    target.listeningFavoriteImageView = finder.castView(view, R.id.listeningFavoriteImageView, "field 'listeningFavoriteImageView'");
    view = finder.findOptionalView(source, R.id.listeningRadioButton, null);
    target.listeningRadioButton = finder.castView(view, R.id.listeningRadioButton, "field 'listeningRadioButton'");
    // topReveal is stored as a plain View, with no cast.
    view = finder.findOptionalView(source, R.id.topReveal, null);
    target.topReveal = view;
    view = finder.findOptionalView(source, R.id.jacketLayout, null);
    target.jacketLayout = finder.castView(view, R.id.jacketLayout, "field 'jacketLayout'");
    view = finder.findOptionalView(source, R.id.topBackground, null);
    target.topBackground = view;
    view = finder.findOptionalView(source, R.id.overlay, null);
    target.overlay = finder.castView(view, R.id.overlay, "field 'overlay'");
    view = finder.findOptionalView(source, R.id.playPauseControlLayoutLeft, null);
    target.playPauseControlLayoutLeft = finder.castView(view, R.id.playPauseControlLayoutLeft, "field 'playPauseControlLayoutLeft'");
    view = finder.findOptionalView(source, R.id.playPauseControlLayoutRight, null);
    target.playPauseControlLayoutRight = finder.castView(view, R.id.playPauseControlLayoutRight, "field 'playPauseControlLayoutRight'");
    view = finder.findOptionalView(source, R.id.dislike, null);
    target.dislike = finder.castView(view, R.id.dislike, "field 'dislike'");
    // The media route button is optional too; layouts without it inject without error, and the
    // field stays null.
    view = finder.findOptionalView(source, R.id.chromecastMediaRouteButton, null);
    target.chromecastMediaRouteButton = finder.castView(view, R.id.chromecastMediaRouteButton, "field 'chromecastMediaRouteButton'");
    view = finder.findOptionalView(source, R.id.like, null);
    target.like = finder.castView(view, R.id.like, "field 'like'");
    view = finder.findOptionalView(source, R.id.likeLayout, null);
    target.likeLayout = view;
    view = finder.findOptionalView(source, R.id.previous, null);
    target.previous = finder.castView(view, R.id.previous, "field 'previous'");
    view = finder.findOptionalView(source, R.id.next, null);
    target.next = finder.castView(view, R.id.next, "field 'next'");
    view = finder.findOptionalView(source, R.id.share, null);
    target.share = finder.castView(view, R.id.share, "field 'share'");
    view = finder.findOptionalView(source, R.id.menuButton, null);
    target.menuButton = finder.castView(view, R.id.menuButton, "field 'menuButton'");
    view = finder.findOptionalView(source, R.id.listeningControls, null);
    target.listeningControls = view;
    view = finder.findOptionalView(source, R.id.seekBarControls, null);
    target.seekBarControls = view;
    // The seek bar and both time labels are optional; a layout without them leaves all three
    // fields null, so code using them must check for null.
    view = finder.findOptionalView(source, R.id.seekBar, null);
    target.seekBar = finder.castView(view, R.id.seekBar, "field 'seekBar'");
    view = finder.findOptionalView(source, R.id.elapsedTimeTextView, null);
    target.elapsedTimeTextView = finder.castView(view, R.id.elapsedTimeTextView, "field 'elapsedTimeTextView'");
    view = finder.findOptionalView(source, R.id.remainingTimeTextView, null);
    target.remainingTimeTextView = finder.castView(view, R.id.remainingTimeTextView, "field 'remainingTimeTextView'");
    view = finder.findOptionalView(source, R.id.tipsOverlay, null);
    target.tipsOverlay = finder.castView(view, R.id.tipsOverlay, "field 'tipsOverlay'");
    view = finder.findOptionalView(source, R.id.tipsOverlayBackground, null);
    target.tipsOverlayBackground = view;
    view = finder.findOptionalView(source, R.id.tipsTextView, null);
    target.tipsTextView = finder.castView(view, R.id.tipsTextView, "field 'tipsTextView'");
    // The live-card views are the last optional group; any of them may be null after inject.
    view = finder.findOptionalView(source, R.id.liveCardView, null);
    target.liveCardView = finder.castView(view, R.id.liveCardView, "field 'liveCardView'");
    view = finder.findOptionalView(source, R.id.liveClose, null);
    target.liveClose = finder.castView(view, R.id.liveClose, "field 'liveClose'");
    view = finder.findOptionalView(source, R.id.livePlayImageView, null);
    target.livePlayImageView = finder.castView(view, R.id.livePlayImageView, "field 'livePlayImageView'");
    view = finder.findOptionalView(source, R.id.liveClaimTextView, null);
    target.liveClaimTextView = finder.castView(view, R.id.liveClaimTextView, "field 'liveClaimTextView'");
  }

  /**
   * Clears every field that inject sets, so the fragment keeps no reference to the views of a
   * destroyed layout; a field added to inject needs a matching line here.
   */
  @Override public void reset(T target) {
    target.DEBUG = null;
    target.marketingBanner = null;
    target.marketingBannerWebView = null;
    target.marketingCloseButton = null;
    // The required fields are nulled as well, so any access after reset sees null rather than an
    // old view.
    target.pager = null;
    target.tabs = null;
    target.banner = null;
    target.claim = null;
    target.jacket = null;
    target.top = null;
    target.reveal = null;
    target.activityIndicator = null;
    target.listeningFirstTitle = null;
    target.listeningFirstArtist = null;
    target.listeningRadioLogo = null;
    target.listeningFavoriteImageView = null;
    target.listeningRadioButton = null;
    target.topReveal = null;
    target.jacketLayout = null;
    target.topBackground = null;
    target.overlay = null;
    target.playPauseControlLayoutLeft = null;
    target.playPauseControlLayoutRight = null;
    target.dislike = null;
    target.chromecastMediaRouteButton = null;
    target.like = null;
    target.likeLayout = null;
    target.previous = null;
    target.next = null;
    target.share = null;
    target.menuButton = null;
    target.listeningControls = null;
    target.seekBarControls = null;
    target.seekBar = null;
    target.elapsedTimeTextView = null;
    target.remainingTimeTextView = null;
    target.tipsOverlay = null;
    target.tipsOverlayBackground = null;
    target.tipsTextView = null;
    target.liveCardView = null;
    target.liveClose = null;
    target.livePlayImageView = null;
    target.liveClaimTextView = null;
  }
}
