package fr.synonia.nrj.fragments;

/**
 * Lets scheduleHideBanner be posted once the banner is shown; the fragment stays referenced.
 */
final class MixtapesTask3Runnable implements Runnable{
    private final MixtapesFragment task;

    private MixtapesTask3Runnable(MixtapesFragment task) {
        this.task = task;
    }

    public static Runnable create(MixtapesFragment task) {
        return new MixtapesTask3Runnable(task);
    }

    @Override
    public void run() {
        task.scheduleHideBanner();
    }
}
