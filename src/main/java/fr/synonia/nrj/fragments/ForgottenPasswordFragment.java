/*
 * Lets a user request a password reset by email. Each text change validates the email, colors the
 * field, shows or hides the error text, and enables or disables the button. The button calls
 * submitReset, which validates again, checks the network, builds a JSON body with the email, the
 * device id and a digest, and posts it through a Retrofit MTSAPI service. A success dialog posts
 * ForgottenPasswordSuccess on the app bus, and a failure dialog is chosen from the error body or
 * the HTTP status, with retry calling submitReset again. A Facebook CallbackManager is created in
 * onCreate and receives activity results.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.models.UserAccountResponse;
import fr.synonia.nrj.models.events.ForgottenPasswordSuccess;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.DigestUtils;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.NetworkUtils;
import fr.redshift.nrjmaurice.R;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ForgottenPasswordFragment extends AbstractFragment implements TextWatcher {
    @InjectView(R.id.forgottenEmailEditText)
    EditText forgottenEmailEditText;

    @InjectView(R.id.forgottenEmailErrorTextView)
    TextView forgottenEmailErrorTextView;

    @InjectView(R.id.activityIndicator)
    @Optional
    View progressBar;

    @InjectView(R.id.forgottenButton)
    AppCompatButton forgottenButton;

    /**
     * Created in onCreate and fed every onActivityResult call; it is used nowhere else in this
     * code.
     */
    private CallbackManager callbackManager;

    public static ForgottenPasswordFragment newInstance() {
        ForgottenPasswordFragment fragment = new ForgottenPasswordFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host to be an AppCompatActivity. The title and back arrow are set
        // only when an action bar exists.
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.login_forgotten_password);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(getActivity(), R.drawable.ic_back_arrow));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        callbackManager = CallbackManager.Factory.create();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_forgotten_password;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded whatever its request code; the null check covers results that
        // arrive before onCreate.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelAccount)
                .setScreenNameResource(R.string.NRJPageAccountForgottenPassword)
                .sendScreen();


        if (!"nrjmaurice".contains("nrj")) {
            IndeterminateProgressDrawable drawable = new IndeterminateProgressDrawable(getActivity());
            drawable.setTint(ContextCompat.getColor(getActivity(), R.color.activity_indicator_splash));
            ((ProgressBar) progressBar).setIndeterminateDrawable(drawable);
        }

        // On API 21 exactly, the button's background tint is set to the primary color. The single
        // empty state array matches every state, and onTextChanged later switches this tint by
        // enabled state.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            ColorStateList colorStateList = new ColorStateList(
                    new int[][]{
                            new int[]{}
                    },
                    new int[]{
                            ContextCompat.getColor(getActivity(), R.color.primary)
                    }
            );

            forgottenButton.setSupportBackgroundTintList(colorStateList);
        }

        // progressBar is optional in the binding but is used here without a check, so the layout
        // must contain activityIndicator.
        progressBar.setVisibility(View.GONE);

        // This fragment is the TextWatcher, so onTextChanged revalidates the field on every edit.
        forgottenEmailEditText.addTextChangedListener(this);
    }

    @Override
    public void onDestroy() {
        // Hides the soft keyboard before super.onDestroy, and only while the fragment is still
        // attached.
        if (getActivity() != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(forgottenEmailEditText.getWindowToken(), 0);
        }

        super.onDestroy();
    }

    final void submitReset() {
        // An empty or malformed email only shows the error text and sends nothing.
        boolean hasEmailError = !validateEmail();

        if (!hasEmailError) {
            // When offline, the retry button calls submitReset again, which repeats both
            // validation and the network check.
            if (!NetworkUtils.isConnected()) {
                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                dialogBuilder.title(R.string.error_title)
                        .content(R.string.error_network)
                        .positiveText(R.string.action_retry)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                submitReset();
                            }
                        });

                try {
                    dialogBuilder.show();
                } catch (Exception ignored) {
                }
            } else {
                progressBar.setVisibility(View.VISIBLE);

                // The body has the shape {"account":{"email":…,"device_id":…,"digest":hash(api key
                // + device id)}}. A JSONException is only printed, and the request is still sent
                // with whatever was put.
                JSONObject params = new JSONObject();
                JSONObject object = new JSONObject();
                String deviceID = DeviceUtils.getDeviceId(getActivity());

                try {
                    object.put("email", forgottenEmailEditText.getText().toString());
                    object.put("device_id", deviceID);
                    object.put("digest", DigestUtils.hash(getString(R.string.mts_api_key) + deviceID));
                    params.putOpt("account", object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ServiceFactory serviceFactory = ServiceFactory.create(MTSAPI.class);

                MTSAPI mtsApi = (MTSAPI) serviceFactory.createService(getString(R.string.mts_base_url));

                // The version is passed only when the resource is at least 2, and is null
                // otherwise. For example, 1 gives null and 3 gives 3.
                Integer wsVersionNumber = null;
                if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
                    wsVersionNumber = getResources().getInteger(R.integer.ws_version_number);
                }

                mtsApi.postResetPassword(getString(R.string.url_path_lang), wsVersionNumber, DeviceUtils.getDeviceId(getActivity()), params.toString(),
                        new Callback() {
                            public void success(Object object, Response response) {
                                handleSuccess((Response) object, response);
                            }

                            public void handleSuccess(Response body, Response response) {
                                // The callback can run after the fragment has detached; it then
                                // returns before touching any view or dialog.
                                if (getActivity() == null) {
                                    return;
                                }
                                progressBar.setVisibility(View.GONE);

                                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                                dialogBuilder.title(R.string.reset_password_success)
                                        .content(R.string.reset_password_success_content)
                                        .positiveText(android.R.string.ok)
                                        .onPositive((dialog, which) -> BaseApplication.getBus().post(new ForgottenPasswordSuccess()))
                                        .onNegative((dialog, which) -> dialog.dismiss());

                                try {
                                    dialogBuilder.show();
                                } catch (Exception ignored) {
                                }
                            }


                            public void failure(RetrofitError retrofitError) {
                                if (getActivity() == null) {
                                    return;
                                }
                                progressBar.setVisibility(View.GONE);

                                // The error body is read as a UserAccountResponse. If it carries
                                // an account, its status chooses the message. Otherwise an HTTP
                                // 401 gives the unknown-account message with OK only. Any other
                                // status, or no response at all, gives a dialog whose retry
                                // resubmits.
                                UserAccountResponse errorResponse = (UserAccountResponse) retrofitError.getBodyAs(UserAccountResponse.class);

                                MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(getActivity());
                                if (errorResponse != null && errorResponse.getAccount() != null) {
                                    int errorContent = getErrorContent(errorResponse.getAccount().getStatus());
                                    dialogBuilder.title(R.string.account_create_error).content(errorContent).positiveText(android.R.string.ok);
                                } else {
                                    dialogBuilder.title(R.string.account_connect_error);
                                    if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 401) {
                                        dialogBuilder.content(R.string.account_connect_content_unknown).positiveText(android.R.string.ok);
                                    } else {
                                        dialogBuilder.content(R.string.account_connect_content).positiveText(R.string.action_retry).negativeText(R.string.cancel).onPositive((dialog, which) -> retryReset(dialog, which));
                                    }
                                }

                                try {
                                    dialogBuilder.show();
                                } catch (Exception ignored) {
                                }

                                Logger.logTrace("RetrofitError", String.valueOf(retrofitError.getResponse()));
                            }


                            void retryReset(MaterialDialog dialog, DialogAction which) {
                                submitReset();
                            }

                            // Status 0 maps to the account-exists message. Any other value, such
                            // as 1, 2 or 5, maps to account_create_content.
                            private int getErrorContent(int status) {
                                switch (status) {
                                    case 0:
                                        return R.string.account_create_error_exists;
                                    case 1:
                                    case 2:
                                        return R.string.account_create_content;
                                    default:
                                        return R.string.account_create_content;
                                }
                            }
                        });
            }
        }
    }

    private boolean validateEmail() {
        boolean invalid = false;
        String email = forgottenEmailEditText.getText().toString();

        if (email == null || TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setEmailError(forgottenEmailEditText, true);
            invalid = true;
        } else {
            setEmailError(forgottenEmailEditText, false);
        }

        // Returns true when the email is valid.
        return !invalid;
    }

    private void setEmailError(EditText editText, boolean error) {
        // Acts only when the given field has the email field's id; any other field is ignored.
        if (editText.getId() == forgottenEmailEditText.getId()) {
            // The error state switches the text color, sets the selected state and toggles the
            // error text together.
            forgottenEmailEditText.setTextColor(ContextCompat.getColor(getActivity(), error ? R.color.form_error_color : R.color.form_color));
            forgottenEmailEditText.setSelected(error);
            forgottenEmailErrorTextView.setVisibility(error ? View.VISIBLE : View.GONE);
        }
    }

    @OnClick({R.id.forgottenButton})
    public void onForgottenButtonClicked(View view) {
        submitReset();
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Runs the same check as validateEmail, reading the field rather than the parameters, and also
     * sets whether the button is enabled. An invalid email therefore disables the reset button
     * while typing.
     */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean invalid = false;
        String email = forgottenEmailEditText.getText().toString();

        if (email == null || TextUtils.isEmpty(email) || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            setEmailError(forgottenEmailEditText, true);
            invalid = true;
        } else {
            setEmailError(forgottenEmailEditText, false);
        }

        forgottenButton.setEnabled(!invalid);
        // On API 21 only, the tint follows the enabled state: primary when enabled and white when
        // disabled.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            if (forgottenButton.isEnabled()) {
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{}
                        },
                        new int[]{
                                ContextCompat.getColor(getActivity(), R.color.primary)
                        }
                );
                forgottenButton.setSupportBackgroundTintList(colorStateList);
            } else {
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{}
                        },
                        new int[]{
                                ContextCompat.getColor(getActivity(), R.color.white)
                        }
                );
                forgottenButton.setSupportBackgroundTintList(colorStateList);
            }
        }
    }

    public void afterTextChanged(Editable s) {

    }
}
