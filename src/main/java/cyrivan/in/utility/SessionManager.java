/*
 * Keeps one flag in a file of its own, apart from app_preferences, so clearing that file leaves
 * the login state alone.
 */
package cyrivan.in.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers whether the user is logged in.
 */
public class SessionManager {

    private static final String PREF_NAME = "app_session";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).apply();
    }

    public boolean isLoggedIn() {
        // False when the flag was never written.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
