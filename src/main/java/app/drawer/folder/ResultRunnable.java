package app.drawer.folder;

public final class ResultRunnable implements Runnable {
    public final ResultSource target;

    public ResultRunnable(ResultSource family) {
        this.target = family;
    }

    @Override
    public final void run() {
        // Assumes target is a ResultWrapper holding a ResultHandler; otherwise the cast throws.
        ResultHandler.handleResult((ResultHandler) ((ResultWrapper<?>) target).result);
    }
}
