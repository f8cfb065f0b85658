/*
 * Gives toolbar screens one exitActivity call, which simply finishes the activity.
 */
package common;

import androidx.appcompat.app.AppCompatActivity;

/** Base of the app's screens that show an action bar. */
public class BaseToolbarActivity extends AppCompatActivity {

    public void exitActivity() {
        finish();
    }
}
