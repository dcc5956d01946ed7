/*
 * Carries one progress report from the timer thread to the main looper: run calls reportProgress
 * on the ProgressTask that created it.
 */
package fr.synonia.nrj.cast;

final class ProgressRunnable implements Runnable {

    private final CastManager.ProgressTask progressTask;

    private ProgressRunnable(CastManager.ProgressTask progressTask) {
        this.progressTask = progressTask;
    }

    public static Runnable create(CastManager.ProgressTask progressTask) {
        return new ProgressRunnable(progressTask);
    }

    @Override
    public void run() {
        progressTask.reportProgress();
    }
}
