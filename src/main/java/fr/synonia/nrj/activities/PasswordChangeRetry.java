package fr.synonia.nrj.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Retry button of the password change error dialog: sends the change again.
 */
class PasswordChangeRetry implements MaterialDialog.SingleButtonCallback {
   final PasswordChangeCallback callback;

   PasswordChangeRetry(PasswordChangeCallback callback) {
      this.callback = callback;
   }

   @Override
   public void onClick(MaterialDialog dialog, DialogAction which) {
      this.callback.activity.submitPasswordChange();
   }
}
