/*
 * Static holders for the integration addresses; contentUri is parsed once when the class loads,
 * while iconAuthority stays null until some code assigns it.
 */
package app.drawer.folder;

import android.net.Uri;

/**
 * Addresses shared with the Sesame companion app: the provider answering whether a package may
 * use the integration (columns "package", "enabled"), and this app's icon authority.
 */
public class IntegrationContract {
    public static String iconAuthority;
    public static final Uri contentUri = Uri.parse("content://ninja.sesame.app.edge.integration/integrations");
}
