/*
 * Retrofit callback for the password-change request, holding the activity so it can update the
 * activity's views. Success hides the progress view and shows a confirmation whose OK button sets
 * RESULT_OK and finishes the activity. Failure hides it too and picks a dialog: an account status
 * from the error body comes first, then an HTTP 401, and any other failure gets a retry offer.
 */
package fr.synonia.nrj.activities;

import android.app.Activity;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import fr.synonia.nrj.models.UserAccountResponse;
import fr.redshift.nrjmaurice.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class PasswordChangeCallback implements Callback {
   final ChangePasswordActivity activity;

   PasswordChangeCallback(ChangePasswordActivity activity) {
      this.activity = activity;
   }

   @Override
   public void success(Object o, Response response) {
      // The body is cast to Response and passed on, but showSuccessDialog reads neither argument;
      // only the fact of success matters.
      showSuccessDialog((Response)o, response);
   }

   public void showSuccessDialog(Response body, Response response) {
      this.activity.progressBar.setVisibility(View.GONE);
      MaterialDialog.Builder builder = (new MaterialDialog.Builder(this.activity)).title(R.string.change_password_success).content(R.string.change_password_success_content).positiveText(android.R.string.ok).onPositive(this::onSuccessDialogPositive).onNegative((dialog, action) -> dialog.dismiss());

      // Exceptions from show() are ignored, which leaves the screen open with the progress view
      // already hidden.
      try {
         builder.show();
      } catch (Exception e) {
         ;
      }

   }

   void onSuccessDialogPositive(MaterialDialog dialog, DialogAction action) {
      // RESULT_OK tells the caller the change succeeded.
      this.activity.setResult(Activity.RESULT_OK);
      this.activity.finish();
   }

   @Override
   public void failure(RetrofitError error) {
      this.activity.progressBar.setVisibility(View.GONE);
      // The error body is parsed as UserAccountResponse, and when it contains an account, that
      // account's status decides the message ahead of the HTTP status.
      UserAccountResponse userAccountResponse = (UserAccountResponse)error.getBodyAs(UserAccountResponse.class);
      MaterialDialog.Builder builder = new MaterialDialog.Builder(this.activity);
      if(userAccountResponse != null && userAccountResponse.getAccount() != null) {
         int contentResource;
         // Status 0 selects the account_create_error_exists text; 1, 2 and every other value share
         // account_create_content.
         switch(userAccountResponse.getAccount().getStatus()) {
         case 0:
            contentResource = R.string.account_create_error_exists;
            break;
         case 1:
         case 2:
            contentResource = R.string.account_create_content;
            break;
         default:
            contentResource = R.string.account_create_content;
         }

         builder.title(R.string.account_connect_error).content(contentResource).positiveText(android.R.string.ok);
      } else if(error.getResponse() != null && error.getResponse().getStatus() == 401) {
         builder.title(R.string.error_title).content(R.string.change_password_unknown_error).positiveText(android.R.string.ok);
      } else {
         // All other failures, including those with no HTTP response, offer a retry handled by
         // PasswordChangeRetry, plus a cancel.
         builder.title(R.string.error_title).content(R.string.change_password_error).positiveText(R.string.action_retry).negativeText(R.string.cancel).onPositive(new PasswordChangeRetry(this));
      }

      try {
         builder.show();
      } catch (Exception e) {
         ;
      }

   }
}
