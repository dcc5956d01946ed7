package fr.synonia.nrj.fragments;

/**
 * Lets updateUi be posted as a Runnable; the task stays referenced until this runs.
 */
final class HomeTask10Runnable implements Runnable{
    private final HomeFragment$10 task;

    private HomeTask10Runnable(HomeFragment$10 task) {
        this.task = task;
    }

    public static Runnable create(HomeFragment$10 task) {
        return new HomeTask10Runnable(task);
    }

    @Override
    public void run() {
        task.updateUi();
    }
}
