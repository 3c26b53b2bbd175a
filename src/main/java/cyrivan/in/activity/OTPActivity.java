/*
 * Runs the one-time-code screen of the sign-in flow. The user types a four-character code, or an
 * SMS receiver fills it in, and the code is posted with the stored phone and device id to the
 * validate endpoint. A successful check stores the returned user profile and then chains two more
 * requests, rooms_info and then the user config. Reaching the end of that chain marks the session
 * logged in and opens the dashboard. A 30 second countdown keeps the resend link disabled; resend
 * asks the login endpoint for a new code and restarts the countdown. The receiver is registered in
 * onCreate and unregistered in onDestroy, and RECEIVE_SMS is requested on start.
 */
package cyrivan.in.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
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

import cyrivan.in.Broadcast.SMSReceiver;
import cyrivan.in.R;
import cyrivan.in.constants.Constant;
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.AppSignatureHashHelper;
import cyrivan.in.utility.AppUtil;
import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.SessionManager;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state lives in fields shared by the click handlers and the network callbacks; Volley
 * delivers its callbacks on the main thread, so they touch views and the dialog directly.
 */
public class OTPActivity extends BaseActivity {
    private String mAuthToken, UserId, OTP;
    /**
     * Last code handed over by the SMS receiver; the same value is also written into the code
     * field.
     */
    private String codeFromMsg;
    /**
     * Kept so cancelAlarm can stop the running countdown; startTimer assigns a new timer each time
     * it runs.
     */
    private CountDownTimer countDownTimer;
    private TextView mTimerTextView, mResendTxt, submit;
    private AppCompatEditText mOtp;
    /**
     * Progress dialog of the current validate or resend request; each of those calls replaces it,
     * so a callback hides whichever dialog was created last.
     */
    GthinkMaterialDialog dialog;
    long startTime = System.currentTimeMillis();
    /**
     * Private preferences file whose RECEIVE_SMS entry records that the permission has already
     * been asked for once, which changes how takePermission asks the next time.
     */
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;
    private SessionManager session;
    private SMSReceiver smsReceiver;
    /**
     * Checked by the field watcher; while it is 0, a four-character entry triggers Verify_OTP.
     */
    int otpFlag = 0;
    /**
     * Broadcast action the system sends for each incoming SMS; the receiver is registered against
     * it in onCreate.
     */
    static final String INTENT_FILTER_FOR_SMS = Telephony.Sms.Intents.SMS_RECEIVED_ACTION;
    private Handler mHandler = new Handler();
    String phone;
    /**
     * Value of the screen extra; it defaults to the literal text null, and only SIGNUP switches
     * the request type away from login.
     */
    String Data = "null";

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp);
        // Lets the layout extend under the status bar while keeping insets stable; releases before
        // Lollipop skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop or above
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
        new AppSignatureHashHelper(this);
        AppUtil.changeStatusBarColor(this);
        ((TextView)findViewById(R.id.nav_txt)).setText(getResources().getString(R.string.verify_otp));
        ImageButton back = (ImageButton) findViewById(R.id.otp_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Back();
            }
        });
        // Without extras Data keeps its default, so the code is checked as a login.
        if (getIntent().getExtras() != null) {
            Data = getIntent().getExtras().getString("screen", "null");
        }
        session = new SessionManager(getApplicationContext());
        permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);
        initializeViews();
        // The resend link stays disabled until this countdown finishes.
        startTimer();
        // The listener puts the received code into the field; the field's watcher then verifies it
        // once it is four characters long, so a four-character code from SMS completes
        // verification without a tap.
        smsReceiver = new SMSReceiver(new SMSReceiver.OTPReceiveListener() {
            @Override
            public void onOTPReceived(String otp) {
                codeFromMsg = otp;
                mOtp.setText(codeFromMsg);
            }
        });
        // Paired with the unregisterReceiver call in onDestroy, which is the only other place the
        // receiver is touched.
        registerReceiver(smsReceiver, new IntentFilter(INTENT_FILTER_FOR_SMS));
        // Runs after the receiver is registered; without RECEIVE_SMS the receiver gets no
        // broadcasts and the user must type the code.
        takePermission();

        mResendTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendOtpRequest();
            }
        });

        mOtp.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on every edit, including setText from the SMS receiver and the clear in
                // sendOtpRequest. A clear leaves length 0, so nothing is sent. Example: typing 1,
                // 2, 3 sends nothing, the fourth character sends the request, a fifth does not,
                // and deleting back to four sends it again.
                if (s.length() == 4 && otpFlag == 0) {
                    OTP = s.toString();
                    // The request type follows the screen extra: SIGNUP for the sign-up path,
                    // login for every other value.
                    if (Data.equals("SIGNUP")) {
                        Verify_OTP("SIGNUP");
                    }
                    else {
                        Verify_OTP("login");
                    }
                }
            }
        });

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Manual submit only rejects an empty field; a code of any length is sent, while
                // the automatic path waits for exactly four characters.
                if(!mOtp.getText().toString().equals("")) {
                    if (Data.equals("SIGNUP")) {
                        Verify_OTP("SIGNUP");
                    }
                    else {
                        Verify_OTP("login");
                    }

                }
                else {
                    Toast.makeText(OTPActivity.this, getResources().getString(R.string.enter_otp), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * Must run before startTimer and the listeners set up in onCreate, which all use these views.
     */
    private void initializeViews() {
        mTimerTextView = findViewById(R.id.timetxt);
        mOtp = findViewById(R.id.editOtp);
        mResendTxt = findViewById(R.id.resendotptxt);
        submit = findViewById(R.id.submitotptxt);
        // Resend starts disabled; the countdown's onFinish is what enables it.
        mResendTxt.setEnabled(false);
    }

    /**
     * With no network only a toast is shown, and the link and field are left as they are.
     */
    private void sendOtpRequest() {
        if (AppUtil.isNetworkAvailable(this)) {
            // Disabled before the request so repeated taps cannot queue several resends; a
            // successful reply starts a new countdown, and its onFinish enables the link again.
            mResendTxt.setEnabled(false);
            // Clears the old code so it cannot be submitted against the new one; the watcher sees
            // length 0 and sends nothing.
            mOtp.setText("");
            ResendOTP();
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_con_toast),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Posts the entered code to the validate endpoint with req_type SIGNUP or login. A
     * user-authenticated reply whose rooms flag is true saves the user_info fields and continues
     * with fetchData. A false flag shows InfoAlert, and any other INFO text is shown as a toast.
     */
    public void Verify_OTP(final String req_type) {
        if (AppUtil.isNetworkAvailable(this)) {
            dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(this));
            // Every path through both callbacks below hides this dialog.
            dialog.showProgessbar(null, getString(R.string.pleasewait), false);
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.iot-service.example/api/home/validate_OTP/", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    try {
                        // Decodes the body with the platform default charset, while the error path
                        // uses the charset from the response headers.
                        JSONObject obj = new JSONObject(new String(response.data));
                        Log.e(getResources().getString(R.string.resp_log), obj.toString());
                        // getString throws if the info key is missing, which lands in the catch
                        // below and only hides the dialog.
                        String INFO = obj.getString(getResources().getString(R.string.info_equal));
                        if (INFO.equals(getResources().getString(R.string.info_equal_user_auth))) {
                            dialog.hideDialog();
                            // The rooms value is compared as text, so only the exact string true
                            // continues; anything else goes to InfoAlert.
                            String rooms = obj.getString(getResources().getString(R.string.info_equal_rooms));
                            if (rooms.equals("true")) {
                                // Each of these fields is required: a missing one throws
                                // JSONException part way through, leaving the earlier ones saved
                                // and fetchData not called.
                                JSONObject user_info = obj.getJSONObject("user_info");
                                PreferenceManager.saveString(OTPActivity.this, "id", user_info.getString("id"));
                                PreferenceManager.saveString(OTPActivity.this, "phone", user_info.getString("phone"));
                                PreferenceManager.saveString(OTPActivity.this, "name", user_info.getString("name"));
                                PreferenceManager.saveString(OTPActivity.this, "email", user_info.getString("email"));
                                PreferenceManager.saveString(OTPActivity.this, "gender", user_info.getString("gender"));
                                PreferenceManager.saveString(OTPActivity.this, "created_by", user_info.getString("created_by"));
                                PreferenceManager.saveString(OTPActivity.this, "device_id", user_info.getString("device_id"));
                                PreferenceManager.saveString(OTPActivity.this, "room_permissions", user_info.getString("room_permissions"));
                                PreferenceManager.saveString(OTPActivity.this, "is_parent", user_info.getString("is_parent"));

                                // Continues the chain; this screen stays open until
                                // fetchConfigData reaches nextDashboard.
                                fetchData();
                            } else {
                                InfoAlert();
                            }
                        } else {
                            Toast.makeText(OTPActivity.this, obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                            dialog.hideDialog();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.hideDialog();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dialog.hideDialog();
                    NetworkResponse response = error.networkResponse;
                    // Only a server error that carries a body is parsed and its INFO text shown;
                    // timeouts and connection failures just close the dialog.
                    if (error instanceof ServerError && response != null) {
                        try {
                            // Uses the charset named in the Content-Type header, falling back to
                            // utf-8.
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            // Now you can use any deserializer to make sense of data
                            JSONObject obj = new JSONObject(res);
                            Toast.makeText(OTPActivity.this, obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                            Log.e(getResources().getString(R.string.error_resp_log), obj.toString());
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
                // Volley calls this when it builds the request body, so the otp value is the
                // field's trimmed text at that moment.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    Map<String, String> userInput = new HashMap<>();
                    userInput.put("otp", mOtp.getText().toString().trim());
                    // Phone and device id come from preferences written earlier in the flow; a
                    // missing entry is sent as an empty string.
                    userInput.put("phone", PreferenceManager.getString(OTPActivity.this, "phone", ""));
                    userInput.put("req_type", req_type);
                    userInput.put("device_id", PreferenceManager.getString(OTPActivity.this, "device_id", ""));
                    return userInput;

                }
            };
            // Each call builds and starts a new request queue rather than sharing one.
            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            // 60 second timeout with one retry; DefaultRetryPolicy grows the timeout by itself
            // times the 1.0 multiplier, so the retry waits up to 120 seconds.
            mRequestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_con_toast),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the rooms for the stored phone and saves them with the server-side settings, then
     * fetches the user's config, which opens the dashboard. No progress dialog is shown for this call.
     */
    private void fetchData() {
        if (AppUtil.isNetworkAvailable(this)) {
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.iot-service.example/api/home/rooms_info/", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {

                    try {
                        JSONObject obj = new JSONObject(new String(response.data));
                        // As in Verify_OTP, the rooms flag must be the exact text true; otherwise
                        // the server's INFO text is toasted and the chain stops here.
                        String roomsAvailable = obj.getString(getResources().getString(R.string.info_equal_rooms));
                        if (roomsAvailable.equals("true")) {
                            // Throws if "rooms_info" is missing or not an object
                            obj.getJSONObject("rooms_info");

                            // Any failure while saving is only logged. fetchConfigData is then
                            // skipped, and the user stays on this screen.
                            try {
                                // rooms_info is stored as its raw JSON text.
                                PreferenceManager.saveString(OTPActivity.this, "rooms_info", obj.getString("rooms_info"));
                                // Settings the server leaves out fall back to the app's string
                                // resources, so each of these keys is written; timer alone falls
                                // back to an empty string.
                                PreferenceManager.saveString(OTPActivity.this, "Key1", obj.optString("key1", getResources().getString(R.string.key1)));
                                PreferenceManager.saveString(OTPActivity.this, "Key2", obj.optString("key2", getResources().getString(R.string.key2)));
                                PreferenceManager.saveString(OTPActivity.this, "ip", obj.optString("IP", getResources().getString(R.string.ip)));
                                PreferenceManager.saveString(OTPActivity.this, "port", obj.optString("PORT", getResources().getString(R.string.port)));
                                PreferenceManager.saveString(OTPActivity.this, "grouping", obj.optString("grouping", getResources().getString(R.string.grouping)));
                                PreferenceManager.saveString(OTPActivity.this, "scheduling", obj.optString("scheduling", getResources().getString(R.string.scheduling)));
                                PreferenceManager.saveString(OTPActivity.this, "timer", obj.optString("timer", ""));

                                Log.e(getResources().getString(R.string.rooms_info_log), obj.getString("rooms_info"));
                                // Reached only after every save above succeeds.
                                fetchConfigData();
                            } catch (Exception e) {
                                Log.e(getResources().getString(R.string.home_fg_log), getResources().getString(R.string.error_resp_log) + e.getMessage());
                            }
                        } else {
                            Toast.makeText(OTPActivity.this, obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    // No progress dialog is open for this call, so a server error with a body
                    // shows a toast and any other failure is silent.
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            // Now you can use any deserializer to make sense of data
                            JSONObject obj = new JSONObject(res);
                            Toast.makeText(OTPActivity.this, obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                            Log.e(getResources().getString(R.string.error_resp_log), obj.toString());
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
                    Map<String, String> userInput = new HashMap<>();
                    userInput.put("auth_key", "YOUR_AUTH_KEY");
                    userInput.put("phone", PreferenceManager.getString(OTPActivity.this, "phone", ""));

                    return userInput;

                }
            };
            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            mRequestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_con_toast),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Counts down 30 seconds in one second ticks, showing the time left as m:ss. When it ends, it
     * enables the resend link and turns it white.
     */
    private void startTimer() {
        mResendTxt.setEnabled(true);
        // The accent colour marks the link as inactive while counting; onFinish switches it to
        // white.
        mResendTxt.setTextColor(getResources().getColor(R.color.colorAccent));
        mResendTxt.setEnabled(false);
        countDownTimer = new CountDownTimer(30000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

                // Splits the remaining time into whole minutes and leftover seconds, truncating
                // rather than rounding. Example: 25400 ms gives 0 minutes and 25 seconds, shown as
                // 0:25.
                long millis = millisUntilFinished;
                long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
                long seconds = TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis));
                // %02d pads the seconds, so 5 seconds left shows as 0:05.
                mTimerTextView.setText(Long.toString(minutes) + ":" + String.format("%02d", seconds));
            }

            @Override
            public void onFinish() {
                // Sets 0:00 explicitly because the last tick can still be showing a second or
                // more.
                mTimerTextView.setText("0:00");
                mResendTxt.setEnabled(true);
                mResendTxt.setTextColor(getResources().getColor(R.color.white));
                mTimerTextView.setEnabled(true);
            }
        }.start();
    }

    /**
     * Stops the countdown if one has been started; the timer text and resend link are left as they
     * are.
     */
    public void cancelAlarm() {
        if (countDownTimer != null) {
            try {
                countDownTimer.cancel();
            } catch (Exception e) {
                Log.e("HI", e.toString());
            }
        }
    }

    /**
     * Asks for RECEIVE_SMS. The first time it requests directly; once the stored flag says it was
     * asked before, it shows a dialog that can open this app's system settings page instead. If
     * the permission is already granted it only shows a confirmation toast.
     */
    public void takePermission() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            if (permissionStatus.getBoolean(Manifest.permission.RECEIVE_SMS, false)) {
                //Show Information about why you need the permission
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(getResources().getString(R.string.sms_perm_title));
                builder.setMessage(getResources().getString(R.string.sms_perm_msg));
                builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        sentToSettings = true;
                        // Opens the app details page, where the permission can be switched on by
                        // hand; the result comes back under REQUEST_PERMISSION_SETTING.
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivityForResult(intent, Constant.REQUEST_PERMISSION_SETTING);
                        Toast.makeText(getBaseContext(), getResources().getString(R.string.grant2), Toast.LENGTH_LONG).show();
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();

            } else {
                //just request the permission
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS}, Constant.REQUEST_CODE_SMS_PERMISSION);
            }

            // Recorded after either branch, so each later call made while the permission is still
            // denied takes the settings-dialog path.
            SharedPreferences.Editor editor = permissionStatus.edit();
            editor.putBoolean(Manifest.permission.RECEIVE_SMS, true);
            editor.commit();
        } else {
            // Permission already granted
            proceedAfterPermission();
        }
    }

    private void proceedAfterPermission() {
        Toast.makeText(getBaseContext(), getResources().getString(R.string.got_sms_perm), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == Constant.REQUEST_CODE_SMS_PERMISSION) {
            // An empty grantResults, which the platform returns when the request is interrupted,
            // is treated as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // You now have permission
                proceedAfterPermission();
            } else {
                //You did not accept the request, ask permission again
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)) {
                    // Reached when the system still allows a rationale; the dialog offers to
                    // request again. Without a rationale the denial is treated as final and only a
                    // toast is shown.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(getResources().getString(R.string.sms_perm_title));
                    builder.setMessage(getResources().getString(R.string.sms_perm_msg));
                    builder.setPositiveButton(getResources().getString(R.string.grant), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(OTPActivity.this, new String[]{Manifest.permission.RECEIVE_SMS}, Constant.REQUEST_CODE_SMS_PERMISSION);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    // No rationale to show, the request was rejected
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.sms_perm_rej), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void fetchConfigData() {
        if (AppUtil.isNetworkAvailable(this)) {
            // The stored user mobile is appended to the path, so the config is looked up by phone
            // number.
            String url = "https://www.iot-service.example/api/home/get_user_config//" + PreferenceManager.getUserMobile(this);
            final VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url, new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    try {

                        JSONObject obj = new JSONObject(new String(response.data));
                        Log.e(getResources().getString(R.string.resp_log), obj.toString());
                        // A present INFO key means no config came back; in that case the user
                        // still proceeds to the dashboard.
                        String INFO = obj.optString("INFO", null);
                        if (INFO == null) {
                            // Throws if config is missing; the outer catch still opens the
                            // dashboard.
                            JSONObject parent_room_data = obj.getJSONObject("config");
                            try {
                                // The key is the mobile number with data appended. For example,
                                // mobile 5550100 is stored under 5550100data, so each user's
                                // config gets its own entry.
                                PreferenceManager.saveString(OTPActivity.this, PreferenceManager.getUserMobile(OTPActivity.this) + "data", parent_room_data.toString());
                                // A failure while saving is only logged and leaves the user on
                                // this screen, while the JSON failures below still continue.
                                nextDashboard();
                            } catch (Exception e) {
                                Log.e(getResources().getString(R.string.home_fg_log), getResources().getString(R.string.error_resp_log) + e.getMessage());
                            }
                        } else {
                            Log.e(SplashActivity.class.getSimpleName(), "Info = " + obj.getString("INFO"));
                            nextDashboard();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed body still continues to the dashboard, so only network
                        // errors stop the chain at this step.
                        nextDashboard();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    if (error instanceof ServerError && response != null) {
                        try {
                            String res = new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                            JSONObject obj = new JSONObject(res);
                            Toast.makeText(OTPActivity.this, obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                            Log.e(getResources().getString(R.string.error_resp_log), obj.toString());
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        } catch (JSONException e2) {
                            e2.printStackTrace();
                        }
                    }
                }
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {

                    // No parameters are added; the phone travels in the URL.
                    Map<String, String> userInput = new HashMap<>();

                    return userInput;

                }
            };
            RequestQueue mRequestQueue = Volley.newRequestQueue(this);
            mRequestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        } else {
            Toast.makeText(this, getResources().getString(R.string.bad_con_toast),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Marks the session logged in before leaving, opens the dashboard and finishes this screen so
     * Back does not return to code entry.
     */
    private void nextDashboard() {
        session.setLogin(true);
        Intent intent = new Intent(getBaseContext(), DashboardActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Balances registerReceiver in onCreate; a receiver left registered when the activity is
        // destroyed is reported by Android as leaked.
        unregisterReceiver(smsReceiver);
        super.onDestroy();
    }

    /**
     * Opens the login screen as a new activity and closes this one.
     */
    public void Back() {
        startActivity(new Intent(OTPActivity.this, LoginActivity.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity and Back then starts the login screen, so both happen on
        // one press.
        super.onBackPressed();
        Back();
    }

    /**
     * Shown when validation succeeds but the rooms flag is not true. Both buttons send the user
     * back to login, so the dialog has no other outcome.
     */
    public void InfoAlert() {
        final MaterialDialog dialog = new MaterialDialog.Builder(this).customView(R.layout.info_alert, false).build();
        View view = dialog.getCustomView();
        TextView reset = (TextView) view.findViewById(R.id.cancel);
        TextView confirm = (TextView) view.findViewById(R.id.ok_txt_id);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Back();
                dialog.dismiss();

            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Back();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks the login endpoint to send a fresh code for the stored phone. A reply whose INFO
     * matches the otp-sent text restarts the countdown; any other reply is shown as a toast.
     */
    public void ResendOTP() {
        dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(this));
        dialog.showProgessbar(null, getString(R.string.pleasewait), false);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.iot-service.example/api/home/login_user/", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                try {
                    JSONObject obj = new JSONObject(new String(response.data));
                    Log.e(getResources().getString(R.string.resp_log), obj.toString());
                    String INFO = obj.getString(getResources().getString(R.string.info_equal));
                    if (INFO.equals(getResources().getString(R.string.info_otp_sent))) {
                        dialog.hideDialog();
                        startTimer();
                    } else {
                        Toast.makeText(OTPActivity.this, obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                        dialog.hideDialog();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.hideDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.hideDialog();
                NetworkResponse response = error.networkResponse;
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        // Now you can use any deserializer to make sense of data
                        JSONObject obj = new JSONObject(res);
                        Toast.makeText(OTPActivity.this, obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                        Log.e(getResources().getString(R.string.error_resp_log), obj.toString());
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {

                Map<String, String> userInput = new HashMap<>();
                // Resend always uses req_type login, including on the sign-up path.
                userInput.put("req_type", "login");
                userInput.put("phone", PreferenceManager.getString(OTPActivity.this, "phone", ""));
                // Logs the outgoing parameters, including the phone number.
                Log.e(getResources().getString(R.string.login_input), userInput.toString());
                return userInput;
            }
        };
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        mRequestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
        dialog.dismiss();
    }

}
