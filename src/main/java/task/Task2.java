package task;

/**
 * A named piece of work for an executor.
 */
public abstract class Task2 implements Runnable {

    private final String name;

    public Task2(String name) {
        this.name = name;
    }

    public abstract void execute();

    @Override
    public void run() {
        Thread.currentThread().setName(name);
        execute();
    }
}
