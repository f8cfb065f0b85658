/*
 * State shared across threads: volatile makes a write to the flag visible to other threads, and
 * the copy-on-write list lets readers iterate while another thread changes it.
 */
package app.drawer.folder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * In-memory Sesame integration state: whether it is on, and the component names the companion
 * app reported.
 */
public class IntegrationState {
    public static volatile boolean integrationEnabled;
    public static final List<String> componentNames = new CopyOnWriteArrayList<>();
}
