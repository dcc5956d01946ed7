package fr.synonia.nrj.fragments;

/**
 * Lets scheduleBannerRotation be posted as a Runnable; the task stays referenced until this runs.
 */
final class HomeTask10Runnable implements Runnable{
    private final HomeFragment task;

    private HomeTask10Runnable(HomeFragment task) {
        this.task = task;
    }

    public static Runnable create(HomeFragment task) {
        return new HomeTask10Runnable(task);
    }

    @Override
    public void run() {
        task.scheduleBannerRotation();
    }
}
