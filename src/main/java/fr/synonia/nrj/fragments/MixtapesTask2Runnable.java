package fr.synonia.nrj.fragments;

/**
 * Lets onBannerHidden be posted; the task stays referenced until this runs.
 */
final class MixtapesTask2Runnable implements Runnable{
    private final MixtapesFragment$2 task;

    private MixtapesTask2Runnable(MixtapesFragment$2 task) {
        this.task = task;
    }

    public static Runnable create(MixtapesFragment$2 task) {
        return new MixtapesTask2Runnable(task);
    }

    @Override
    public void run() {
        task.onBannerHidden();
    }
}
