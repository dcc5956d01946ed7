/*
 * Runnable that calls retryPlayback on the given service when run, so a retry can be handed to
 * anything that runs Runnables.
 */
package fr.synonia.nrj.services.player;

final class PlayerServiceRunnable implements Runnable {
  private final NRJPlayerService service;

  private PlayerServiceRunnable(NRJPlayerService service) {
    this.service = service;
  }

  public static Runnable create(NRJPlayerService service) {
    return new PlayerServiceRunnable(service);
  }

  @Override
  public void run() {
    service.retryPlayback();
  }
}
