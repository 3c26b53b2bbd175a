package cyrivan.in.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import cyrivan.in.R;
import cyrivan.in.callback.RunTimePermissionCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Superclass of the app's activities. Fragments make their own instance, which is never attached,
 * and call check_permissions on it with their host activity. The answer reaches the host's
 * onRequestPermissionsResult, so the waiting callback and name are kept per request code in a
 * static map that every instance shares.
 */
public class BaseActivity extends AppCompatActivity {

    private static final Map<Integer, RunTimePermissionCallback> pendingCallbacks = new HashMap<>();
    private static final Map<Integer, String> pendingNames = new HashMap<>();

    /**
     * A granted permission calls back with name at once. Otherwise it is requested on activity, and
     * onRequestPermissionsResult calls back with name when granted or with R.string.deny when
     * refused. A later request with the same code replaces the waiting one.
     */
    public void check_permissions(Activity activity, RunTimePermissionCallback callback, String permission, String name, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.check_runtimePermission(name);
        } else {
            pendingCallbacks.put(requestCode, callback);
            pendingNames.put(requestCode, name);
            ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Empty results mean the request was cancelled (for one, by a second request made while the
        // first was still showing): neither granted nor refused, so the waiting callback stays.
        if (grantResults.length == 0) {
            return;
        }
        // Removed before the call, so a callback that asks again can leave its own entry.
        RunTimePermissionCallback callback = pendingCallbacks.remove(requestCode);
        String name = pendingNames.remove(requestCode);
        if (callback != null) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                callback.check_runtimePermission(name);
            } else {
                callback.check_runtimePermission(getString(R.string.deny));
            }
        }
    }
}
