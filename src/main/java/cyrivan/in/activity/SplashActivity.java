/*
 * Shows a full-screen splash and, after a one-second delay, sends the user to onboarding, the
 * dashboard or the login screen depending on connectivity, the first-launch flag and the session.
 * For a logged-in user, fetchData posts the stored phone number to the rooms endpoint, saves the
 * returned room and connection settings in preferences, and only then opens the dashboard. Server
 * errors with a JSON body show its message and go to login, while other failures open a
 * non-cancelable retry dialog whose button restarts the same timer. fetchConfigData follows the
 * same thread-then-UI pattern with a GET that caches a per-user config and always ends on the
 * dashboard.
 */
package cyrivan.in.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.crashlytics.android.Crashlytics;

import cyrivan.in.R;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.AppUtil;
import cyrivan.in.utility.OnSingleClickListener;
import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.SessionManager;

import io.fabric.sdk.android.Fabric;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends BaseActivity {

    /**
     * Delay in milliseconds before TimerClass routes the user (1000 = one second); each retry
     * waits the same amount again.
     */
    private static int SPLASH_TIME_OUT = 1000;


    /**
     * Set by init(); the delayed routing reads both this and session, so init() must run before
     * TimerClass.
     */
    private PreferenceManager prefManager;
    private SessionManager session;
    String deviceId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Fabric.with(this, new Crashlytics());
            // requestWindowFeature has to come before setContentView, or Android rejects the
            // feature request once content has been added.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);

            // Must precede the session check just below, which would otherwise hit a null field.
            init();

            // Rewrites the Android id under "device_id" on every launch, before any routing.
            PreferenceManager.saveString(SplashActivity.this, "device_id", AppUtil.getAndroidId(SplashActivity.this));


            // Both login branches start the same timer; the real routing decision, including the
            // session check, is made again inside TimerClass when it fires.
            if (AppUtil.isNetworkAvailable(SplashActivity.this)) {
                if (session.isLoggedIn()) {

                    TimerClass();
                } else {

                    TimerClass();
                }

            } else {

                RetryDialog();
            }

        } catch (Exception e) {
            // Any setup failure is only printed, leaving the user on the splash with no
            // navigation.
            e.printStackTrace();
        }


    }

    /**
     * new Handler() binds to the calling thread's looper; callers are onCreate and the dialog
     * click, both on the main thread, so the routing runs there.
     */
    public void TimerClass() {
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {

                // Network is checked again at fire time because it can drop during the delay.
                if (AppUtil.isNetworkAvailable(SplashActivity.this)) {
                    // First launch wins over a stored session, so onboarding is shown once even
                    // for a logged-in user.
                    if (prefManager.isFirstTimeLaunch()) {
                        launchOnBoardScreen();
                        // finish() inside launchOnBoardScreen does not return early, so the flag
                        // is still cleared and the next start goes to login or home.
                        prefManager.setFirstTimeLaunch(false);
                    } else if (session.isLoggedIn()) {
                        fetchData();
                    } else {
                        launchLoginScreen();
                    }
                } else {

                    RetryDialog();
                }
            }
        }, SPLASH_TIME_OUT);
    }

    private void fetchData() {
        // The worker thread only posts straight back to the UI thread; Volley performs the network
        // call off the main thread and delivers both listeners on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (AppUtil.isNetworkAvailable(SplashActivity.this)) {


                                VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.backend.example/api/app/rooms_info/", new Response.Listener<NetworkResponse>() {
                                    @Override
                                    public void onResponse(NetworkResponse response) {

                                        try {
                                            // The body is decoded with the platform default
                                            // charset, unlike the error path, which reads the
                                            // charset from the headers.
                                            JSONObject result = new JSONObject(new String(response.data));

                                            Log.e(getResources().getString(R.string.resp_log), result.toString());

                                            // Throws JSONException when the key is missing; that
                                            // lands in the catch below and the user stays on the
                                            // splash.
                                            String roomsAvailable = result.getString(getResources().getString(R.string.info_equal_rooms));
                                            // getString turns a JSON boolean true into "true", so
                                            // both a boolean and the string pass; any other value
                                            // shows the server message and opens the login screen.
                                            if (roomsAvailable.equals("true")) {

                                                // Fails with JSONException when rooms_info is not an object
                                                result.getJSONObject("rooms_info");

                                                try {


                                                    // Stored as the raw JSON text of the object, not as
                                                    // separate fields.
                                                    PreferenceManager.saveString(SplashActivity.this, "rooms_info", result.getString("rooms_info"));
                                                    // Each optString falls back to a string resource
                                                    // when the server omits the key; note that server
                                                    // keys "key1", "IP", "PORT" are saved as "Key1",
                                                    // "ip", "port".
                                                    PreferenceManager.saveString(SplashActivity.this, "Key1", result.optString("key1", getResources().getString(R.string.key1)));
                                                    PreferenceManager.saveString(SplashActivity.this, "Key2", result.optString("key2", getResources().getString(R.string.key2)));
                                                    PreferenceManager.saveString(SplashActivity.this, "ip", result.optString("IP", getResources().getString(R.string.ip)));
                                                    PreferenceManager.saveString(SplashActivity.this, "port", result.optString("PORT", getResources().getString(R.string.port)));
                                                    // These three fall back to an empty string rather
                                                    // than a resource default.
                                                    PreferenceManager.saveString(SplashActivity.this, "scheduling", result.optString("scheduling", ""));
                                                    PreferenceManager.saveString(SplashActivity.this, "timer", result.optString("timer", ""));
                                                    PreferenceManager.saveString(SplashActivity.this, "grouping", result.optString("grouping", ""));

                                                    Log.e(getResources().getString(R.string.data_rec_log), getResources().getString(R.string.saved_log)+"3)"+result.optString("IP", getResources().getString(R.string.ip))+"4)"+result.optString("PORT", getResources().getString(R.string.port)));

                                                    Log.e(getResources().getString(R.string.rooms_info_log), result.getString("rooms_info"));

                                                    // Reached only if every save above succeeded; an
                                                    // exception is just logged and no screen is opened.
                                                    launchHomeScreen();

                                                } catch (Exception e) {
                                                    Log.e(getResources().getString(R.string.home_fg_log), getResources().getString(R.string.error_resp_log)+e.getMessage());

                                                }


                                            } else {
                                                // If the message key is absent this throws before
                                                // launchLoginScreen, and the catch below leaves the
                                                // user on the splash.
                                                Toast.makeText(SplashActivity.this, result.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                                                launchLoginScreen();
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {

                                        // Null for timeouts and lost connections, which never
                                        // received a response.
                                        NetworkResponse networkResponse = error.networkResponse;
                                        // A ServerError with a body shows its message and opens
                                        // the login screen; timeouts and lost connections open
                                        // the retry dialog.
                                        if (error instanceof ServerError && networkResponse != null) {
                                            try {
                                                // Charset comes from the response Content-Type,
                                                // defaulting to utf-8 when none is given.
                                                String res = new String(networkResponse.data,
                                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                                                JSONObject result = new JSONObject(res);

                                                Toast.makeText(SplashActivity.this, result.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();

                                                Log.e(getResources().getString(R.string.error_resp_log), result.toString());
                                                // Skipped when the body is not JSON or lacks the
                                                // message key, since the exception jumps to the
                                                // catches.
                                                launchLoginScreen();


                                            } catch (UnsupportedEncodingException e1) {
                                                // Couldn't properly decode data to string
                                                e1.printStackTrace();
                                            } catch (JSONException e2) {
                                                // returned data is not JSONObject?
                                                e2.printStackTrace();
                                            }
                                        } else {
                                            // Also taken for a ServerError whose networkResponse
                                            // is null, so any failure without a readable body ends
                                            // in the retry dialog.
                                            RetryDialog();
                                        }


                                    }
                                }) {


                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // Volley calls this when building the POST body; the map
                                        // becomes the form fields.
                                        Map<String, String> params = new HashMap<>();
                                        params.put("auth_key", "YOUR_AUTH_KEY");
                                        // Falls back to an empty phone when none is stored, so the
                                        // request is still sent.
                                        params.put("phone",  PreferenceManager.getString(SplashActivity.this, "phone",""));


                                        Log.e(getResources().getString(R.string.otp_input_log), "phone=" + params.get("phone"));

                                        return params;
                                    }
                                };
                                // A new queue is created for each call.
                                RequestQueue requestQueue = Volley.newRequestQueue(SplashActivity.this);
                                // A 60 s initial timeout with one retry and multiplier 1.0: the
                                // retry timeout becomes 60000 + 60000 × 1.0 = 120000 ms, so the
                                // error listener can fire up to about three minutes later.
                                requestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));


                            } else {
                                // Unlike TimerClass, no retry dialog is offered here, so the user
                                // is left on the splash after the toast.
                                Toast.makeText(SplashActivity.this, getResources().getString(R.string.bad_con_toast), Toast.LENGTH_SHORT).show();

                            }

                        }
                    });
                } catch (Exception ex) {

                }
            }
        }).start();

    }


    /**
     * Same thread-to-UI-thread pattern as fetchData, but every parse outcome opens the dashboard,
     * and errors never navigate.
     */
    private void fetchConfigData() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            if (AppUtil.isNetworkAvailable(SplashActivity.this)) {


                                // The user's mobile is appended to the path after a double slash.
                                String url = "https://www.backend.example/api/app/get_user_config//" + PreferenceManager.getUserMobile(SplashActivity.this);
                                VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.GET, url, new Response.Listener<NetworkResponse>() {
                                    @Override
                                    public void onResponse(NetworkResponse response) {

                                        try {
                                            JSONObject result = new JSONObject(new String(response.data));

                                            Log.e(getResources().getString(R.string.resp_log), result.toString());

                                            // optString with a null fallback returns null only
                                            // when "INFO" is absent, which is the success case
                                            // here.
                                            String status = result.optString("INFO", null);
                                            if (status == null) {

                                                // Throws if "config" is missing; the outer catch
                                                // still opens the dashboard.
                                                JSONObject infoObject = result.getJSONObject("config");

                                                try {


                                                    // Key is the mobile followed by "data", e.g. mobile
                                                    // "555" gives "555data", so each user's config is
                                                    // kept apart.
                                                    PreferenceManager.saveString(SplashActivity.this, PreferenceManager.getUserMobile(SplashActivity.this) + "data", infoObject.toString());
                                                    launchHomeScreen();


                                                } catch (Exception e) {

                                                    Log.e(getResources().getString(R.string.home_fg_log), getResources().getString(R.string.error_resp_log) + e.getMessage());

                                                }

                                            } else {
                                                Log.e(SplashActivity.class.getSimpleName(), "Info = " + result.getString("INFO"));
                                                launchHomeScreen();
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            // A malformed body still lets the user through to the
                                            // dashboard.
                                            launchHomeScreen();
                                        }

                                    }
                                }, new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {


                                        NetworkResponse networkResponse = error.networkResponse;
                                        // Only a ServerError with a body is reported; any other
                                        // error is ignored and the splash stays on screen.
                                        if (error instanceof ServerError && networkResponse != null) {
                                            try {
                                                String res = new String(networkResponse.data,
                                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));

                                                JSONObject result = new JSONObject(res);

                                                Toast.makeText(SplashActivity.this, result.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();

                                                Log.e(getResources().getString(R.string.error_resp_log), result.toString());


                                            } catch (UnsupportedEncodingException e1) {
                                                // Couldn't properly decode data to string
                                                e1.printStackTrace();
                                            } catch (JSONException e2) {
                                                // returned data is not JSONObject?
                                                e2.printStackTrace();
                                            }
                                        }


                                    }
                                }) {

                                    @Override
                                    protected Map<String, String> getParams() throws AuthFailureError {
                                        // No form fields are sent for this GET.
                                        Map<String, String> params = new HashMap<>();

                                        return params;
                                    }
                                };
                                RequestQueue requestQueue = Volley.newRequestQueue(SplashActivity.this);
                                requestQueue.add(volleyMultipartRequest).setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));


                            } else {
                                Toast.makeText(SplashActivity.this, getResources().getString(R.string.bad_con_toast), Toast.LENGTH_SHORT).show();

                            }

                        }
                    });
                } catch (Exception ex) {

                }
            }
        }).start();
    }


    public void init() {
        // Tracks the first launch
        prefManager = new PreferenceManager(this);

        // Built from the application context rather than the activity.
        session = new SessionManager(getApplicationContext());
    }

    public void launchHomeScreen() {
        // finish() removes the splash from the back stack so Back does not return to it.
        startActivity(new Intent(SplashActivity.this, DashboardActivityNew.class));
        finish();
    }

    public void launchLoginScreen() {
        // Same back-stack rule as launchHomeScreen.
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    public void launchOnBoardScreen() {
        // Same back-stack rule; TimerClass clears the first-launch flag after this call.
        startActivity(new Intent(this, IntroActivity.class));
        finish();
    }

    public void RetryDialog() {
        final MaterialDialog dialog;
        // The connection layout supplies the retry button looked up below.
        dialog = new MaterialDialog.Builder(this)
                .customView(R.layout.connection_dialog, false)
                .build();


        Button retry = (Button) dialog.getCustomView().findViewById(R.id.retry);
        retry.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {

                dialog.hide();
                dialog.dismiss();
                // Restarts the full one-second routing, which checks the network again and may
                // show a new dialog.
                TimerClass();

            }
        });

        // Back and outside taps cannot close it, so retry is the only way forward.
        dialog.setCancelable(false);
        dialog.show();
    }
}
