/*
 * Screen for editing the signed-in user's profile: gender, birthdate, zip code, country, and, when
 * the game switch is on, phone, street and city. onCreate binds the views and fills them from the
 * locally stored Settings2 values, then calls loadAccountInfo, which fetches the account from the
 * remote API and may overwrite those fields. Save runs validateInputs, posts the form as JSON, and
 * on HTTP 200 writes the values back to Settings2 and closes the screen. The focus and text
 * listeners share focusedView, so typing revalidates whichever field last had a focus event.
 * hideKeyboard also uses focusedView.
 */
package fr.synonia.nrj.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.util.CountryUtils;
import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.DigestUtils;
import fr.synonia.nrj.util.NetworkUtils;
import fr.synonia.nrj.util.Settings2;
import fr.synonia.nrj.util.ViewAnimations;
import fr.redshift.nrjmaurice.R;

import java.util.Calendar;
import java.util.Locale;

import me.zhanghai.android.materialprogressbar.IndeterminateProgressDrawable;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity to change the account information of the user.
 */
public class ChangeInformationActivity extends AbstractActivity implements TextWatcher, View.OnFocusChangeListener,
		DatePickerDialog.OnDateSetListener {

	/**
	 * Retrofit service for the remote account calls; created in onCreate and re-created on demand
	 * if found null before a request.
	 */
	private MTSAPI apiService;
	/**
	 * Last view that received a focus event, whether it gained or lost focus. The text watcher
	 * validates this view, and hideKeyboard clears its focus.
	 */
	private View focusedView;
	/**
	 * Labels shown in the gender popup; each popup position is used directly as an index into this
	 * array (0 male, 1 female).
	 */
	private String[] genderOptions;

	@InjectView(R.id.gender_text_input_layout)	TextInputLayout genderTextInputLayout;
	@InjectView(R.id.toolbar) Toolbar toolbar;
	@InjectView(R.id.mail_text_input_layout) TextInputLayout mailTextInputLayout;
	@InjectView(R.id.mail_edit_text) EditText mailEditText;
	@InjectView(R.id.password_text_input_layout) TextInputLayout passwordTextInputLayout;
	@InjectView(R.id.password_edit_text) EditText passwordEditText;
	@InjectView(R.id.last_name_text_input_layout) TextInputLayout lastNameTextInputLayout;
	@InjectView(R.id.last_name_edit_text) EditText lastNameEditText;
	@InjectView(R.id.first_name_text_input_layout) TextInputLayout firstNameTextInputLayout;
	@InjectView(R.id.first_name_edit_text) EditText firstNameEditText;
	@InjectView(R.id.gender_edit_text) EditText genderEditText;
	@InjectView(R.id.birthdate_text_input_layout) TextInputLayout birthdateTextInputLayout;
	@InjectView(R.id.birthdate_edit_text) EditText birthdateEditText;
	@InjectView(R.id.postal_code_text_input_layout) TextInputLayout zipCodeTextInputLayout;
	@InjectView(R.id.postal_code_edit_text) EditText zipCodeEditText;
	@InjectView(R.id.country_text_input_layout) TextInputLayout countryTextInputLayout;
	@InjectView(R.id.country_edit_text) EditText countryEditText;
	@InjectView(R.id.join_game_switch) SwitchCompat joinGameSwitch;
	@InjectView(R.id.phone_text_input_layout) TextInputLayout phoneTextInputLayout;
	@InjectView(R.id.phone_edit_text) EditText phoneEditText;
	@InjectView(R.id.street_text_input_layout) TextInputLayout streetTextInputLayout;
	@InjectView(R.id.street_edit_text) EditText streetEditText;
	@InjectView(R.id.city_text_input_layout) TextInputLayout cityTextInputLayout;
	@InjectView(R.id.city_edit_text) EditText cityEditText;
	@InjectView(R.id.layout_address) LinearLayout layoutAddress;
	@InjectView(R.id.save) AppCompatButton save;
	@Optional @InjectView(R.id.activityIndicator) View progressBar;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Devices not flagged as tablets are locked to portrait.
		if (!getResources().getBoolean(R.bool.is_tablet)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		setContentView(R.layout.activity_change_informations);
		// Must follow setContentView, since injection looks the views up in the inflated layout;
		// every field below is null before this line.
		ButterKnife.inject(ChangeInformationActivity.this);

		// Set the toolbar as the ActionBar of the activity
		try {
			// Any error here is swallowed; the null check on getSupportActionBar below covers the
			// case where no action bar was installed.
			setSupportActionBar(toolbar);
		}
		catch (Throwable t) { }

		ActionBar ab = getSupportActionBar();
		if (ab != null) {
			ab.setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(ChangeInformationActivity.this, R.color.settings_actionbar)));
			ab.setTitle(R.string.setting_account_change_information);
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setHomeAsUpIndicator(ContextCompat.getDrawable(ChangeInformationActivity.this, R.drawable.ic_back_arrow));
		}

		if (!"acmeradio".contains("acme")) {
			IndeterminateProgressDrawable indeterminateDrawable = new IndeterminateProgressDrawable(ChangeInformationActivity.this);
			indeterminateDrawable.setTint(ContextCompat.getColor(ChangeInformationActivity.this, R.color.activity_indicator_splash));
			((ProgressBar) progressBar).setIndeterminateDrawable(indeterminateDrawable);
		}

		// The spinner is visible only while a request is in flight; the load and save flows toggle
		// it.
		progressBar.setVisibility(View.GONE);

		// Email, password and name inputs are hidden on this screen. For the names only the edit
		// texts are hidden, not their input layouts.
		if (passwordTextInputLayout != null) {
			passwordTextInputLayout.setVisibility(View.GONE);
		}

		if (mailTextInputLayout != null) {
			mailTextInputLayout.setVisibility(View.GONE);
		}

		if (lastNameEditText != null) {
			lastNameEditText.setVisibility(View.GONE);
		}

		if (firstNameEditText != null) {
			firstNameEditText.setVisibility(View.GONE);
		}

		// Input fields validation
		zipCodeEditText.setOnFocusChangeListener(this);
		// One watcher serves all four fields, and onTextChanged validates focusedView rather than
		// the field being edited.
		zipCodeEditText.addTextChangedListener(this);
		phoneEditText.setOnFocusChangeListener(this);
		phoneEditText.addTextChangedListener(this);
		streetEditText.setOnFocusChangeListener(this);
		streetEditText.addTextChangedListener(this);
		cityEditText.setOnFocusChangeListener(this);
		cityEditText.addTextChangedListener(this);

		// Gender input setup
		genderOptions = new String[] { getString(R.string.gender_male), getString(R.string.gender_female) };
		ArrayAdapter<String> genderAdapter = new ArrayAdapter<>(ChangeInformationActivity.this, android.R.layout.simple_list_item_1, genderOptions);
		final ListPopupWindow genderItems = new ListPopupWindow(ChangeInformationActivity.this);
		genderItems.setAdapter(genderAdapter);
		genderItems.setAnchorView(genderEditText);
		genderItems.setModal(true);
		// The selected position indexes genderOptions in onGenderItemSelected.
		genderItems.setOnItemClickListener((parent, view, position, id) -> onGenderItemSelected(genderItems, parent, view, position, id));

		// Restore the saved gender
		String gender = Settings2.getInstance(ChangeInformationActivity.this).getGender();
		if (!TextUtils.isEmpty(gender)) {
			genderEditText.setText(gender);
		}
		// Tapping the gender field opens the popup, unless it is already open.
		genderEditText.setOnClickListener(view -> {
			if (!genderItems.isShowing()) {
				genderItems.show();
			}
		});
		genderEditText.setOnFocusChangeListener(this);

		// Birthdate input setup
		if (!TextUtils.isEmpty(Settings2.getInstance(ChangeInformationActivity.this).getBirthdate())) {
			birthdateEditText.setText(Settings2.getInstance(ChangeInformationActivity.this).getBirthdate());
		}
		birthdateEditText.setOnClickListener(this::onBirthdateClicked);
		birthdateEditText.setOnFocusChangeListener(this);

		// Zip code input setup
		if (!TextUtils.isEmpty(Settings2.getInstance(ChangeInformationActivity.this).getZipCode())) {
			zipCodeEditText.setText(Settings2.getInstance(ChangeInformationActivity.this).getZipCode());
		}

		// Country input setup
		String country = Settings2.getInstance(ChangeInformationActivity.this).getCountry();
		if (!TextUtils.isEmpty(country)) {
			countryEditText.setText(country);
		}
		countryEditText.setOnClickListener(this::onCountryClicked);
		countryEditText.setOnFocusChangeListener(this);

		// The address section is expanded whatever the saved game flag is.
		ViewAnimations.expand(layoutAddress);
		joinGameSwitch.setChecked(Settings2.getInstance(ChangeInformationActivity.this).isGame());

		// Phone, street and city are prefilled only when the saved game flag is true, matching
		// saveAccount, which stores street and city only in that case.
		if (joinGameSwitch.isChecked()) {
			if (!TextUtils.isEmpty(Settings2.getInstance(ChangeInformationActivity.this).getPhone())) {
				phoneEditText.setText(Settings2.getInstance(ChangeInformationActivity.this).getPhone());
			}

			if (!TextUtils.isEmpty(Settings2.getInstance(ChangeInformationActivity.this).getStreet())) {
				streetEditText.setText(Settings2.getInstance(ChangeInformationActivity.this).getStreet());
			}

			if (!TextUtils.isEmpty(Settings2.getInstance(ChangeInformationActivity.this).getCity())) {
				cityEditText.setText(Settings2.getInstance(ChangeInformationActivity.this).getCity());
			}
		}

		apiService = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));

		// Starts the remote load; without a network it shows a retry dialog instead.
		loadAccountInfo();
	}

	/**
	 * Gender item selection listener
	 */
	void onGenderItemSelected(ListPopupWindow genderItems, AdapterView<?> parent, View view, int position, long id) {
		// position is 0 or 1 here, matching the two genderOptions entries.
		String gender = genderOptions[position];
		genderEditText.setText(gender);

		// Tracking
		StatsTracker genderStatsTracker = StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).setScreenNameResource(R.string.NRJPageAccountSignUp);

		if (gender != null && gender.length() > 0) {
			// Custom variable 1 is "1" when the chosen label equals the male string and "2" for
			// anything else.
			genderStatsTracker.addCustomVar(1, gender.equals(getString(R.string.gender_male)) ? "1" : "2");
		}

		genderStatsTracker.sendScreen();
		// The popup was created in onCreate and is passed in so the handler can close it after the
		// choice.
		genderItems.dismiss();
	}

	/**
	 * Birthdate click listener
	 */
	void onBirthdateClicked(View view) {
		hideKeyboard();

		// Builds the latest allowed birthdate, 31 December of the previous year: in year Y the
		// picker opens on Y-1, December 31.
		final Calendar endCalendar = Calendar.getInstance();
		endCalendar.add(Calendar.YEAR, -1);
		endCalendar.set(Calendar.MONTH, Calendar.DECEMBER);
		endCalendar.set(Calendar.DAY_OF_MONTH, 31);

		final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
				ChangeInformationActivity.this,
				endCalendar.get(Calendar.YEAR),
				endCalendar.get(Calendar.MONTH),
				endCalendar.get(Calendar.DAY_OF_MONTH));

		// The same calendar caps the picker, so dates in the current year cannot be chosen.
		datePickerDialog.setMaxDate(endCalendar);
		datePickerDialog.setThemeDark(false);
		datePickerDialog.setAccentColor(ContextCompat.getColor(ChangeInformationActivity.this, R.color.accent));
		datePickerDialog.showYearPickerFirst(true);
		datePickerDialog.vibrate(true);
		datePickerDialog.setTitle(getString(R.string.signup_hint_birthdate));
		// The chosen date comes back through onDateSet, because this activity was passed as the
		// listener.
		datePickerDialog.show(getFragmentManager(), "Datepickerdialog");
	}

	/**
	 * Country click listener
	 */
	void onCountryClicked(View view) {
		// Request code 1 is matched in onActivityResult, which also expects result code 2 from the
		// selector.
		startActivityForResult(new Intent(ChangeInformationActivity.this, CountrySelectorActivity.class), 1);
	}

	/**
	 * Load account information.
	 */
	private void loadAccountInfo() {
		// Offline: shows an error dialog whose retry button calls this method again through
		// onLoadRetry, so the user can retry until a network is present or cancel.
		if (!NetworkUtils.isNetworkAvailable()) {
			MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(ChangeInformationActivity.this);
			dialogBuilder.title(R.string.error_title)
					.content(R.string.error_network)
					.positiveText(R.string.action_retry)
					.negativeText(R.string.cancel)
					.onPositive(this::onLoadRetry);

			try {
				dialogBuilder.show();
			} catch (Exception e) {
				// ignored
			}
		}
		else {
			progressBar.setVisibility(View.VISIBLE);

			JSONObject jsonContent = new JSONObject();
			// The same device id goes into the request body and into the digest below.
			String deviceId = DeviceUtils.getDeviceId((Context) ChangeInformationActivity.this);
			try {
				jsonContent.put("email", Settings2.getInstance(ChangeInformationActivity.this).getEmail());
				jsonContent.put("device_id", deviceId);
				jsonContent.put("token", Settings2.getInstance(ChangeInformationActivity.this).getToken());
				jsonContent.put("fb_token", Settings2.getInstance(ChangeInformationActivity.this).getFacebookToken());
				// The digest is the hash of the API key string followed directly by the device id.
				String token = getString(R.string.mts_api_key) + deviceId;
				jsonContent.put("digest", DigestUtils.hash(token));
			} catch (JSONException e) {
				// A JSON error is only printed; the request still goes out with whatever keys were
				// added before it.
				e.printStackTrace();
			}

			// The service version is sent only when the resource value is 2 or more; otherwise
			// null is passed.
			Integer wsVersionNumber = null;
			if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
				wsVersionNumber = getResources().getInteger(R.integer.ws_version_number);
			}

			if (apiService == null) {
				apiService = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
			}

			apiService.getAccountMarketing(getString(R.string.url_path_lang), wsVersionNumber, DeviceUtils.getDeviceId((Context) ChangeInformationActivity.this), jsonContent.toString(), new Callback<JsonObject>() {
				@Override
				public void success(JsonObject JsonObject, Response response) {
					handleAccountInfo(JsonObject, response);
				}

				public void handleAccountInfo(JsonObject JsonObject, Response response) {
					// A null body leaves every field as prefilled; only the spinner is hidden
					// below.
					if (JsonObject != null) {

						// Gender
						if (JsonObject.has("gender")) {
							genderEditText.setText(JsonObject.get("gender").getAsString());

							// The field shows the server's raw text, but Settings2 stores a local
							// label: "femme" in any case gives the female label, and any other
							// value gives the male label.
							if (JsonObject.get("gender").getAsString().equalsIgnoreCase("femme")) {
								Settings2.getInstance(ChangeInformationActivity.this).setGender(getString(R.string.gender_female));
							}
							else {
								Settings2.getInstance(ChangeInformationActivity.this).setGender(getString(R.string.gender_male));
							}
						}

						// Zipcode
						if (JsonObject.has("zipcode")) {
							zipCodeEditText.setText(JsonObject.get("zipcode").getAsString());
						}

						// Country
						if (JsonObject.has("country")) {
							// The server's country code is shown as a display name when
							// CountryUtils can map it; otherwise the raw value is shown.
							final String displayCountryName = CountryUtils.getDisplayCountryName(JsonObject.get("country").getAsString());

							if (!TextUtils.isEmpty(displayCountryName)) {
								countryEditText.setText(displayCountryName);
							} else {
								countryEditText.setText(JsonObject.get("country").getAsString());
							}
						}

						// Birthdate
						if (JsonObject.has("birthdate")) {
							birthdateEditText.setText(JsonObject.get("birthdate").getAsString());
							Settings2.getInstance(ChangeInformationActivity.this).setBirthdate(JsonObject.get("birthdate").getAsString());
						}

						// Game
						if (JsonObject.has("game")) {
							// A missing key or a value that getAsBoolean cannot read both leave
							// the switch unchecked.
							try {
								if (JsonObject.get("game").getAsBoolean()) {
									joinGameSwitch.setChecked(true);
								} else {
									joinGameSwitch.setChecked(false);
								}
							} catch (Exception ex) {
								joinGameSwitch.setChecked(false);
							}
						} else {
							joinGameSwitch.setChecked(false);
						}


						// Phone
						if (JsonObject.has("phonenumber")) {
							// Address and city are applied only when a non-empty phone number is
							// present; otherwise those fields keep their local values.
							String phone = JsonObject.get("phonenumber").getAsString();

							if (! TextUtils.isEmpty(phone)) {
								phoneEditText.setText(phone);

								// Address
								if (JsonObject.has("address")) {
									streetEditText.setText(JsonObject.get("address").getAsString());
								}

								// city
								if (JsonObject.has("city")) {
									cityEditText.setText(JsonObject.get("city").getAsString());
								}
							}
						}
					}
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void failure(RetrofitError error) {
					// On a failed request the form keeps the values loaded from Settings2.
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	void onLoadRetry(MaterialDialog dialog, DialogAction dialogAction) {
		loadAccountInfo();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		// The toolbar's up arrow closes the screen without saving.
		if (menuItem.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		else {
			return super.onOptionsItemSelected(menuItem);
		}
	}

	@OnClick(R.id.save)
	public void onSaveClicked(View save) {
		saveAccount();
	}

	/**
	 * Save account
	 */
	private void saveAccount() {
		// Invalid input stops here; validateInputs has already marked the failing fields.
		boolean errors = !validateInputs();

		if (errors) {
			return;
		}

		// Offline: same retry dialog as the load flow, with retry calling saveAccount again, which
		// revalidates.
		if (!NetworkUtils.isNetworkAvailable()) {
			MaterialDialog.Builder dialogBuilder = new MaterialDialog.Builder(ChangeInformationActivity.this);
			dialogBuilder.title(R.string.error_title)
					.content(R.string.error_network)
					.positiveText(R.string.action_retry)
					.negativeText(R.string.cancel)
					.onPositive(this::onSaveRetry);

			try {
				dialogBuilder.show();
			} catch (Exception e) {
				// ignored
			}
		}
		else {
			progressBar.setVisibility(View.VISIBLE);

			// Captured as final so the response callback can write the saved values through it.
			final Settings2 settings = Settings2.getInstance(ChangeInformationActivity.this);

			JSONObject jsonContent = new JSONObject();
			try {
				jsonContent.put("email", settings.getEmail());
				jsonContent.put("token", settings.getToken());
				jsonContent.put("fb_token", settings.getFacebookToken());

				// gender
				jsonContent.put("gender", genderEditText.getText().toString());

				// birthdate
				jsonContent.put("birthdate", birthdateEditText.getText().toString());

				// zip code
				jsonContent.put("zipcode", zipCodeEditText.getText().toString());

				// country
				jsonContent.put("country", CountryUtils.getIso3CountryCode(countryEditText.getText().toString()));

				// join the game
				jsonContent.put("game", joinGameSwitch.isChecked());

				// Phone, address and city keys are left out of the body when their fields are
				// empty.
				if (! TextUtils.isEmpty(phoneEditText.getText().toString())) {
					jsonContent.put("phonenumber", phoneEditText.getText().toString());
				}

				if (! TextUtils.isEmpty(streetEditText.getText().toString())) {
					jsonContent.put("address", streetEditText.getText().toString());
				}

				if (! TextUtils.isEmpty(cityEditText.getText().toString())) {
					jsonContent.put("city", cityEditText.getText().toString());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Integer wsVersionNumber = null;
			if (getResources().getInteger(R.integer.ws_version_number) >= 2) {
				wsVersionNumber = getResources().getInteger(R.integer.ws_version_number);
			}

			if (apiService == null) {
				apiService = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));
			}

			apiService.updateAccountMakerting(getString(R.string.url_path_lang), wsVersionNumber, DeviceUtils.getDeviceId((Context) ChangeInformationActivity.this), jsonContent.toString(), new Callback<JsonObject>() {
				@Override
				public void success(JsonObject JsonObject, Response response) {
					handleUpdateResponse(JsonObject, response);
				}

				public void handleUpdateResponse(JsonObject JsonObject, Response response) {
					progressBar.setVisibility(View.GONE);

					// Only a 200 response persists values and closes the screen; any other status
					// just hides the spinner and keeps the form open.
					if (response != null && response.getStatus() == 200) {
						settings.setGender(genderEditText.getText().toString());
						settings.setBirthdate(birthdateEditText.getText().toString());
						settings.setZipCode(zipCodeEditText.getText().toString());
						settings.setCountry(countryEditText.getText().toString());

						// Street and city are stored only with the switch on; phone is stored only
						// if it is also non-empty.
						if (joinGameSwitch.isChecked()) {
							if (! TextUtils.isEmpty(phoneEditText.getText().toString())) {
								settings.setPhone(phoneEditText.getText().toString());
							}

							settings.setStreet(streetEditText.getText().toString());
							settings.setCity(cityEditText.getText().toString());
						}

						settings.setGame(joinGameSwitch.isChecked());
						// Closes the screen after the stored values are updated.
						finish();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					progressBar.setVisibility(View.GONE);
				}
			});
		}
	}

	void onSaveRetry(MaterialDialog dialog, DialogAction dialogAction) {
		saveAccount();
	}

	/**
	 * Validate account inputs
	 * @return boolean true if all inputs are valid, false otherwise
	 */
	private boolean validateInputs() {
		// Every check runs without an early return, so all empty required fields are marked in one
		// pass.
		boolean hasErrors = false;

		// gender
		if (TextUtils.isEmpty(genderEditText.getText().toString())) {
			markFieldError(genderEditText, true);
			hasErrors = true;
		}
		else {
			markFieldError(genderEditText, false);
		}

		// birthdate
		if (TextUtils.isEmpty(birthdateEditText.getText().toString())) {
			markFieldError(birthdateEditText, true);
			hasErrors = true;
		}
		else {
			markFieldError(birthdateEditText, false);
		}

		// zip code
		if (TextUtils.isEmpty(zipCodeEditText.getText().toString())) {
			markFieldError(zipCodeEditText, true);
			hasErrors = true;
		}
		else {
			markFieldError(zipCodeEditText, false);
		}

		// country
		if (TextUtils.isEmpty(countryEditText.getText().toString())) {
			markFieldError(countryEditText, true);
			hasErrors = true;
		}
		else {
			markFieldError(countryEditText, false);
		}

		// Street and city are required only while the game switch is on; phone is never checked
		// here.
		if (joinGameSwitch.isChecked()) {
			// street
			if (TextUtils.isEmpty(streetEditText.getText().toString())) {
				markFieldError(streetEditText, true);
				hasErrors = true;
			}
			else {
				markFieldError(streetEditText, false);
			}

			// city
			if (TextUtils.isEmpty(cityEditText.getText().toString())) {
				markFieldError(cityEditText, true);
				hasErrors = true;
			}
			else {
				markFieldError(cityEditText, false);
			}
		}

		// Returns true only when no check set hasErrors.
		return hasErrors ? false : true;
	}

	/**
	 * Shows text color when there's an error
	 * @param view The field (TextView) to change color
	 * @param hasError boolean true if has error, when false remove error labels
	 */
	private void markFieldError(View view, boolean hasError) {

		// Change edit text color
		if (view instanceof EditText) {
			((EditText) view).setTextColor(ContextCompat.getColor(ChangeInformationActivity.this, hasError ? R.color.form_error_color : R.color.form_color));
			view.setSelected(hasError);
		}

		// Show or hide error
		if (view.getId() == genderEditText.getId()) {
			genderTextInputLayout.setErrorEnabled(hasError);
			genderTextInputLayout.setError(hasError ? getString(R.string.error_generic_form) : null);
		}
		else if (view.getId() == birthdateEditText.getId()) {
			birthdateTextInputLayout.setErrorEnabled(hasError);
			birthdateTextInputLayout.setError(hasError ? getString(R.string.error_generic_form) : null);
		}
		else if (view.getId() == zipCodeEditText.getId()) {
			zipCodeTextInputLayout.setErrorEnabled(hasError);
			zipCodeTextInputLayout.setError(hasError ? getString(R.string.error_generic_form) : null);
		}
		else if (view.getId() == countryEditText.getId()) {
			countryTextInputLayout.setErrorEnabled(hasError);
			countryTextInputLayout.setError(hasError ? getString(R.string.error_generic_form) : null);
		}
		else if (view.getId() == streetEditText.getId()) {
			streetTextInputLayout.setErrorEnabled(hasError);
			streetTextInputLayout.setError(hasError ? getString(R.string.error_generic_form) : null);
		}
		else if (view.getId() == cityEditText.getId()) {
			cityTextInputLayout.setErrorEnabled(hasError);
			cityTextInputLayout.setError(hasError ? getString(R.string.error_generic_form) : null);
		}
	}

	/**
	 * Simple field validator
	 * @param editText to validate
	 * @return boolean true if valid, false otherwise
	 */
	private boolean validateField(EditText editText) {
		// Returns false and marks the field when its text is empty; otherwise it clears the mark
		// and returns true.
		boolean isValid = false;

		if (TextUtils.isEmpty(editText.getText().toString())) {
			markFieldError(editText, true);
		}
		else {
			markFieldError(editText, false);
			isValid = true;
		}

		return isValid;
	}

	// ----------------------------------------------------------- Focus Change

	@Override
	public void onFocusChange(View view, boolean b) {
		// Recorded on both gaining and losing focus, so after a focus loss focusedView still
		// points at the field that was left.
		focusedView = view;

		// Leaving an edit text validates it right away.
		if (!b) {
			// validate field
			if (view instanceof EditText) {
				validateField((EditText) view);
			}
		}
	}

	// ------------------------------------------------------------ Text Change

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) { }

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
		// Text set from code, such as from the server response, also reaches here and revalidates
		// the last focused field.
		if (focusedView != null && focusedView instanceof EditText) {
			validateField((EditText) focusedView);
		}
	}

	@Override
	public void afterTextChanged(Editable editable) { }

	private void hideKeyboard() {
		// Nothing happens when no view has had a focus event yet.
		if (focusedView != null) {
			// Clearing focus fires onFocusChange with false, which validates that field before the
			// keyboard is hidden.
			focusedView.clearFocus();
			InputMethodManager inputManager = (InputMethodManager)
					getSystemService(INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
		}
	}

	// ---------------------------------------------------------- Birthdate set

	@Override
	public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
		hideKeyboard();
		// monthOfYear is zero-based, so 1 is added: month index 0 is written as 01, and month and
		// day are zero-padded to two digits.
		birthdateEditText.setText(String.format(Locale.getDefault(), "%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));

		// Custom variable 2 gets the same date in the same order with no separators.
		StatsTracker.create().setLevel2(R.integer.NRJLevelAccount).setScreenNameResource(R.string.NRJPageAccountSignUp).addCustomVar(2, String.format(Locale.getDefault(), "%d%02d%02d", year, monthOfYear + 1, dayOfMonth)).sendScreen();

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.YEAR, year);
		calendar.set(Calendar.MONTH, monthOfYear + 1);
		calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 2 from the country selector carries the chosen name in the "country_name"
		// extra.
		if (requestCode == 1 && resultCode == 2)
		{
			String countryName = data.getStringExtra("country_name");
			// An empty or missing name leaves the current country text unchanged.
			if (!TextUtils.isEmpty(countryName)) {
				countryEditText.setText(countryName);
			}
		}
	}
}
