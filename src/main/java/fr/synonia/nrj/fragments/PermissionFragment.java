/*
 * Shows an account page in a web view with sign-in, sign-up and no-thanks buttons. Each button
 * records a gesture with StatsTracker and posts its own event on the application bus. The response
 * is left to whichever subscriber handles the event; this fragment does not navigate itself. On
 * view creation it records a screen view, enables JavaScript, loads the account URL when app infos
 * exist, and on API 21 tints the buttons explicitly.
 */
package fr.synonia.nrj.fragments;

import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.webkit.WebView;

import butterknife.InjectView;
import butterknife.OnClick;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.models.events.NoThanksButtonClickedEvent;
import fr.synonia.nrj.models.events.SignInButtonClickedEvent;
import fr.synonia.nrj.models.events.SignUpButtonClickedEvent;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.redshift.nrjmaurice.R;

public class PermissionFragment extends AbstractFragment {

	@InjectView(R.id.permissionWebView)WebView permissionWebView;
	@InjectView(R.id.permissionSignInButton) AppCompatButton permissionSignInButton;
	@InjectView(R.id.permissionSignUpButton) AppCompatButton permissionSignUpButton;
	@InjectView(R.id.permissionNoThanksButton) AppCompatButton permissionNoThanksButton;
	
	public static PermissionFragment newInstance() {
		PermissionFragment fragment = new PermissionFragment();
		Bundle args = new Bundle();
		// The bundle is empty, so the fragment reads no arguments.
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_permission;
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).setScreenNameResource(R.string.NRJPageAccountLogAccount).sendScreen();
		
        // Script is enabled, and allowed to open windows without user action, for the account page
        // the web view loads.
        permissionWebView.getSettings().setJavaScriptEnabled(true);
        permissionWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically (true);
        // Without app infos nothing is loaded and the web view stays blank.
        if (BaseApplication.getAppInfos() !=null)
        permissionWebView.loadUrl(BaseApplication.getAppInfos().getAccountWebViewUrl());
		
		// The tint applies only when SDK_INT equals LOLLIPOP exactly, not on later levels. Each
		// ColorStateList has one entry whose empty state set matches every state, so one colour is
		// used for every state.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
			ColorStateList primaryColorList = new ColorStateList(new int[][] { new int[0] }, new int[] { ContextCompat.getColor(getActivity(), R.color.primary) });
			ColorStateList whiteColorList = new ColorStateList(new int[][] { new int[0] }, new int[] { ContextCompat.getColor(getActivity(), R.color.white) });
			permissionSignInButton.setSupportBackgroundTintList(primaryColorList);
			permissionSignUpButton.setSupportBackgroundTintList(primaryColorList);
			permissionNoThanksButton.setSupportBackgroundTintList(whiteColorList);
		}
	}
	

	@OnClick(R.id.permissionSignInButton)
	public void onSignInButtonClicked() {

		StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).sendGesture(getString(R.string.NRJClickActionAccountSignIn));
		
		// Subscribers on the bus decide what signing in leads to; the fragment only reports the
		// tap.
		BaseApplication.getBus().post(new SignInButtonClickedEvent());
		
	}

	@OnClick(R.id.permissionSignUpButton)
	public void onSignUpButtonClicked() {
		
		StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).sendGesture(getString(R.string.NRJClickActionAccountSignUp));
		BaseApplication.getBus().post(new SignUpButtonClickedEvent());
	}

	@OnClick(R.id.permissionNoThanksButton)
	public void onNoThanksButtonClicked() {
		StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).sendGesture(getActivity().getString(R.string.NRJClickActionAccountNoThanks));
		BaseApplication.getBus().post(new NoThanksButtonClickedEvent());

	}

	
}
