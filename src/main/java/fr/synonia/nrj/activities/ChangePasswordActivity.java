/*
 * Password change screen: the current password, new password and confirmation fields are checked
 * as the user types or leaves a field, and the submit button is enabled only while all three pass.
 * On submit the form is checked again, network availability is tested, and a JSON body with the
 * stored email and both passwords is posted through MTSAPI, with PasswordChangeCallback handling
 * the reply. lastFocusedView links the focus and text listeners: a text change validates, with
 * visible errors, the field most recently reported by a focus event, then re-checks the whole form
 * to update the button.
 */
package fr.synonia.nrj.activities;

import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.NetworkUtils;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the TextWatcher and focus listener of all three password fields, so one set of
 * callbacks serves them all and tells them apart by identity or id.
 */
public class ChangePasswordActivity extends AbstractActivity implements
        TextWatcher,
        View.OnFocusChangeListener {

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.changePasswordCurrentEditText)
    EditText changePasswordCurrentEditText;
    @InjectView(R.id.changePasswordCurrentErrorTextView)
    TextView changePasswordCurrentErrorTextView;
    @InjectView(R.id.changePasswordNewEditText)
    EditText changePasswordNewEditText;
    @InjectView(R.id.changePasswordNewErrorTextView)
    TextView changePasswordNewErrorTextView;
    @InjectView(R.id.changePasswordNewConfirmEditText)
    EditText changePasswordNewConfirmEditText;
    @InjectView(R.id.changePasswordNewConfirmErrorTextView)
    TextView changePasswordNewConfirmErrorTextView;
    @InjectView(R.id.changePasswordButton)
    AppCompatButton changePasswordButton;
    @InjectView(R.id.scrollContainer)
    View scrollContainer;
    /**
     * Progress view shown while the request runs; PasswordChangeCallback hides it on both success
     * and failure.
     */
    @InjectView(R.id.activityIndicator)
    @Optional
    View progressBar;

    /**
     * Field that onTextChanged validates with visible errors. onCreate sets it to the
     * current-password field, and every focus event overwrites it; onTextChanged casts it to
     * TextView and uses it directly.
     */
    private View lastFocusedView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones are locked to portrait; the is_tablet resource decides which devices keep free
        // rotation.
        if (!getResources().getBoolean(R.bool.is_tablet))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_changepassword);
        // Injection must follow setContentView, because the views are looked up in the layout that
        // call inflated.
        ButterKnife.inject(this);

        // Any failure to install the toolbar as action bar is ignored; the null check below then
        // skips styling when no action bar is available.
        try {
            setSupportActionBar(toolbar);
        } catch (Throwable e) { }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Override the current theme's primary color with a custom one for this screen
            actionBar.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(this, R.color.settings_actionbar)));
            actionBar.setTitle(R.string.change_password_title);

            // The up arrow uses a custom icon and reaches onOptionsItemSelected as
            // android.R.id.home, which closes the screen.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_back_arrow));
        }

        // Sends a screen view under the account level each time the activity is created, including
        // after a configuration change.
        StatsTracker.create()
                .setLevel2(R.integer.NRJLevelAccount)
                .setScreenNameResource(R.string.NRJPageAccountChangePassword)
                .sendScreen();

        if (!"radiostation".contains("radio")) {
            IndeterminateProgressDrawable drawable = new IndeterminateProgressDrawable(this);
            drawable.setTint(ContextCompat.getColor(this, R.color.activity_indicator_splash));
            ((ProgressBar)progressBar).setIndeterminateDrawable(drawable);
        }
        // On API 21 only, the button background is tinted with the primary color. The single empty
        // state set matches every state, so the same tint applies whether the button is enabled,
        // pressed or disabled.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP) {
            final ColorStateList colorStateList = new ColorStateList(
                    new int[][]{new int[0]},
                    new int[] { ContextCompat.getColor(this, R.color.primary) }
            );
            changePasswordButton.setSupportBackgroundTintList(colorStateList);
        }
        // The initial requestFocus runs before the focus listener is attached, so it does not
        // reach onFocusChange; lastFocusedView is set by hand right after so that the first
        // keystroke validates the current-password field.
        changePasswordCurrentEditText.addTextChangedListener(this);
        changePasswordCurrentEditText.requestFocus();
        lastFocusedView = changePasswordCurrentEditText;

        changePasswordCurrentEditText.setOnFocusChangeListener(this);
        changePasswordNewEditText.addTextChangedListener(this);
        changePasswordNewEditText.setOnFocusChangeListener(this);
        changePasswordNewConfirmEditText.addTextChangedListener(this);
        changePasswordNewConfirmEditText.setOnFocusChangeListener(this);
        // Hidden until submitPasswordChange sends a request.
        progressBar.setVisibility(View.GONE);
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        changePasswordCurrentEditText.requestFocus();
        // Forces the soft keyboard open on the current-password field as soon as the screen is
        // created.
        imm.showSoftInput(changePasswordCurrentEditText, InputMethodManager.SHOW_FORCED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Audience Tracking
        AudienceTracker.getInstance().setMusicCategory("Modifier mot de passe");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow just finishes the activity without setting a result, unlike the
        // success dialog, which sets RESULT_OK.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @OnClick(R.id.changePasswordButton)
    public void onChangePasswordButtonClicked() {
        submitPasswordChange();
    }

    /**
     * validateForm checks all fields without marking them (setError false), so a submit with bad
     * input only disables the button and shows no new field errors.
     */
    final void submitPasswordChange() {
        if (!validateForm()) {
            return;
        }

        // With no network a dialog explains the problem and nothing is sent; exceptions thrown by
        // show() are ignored.
        if (!NetworkUtils.isNetworkAvailable()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                    .title(R.string.error_network_title)
                    .content(R.string.error_network_change_password)
                    .positiveText(android.R.string.ok);
            try {
                builder.show();
            } catch (Exception e) { }
            return;
        }

        // Shown before the asynchronous call; PasswordChangeCallback hides it whatever the
        // outcome.
        progressBar.setVisibility(View.VISIBLE);

        // The body has the shape {"account":{"email":…,"old_password":…,"new_password":…}}. The
        // confirmation field is not sent, because validateField has already checked that it equals
        // the new password.
        JSONObject jsonObject = new JSONObject();
        JSONObject accountJsonObject = new JSONObject();
        try {
            accountJsonObject.put("email", Settings2.getInstance(this).getEmail());
            accountJsonObject.put("old_password", changePasswordCurrentEditText.getText().toString());
            accountJsonObject.put("new_password", changePasswordNewEditText.getText().toString());
            jsonObject.putOpt("account", accountJsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        MTSAPI mtsapi = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
        // The version is passed only when ws_version_number is 2 or more, otherwise null: a
        // configured 1 sends null, a configured 3 sends 3.
        Integer versionNumber = null;
        if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
            versionNumber = getResources().getInteger(R.integer.ws_version_number);
        }
        // Asynchronous request; the callback keeps a reference to this activity so it can hide the
        // progress view, show dialogs and finish the screen.
        mtsapi.postChangePassword(
                getString(R.string.url_path_lang),
                versionNumber,
                DeviceUtils.getDeviceId(this),
                jsonObject.toString(),
                new PasswordChangeCallback(this));
    }

    /**
     * All three checks run without stopping at the first failure, so hasError is true if any field
     * fails. For example, new and confirmation both "abcdef" with an empty current field still
     * leave the button disabled.
     */
    private boolean validateForm() {
        boolean hasError = false;

        if (validateField(changePasswordCurrentEditText, false)) {
            hasError = true;
        }

        if (validateField(changePasswordNewEditText, false)) {
            hasError = true;
        }

        if (validateField(changePasswordNewConfirmEditText, false)) {
            hasError = true;
        }

        changePasswordButton.setEnabled(!hasError);

        return !hasError;
    }

    /**
     * Styles the field whose id matches the given view: it sets the error or normal text color,
     * sets the selected state to the error flag, and shows or hides the field's error label. A
     * null message keeps the label's current text, and a view matching none of the three ids
     * changes nothing.
     */
    private void setFieldError(TextView editText, boolean error, String message) {
        if (editText.getId() == changePasswordCurrentEditText.getId()) {
            changePasswordCurrentEditText.setTextColor(ContextCompat.getColor(this, error
                    ? R.color.form_error_color
                    : R.color.form_color
            ));
            changePasswordCurrentEditText.setSelected(error);
            if (message != null) changePasswordCurrentErrorTextView.setText(message);
            changePasswordCurrentErrorTextView.setVisibility(error
                    ? View.VISIBLE
                    : View.GONE);

        } else if (editText.getId() == changePasswordNewEditText.getId()) {
            changePasswordNewEditText.setTextColor(ContextCompat.getColor(this, error
                    ? R.color.form_error_color
                    : R.color.form_color
            ));
            changePasswordNewEditText.setSelected(error);
            if (message != null) changePasswordNewErrorTextView.setText(message);
            changePasswordNewErrorTextView.setVisibility(error
                    ? View.VISIBLE
                    : View.GONE);

        } else if (editText.getId() == changePasswordNewConfirmEditText.getId()) {
            changePasswordNewConfirmEditText.setTextColor(ContextCompat.getColor(this, error
                    ? R.color.form_error_color
                    : R.color.form_color
            ));
            changePasswordNewConfirmEditText.setSelected(error);
            if (message != null) changePasswordNewConfirmErrorTextView.setText(message);
            changePasswordNewConfirmErrorTextView.setVisibility(error
                    ? View.VISIBLE
                    : View.GONE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence s, int start, int before,int count) {
        // Only the last focused field gets visible errors here; validateForm then re-checks all
        // three silently to update the button. The changed text s itself is not used to choose the
        // field.
        validateField((TextView) lastFocusedView, true);
        validateForm();
    }

    @Override
    public void afterTextChanged(Editable s) {}

    /**
     * Validate a field
     * @param field   EditText field to validate
     * @param setError Set the error field or not
     * @return TRUE if the field has an error, FALSE if not
     */
    private boolean validateField(TextView field, boolean setError) {
        boolean hasError = false;

        // Each field needs non-empty text of at least 6 characters: "abc12" (5) fails and "abc123"
        // passes. Both failures mark the field with a null message, so its label keeps its
        // previous text.
        if (field.equals(changePasswordCurrentEditText)) {
            if (field.getText().length() == 0) {
                if (setError) setFieldError(field, true, null);
                hasError = true;

            } else if (changePasswordCurrentEditText.getText().toString().length() < 6) {
                if (setError) setFieldError(changePasswordCurrentEditText, true, null);
                hasError = true;

            } else if (setError) {
                setFieldError(changePasswordCurrentEditText, false, null);
            }

        } else if (field.equals(changePasswordNewEditText)) {
            if (field.getText().length() == 0) {
                if (setError) setFieldError(field, true, null);
                hasError = true;

            } else if (changePasswordNewEditText.getText().toString().length() < 6) {
                if (setError) setFieldError(changePasswordNewEditText, true, null);
                hasError = true;

            } else if (setError) {
                setFieldError(changePasswordNewEditText, false, null);
            }

        } else if (field.equals(changePasswordNewConfirmEditText)) {
            // The confirmation field also has to equal the new password, and that equality is
            // checked only after the length test passes.
            if (field.getText().length() == 0) {
                if (setError) setFieldError(field, true, null);
                hasError = true;

            } else {
                String newPasswordConfirm = changePasswordNewConfirmEditText.getText().toString();

                if (newPasswordConfirm.length() < 6) {
                    if (setError) setFieldError(changePasswordNewConfirmEditText, true, null);
                    hasError = true;

                } else if (!changePasswordNewEditText.getText().toString().equals(newPasswordConfirm)) {
                    if (setError) {
                        setFieldError(changePasswordNewEditText, true, "");
                        setFieldError(changePasswordNewConfirmEditText, true, ChangePasswordActivity.this.getString(R.string.change_password_error_not_equals));
                    }
                    hasError = true;

                } else if (setError) {
                    setFieldError(changePasswordNewEditText, false, null);
                    setFieldError(changePasswordNewConfirmEditText, false, null);
                }
            }
        }

        return hasError;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Recorded for both gaining and losing focus, so text changes act on whichever field the
        // latest focus event reported.
        lastFocusedView = v;

        // Leaving a field shows its errors; gaining focus only records the field.
        if (!hasFocus) {
            validateField((TextView) v, true);
        }
    }
}
