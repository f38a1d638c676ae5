/*
 * Wraps runtime permission calls. requestPermissions asks the system through ActivityCompat, and
 * the result array from the activity's callback goes to handleGrantResults. hasPermission checks a
 * single permission without asking.
 */
package indonesia.flight.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

public abstract class PermissionUtils {

    public static void handleGrantResults(int[] grantResults, PermissionCallback callback){
        if (grantResults.length > 0) {
            // The callback fires once per entry. A request for two permissions with one granted
            // and one denied calls onGranted and then onDenied; an empty array calls neither.
            for (int i : grantResults) {
                if (i == PackageManager.PERMISSION_GRANTED) { //akses diijinkan
                    callback.onGranted();
                } else { //akses ditolak
                    callback.onDenied();
                }
            }
        }
    }

    public static void requestPermissions(Activity activity
            ,String[] permission, int reqcode){
            ActivityCompat.requestPermissions(activity,permission,reqcode);
    }

    public static boolean hasPermission(Context context, String permission){
        return ActivityCompat.checkSelfPermission(context,permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Receives one call per permission result passed to handleGrantResults.
     */
    public interface PermissionCallback{
        abstract void onGranted();
        abstract void onDenied();
    }

}
