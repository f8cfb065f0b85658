/*
 * Task that, when executed, writes one record under its request id through the store's writer; an
 * IOException is not rethrown but reported to ShortcutStore.handleFailure for that store.
 */
package app.drawer.folder;

import java.io.IOException;

public class FlushTask extends BaseTask {

    public final ShortcutStore client;
    public final int requestId;
    public final ShortcutRecord payload;

    public FlushTask(ShortcutStore client, String tag, Object[] args, int requestId, ShortcutRecord payload) {
        super(tag, args);
        this.client = client;
        this.requestId = requestId;
        this.payload = payload;
    }

    @Override
    public void execute() {
        try {
            client.writer.write(requestId, payload);
        } catch (IOException e) {
            ShortcutStore.handleFailure(client);
        }
    }
}
