/*
 * Runs the account sign-up form: it checks fields as the user edits them, can prefill them from a
 * Facebook login, and sends the data to the account service. The class is its own focus, text,
 * checked and date listener. onFocusChange records the field in focusedView, which onTextChanged
 * and hideKeyboard then act on, and both validateField and validateForm report through
 * setFieldError. submitForm validates, checks connectivity, builds account and settings JSON
 * bodies and calls createAccount. Success saves the entered values to Settings2 and posts
 * CreateAccountSuccessEvent; failure shows a dialog and clears stored tokens.
 */
package fr.synonia.nrj.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.adobe.mobile.AudienceManager;
import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractFragment;
import fr.synonia.nrj.activities.CountrySelectorActivity;
import fr.synonia.nrj.activities.InformationsActivity;
import fr.synonia.nrj.models.UserAccountResponse;
import fr.synonia.nrj.models.events.CreateAccountSuccessEvent;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.tracking.AudienceTracker;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.CountryUtils;
import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.DigestUtils;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.NetworkUtils;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.util.StringUtils;
import fr.synonia.nrj.util.ViewAnimations;
import fr.redshift.nrjmaurice.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Only the terms checkbox gets this class as its checked listener; the join-game switch uses
 * onJoinGameToggled instead, so only the checkbox triggers updateSignupButton.
 */
public class SignUpFragment extends AbstractFragment implements TextWatcher, View.OnFocusChangeListener, CompoundButton.OnCheckedChangeListener, DatePickerDialog.OnDateSetListener {

    /**
     * Display labels for male and female at indexes 0 and 1. Set in onViewCreated and read by the
     * gender popup, onGenderItemSelected and the Facebook prefill, so none of those may run before
     * onViewCreated.
     */
    private String[] genderOptions;

    /**
     * Last view passed to onFocusChange, kept whether it gained or lost focus, so it can still
     * name a field the user has left; null until the first focus change.
     */
    private View focusedView;

    /**
     * Created in onCreate and fed every activity result in onActivityResult. The login button
     * registers its callback on it, so login results reach handleLoginResult only through this
     * object.
     */
    private CallbackManager callbackManager;

    @InjectView(R.id.signupFacebookConnect)
    LoginButton loginButton;

    @InjectView(R.id.signupFormLayout)
    View signupFormLayout;

    @InjectView(R.id.mail_text_input_layout)
    TextInputLayout mailTextInputLayout;

    @InjectView(R.id.mail_edit_text)
    EditText mailEditText;

    @InjectView(R.id.password_text_input_layout)
    TextInputLayout passwordTextInputLayout;

    @InjectView(R.id.password_edit_text)
    EditText passwordEditText;

    @InjectView(R.id.last_name_text_input_layout)
    TextInputLayout lastNameTextInputLayout;

    @InjectView(R.id.last_name_edit_text)
    EditText lastNameEditText;

    @InjectView(R.id.first_name_text_input_layout)
    TextInputLayout firstNameTextInputLayout;

    @InjectView(R.id.first_name_edit_text)
    EditText firstNameEditText;

    @InjectView(R.id.gender_text_input_layout)
    TextInputLayout genderTextInputLayout;

    @InjectView(R.id.gender_edit_text)
    EditText genderEditText;

    @InjectView(R.id.birthdate_text_input_layout)
    TextInputLayout birthdateTextInputLayout;

    @InjectView(R.id.birthdate_edit_text)
    EditText birthdateEditText;

    @InjectView(R.id.postal_code_text_input_layout)
    TextInputLayout zipCodeTextInputLayout;

    @InjectView(R.id.postal_code_edit_text)
    EditText zipCodeEditText;

    @InjectView(R.id.country_text_input_layout)
    TextInputLayout countryTextInputLayout;

    @InjectView(R.id.country_edit_text)
    EditText countryEditText;

    @InjectView(R.id.signupCGUCheckBox)
    CheckBox signupCGUCheckBox;

    @InjectView(R.id.join_game_switch)
    SwitchCompat joinGameSwitch;

    @InjectView(R.id.mail_nrj_check_box)
    CheckBox mailNRJCheckBox;

    @InjectView(R.id.mail_partner_check_box)
    CheckBox mailPartnerCheckBox;

    @InjectView(R.id.layout_address)
    LinearLayout layoutAddress;

    @InjectView(R.id.phone_text_input_layout)
    TextInputLayout phoneTextInputLayout;

    @InjectView(R.id.phone_edit_text)
    EditText phoneEditText;

    @InjectView(R.id.street_text_input_layout)
    TextInputLayout streetTextInputLayout;

    @InjectView(R.id.street_edit_text)
    EditText streetEditText;

    @InjectView(R.id.city_edit_text)
    EditText cityEditText;

    @InjectView(R.id.city_text_input_layout)
    TextInputLayout cityTextInputLayout;

    @InjectView(R.id.signupButton)
    AppCompatButton signupButton;

    @InjectView(R.id.cguTextView)
    TextView cguTextView;

    /**
     * Made visible while createAccount is in flight, and hidden again when either callback runs
     * with the fragment still attached.
     */
    @Optional
    @InjectView(R.id.activityIndicator)
    View progressBar;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static SignUpFragment newInstance(){
        SignUpFragment f = new SignUpFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onViewCreated registers the login callback on it and before any
        // activity result arrives.
        callbackManager = CallbackManager.Factory.create();
    }


    @Override
    public void onResume() {
        super.onResume();
        // Tags the audience tracker with the sign-up category each time the screen comes back to
        // the foreground.
        AudienceTracker.getInstance().setMusicCategory("Inscription");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_signup;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded first so that a result from the Facebook login screen reaches the callback
        // registered on the login button.
        if(null != callbackManager) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Request code 1 is the one onCountryClicked uses to start the country picker. Only result
        // code 2 with a non-empty country_name extra replaces the country field; anything else
        // leaves it unchanged.
        if(requestCode == 1 && resultCode == 2) {
            String countryName = data.getStringExtra("country_name");
            if(!TextUtils.isEmpty(countryName))
            countryEditText.setText(countryName);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Sends one screen view each time the view is created.
        StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).setScreenNameResource(R.string.NRJPageAccountSignUp).sendScreen();
        if(!"nrjmaurice".contains("nrj")) {
            IndeterminateProgressDrawable indeterminateProgressDrawable = new IndeterminateProgressDrawable(getActivity());
            indeterminateProgressDrawable.setTint(ContextCompat.getColor(getActivity(), R.color.activity_indicator_splash));
            ((ProgressBar)progressBar).setIndeterminateDrawable(indeterminateProgressDrawable);
        }
        progressBar.setVisibility(View.GONE);

        // Restyles the stock login button with a custom background, no icon and text aligned to
        // the start.
        loginButton.setBackgroundResource(R.drawable.facebook_button);
        loginButton.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        loginButton.setCompoundDrawablePadding(0);
        // Converts dp to pixels. At density 2.0 the padding is 64 px on the left and 16 px at top
        // and bottom, with none on the right.
        final float scale = getActivity().getResources().getDisplayMetrics().density;
        loginButton.setPadding((int) (32 * scale), (int) (8 * scale), 0, (int) (8 * scale));
        loginButton.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        // If using in a fragment
        loginButton.setReadPermissions("public_profile", "email");
        // With the fragment set, the login result comes back to this fragment's onActivityResult,
        // which hands it to callbackManager.
        loginButton.setFragment(this);

        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // A successful login starts a profile request that prefills the form.
                handleLoginResult(loginResult);
            }

            // Cancelling the login leaves the form as it is.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                builder.title(R.string.facebook_connect_error)
                        .content(R.string.facebook_connect_content)
                        .positiveText(android.R.string.ok);
                // Any exception from showing the dialog is swallowed, so the error callback never
                // throws.
                try {
                    builder.show();
                }
                catch(Exception e) {}
            }

            public void handleLoginResult(LoginResult loginResult) {
                StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).sendGesture(getString(R.string.NRJClickActionAccountSignUpWithFacebook));
                // Requests the logged-in user's profile with the login's access token; the lambda
                // passes the reply to fillProfileFields.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        (object, response) -> fillProfileFields(object, response)
                );

                // Limits the response to the five fields that fillProfileFields reads.
                Bundle parameters = new Bundle();
                parameters.putString("fields", "email,birthday,first_name,last_name,gender");
                request.setParameters(parameters);
                // Returns at once; the form is filled later, when the response callback runs.
                request.executeAsync();
            }

            // Returns without changes when the response has no JSON object. Keys are read in order
            // with getString, which throws when a key is absent, so a missing key stops the fill
            // there. Without email, for example, no field is set at all.
            void fillProfileFields(JSONObject object, GraphResponse response) {
                if(null == object)
                    return;
                try {
                    String mail = object.getString("email");
                    // Saved to Settings2 before the emptiness check, which guards only the text
                    // field.
                    Settings2.getInstance(getActivity()).setEmail(mail);
                    if(!TextUtils.isEmpty(mail))
                    mailEditText.setText(mail);

                    String lastName = object.getString("last_name");
                    if(!TextUtils.isEmpty(lastName))
                    lastNameEditText.setText(lastName);

                    String firstName = object.getString("first_name");
                    if(!TextUtils.isEmpty(firstName))
                    firstNameEditText.setText(firstName);

                    String gender = object.getString("gender");
                    if(!TextUtils.isEmpty(gender)) {
                        // Only the exact value male maps to genderOptions[0]; any other non-empty
                        // value becomes genderOptions[1].
                        if (gender.equals("male"))
                            genderEditText.setText(genderOptions[0]);
                        else
                            genderEditText.setText(genderOptions[1]);
                    }

                    String birthdate = object.getString("birthday");
                    if(!TextUtils.isEmpty(birthdate)) {
                        // Reorders month/day/year into year-month-day, the same shape onDateSet
                        // writes. A value that fails to parse throws ParseException, but birthday
                        // is read last, so every other field is already filled by then.
                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                        birthdateEditText.setText(format.format(new SimpleDateFormat("MM/dd/yyyy").parse(birthdate)));
                    }
                } catch (JSONException | ParseException e) {
                    e.printStackTrace();
                }
            }
        });

        // The text watchers call onTextChanged, which validates focusedView rather than the edited
        // field. The focus listeners validate a field when it loses focus.
        signupCGUCheckBox.setOnCheckedChangeListener(this);
        signupCGUCheckBox.setOnFocusChangeListener(this);
        mailEditText.setOnFocusChangeListener(this);
        mailEditText.addTextChangedListener(this);
        passwordEditText.setOnFocusChangeListener(this);
        passwordEditText.addTextChangedListener(this);
        lastNameEditText.setOnFocusChangeListener(this);
        lastNameEditText.addTextChangedListener(this);
        firstNameEditText.setOnFocusChangeListener(this);
        firstNameEditText.addTextChangedListener(this);
        zipCodeEditText.setOnFocusChangeListener(this);
        zipCodeEditText.addTextChangedListener(this);
        phoneEditText.setOnFocusChangeListener(this);
        phoneEditText.addTextChangedListener(this);
        streetEditText.setOnFocusChangeListener(this);
        streetEditText.addTextChangedListener(this);
        cityEditText.setOnFocusChangeListener(this);
        cityEditText.addTextChangedListener(this);

        // Built from string resources, so the gender field holds a localised label. submitForm
        // sends that label as it is and compares it with gender_male for tracking.
        genderOptions = new String[] { getString(R.string.gender_male), getString(R.string.gender_female) };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, genderOptions);
        ListPopupWindow popup = new ListPopupWindow(getActivity());
        popup.setAdapter(adapter);
        popup.setAnchorView(genderEditText);
        popup.setModal(true);
        // Selecting an entry goes through onGenderItemSelected together with the popup, so that
        // method can close it.
        popup.setOnItemClickListener((parent, itemView, position, id) -> onGenderItemSelected(popup, parent, itemView, position, id));

        // Toggles the gender popup on each click
        genderEditText.setOnClickListener(clickedView -> {
            // A click on the gender field toggles the popup: it shows the popup when hidden and
            // dismisses it when open.
            if (!popup.isShowing()) {
                popup.show();
            } else {
                popup.dismiss();
            }
        });
        genderEditText.setOnFocusChangeListener(this);
        // Birthdate and country open pickers on click. Unlike the typed fields they get no text
        // watcher, so they are checked on focus loss, in updateSignupButton and in validateForm.
        birthdateEditText.setOnClickListener(this::onBirthdateClicked);
        birthdateEditText.setOnFocusChangeListener(this);
        // Prefills the country with the device locale's country name, but only when CountryUtils
        // lists that exact name, since submitForm converts the name back to a code through
        // CountryUtils.
        String countryName = Locale.getDefault().getDisplayCountry();
        if(CountryUtils.getCountryNames().contains(countryName)){
            countryEditText.setText(countryName);
        }
        countryEditText.setOnClickListener(this::onCountryClicked);
        countryEditText.setOnFocusChangeListener(this);
        // The switch shows or hides the address block; validateForm and updateSignupButton require
        // street and city only while it is on.
        joinGameSwitch.setOnCheckedChangeListener(this::onJoinGameToggled);
    }

    /**
     * position indexes genderOptions directly because the popup's adapter was built from that same
     * array. The field's error is cleared at once since it now holds a value.
     */
    void onGenderItemSelected(ListPopupWindow popupWindow, AdapterView parent, View view, int position, long id) {
        String selectedGender = genderOptions[position];
        genderEditText.setText(selectedGender);
        genderTextInputLayout.setError(null);
        popupWindow.dismiss();
    }

    /**
     * Hides the keyboard, then opens the picker on the last day of the previous year. That day is
     * also the latest selectable date, so no date in the current year can be chosen.
     */
    void onBirthdateClicked(View view) {
        hideKeyboard();
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -1);
        calendar.set(Calendar.MONTH, Calendar.DECEMBER);
        calendar.set(Calendar.DAY_OF_MONTH, 31);
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog datePickerDialog =
                com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(
                        this,
                        calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)
                );
        datePickerDialog.setMaxDate(calendar);
        datePickerDialog.setThemeDark(false);
        datePickerDialog.setAccentColor(ContextCompat.getColor(getActivity(), R.color.accent));
        datePickerDialog.showYearPickerFirst(true);
        datePickerDialog.vibrate(true);
        datePickerDialog.setTitle(getString(R.string.signup_hint_birthdate));
        // The chosen date comes back through onDateSet, because this fragment was passed to
        // newInstance as the listener.
        datePickerDialog.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    void onCountryClicked(View view) {
        Intent intent = new Intent(getActivity(), CountrySelectorActivity.class);
        // Request code 1 is what onActivityResult checks before filling the country field.
        startActivityForResult(intent, 1);
    }

    void onJoinGameToggled(CompoundButton buttonView, boolean isChecked) {
        if(isChecked)
            ViewAnimations.expand(layoutAddress);
        else
            ViewAnimations.collapse(layoutAddress);
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        hideKeyboard();
        // monthOfYear is zero-based, hence the +1. Month index 0 with day 5 is written as 01 and
        // 05 after the four-digit year.
        birthdateEditText.setText(String.format(Locale.getDefault(), "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
        birthdateTextInputLayout.setError(null);
        // Re-sends the screen view with the birthdate as custom variable 2 in digits only, the
        // same form submitForm later derives by removing hyphens.
        StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).setScreenNameResource(R.string.NRJPageAccountSignUp).addCustomVar(2, String.format(Locale.getDefault(), "%d%02d%02d", year, monthOfYear + 1, dayOfMonth)).sendScreen();
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear + 1);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
    }

    /**
     * Clearing focus fires onFocusChange with hasFocus false for that view, so the field being
     * left is validated as a side effect. Nothing happens when no field has had focus yet.
     */
    private void hideKeyboard() {
        if(null != focusedView) {
            focusedView.clearFocus();
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
    }

    @OnClick(R.id.signupButton)
    public void onSignupButtonClicked(View view) {
        // Records the tap as a sign-up without Facebook whether or not the form was prefilled from
        // a Facebook login, then submits.
        StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).sendGesture(getString(R.string.NRJClickActionAccountSignUpWithoutFacebook));
        submitForm();
    }

    /**
     * Both retry paths call back into this method, so every attempt starts again from validation
     * and the connectivity check.
     */
    final void submitForm() {
        // Invalid input stops here; validateForm has already marked the failing fields.
        if (!validateForm())
            return;

        // When offline the request is not sent; the dialog's retry button runs submitForm again
        // through onNetworkRetryClicked.
        if (!NetworkUtils.isConnected()) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
            builder.title(R.string.error_title)
                    .content(R.string.error_network)
                    .positiveText(R.string.action_retry)
                    .negativeText(R.string.cancel)
                    .onPositive(this::onNetworkRetryClicked);
            try {
                builder.show();
            }
            catch(Exception e){}

            return;
        }

        // Stays visible until a callback hides it.
        progressBar.setVisibility(View.VISIBLE);

        // Settings body. Blank phone, street and city are sent as empty strings, so those keys are
        // always present; game carries the switch state.
        JSONObject jsonBodyUserSettings = new JSONObject();
        try {
            jsonBodyUserSettings.put("gender", genderEditText.getText().toString());
            jsonBodyUserSettings.put("birthdate", birthdateEditText.getText().toString());
            jsonBodyUserSettings.put("zipcode", zipCodeEditText.getText().toString());
            // The country field holds a display name, and CountryUtils turns it into the ISO3 code
            // that is sent.
            jsonBodyUserSettings.put("country", CountryUtils.getIso3CountryCode(countryEditText.getText().toString()));
            if(!TextUtils.isEmpty(phoneEditText.getText().toString()))
                jsonBodyUserSettings.put("phonenumber", phoneEditText.getText().toString());
            else
                jsonBodyUserSettings.put("phonenumber", "");
            if(!TextUtils.isEmpty(streetEditText.getText().toString()))
                jsonBodyUserSettings.put("address", streetEditText.getText().toString());
            else
                jsonBodyUserSettings.put("address", "");
            if(!TextUtils.isEmpty(cityEditText.getText().toString()))
                jsonBodyUserSettings.put("city", cityEditText.getText().toString());
            else
                jsonBodyUserSettings.put("city", "");
            jsonBodyUserSettings.put("game", joinGameSwitch.isChecked());
        }
        catch(JSONException e){
            e.printStackTrace();
        }

        // Account body, nested under the account key of jsonBody.
        JSONObject jsonBody= new JSONObject();
        JSONObject jsonBodyUser = new JSONObject();
        String deviceId = DeviceUtils.getDeviceId(getActivity());
        try {
            jsonBodyUser.put("email", mailEditText.getText().toString());
            jsonBodyUser.put("password", passwordEditText.getText().toString());
            jsonBodyUser.put("last_name", lastNameEditText.getText().toString());
            jsonBodyUser.put("first_name", firstNameEditText.getText().toString());
            jsonBodyUser.put("device_id", deviceId);
            // digest is DigestUtils.hash of the API key string followed directly by the device id,
            // with no separator.
            jsonBodyUser.put("digest", DigestUtils.hash(getString(R.string.mts_api_key) + deviceId));
            jsonBodyUser.put("origin", getString(R.string.mts_app_name));
            // Newsletter flags are added only when checked; an unchecked box leaves the key out
            // instead of sending false.
            if(mailNRJCheckBox.isChecked()) {
                jsonBodyUser.put("nrj_newsletter", true);
            }
            if(mailPartnerCheckBox.isChecked()) {
                jsonBodyUser.put("partners_newsletter", true);
            }
            jsonBody.putOpt("account", jsonBodyUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ServiceFactory<MTSAPI> factory = ServiceFactory.create(MTSAPI.class);
        MTSAPI service = factory.createService(getString(R.string.mts_base_url));
        // A resource value below 2 sends null as the version; 2 or above sends the value itself.
        Integer version = getResources().getInteger(R.integer.ws_version_number) >= 2
                ? Integer.valueOf(getResources().getInteger(R.integer.ws_version_number)) : null;
        // Both bodies go as JSON strings. The result arrives in the callback below, while the
        // tracking code after this call runs at once.
        service.createAccount(
                getString(R.string.url_path_lang),
                version,
                DeviceUtils.getDeviceId(getActivity()),
                jsonBody.toString(), jsonBodyUserSettings.toString(), new Callback<UserAccountResponse>() {
            @Override
            public void success(UserAccountResponse account, Response response) {
                handleAccountCreated(account, response);
            }


            @Override
            public void failure(RetrofitError error) {
                // A detached fragment has no activity for dialogs or settings, so a late error is
                // dropped.
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // Reads the error body as a UserAccountResponse. Without a body, or without an
                // account in it, a generic message with a retry button is shown.
                UserAccountResponse body = (UserAccountResponse) error.getBodyAs(UserAccountResponse.class);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                if(null == body || null == body.getAccount()) {
                    builder.title(R.string.account_create_error)
                            .content(R.string.account_create_content)
                            .positiveText(R.string.action_retry)
                            .negativeText(R.string.cancel)
                            .onPositive(this::onRetryDialogPositive);
                }
                else {
                    int contentResId;
                    // Status 0 selects the already-exists message. Statuses 1 and 2 and any other
                    // value share the generic message, shown with only an OK button.
                    switch(body.getAccount().getStatus()) {
                        case 0:
                            contentResId = R.string.account_create_error_exists;
                            break;
                        case 1:
                        case 2:
                        default:
                             contentResId = R.string.account_create_content;
                            break;
                    }
                    builder.title(R.string.account_create_error)
                            .content(contentResId)
                            .positiveText(android.R.string.ok);
                }

                try {
                    builder.show();
                }
                catch(Exception e){}

                // Clears the stored token and Facebook token and logs out of Facebook, so a
                // Facebook login used to prefill does not stay active after a failed sign-up.
                Settings2.getInstance(getActivity()).setToken(null);
                Settings2.getInstance(getActivity()).setFacebookToken(null);
                LoginManager.getInstance().logOut();
                Logger.logTrace("RetrofitError", String.valueOf(error.getResponse()));
            }

            // Retry runs submitForm again with the form's current contents.
            void onRetryDialogPositive(MaterialDialog dialog, DialogAction which) {
                submitForm();
            }

            // Runs on success. The values saved are read from the form fields at this moment, not
            // from the request that was sent.
            public void handleAccountCreated(UserAccountResponse account, Response response) {
                if (getActivity() == null) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // When the account body is null, the callback only hides the spinner.
                if(null != account) {
                    Settings2 settings2 = Settings2.getInstance(getActivity());
                    settings2.setEmail(mailEditText.getText().toString());
                    settings2.setToken(account.getToken());
                    settings2.setAccountStatus(account.getAccount().getStatus());
                    settings2.setLastName(lastNameEditText.getText().toString());
                    settings2.setFirstName(firstNameEditText.getText().toString());
                    settings2.setBirthdate(birthdateEditText.getText().toString());
                    settings2.setGender(genderEditText.getText().toString());
                    settings2.setZipCode(zipCodeEditText.getText().toString());
                    settings2.setCountry(countryEditText.getText().toString());
                    // Phone is saved only when entered, leaving any earlier stored phone in place
                    // otherwise; street and city are saved even when empty.
                    if(!TextUtils.isEmpty(phoneEditText.getText().toString()))
                        settings2.setPhone(phoneEditText.getText().toString());
                    settings2.setStreet(streetEditText.getText().toString());
                    settings2.setCity(cityEditText.getText().toString());
                    settings2.setMailNrj(mailNRJCheckBox.isChecked());
                    settings2.setMailPartners(mailPartnerCheckBox.isChecked());
                    settings2.setGame(joinGameSwitch.isChecked());
                    // The value from StringUtils.sha1Salted of the saved email is registered with
                    // AudienceManager only when it is not null.
                    String deduplicatedId = StringUtils.sha1Salted(settings2.getEmail());
                    if(null != deduplicatedId) {
                        AudienceManager.setDpidAndDpuuid("YOUR_AAM_DPID", deduplicatedId);
                    }
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(getActivity());
                    // Either dialog button posts CreateAccountSuccessEvent on the application bus;
                    // what follows is up to its subscribers.
                    builder.title(R.string.signup_sent)
                            .content(R.string.signup_sent_content)
                            .positiveText(android.R.string.ok)
                            .onPositive((dialog, which) -> BaseApplication.getBus().post(new CreateAccountSuccessEvent()))
                            .onNegative((dialog, which) -> {
                                BaseApplication.getBus().post(new CreateAccountSuccessEvent());
                                dialog.dismiss();
                            });

                    try {
                        builder.show();
                    }
                    catch(Exception e) {}

                }
            }
        });

        // Sent right after the request starts, whatever its outcome. Custom variable 1 is "1" for
        // the male label and "2" for any other non-empty gender; variable 2 is the birthdate with
        // its hyphens removed.
        StatsTracker tracker = StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).setScreenNameResource(R.string.NRJPageAccountSignUp);
        if(genderEditText.getText().length() > 0)
            tracker.addCustomVar(1, genderEditText.getText().toString().equals(getString(R.string.gender_male)) ? "1" : "2");
        if(birthdateEditText.getText().length() > 0)
            tracker.addCustomVar(2, birthdateEditText.getText().toString().replace("-", ""));
        tracker.sendScreen();
    }

    /**
     * Retry button of the offline dialog.
     */
    void onNetworkRetryClicked(MaterialDialog dialog, DialogAction which) {
        submitForm();
    }

    /**
     * Checks every required field without stopping at the first failure, so all invalid fields are
     * marked in one pass.
     */
    private boolean validateForm() {
        boolean valid = true;

        String email = mailEditText.getText().toString();
        // Email must be non-empty and match Patterns.EMAIL_ADDRESS.
        if(email != null && (email.length() != 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches())) {
            setFieldError(mailEditText, false);
        }
        else {
            valid = false;
            setFieldError(mailEditText, true);
        }

        String password = passwordEditText.getText().toString();
        // A 5-character password fails and a 6-character one passes.
        if (!TextUtils.isEmpty(password) && password.length() >= 6) {
            setFieldError(passwordEditText, false);
        }
        else {
            valid = false;
            setFieldError(passwordEditText, true);
        }

        if (TextUtils.isEmpty(firstNameEditText.getText().toString())) {
            valid = false;
            setFieldError(firstNameEditText, true);
        }
        else {
            setFieldError(firstNameEditText, false);
        }

        if (TextUtils.isEmpty(lastNameEditText.getText().toString())) {
            valid = false;
            setFieldError(lastNameEditText, true);
        }
        else {
            setFieldError(lastNameEditText, false);
        }

        if (TextUtils.isEmpty(genderEditText.getText().toString())) {
            valid = false;
            setFieldError(genderEditText, true);
        }
        else {
            setFieldError(genderEditText, false);
        }

        if (TextUtils.isEmpty(birthdateEditText.getText().toString())) {
            valid = false;
            setFieldError(birthdateEditText, true);
        }
        else {
            setFieldError(birthdateEditText, false);
        }

        if (TextUtils.isEmpty(zipCodeEditText.getText().toString())) {
            valid = false;
            setFieldError(zipCodeEditText, true);
        }
        else {
            setFieldError(zipCodeEditText, false);
        }

        if (TextUtils.isEmpty(countryEditText.getText().toString())) {
            valid = false;
            setFieldError(countryEditText, true);
        }
        else {
            setFieldError(countryEditText, false);
        }

        // Runs between the base checks and the address checks; clearing focus also validates the
        // field that had it, through onFocusChange.
        hideKeyboard();

        // Street and city are required only while the game switch is on; otherwise any marks
        // already on them are left as they are.
        if(joinGameSwitch.isChecked()) {
            if (TextUtils.isEmpty(streetEditText.getText().toString())) {
                valid = false;
                setFieldError(streetEditText, true);
            } else {
                setFieldError(streetEditText, false);
            }

            if (TextUtils.isEmpty(cityEditText.getText().toString())) {
                valid = false;
                setFieldError(cityEditText, true);
            } else {
                setFieldError(cityEditText, false);
            }
        }

        return valid;
    }

    /**
     * Applies error styling to a field. An EditText gets the error or normal text colour and a
     * matching selected state; then the TextInputLayout found by view id shows or clears its
     * message. Ids with no branch here, such as the phone field, only get the colour change.
     */
    private void setFieldError(View view, boolean isError) {

        if(view instanceof EditText) {
            EditText editText = (EditText) view;
            editText.setTextColor(ContextCompat.getColor(getActivity(), isError ? R.color.form_error_color : R.color.form_color));
            view.setSelected(isError);
        }

        if(view.getId() == mailEditText.getId()) {
            mailTextInputLayout.setErrorEnabled(isError);
            mailTextInputLayout.setError(isError ? getString(R.string.error_email) : null);
        }
        else if(view.getId() == passwordEditText.getId()) {
            passwordTextInputLayout.setErrorEnabled(isError);
            passwordTextInputLayout.setError(isError ? getString(R.string.error_password) : null);
        }
        else if(view.getId() == lastNameEditText.getId()) {
            lastNameTextInputLayout.setErrorEnabled(isError);
            lastNameTextInputLayout.setError(isError ? getString(R.string.error_generic_form) : null);
        }
        else if(view.getId() == firstNameEditText.getId()) {
            firstNameTextInputLayout.setErrorEnabled(isError);
            firstNameTextInputLayout.setError(isError ? getString(R.string.error_generic_form) : null);
        }
        else if(view.getId() == genderEditText.getId()) {
            genderTextInputLayout.setErrorEnabled(isError);
            genderTextInputLayout.setError(isError ? getString(R.string.error_generic_form) : null);
        }
        else if(view.getId() == birthdateEditText.getId()) {
            birthdateTextInputLayout.setErrorEnabled(isError);
            birthdateTextInputLayout.setError(isError ? getString(R.string.error_generic_form) : null);
        }
        else if(view.getId() == zipCodeEditText.getId()) {
            zipCodeTextInputLayout.setErrorEnabled(isError);
            zipCodeTextInputLayout.setError(isError ? getString(R.string.error_generic_form) : null);
        }
        else if(view.getId() == countryEditText.getId()) {
            countryTextInputLayout.setErrorEnabled(isError);
            countryTextInputLayout.setError(isError ? getString(R.string.error_generic_form) : null);
        }
        else if(view.getId() == streetEditText.getId()) {
            streetTextInputLayout.setErrorEnabled(isError);
            streetTextInputLayout.setError(isError ? getString(R.string.error_generic_form) : null);
        }
        else if(view.getId() == cityEditText.getId()) {
            cityTextInputLayout.setErrorEnabled(isError);
            cityTextInputLayout.setError(isError ? getString(R.string.error_generic_form) : null);
        }
        // Relayout because adding or removing an error message changes the field's height.
        signupFormLayout.requestLayout();
    }

    @OnClick(R.id.cguTextView)
    public void onCGUClicked(View view) {
        Intent intent = new Intent(getActivity(), InformationsActivity.class);
        // Started from the activity, so its result with code 6766 goes to the activity's
        // onActivityResult, not to this fragment's.
        getActivity().startActivityForResult(intent, 6766);
    }

    /**
     * Called from onCheckedChanged. Each validateField call sits before && enabled, so every field
     * is checked and marked even after enabled is already false; with the operands reversed,
     * short-circuiting would skip the remaining fields.
     */
    private void updateSignupButton() {
        boolean enabled = signupCGUCheckBox.isChecked();

        enabled = validateField(mailEditText) && enabled;
        enabled = validateField(passwordEditText) && enabled;
        enabled = validateField(lastNameEditText) && enabled;
        enabled = validateField(firstNameEditText) && enabled;
        enabled = validateField(genderEditText) && enabled;
        enabled = validateField(birthdateEditText) && enabled;
        enabled = validateField(zipCodeEditText) && enabled;
        enabled = validateField(countryEditText) && enabled;
        if(joinGameSwitch.isChecked()) {
            enabled = validateField(streetEditText) && enabled;
            enabled = validateField(cityEditText) && enabled;
        }


        signupButton.setEnabled(enabled);
        // On API level 21 exactly, the background tint is set by hand: the primary colour when
        // enabled and a fixed grey when not. The empty state array makes the colour apply in every
        // state.
        if(android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP) {
            if(enabled) {
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{}
                        },
                        new int[]{
                                ContextCompat.getColor(getActivity(), R.color.primary)
                        }
                );
                signupButton.setSupportBackgroundTintList(colorStateList);
            }
            else {
                ColorStateList colorStateList = new ColorStateList(
                        new int[][]{
                                new int[]{}
                        },
                        new int[]{
                                0xFFC8C8C8
                        }
                );
                signupButton.setSupportBackgroundTintList(colorStateList);
            }
        }
    }

    /**
     * Applies the same rules as validateForm to one field and updates its error display. Empty
     * text fails for every field; then email and password get their extra checks, and any other
     * non-empty field passes.
     */
    private boolean validateField(EditText editText) {
        boolean valid = false;
        if (TextUtils.isEmpty(editText.getText().toString())) {
            setFieldError(editText, true);
        } else if (editText.equals(mailEditText)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(mailEditText.getText().toString()).matches()) {
                setFieldError(editText, true);
            } else {
                valid = true;
                setFieldError(editText, false);
            }
        } else if (editText.equals(passwordEditText)) {
            // A 5-character password is marked as an error; 6 or more characters pass.
            if (passwordEditText.getText().length() < 6) {
                setFieldError(editText, true);
            } else {
                valid = true;
                setFieldError(editText, false);
            }
        } else {
            valid = true;
            setFieldError(editText, false);
        }

        return valid;
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Recorded on both gain and loss, so after the user leaves a field, focusedView still
        // names it until another view takes focus.
        focusedView = view;
        // Leaving an EditText validates it; the checkbox also uses this listener, but it is only
        // recorded.
        if(!hasFocus) {
            if(view instanceof EditText) {
                validateField((EditText) view);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Validates the recorded field rather than the edited one. When text is set in code while
        // another field holds focus, it is that other field that gets checked.
        if(null != focusedView) {
            if(focusedView instanceof EditText) {
                validateField((EditText) focusedView);
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Any change of the terms checkbox recomputes the sign-up button state.
        updateSignupButton();
    }

    @Override
    public void onDestroy() {
        // Hides the keyboard for the last focused field before the fragment is destroyed.
        if(null != focusedView) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        }
        super.onDestroy();
    }

}
