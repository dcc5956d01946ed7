package fr.synonia.nrj.fragments;

/**
 * Lets startBannerRotation be posted as a Runnable; the task stays referenced until this runs.
 */
final class HomeTask11Runnable implements Runnable{
    private final HomeFragment task;

    private HomeTask11Runnable(HomeFragment task) {
        this.task = task;
    }

    public static Runnable create(HomeFragment task) {
        return new HomeTask11Runnable(task);
    }

    @Override
    public void run() {
        task.startBannerRotation();
    }
}
