// Stand-in for the support library's ContextCompat (not served by the registries here): hands the
// permission check on to the framework Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
