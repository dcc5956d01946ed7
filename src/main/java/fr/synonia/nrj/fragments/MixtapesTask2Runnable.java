package fr.synonia.nrj.fragments;

/**
 * Lets scheduleShowBanner be posted once the banner is hidden; the fragment stays referenced.
 */
final class MixtapesTask2Runnable implements Runnable{
    private final MixtapesFragment task;

    private MixtapesTask2Runnable(MixtapesFragment task) {
        this.task = task;
    }

    public static Runnable create(MixtapesFragment task) {
        return new MixtapesTask2Runnable(task);
    }

    @Override
    public void run() {
        task.scheduleShowBanner();
    }
}
