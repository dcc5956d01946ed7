/*
 * Shows the questionnaire held by BaseApplication as a form and posts the answers. onCreate binds
 * the views, wires the close, validate and later buttons, then builds the question views into
 * formContainer through FormQuestionsController. Validating checks that every question has an
 * answer before posting the answers with the device id to MTSAPI. On success the form is marked
 * validated and RESULT_OK is returned. Close returns RESULT_CANCELED. "Later" increments and
 * timestamps a capping counter and returns 2342, and it is shown only while the counter is below
 * the questionnaire's limit.
 */
package fr.synonia.nrj.activities;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.BaseApplication;
import fr.synonia.nrj.abstracts.AbstractActivity;
import fr.synonia.nrj.rest.MTSAPI;
import fr.synonia.nrj.rest.ServiceFactory;
import fr.synonia.nrj.tracking.StatsTracker;
import fr.synonia.nrj.ui.form.FormQuestionsController;
import fr.synonia.nrj.util.DeviceUtils;
import fr.synonia.nrj.util.Logger;
import fr.synonia.nrj.util.Settings2;
import fr.redshift.nrjmaurice.R;

import java.util.HashMap;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FormActivity extends AbstractActivity {

	@InjectView(R.id.formContainer)
	LinearLayout formContainer;
	@InjectView(R.id.formValidateButton)
	Button formValidateButton;
	@InjectView(R.id.formLaterButton)
	Button formLaterButton;
	@InjectView(R.id.formCloseButton)
	ImageButton formCloseButton;

	private FormQuestionsController questionsController;

	@Override
	public boolean shouldLogAppEvents() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!getResources().getBoolean(R.bool.is_tablet))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_form);
		ButterKnife.inject(this);
		// Buttons are wired before questionsController exists, so the validate handler checks it
		// for null and ignores clicks until setupQuestions has run.
		setupButtons();
		setupQuestions();
	}


	private void setupButtons() {
		formCloseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StatsTracker.create().setLevel2(R.integer.NRJLevelForm).setScreenNameResource(R.string.NRJClickChapterForm).sendGesture(getString(R.string.NRJClickActionClose));
				setResult(RESULT_CANCELED, getIntent());
				finish();
			}
		});

		formValidateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (questionsController != null)
					submitForm();
			}
		});

		// The later button is shown only while the stored capping count is below
		// getCappingNoThanks. For example, with a limit of 3 and a count of 2 the button appears;
		// pressing it raises the count to 3, so on the next opening the button is hidden.
		if ((BaseApplication.getQuestionnaire() != null) && Settings2.getInstance(FormActivity.this).getCapping() < BaseApplication.getQuestionnaire().getCappingNoThanks()) {
			formLaterButton.setVisibility(View.VISIBLE);
			formLaterButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					StatsTracker.create().setLevel2(R.integer.NRJLevelForm).setScreenNameResource(R.string.NRJClickChapterForm).sendGesture(getString(R.string.NRJClickActionLater));
					Settings2.getInstance(FormActivity.this).incrementCapping();
					Settings2.getInstance(FormActivity.this).updateLastCapping();
					// The custom code 2342 lets the caller tell "later" apart from close
					// (RESULT_CANCELED) and a successful submit (RESULT_OK).
					setResult(2342, getIntent());
					finish();
				}
			});
		}
		else {
			formLaterButton.setVisibility(View.GONE);
		}
	}

	private void submitForm() {
		// Completeness is judged by count only: the answers map must hold as many entries as the
		// questionnaire has questions. Otherwise an alert is shown and nothing is sent.
		HashMap<String, String> questionnaireAnswer = questionsController.getAnswers();
		if (BaseApplication.getQuestionnaire().getQuestions().size() != questionnaireAnswer.size()) {
			// Alert
			MaterialDialog.Builder alertBuilder = new MaterialDialog.Builder(this)
					.title(R.string.app_name)
					.content(R.string.form_validate_alert_content)
					.negativeText(android.R.string.ok);
			// A failure to show the dialog is ignored, leaving the form as it was.
			try {
				alertBuilder.show();
			} catch (Exception ignore) {
			}
		}
		else {
			StatsTracker.create().setLevel2(R.integer.NRJLevelForm).setScreenNameResource(R.string.NRJClickChapterForm).sendGesture(getString(R.string.NRJClickActionValidate));

			MTSAPI apiService = ServiceFactory.create(MTSAPI.class).createService(getString(R.string.mts_base_url));

			// API version
			Integer apiVersion = null;
			// The web-service version is sent only when the configured number is 2 or more; below
			// that, null is passed.
			if (getResources().getInteger(R.integer.ws_version_number) >= 2)
				apiVersion = getResources().getInteger(R.integer.ws_version_number);
			apiService.postQuestionnaire(getString(R.string.url_path_lang), apiVersion, DeviceUtils.getDeviceId(this), questionnaireAnswer, new Callback<Response>() {
				@Override
				public void success(Response body, Response response) {
					handleSuccess(body, response);
				}

				// Marks the form as validated in Settings2 before returning RESULT_OK and closing
				// the screen.
				public void handleSuccess(Response body, Response response) {
					Logger.logInfo("", "body " + body + " response " + response);

					Settings2.getInstance(FormActivity.this).setValidateForm(true);
					setResult(Activity.RESULT_OK, getIntent());
					FormActivity.this.finish();
				}

				@Override
				public void failure(RetrofitError error) {
					// A failed request is only logged; the activity stays open, so the user can
					// press validate again.
					Logger.logTrace("RetrofitError", String.valueOf(error.getResponse()));
				}
			});
		}
	}

	/**
	 * Expects BaseApplication.getQuestionnaire() to be non-null here, unlike setupButtons, which
	 * checks it.
	 */
	private void setupQuestions() {
		questionsController = new FormQuestionsController();
		questionsController.buildQuestions(this, formContainer, BaseApplication.getQuestionnaire().getQuestions());
	}

}
