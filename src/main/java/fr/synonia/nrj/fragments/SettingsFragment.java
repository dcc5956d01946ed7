/*
 * Runs the settings screen. It shows account controls when the user is signed in, keeps the
 * Facebook, tips and two newsletter toggles aligned with the stored Settings2 values, and handles
 * log-out and account deletion. onViewCreated loads the current values into the injected views
 * before attaching listeners, and onResume, which follows, decides whether the account block and
 * the e-mail line are shown. Newsletter toggles and deletion send JSON to the MTS API through
 * mtsApi, and local state changes only in the response callbacks. logOut is shared by the log-out
 * dialog and a successful deletion; it clears stored user data and then announces a LogOutEvent on
 * the application bus.
 */
package fr.synonia.nrj.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.ChangeInformationActivity;
import fr.synonia.nrj.activities.ChangePasswordActivity;
import fr.synonia.nrj.activities.InformationsActivity;
import fr.synonia.nrj.activities.MainActivity;
import fr.synonia.nrj.activities.SettingsListeningQualityActivity;
import fr.synonia.nrj.models.Media;
import fr.synonia.nrj.models.Mixtape;
import fr.synonia.nrj.models.PodcastEpisode;
import fr.synonia.nrj.models.UserAccountResponse;
import fr.synonia.nrj.models.WebRadios;
import fr.synonia.nrj.models.events.FacebookEvent;
import fr.synonia.nrj.models.events.LogOutEvent;
import fr.synonia.nrj.models.events.MiniPlayerEvent;
import fr.synonia.nrj.models.events.SnackBarEvent;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.timer.PlaybackController;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.DigestUtils;
import fr.synonia.nrj.util.NetworkUtils;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.util.ViewAnimations;
import fr.redshift.nrjmaurice.R;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SettingsFragment extends AbstractFragment {

    /**
     * onViewCreated sets this to a new Settings2, and onResume, which runs afterwards, replaces it
     * with Settings2.getInstance. Listeners that fire after resume therefore write through the
     * shared instance.
     */
    private Settings2 session;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        session = Settings2.getInstance(getActivity());
        // The account block needs a stored login, where either an API token or a Facebook token
        // suffices, and also an app configuration with the account menu enabled. For example, a
        // user with only a Facebook token in an app whose hasAccountMenu() is false still sees the
        // block hidden.
        if ((session.getToken() != null || session.getFacebookToken() != null) && BaseApplication.getAppInfos().hasAccountMenu()) {
            accountLayout.setVisibility(View.VISIBLE);
            // The subtitle is shown only when an e-mail is stored, because the e-mail is formatted
            // into setting_account_subTitle.
            if (session.getEmail() != null) {
                settingAccountEmail.setVisibility(View.VISIBLE);
                settingAccountEmail.setText(getString(R.string.setting_account_subTitle, Settings2.getInstance(getActivity()).getEmail()));
            } else {
                settingAccountEmail.setVisibility(View.GONE);
            }
        } else {
            settingAccountEmail.setVisibility(View.GONE);
            accountLayout.setVisibility(View.GONE);
        }
        AudienceTracker.getInstance().setMusicCategory("Paramètres");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment never receives onCreateOptionsMenu, so the menu would not
        // be cleared.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Items already placed in the menu are removed, so this screen shows none of them.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_settings;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Reports a screen view for the settings page each time this view is created.
        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelSettings)
                .setCustomLabel(getString(R.string.NRJPageSettings))
                .sendScreen();

        // The cast requires the host to be MainActivity. The bar is recoloured and retitled only
        // if that activity has a support action bar.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.settings_actionbar)));
            actionBar.setTitle(R.string.settings_title);
        }

        return v;
    }

    /**
     * Only facebookSwitch and qualityView may be null, when the layout lacks those ids; the rest
     * are always set once injection succeeds.
     */
    @InjectView(R.id.settingsFacebookSwitch) @Optional SwitchCompat    facebookSwitch;
    @InjectView(R.id.settingShowTipsSwitch)         SwitchCompat        tipsSwitch;
    @InjectView(R.id.settingQuality)        @Optional View                  qualityView;
    @InjectView(R.id.settingInfoTitle)              View                  settingInfoTitle;
    @InjectView(R.id.settingAppTitle)               View                  settingAppTitle;
    @InjectView(R.id.versionNumberValue)            TextView            versionNumberValue;
    @InjectView(R.id.settingsAccountLayout)         LinearLayout        accountLayout;
    @InjectView(R.id.settingAccountSubTitle)        TextView            settingAccountEmail;
    @InjectView(R.id.mail_nrj_check_box)            CheckBox            mailNRJCheckBox;
    @InjectView(R.id.mail_partner_check_box)        CheckBox            mailPartnerCheckBox;
    @InjectView(R.id.setting_change_information)    View                settingChangeInformation;
    @InjectView(R.id.settingAccountChangePassword)  View                settingAccountChangePassword;
    @InjectView(R.id.settingsDeleteAccountButton)   AppCompatButton     settingsDeleteAccountButton;
    @InjectView(R.id.settingsLogOutButton)          AppCompatButton     settingsLogOutButton;

    /**
     * Created only when the Facebook switch is turned on, so it stays null until then.
     */
    private CallbackManager facebookCallbackManager;
    /**
     * Built in onViewCreated. deleteAccount and updateNewsletterSettings rebuild it if it is still
     * null.
     */
    private MTSAPI            mtsApi;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The Facebook login started from this fragment reports back here. Forwarding the result
        // to the callback manager is what triggers the onSuccess, onCancel or onError handler
        // registered in onFacebookToggled. If the switch was never turned on there is no manager,
        // and the result goes only to super.
        if (facebookCallbackManager != null) {
            facebookCallbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // PATCH : buttons
        if ((Build.VERSION.SDK_INT ==  Build.VERSION_CODES.LOLLIPOP)) {
            // The check tests equality, not a range, so the tint is applied on API 21 only. Each
            // ColorStateList holds a single empty state set, which matches every view state, so
            // each button keeps one colour in all states: primary for log-out and white for
            // delete.
            ColorStateList colorStateList1 = new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[] {
                            ContextCompat.getColor(getActivity(), R.color.primary)
                    }
            );
            ColorStateList colorStateList2 = new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[] {
                            ContextCompat.getColor(getActivity(), R.color.white)
                    }
            );
            settingsLogOutButton.setSupportBackgroundTintList(colorStateList1);
            settingsDeleteAccountButton.setSupportBackgroundTintList(colorStateList2);
        }
        if ((Build.VERSION.SDK_INT ==  Build.VERSION_CODES.LOLLIPOP)) {
            ColorStateList colorStateList1 = new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[] {
                            ContextCompat.getColor(getActivity(), R.color.primary)
                    }
            );
            ColorStateList colorStateList2 = new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[] {
                            ContextCompat.getColor(getActivity(), R.color.white)
                    }
            );

            settingsLogOutButton.setSupportBackgroundTintList(colorStateList1);
            settingsDeleteAccountButton.setSupportBackgroundTintList(colorStateList2);
        }
        BaseApplication.getBus().post(new MiniPlayerEvent(true, false));
        session = new Settings2(getActivity());
        // The change-password row is hidden whenever a Facebook token is stored, and nothing in
        // this class makes it visible again.
        if (session.getFacebookToken() != null) {
            settingAccountChangePassword.setVisibility(View.GONE);
        }
        // qualityView is optional, so its listener is attached only when the layout includes it.
        // facebookSwitch below is handled the same way.
        if (qualityView != null) {
            qualityView.setOnClickListener(this::openListeningQuality);
        }
        // facebook
        if (facebookSwitch != null) {
            // The stored state is applied before the listener is attached, so loading it does not
            // start a Facebook login or logout.
            facebookSwitch.setChecked(session.isFacebook());
            facebookSwitch.setOnCheckedChangeListener(this::onFacebookToggled);
        }
        // tips
        tipsSwitch.setChecked(session.isTips());
        tipsSwitch.setOnCheckedChangeListener(this::onTipsToggled);
        // legal
        settingInfoTitle.setOnClickListener(this::openLegalTerms);
        settingAppTitle.setOnClickListener(this::openSite);
        // version
        try {
            // Reads this package's own versionName. A NameNotFoundException is only reported to
            // Crashlytics and leaves versionNumberValue untouched.
            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
            String version = pInfo.versionName;
            versionNumberValue.setText(getString(R.string.settings_version, version));
        } catch (PackageManager.NameNotFoundException e) {
            Crashlytics.logException(e);
        }

        // Built from the mts_base_url string; later network calls reuse this instance.
        mtsApi = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));

        // nrj email
        mailNRJCheckBox.setChecked(Settings2.getInstance(getActivity()).isMailNrj());
        // As with the switches, the stored value is set before the listener is attached, so the
        // initial setChecked sends no newsletter update to the server.
        mailNRJCheckBox.setOnCheckedChangeListener(this::onMailNrjToggled);

        // partners email
        mailPartnerCheckBox.setChecked(Settings2.getInstance(getActivity()).isMailPartners());
        mailPartnerCheckBox.setOnCheckedChangeListener(this::onMailPartnerToggled);

    }

    ///////////////////////////////////////////////////////////////////////////
    /////////////////////////////// listeners /////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    void openListeningQuality(View v) {
        Intent intent = new Intent(getActivity(), SettingsListeningQualityActivity.class);
        // The activity is started from the host activity, not from the fragment, so the result for
        // this request code reaches the activity's onActivityResult rather than this fragment's.
        // The other activity launches below work the same way.
        getActivity().startActivityForResult(intent, 5744);
    }

    /**
     * Turning the switch on registers a fresh callback manager and starts a login with publish
     * permissions, and the outcome arrives later through onActivityResult. Turning it off logs out
     * at once. The session flag becomes true only in onSuccess, so a cancelled or failed login
     * leaves it false.
     */
    void onFacebookToggled(CompoundButton v, boolean isChecked) {
        LoginManager loginManager = LoginManager.getInstance();
        if (isChecked) {
            facebookCallbackManager = CallbackManager.Factory.create();
            LoginManager.getInstance().registerCallback(facebookCallbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    BaseApplication.getBus().post(new FacebookEvent(true));
                    session.setFacebook(true);
                }

                @Override
                public void onCancel() {
                    session.setFacebook(false);
                    // Unchecking the switch calls this method again with isChecked false. That
                    // logs out, posts FacebookEvent(false) and clears the flag a second time.
                    facebookSwitch.setChecked(false);
                }

                @Override
                public void onError(FacebookException e) {
                    BaseApplication.getBus().post(new SnackBarEvent(R.string.error_facebook,
                            R.string.action_retry, v -> facebookSwitch.setChecked(true)));
                    session.setFacebook(false);
                    facebookSwitch.setChecked(false);
                }
            });
            // The fragment is passed so that the login result comes back through this fragment's
            // onActivityResult.
            loginManager.logInWithPublishPermissions(this, BaseApplication.facebookPermissions);
        } else {
            BaseApplication.getBus().post(new FacebookEvent(false));
            loginManager.logOut();
            session.setFacebook(false);
        }
    }

    void onTipsToggled(CompoundButton v, boolean isChecked) {
        // The value is stored immediately, and no server call is made for tips.
        session.setTips(isChecked);
    }

    void openLegalTerms(View v) {
        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelSettings)
                .setCustomLabel(getString(R.string.NRJPageSettingsLegalTerms))
                .sendScreen();
        Intent intent = new Intent(getActivity(), InformationsActivity.class);
        getActivity().startActivityForResult(intent, 6766);
    }

    void openSite(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.site)));
        try {
            // On a device with no app able to open the URL, this throws ActivityNotFoundException,
            // which is logged and otherwise ignored.
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Crashlytics.logException(e);
        }
    }

    void onMailNrjToggled(CompoundButton v, boolean isChecked) {
        // Passes null for the partners flag, so the stored partners value is sent unchanged.
        updateNewsletterSettings(isChecked, null);
    }

    void onMailPartnerToggled(CompoundButton v, boolean isChecked) {
        // Passes null for the NRJ flag, so the stored NRJ value is sent unchanged.
        updateNewsletterSettings(null, isChecked);
    }

    @OnClick(R.id.setting_change_information)
    public void onChangeInformationClicked(View v) {
        Intent intent = new Intent(getActivity(), ChangeInformationActivity.class);
        getActivity().startActivityForResult(intent, 6969);
    }

    @OnClick(R.id.settingAccountChangePassword)
    public void onChangePasswordClicked(View v) {
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        getActivity().startActivityForResult(intent, 46366);
    }

    @OnClick(R.id.settingsDeleteAccountButton)
    public void onDeleteAccountClicked(View v) {
        showDeleteAccountDialog();
    }

    private void showDeleteAccountDialog() {
        // Without a network, only an informational dialog is shown and no deletion is attempted.
        // Otherwise the confirmation dialog routes Yes to onDeleteAccountConfirmed. Exceptions
        // thrown by show() are discarded.
        if (!NetworkUtils.isNetworkAvailable()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title(R.string.error_network_title)
                    .content(R.string.error_network_delete_account)
                    .positiveText(android.R.string.ok);
            try {
                builder.show();
            } catch (Exception e) {}
            return;
        }
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.account_delete_confirm_title)
                .content(R.string.account_delete_confirm_content)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(this::onDeleteAccountConfirmed);
        try {
            builder.show();
        } catch (Exception e) {}
    }

    void onDeleteAccountConfirmed(MaterialDialog dialog, DialogAction which) {
        deleteAccount();
    }

    /**
     * Sends the stored e-mail, API token and Facebook token, wrapped under an "account" key, as
     * the body of postRemoveAccount.
     */
    private void deleteAccount() {
        if (mtsApi == null) {
            mtsApi = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
        }
        Integer version;
        // The web-service version is sent only when the ws_version_number resource is 2 or more.
        // For example, 3 is sent as 3, while 1 makes the argument null.
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            version = getResources().getInteger(R.integer.ws_version_number);
        } else {
            version = null;
        }
        JSONObject accountJSON = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        try {
            accountJSON.put("email", Settings2.getInstance(getActivity()).getEmail());
            accountJSON.put("token", Settings2.getInstance(getActivity()).getToken());
            accountJSON.put("fb_token", Settings2.getInstance(getActivity()).getFacebookToken());
            jsonObject.putOpt("account", accountJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String uuid = DeviceUtils.getDeviceId(getActivity());
        mtsApi.postRemoveAccount(getString(R.string.url_path_lang), version, uuid, jsonObject.toString(), new Callback() {

            @Override
            public void success(Object o, Response response) {
                // On success a snackbar is shown and the same logOut as the log-out button runs,
                // so the local session is cleared too.
                BaseApplication.getBus().post(new SnackBarEvent(R.string.snack_delete_account_success));
                logOut();
            }

            @Override
            public void failure(RetrofitError error) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                        .title(R.string.account_delete_error)
                        .content(R.string.account_delete_content)
                        .positiveText(R.string.action_retry)
                        .negativeText(R.string.cancel)
                        .onPositive((dialog, which) -> deleteAccount());
                try {
                    builder.show();
                } catch (Exception e) {}
            }
        });
    }

    @OnClick(R.id.settingsLogOutButton)
    public void onLogOutClicked(View v) {
        // Yes leads to onLogOutConfirmed; No only closes the dialog. Exceptions from show() are
        // discarded.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                .title(R.string.account_logout_confirm_title)
                .content(R.string.account_logout_confirm_content)
                .positiveText(android.R.string.yes)
                .negativeText(android.R.string.no)
                .onPositive(this::onLogOutConfirmed);
        try {
            builder.show();
        } catch (Exception e) {}
    }

    void onLogOutConfirmed(MaterialDialog dialog, DialogAction which) {
        logOut();
    }

    /**
     * Clears stored mixtapes and user data, then signs out of Facebook.
     */
    private void logOut() {
        Settings2.getInstance(getActivity()).clearMixtapes();
        Settings2.getInstance(getActivity()).clearUserData();
        LoginManager.getInstance().logOut();
        Media currentMedia = PlaybackController.getInstance().getMedia();
        // Playback switches to the premium radio for a Mixtape or a PodcastEpisode, and for
        // WebRadios only when the app has a thematic restricted menu. For example, a playing
        // PodcastEpisode is replaced by getPremiumRadio(), while media of any other type keeps
        // playing.
        if ((BaseApplication.getAppInfos().hasThematicRestrictedMenu() && currentMedia instanceof WebRadios)
                || (currentMedia instanceof Mixtape)
                || (currentMedia instanceof PodcastEpisode)) {
            PlaybackController.getInstance().play(BaseApplication.getPremiumRadio());
        }
        // The account block is collapsed with an animation. The LogOutEvent then lets other
        // subscribers on the bus react.
        ViewAnimations.collapse(accountLayout);
        BaseApplication.getBus().post(new LogOutEvent());

        AudienceTracker.getInstance().trackAdvertisingId();
    }

    ///////////////////////////////////////////////////////////////////////////
    ///////////////////////////////// others //////////////////////////////////
    ///////////////////////////////////////////////////////////////////////////

    private void updateNewsletterSettings(Boolean mailNrj, Boolean mailPartners) {
        // From the shown callers, exactly one argument is non-null, and a null argument means that
        // flag is not being changed, so its stored value is sent instead. For example, unchecking
        // the NRJ box calls this with (false, null), which sends nrj_newsletter false and takes
        // partners_newsletter from session.isMailPartners(). The version follows the same rule as
        // in deleteAccount.
        Integer version = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            version = getResources().getInteger(R.integer.ws_version_number);
        }
        if (mtsApi == null) {
            mtsApi = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
        }
        JSONObject accountJSON = new JSONObject();
        JSONObject jsonObject = new JSONObject();
        String uuid = DeviceUtils.getDeviceId(getActivity());
        // This local variable holds the shared Settings2 instance and shadows the field of the
        // same name.
        Settings2 session = Settings2.getInstance(getActivity());
        try {
            accountJSON.put("email", session.getEmail());
            // Only a sign-up stores the last name; without one the key is left out (null removes it).
            accountJSON.put("last_name", session.getLastName());
            accountJSON.put("device_id", uuid);
            accountJSON.put("token", session.getToken());
            accountJSON.put("fb_token", session.getFacebookToken());
            // The digest hashes the mts_api_key string followed by the same device id that is sent
            // as device_id.
            accountJSON.put("digest", DigestUtils.hash(getString(R.string.mts_api_key) + uuid));
            if (mailNrj != null) {
                accountJSON.put("nrj_newsletter", mailNrj);
            } else {
                accountJSON.put("nrj_newsletter", session.isMailNrj());
            }
            if (mailPartners != null) {
                accountJSON.put("partners_newsletter", mailPartners);
            } else {
                accountJSON.put("partners_newsletter", session.isMailPartners());
            }
            jsonObject.putOpt("account", accountJSON);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The request goes out before any stored flag changes, while the checkbox already shows
        // the value the user picked.
        mtsApi.updateAccount(getString(R.string.url_path_lang), version, DeviceUtils.getDeviceId(getActivity()), jsonObject.toString(), null, new Callback<UserAccountResponse>() {
            @Override
            public void success(UserAccountResponse userAccountResponse, Response response) {
                // Only the flag that was changed is written, and only after an HTTP 200, so a call
                // that succeeds with another status leaves the stored value as it was.
                if (response != null && response.getStatus() == 200) {
                    if (mailNrj != null) {
                        Settings2.getInstance(getActivity()).setMailNrj(mailNrj);
                    }
                    if (mailPartners != null) {
                        Settings2.getInstance(getActivity()).setMailPartners(mailPartners);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // Put the checkbox back to its previous state without re-sending the update.
                if (mailNrj != null && mailNRJCheckBox != null) {
                    // A failed opt-out, where mailNrj is false, sets the box back to checked. The
                    // null check covers a field that reset has already cleared by the time the
                    // response arrives.
                    mailNRJCheckBox.setOnCheckedChangeListener(null);
                    mailNRJCheckBox.setChecked(!mailNrj);
                    mailNRJCheckBox.setOnCheckedChangeListener(SettingsFragment.this::onMailNrjToggled);
                }
                if (mailPartners != null && mailPartnerCheckBox != null) {
                    mailPartnerCheckBox.setOnCheckedChangeListener(null);
                    mailPartnerCheckBox.setChecked(!mailPartners);
                    mailPartnerCheckBox.setOnCheckedChangeListener(SettingsFragment.this::onMailPartnerToggled);
                }
            }
        });
    }
}
