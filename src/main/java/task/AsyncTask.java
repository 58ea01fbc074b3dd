/*
 * Base for background jobs, with a fixed name given at construction and an execute method the
 * scheduler calls; it is unrelated to android.os.AsyncTask.
 */
package task;

/**
 * A named piece of background work, run by {@link app.scheduler.TaskScheduler#submit(AsyncTask)}.
 */
public abstract class AsyncTask {
    private final String name;

    public AsyncTask(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public abstract void execute();
}
