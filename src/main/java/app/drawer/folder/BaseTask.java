/*
 * Gives the running thread a readable name while execute runs; for example, format "Load %s" with
 * {"icons"} names it "Load icons".
 */
package app.drawer.folder;

/** A Runnable that names its thread after the task (String.format(nameFormat, args)) while execute() runs. */
public abstract class BaseTask implements Runnable {
    public final String name;

    public BaseTask(String nameFormat, Object[] args) {
        this.name = String.format(nameFormat, args);
    }

    @Override
    public final void run() {
        Thread thread = Thread.currentThread();
        String oldName = thread.getName();
        thread.setName(name);
        try {
            execute();
        } finally {
            // Restored in finally, so a pooled thread gets its old name back even when execute
            // throws.
            thread.setName(oldName);
        }
    }

    public abstract void execute();
}
