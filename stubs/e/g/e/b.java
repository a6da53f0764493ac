package e.g.e;

import android.content.Context;
import android.os.Process;

/**
 * Stand-in for the support library's permission check.
 */
public class b {
    public static int a(Context context, String permission) {
        // This stub skips the library's own null check on the permission.
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }
}
