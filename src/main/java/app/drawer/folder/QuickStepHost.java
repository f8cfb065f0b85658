/*
 * One mutable reference shared between the overlay connection and its users, so readers must
 * null-check it before each call.
 */
package app.drawer.folder;

/**
 * The launcher's link to the recents host: recentsInterface is set while the overlay service
 * connection is up (OverlayConnectionImpl), null otherwise.
 */
public class QuickStepHost {
    public RecentsInterface recentsInterface;
}
