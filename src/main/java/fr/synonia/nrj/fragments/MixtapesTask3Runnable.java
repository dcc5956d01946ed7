package fr.synonia.nrj.fragments;

/**
 * Lets refreshViews be posted; the task stays referenced until this runs.
 */
final class MixtapesTask3Runnable implements Runnable{
    private final MixtapesFragment$3 task;

    private MixtapesTask3Runnable(MixtapesFragment$3 task) {
        this.task = task;
    }

    public static Runnable create(MixtapesFragment$3 task) {
        return new MixtapesTask3Runnable(task);
    }

    @Override
    public void run() {
        task.refreshViews();
    }
}
