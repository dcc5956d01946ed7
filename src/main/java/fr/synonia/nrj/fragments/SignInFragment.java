/*
 * Runs an email and password sign-in form: fields are checked on focus loss and as text changes,
 * and the sign-in button validates the whole form, checks connectivity, then posts the credentials
 * to obtain a token. A returned token is saved to Settings2, then a marketing request runs whose
 * success or failure ends with a SignInSuccessEvent on the bus. Error dialogs' retry buttons call
 * submitSignIn again with the current text. focusedView, set by focus changes, picks the field
 * re-checked on text changes and the window whose keyboard is hidden on destroy.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.adobe.mobile.AudienceManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.models.UserAccountResponse;
import fr.synonia.nrj.models.events.ForgottenPasswordClickEvent;
import fr.synonia.nrj.models.events.SignInSuccessEvent;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.DigestUtils;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.NetworkUtils;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.util.StringUtils;
import fr.redshift.nrjmaurice.R;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own TextWatcher and focus listener for both edit texts, so one set of callbacks
 * serves mail and password, told apart by the view passed in or by focusedView.
 */
public class SignInFragment extends AbstractFragment implements TextWatcher, View.OnFocusChangeListener {

    private static final String logTag = SignInFragment.class.getSimpleName();

    /**
     * The arguments bundle is set but empty; no values are passed in.
     */
    public static SignInFragment newInstance() {
        SignInFragment signInFragment = new SignInFragment();
        Bundle args = new Bundle();
        signInFragment.setArguments(args);

        return signInFragment;
    }

    /**
     * Left null when the layout has no activity indicator.
     */
    @InjectView(R.id.activityIndicator) @Optional
    View progressBar;

    @InjectView(R.id.signinButton)
    AppCompatButton signinButton;

    @InjectView(R.id.mail_text_input_layout)
    TextInputLayout mailTextInputLayout;

    @InjectView(R.id.mail_edit_text)
    EditText mailEditText;

    @InjectView(R.id.password_text_input_layout)
    TextInputLayout passwordTextInputLayout;

    @InjectView(R.id.password_edit_text)
    EditText passwordEditText;

    @InjectView(R.id.signinForgottenPasswordButton)
    AppCompatButton signinForgottenPasswordButton;

    /**
     * The edit text that last reported a focus change, gained or lost; null until the first
     * change.
     */
    private View focusedView;

    @Override
    public void onResume() {
        super.onResume();
        // Sets the audience category to "Connexion" on every resume, not only the first.
        AudienceTracker.getInstance().setMusicCategory("Connexion");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_signin;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends the account sign-in screen view to stats once per view creation.
        StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).setScreenNameResource(R.string.NRJPageAccountSignIn).sendScreen();

        if (!"nrjmaurice".contains("nrj")) {
            IndeterminateProgressDrawable progressDrawable = new IndeterminateProgressDrawable(getActivity());
            progressDrawable.setTint(ContextCompat.getColor(getActivity(), R.color.activity_indicator_splash));
            ((ProgressBar) progressBar).setIndeterminateDrawable(progressDrawable);
        }

        // Only on API 21 exactly, the forgotten-password button's tint is forced to white with a
        // single-state list that matches every state.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
            ColorStateList list = new ColorStateList(new int[][]{new int[]{}}, new int[] {
                    ContextCompat.getColor(getActivity(), R.color.white)
            });
            signinForgottenPasswordButton.setSupportBackgroundTintList(list);
        }

        // Hidden until a request is in flight.
        progressBar.setVisibility(View.GONE);

        // Each field gets this fragment as both text watcher and focus listener.
        mailEditText.addTextChangedListener(this);
        mailEditText.setOnFocusChangeListener(this);
        passwordEditText.addTextChangedListener(this);
        passwordEditText.setOnFocusChangeListener(this);
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Records v on focus loss as well, so after moving between fields focusedView is whichever
        // view reported last.
        this.focusedView = v;
        // Leaving a field validates it, which also updates the sign-in button's enabled state.
        if (!hasFocus)
            validateField((EditText) v);
    }

    /**
     * Reads the field text afresh on each call, so retries from any dialog re-validate and
     * re-check the network with the current input.
     */
    private void submitSignIn() {
        if (!validateForm())
            return;

        // Without connectivity no request is made; the dialog's retry reruns this whole method.
        if (!NetworkUtils.isConnected()) {
            // Failure because of connectivity
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                    .title(R.string.error_title)
                    .content(R.string.error_network)
                    .positiveText(R.string.action_retry)
                    .negativeText(R.string.cancel)
                    .onPositive(this::onRetry);

            // An exception from show() is caught and ignored, leaving the screen unchanged.
            try {
                builder.show();
            } catch (Exception e) {
            }

        } else {
            progressBar.setVisibility(View.VISIBLE);

            // Body shape: {"account": {"email": ..., "password": ...}} built from the raw field
            // text.
            JSONObject jsonObject = new JSONObject();
            JSONObject accountObject = new JSONObject();
            try {
                accountObject.put("email", mailEditText.getText().toString());
                accountObject.put("password", passwordEditText.getText().toString());

                jsonObject.putOpt("account", accountObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Built on each submission from the configured base URL; final so the nested marketing
            // call reuses the same service.
            final MTSAPI mts = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
            // The version is sent only from 2 upward: a configured 1 sends null, a configured 3
            // sends 3; wsVersionArg carries the same value into the nested call.
            Integer wsVersion = null;
            if (getResources().getInteger(R.integer.ws_version_number) >= 2)
                wsVersion = getResources().getInteger(R.integer.ws_version_number);
            final Integer wsVersionArg = wsVersion;
            // Sends language path, version, device id and JSON body; the callbacks run later, so
            // the account handlers first check the fragment is still attached.
            mts.postGetToken(getString(R.string.url_path_lang), wsVersion, DeviceUtils.getDeviceId(getActivity()), jsonObject.toString(), new Callback<UserAccountResponse>() {
                public void handleAccountResponse(UserAccountResponse object, Response response) {
                    // When detached, nothing is stored and no dialog is built.
                    if (getActivity() == null) {
                        return;
                    }
                    progressBar.setVisibility(View.GONE);
                    // A reply without a token counts as failure even though the call succeeded;
                    // retry reruns submitSignIn.
                    if (object == null || TextUtils.isEmpty(object.getToken())) {
                        // Failure because of empty data
                        MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity())
                                .title(R.string.account_connect_error)
                                .content(R.string.account_connect_content)
                                .positiveText(R.string.action_retry)
                                .negativeText(R.string.cancel)
                                .onPositive(this::onRetryClicked);

                        builder.show();
                        return;
                    }

                    // The token stays stored even if the marketing call below fails, since both of
                    // its outcomes post SignInSuccessEvent.
                    Settings2 settings = Settings2.getInstance(getActivity());
                    settings.setToken(object.getToken());
                    settings.setEmail(mailEditText.getText().toString());
                    // The hashed email is passed to AudienceManager only when
                    // StringUtils.sha1Salted returned a value.
                    String hashedEmail = StringUtils.sha1Salted(mailEditText.getText().toString());
                    if (hashedEmail != null)
                        AudienceManager.setDpidAndDpuuid("YOUR_ADOBE_DPID", hashedEmail);

                    // Account details may be absent; then status, uid and newsletter flags keep
                    // their earlier values.
                    if (object.getAccount() != null) {
                        settings.setAccountStatus(object.getAccount().getStatus());
                        settings.setUid(object.getAccount().getUid());
                        settings.setMailNrj(object.getAccount().isNrj_newsletter());
                        settings.setMailPartners(object.getAccount().isPartners_newsletter());
                    }

                    // Marketing body: email, device id, the new token, the stored Facebook token,
                    // and a digest of the API key concatenated with the device id.
                    JSONObject jsonObject = new JSONObject();
                    String deviceId = DeviceUtils.getDeviceId(getActivity());
                    try {
                        jsonObject.put("email", mailEditText.getText().toString());
                        jsonObject.put("device_id", deviceId);
                        jsonObject.put("token", object.getToken());
                        jsonObject.put("fb_token", Settings2.getInstance(getActivity()).getFacebookToken());
                        jsonObject.put("digest", DigestUtils.hash(getString(R.string.mts_api_key) + deviceId));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success and failure both post SignInSuccessEvent, so a failing marketing
                    // call never blocks sign-in; only a successful body updates settings.
                    mts.getAccountMarketing(getString(R.string.url_path_lang), wsVersionArg, deviceId, jsonObject.toString(), new Callback<JsonObject>() {
                        public void handleMarketingResponse(JsonObject object, Response response) {
                            if (object != null) {
                                // Each key is applied only when present, so missing keys leave
                                // earlier settings untouched.
                                if (object.has("game")) {
                                    if (object.get("game").getAsBoolean()) {
                                        settings.setGame(true);
                                    } else {
                                        settings.setGame(false);
                                    }
                                }

                                if (object.has("gender")) {
                                    // Any gender other than "femme", compared ignoring case, is
                                    // stored as male. The labels are read from the application:
                                    // the user may have left this screen by now.
                                    if (object.get("gender").getAsString().equalsIgnoreCase("femme")) {
                                        settings.setGender(BaseApplication.getAppContext().getString(R.string.gender_female));
                                    } else {
                                        settings.setGender(BaseApplication.getAppContext().getString(R.string.gender_male));
                                    }
                                }

                                if (object.has("birthdate")) {
                                    settings.setBirthdate(object.get("birthdate").getAsString());
                                }
                            }
                            // Posted even when the body was null.
                            BaseApplication.getBus().post(new SignInSuccessEvent());
                        }

                        @Override
                        public void success(JsonObject jsonElement, Response response) {
                            handleMarketingResponse(jsonElement, response);
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            BaseApplication.getBus().post(new SignInSuccessEvent());
                        }
                    });
                }

                @Override
                public void success(UserAccountResponse object, Response response) {
                    handleAccountResponse(object, response);
                }

                // Retry for the empty-token dialog; it must live on the callback because
                // this::onRetryClicked refers to the callback object.
                void onRetryClicked(MaterialDialog dialog, DialogAction action) {
                    submitSignIn();
                }

                @Override
                public void failure(RetrofitError error) {
                    if (getActivity() == null) {
                        return;
                    }
                    progressBar.setVisibility(View.GONE);

                    // The error body is read as an account response; its account status, when
                    // present, chooses the message.
                    UserAccountResponse responseAccount = (UserAccountResponse) error.getBodyAs(UserAccountResponse.class);
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    if (responseAccount == null || responseAccount.getAccount() == null) {
                        // Network errors come without a response
                        if (error.getResponse() != null && error.getResponse().getStatus() == 401) {
                            builder.title(R.string.account_connect_error)
                                    .content(R.string.account_connect_notmatch_content)
                                    .positiveText(android.R.string.ok);
                        } else {
                            builder.title(R.string.account_connect_error)
                                    .content(R.string.account_connect_content)
                                    .positiveText(R.string.action_retry)
                                    .negativeText(R.string.cancel)
                                    .onPositive(this::onRetryAction);
                        }
                    } else {
                        int statusMessage;
                        // Status 0 shows the account-exists message; 1, 2 and anything else show
                        // the generic text, so status 5 falls to default.
                        switch (responseAccount.getAccount().getStatus()) {
                            case 1:
                                statusMessage = R.string.account_create_content;
                                break;
                            case 2:
                                statusMessage = R.string.account_create_content;
                                break;
                            case 0:
                                statusMessage = R.string.account_create_error_exists;
                                break;
                            default:
                                statusMessage = R.string.account_create_content;
                                break;
                        }

                        builder.title(R.string.account_connect_error)
                                .content(statusMessage)
                                .positiveText(android.R.string.ok);
                    }

                    try {
                        builder.show();
                    } catch (Exception e) {
                    }
                    // Every failure that reaches here clears both the stored token and the
                    // Facebook token after the dialog is shown.
                    Settings2.getInstance(getActivity()).setToken(null);
                    Settings2.getInstance(getActivity()).setFacebookToken(null);

                    Logger.logTrace(logTag, String.valueOf(error.getResponse()));
                }

                void onRetryAction(MaterialDialog dialog, DialogAction action) {
                    submitSignIn();
                }
            });
        }
    }

    /**
     * Retry for the no-network dialog.
     */
    void onRetry(MaterialDialog dialog, DialogAction action) {
        submitSignIn();
    }

    /**
     * Checks both fields in one pass so both error states update together, and returns false if
     * either fails. Email must be non-empty and match Patterns.EMAIL_ADDRESS; password needs at
     * least 6 characters, so "abc12" fails and "abc123" passes.
     */
    private boolean validateForm() {
        boolean formIsValid = true;

        boolean hasError = false;
        String email = mailEditText.getText().toString();
        if (email != null && (email.length() == 0 || !Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            setFieldError(mailEditText, true);
            hasError = true;
        } else {
            setFieldError(mailEditText, false);
        }

        String password = passwordEditText.getText().toString();
        if (!TextUtils.isEmpty(password) && password.length() >= 6)
            setFieldError(passwordEditText, false);
        else {
            setFieldError(passwordEditText, true);
            hasError = true;
        }

        if (hasError) {
            formIsValid = false;
        }

        return formIsValid;
    }

    /**
     * Colours and selects any EditText by error state, then matches the view id to pick which
     * TextInputLayout shows or clears its message; any other id gets only the colour change.
     */
    private void setFieldError(View view, boolean error) {
        if (view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTextColor(ContextCompat.getColor(getActivity(), error ? R.color.form_error_color : R.color.form_color));
            editText.setSelected(error);
        }

        if (view.getId() == mailEditText.getId()) {
            mailTextInputLayout.setErrorEnabled(error);
            mailTextInputLayout.setError(error ? getString(R.string.error_email) : null);
        } else if (view.getId() == passwordEditText.getId()) {
            passwordTextInputLayout.setErrorEnabled(error);
            passwordTextInputLayout.setError(error ? getString(R.string.error_password) : null);
        }
    }

    /**
     * Reached through the injector's debouncing listener.
     */
    @OnClick(R.id.signinButton)
    public void onSigninButtonClicked(View view) {
        submitSignIn();
    }

    @OnClick(R.id.signinForgottenPasswordButton)
    public void onSigninForgottenPasswordButtonClicked(View view) {
        BaseApplication.getBus().post(new ForgottenPasswordClickEvent());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Validates focusedView, not the field named by the callback, so the check follows the
        // last focus change.
        if (focusedView != null && focusedView instanceof EditText)
            validateField((EditText) focusedView);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns true only when the field passes: empty fails for any field, mail must match the
     * email pattern, password needs 6 or more characters, and any other EditText passes. The
     * result alone sets the sign-in button's enabled state, whatever the other field holds.
     */
    private boolean validateField(EditText field) {
        boolean hasError = false;

        if (field != null) {
            if (field.getText().length() == 0) {
                setFieldError(field, true);
                hasError = false;
            } else if (field.equals(mailEditText)) {
                if (!Patterns.EMAIL_ADDRESS.matcher(mailEditText.getText().toString()).matches()) {
                    setFieldError(field, true);
                    hasError = false;
                } else {
                    setFieldError(field, false);
                    hasError = true;
                }
            } else if (field.equals(passwordEditText)) {
                if (passwordEditText.getText().length() < 6) {
                    setFieldError(field, true);
                    hasError = false;
                } else {
                    setFieldError(field, false);
                    hasError = true;
                }
            } else {
                setFieldError(field, false);
                hasError = true;
            }

            signinButton.setEnabled(hasError);
            // On API 21 exactly, the button tint follows the same result: primary colour when it
            // passes, a fixed grey otherwise.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP){
                if (hasError) {
                    ColorStateList list = new ColorStateList(new int[][]{new int[]{}}, new int[]{
                            ContextCompat.getColor(getActivity(), R.color.primary)
                    });
                    signinButton.setSupportBackgroundTintList(list);
                } else {
                    ColorStateList list = new ColorStateList(new int[][]{new int[]{}}, new int[]{0xFFC8C8C8});
                    signinButton.setSupportBackgroundTintList(list);
                }
            }
        }

        return hasError;
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard through the last focused field's window token; skipped when no field
        // ever changed focus.
        if (focusedView != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        super.onDestroy();
    }
}
