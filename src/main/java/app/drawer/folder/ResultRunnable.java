/*
 * Passes the ResultHandler held in the wrapped source's result to ResultHandler.handleResult;
 * target must be a ResultWrapper.
 */
package app.drawer.folder;

public final class ResultRunnable implements Runnable {
    public final ResultSource target;

    public ResultRunnable(ResultSource target) {
        this.target = target;
    }

    @Override
    public final void run() {
        ResultHandler.handleResult((ResultHandler) ((ResultWrapper<?>) target).result);
    }
}
