package fr.synonia.nrj.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/**
 * Retry button of the password change error dialog: sends the change again.
 */
class ChangePasswordActivity$1$1 implements MaterialDialog.SingleButtonCallback {
   final ChangePasswordActivity$1 this$1;

   ChangePasswordActivity$1$1(ChangePasswordActivity$1 callback) {
      this.this$1 = callback;
   }

   @Override
   public void onClick(MaterialDialog dialog, DialogAction which) {
      this.this$1.this$0.submitPasswordChange();
   }
}
