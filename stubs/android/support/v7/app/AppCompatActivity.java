// Stand-in for the support library's AppCompatActivity (not served by the registries here):
// the framework Activity does all the work the app asks of it.
package android.support.v7.app;

import android.app.Activity;

/**
 * Any theme works here; the library's class throws without an AppCompat theme.
 */
public class AppCompatActivity extends Activity {
}
