package cyrivan.in;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.robolectric.Robolectric;

import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.SessionManager;

/**
 * Test-side access to the stand-ins that stubs/start.sh runs (backend, broker, switchboards),
 * and a bounded wait that lets the main looper deliver their answers.
 */
public final class StandIns {

    public static final String BACKEND = "https://www.backend.example";
    public static final String DEVICES = "http://127.0.0.1:8089";

    private StandIns() {
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static JSONObject get(String url) throws Exception {
        return call(url, null);
    }

    /** A form POST to a backend endpoint: fields are name, value, name, value... */
    public static JSONObject post(String endpoint, String... fields) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        return call(BACKEND + "/api/app/" + endpoint + "/", body.toString());
    }

    private static JSONObject call(String url, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes("UTF-8"));
            }
        }
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return new JSONObject(bytes.toString("UTF-8"));
    }

    public static String otp(String phone) throws Exception {
        return get(BACKEND + "/stub/otp/" + phone).getString("otp");
    }

    public static void reset() throws Exception {
        get(BACKEND + "/stub/reset");
    }

    /**
     * Starts afresh with the home's owner signed up at the backend and logged in on the phone: the
     * profile OTPActivity saves on a login, the session flag and the onboarding seen. Returns the
     * owner's user_info.
     */
    public static JSONObject signedInOwner(Context context, String phone) throws Exception {
        reset();
        post("add_user", "name", "Asha", "phone", phone, "email", "asha@home.example", "gender", "Female",
                "device_id", "", "created_by", "self");
        JSONObject user = post("validate_OTP", "phone", phone, "otp", otp(phone), "req_type", "SIGNUP", "device_id", "")
                .getJSONObject("user_info");
        for (Iterator<String> keys = user.keys(); keys.hasNext(); ) {
            String key = keys.next();
            PreferenceManager.saveString(context, key, user.getString(key));
        }
        new SessionManager(context).setLogin(true);
        new PreferenceManager(context).setFirstTimeLaunch(false);
        return user;
    }

    /** Waits for the screen that the given one starts, and opens it as the system would. */
    public static Activity next(Activity from) throws Exception {
        Intent intent;
        do {  // intents with no component, such as a permission request, are the system's own
            waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent.getComponent() == null);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Stops one stand-in (backend, switchboards, mosquitto) and drops its pid file, so that startAll
     * starts it again even while the stopped process waits to be reaped.
     */
    public static void kill(String standIn) throws Exception {
        new ProcessBuilder("bash", "-c", "pid=target/stubs/" + standIn + ".pid; kill $(cat $pid) && rm $pid").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stubs/restart.log"))).start().waitFor();
    }

    public static void startAll() throws Exception {
        new ProcessBuilder("bash", "stubs/start.sh").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File("target/stubs/restart.log"))).start().waitFor();
    }
}
