/*
 * Forwards a Material Dialogs single-button click to MainActivity.onExitConfirmed, passing the
 * dialog and the pressed action unchanged, so the activity alone decides what the exit
 * confirmation does.
 */
package fr.synonia.nrj.activities;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

final class MainDialogClickListener implements MaterialDialog.SingleButtonCallback {
  private final MainActivity activity;

  private MainDialogClickListener(MainActivity activity) {
    this.activity = activity;
  }

  @java.lang.Override public void onClick(MaterialDialog dialog,
      DialogAction which) {
    activity.onExitConfirmed(dialog, which);
  }

  public static MaterialDialog.SingleButtonCallback create(MainActivity activity) {
    return new MainDialogClickListener(activity);
  }
}
