package cyrivan.in.utility;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values. The statics keep everything in one preferences file; the first-launch
 * flag lives in a file of its own, so clearing the user's data on logout does not bring the
 * onboarding back.
 */
public class PreferenceManager {

    private static final String PREF_NAME = "app_preferences";
    private static final String INTRO_PREF_NAME = "app_intro";
    private static final String IS_FIRST_TIME_LAUNCH = "IsFirstTimeLaunch";

    private SharedPreferences introPref;

    public PreferenceManager(Context context) {
        introPref = context.getSharedPreferences(INTRO_PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean isFirstTimeLaunch() {
        return introPref.getBoolean(IS_FIRST_TIME_LAUNCH, true);
    }

    public void setFirstTimeLaunch(boolean isFirstTime) {
        introPref.edit().putBoolean(IS_FIRST_TIME_LAUNCH, isFirstTime).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static void saveString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key, String defaultValue) {
        return getPreferences(context).getString(key, defaultValue);
    }

    /**
     * The saved "phone", or null when none is saved.
     */
    public static String getUserMobile(Context context) {
        return getString(context, "phone", null);
    }

    public static void clearPreferences(Context context) {
        getPreferences(context).edit().clear().apply();
    }
}
