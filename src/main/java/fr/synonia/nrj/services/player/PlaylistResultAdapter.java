/*
 * Connects a MediaItemLoader callback to a media-browser request: when the loader reports its
 * items, they are passed with the stored Result to the static NRJPlayerService.sendResult. Each
 * create call wraps one Result.
 */
package fr.synonia.nrj.services.player;

import android.support.v4.media.MediaBrowserServiceCompat;

import fr.synonia.nrj.util.MediaItemLoader;

import java.util.ArrayList;

final class PlaylistResultAdapter implements MediaItemLoader.Callback {
  private final MediaBrowserServiceCompat.Result result;

  private PlaylistResultAdapter(MediaBrowserServiceCompat.Result result) {
    this.result = result;
  }

  public static MediaItemLoader.Callback create(MediaBrowserServiceCompat.Result result) {
    return new PlaylistResultAdapter(result);
  }

  @Override
  public void onItemsLoaded(ArrayList items) {
    NRJPlayerService.sendResult(result, items);
  }
}
