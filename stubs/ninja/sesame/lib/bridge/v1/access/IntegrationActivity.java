// Stand-in for the Sesame library's IntegrationActivity: relays an integration request to the companion app.
package ninja.sesame.lib.bridge.v1.access;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;

public class IntegrationActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same action and extras, now addressed to the companion app; a missing app drops the request.
        Intent relay = new Intent(getIntent()).setComponent(null).setPackage("ninja.sesame.app.edge");
        try {
            startActivity(relay);
        } catch (ActivityNotFoundException ignored) {
        }
        finish();
    }
}
