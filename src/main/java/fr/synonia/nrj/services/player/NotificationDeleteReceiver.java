/*
 * Stops playback through the shared PlaybackController whenever the broadcast arrives, whatever
 * the intent holds.
 */
package fr.synonia.nrj.services.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import fr.synonia.nrj.timer.PlaybackController;

public class NotificationDeleteReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    PlaybackController.getInstance().stop();
  }
}
