package fr.synonia.nrj.fragments;

/**
 * Lets refreshUi be posted as a Runnable; the task stays referenced until this runs.
 */
final class HomeTask11Runnable implements Runnable{
    private final HomeFragment$11 task;

    private HomeTask11Runnable(HomeFragment$11 task) {
        this.task = task;
    }

    public static Runnable create(HomeFragment$11 task) {
        return new HomeTask11Runnable(task);
    }

    @Override
    public void run() {
        task.refreshUi();
    }
}
