/*
 * Runs the phone-number login. A press on the send button validates the field, builds phone and
 * calls LoginProcess, which shows a progress dialog and POSTs req_type "login" with that number. A
 * reply whose info field matches R.string.info_otp_sent saves the number and opens OTPActivity
 * marked as the login screen; any other info is shown as a toast, as is the info of a server
 * error. The sign-up link swaps this screen for SignUpActivity.
 */
package cyrivan.in.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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

import cyrivan.in.R;
import cyrivan.in.constants.ApiConstant;
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks for the phone number and has the backend send a login code to it; the code is entered in
 * OTPActivity.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = LoginActivity.class.getSimpleName();

    EditText et_phone;
    Button btn_login;
    TextView tv_signup;
    /**
     * Made anew by each LoginProcess call and hidden by whichever listener answers.
     */
    GthinkMaterialDialog dialog;
    /**
     * The number as the backend knows it: "91" followed by the ten typed digits.
     */
    String phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        et_phone = (EditText) findViewById(R.id.login_phone);
        btn_login = (Button) findViewById(R.id.login_send);
        tv_signup = (TextView) findViewById(R.id.login_signup);
        btn_login.setOnClickListener(this);
        tv_signup.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_login) {
            // The validator shows its own message on the field when it refuses the number.
            if (Validator.isValidPhone(this, et_phone)) {
                // getParams and the success listener both read this field, so it must be set
                // before LoginProcess runs.
                phone = ApiConstant.UserDetails.CTR_CODE + et_phone.getText().toString().trim();
                LoginProcess();
            }
        } else if (v == tv_signup) {
            startActivity(new Intent(this, SignUpActivity.class));
            finish();
        }
    }

    private void LoginProcess() {
        dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(this));
        dialog.showProgessbar(null, getString(R.string.login_please_wait), false);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, ApiConstant.ApiNames.BASE_URL + ApiConstant.ApiNames.LOGIN, new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {
                // Hidden before parsing, so the dialog closes even when the body is not valid
                // JSON.
                dialog.hideDialog();
                try {
                    JSONObject obj = new JSONObject(new String(response.data));
                    Log.e(TAG, obj.toString());
                    // The JSON key of the status text comes from the info_equal string resource,
                    // and the same key is read from error bodies.
                    String INFO = obj.getString(getResources().getString(R.string.info_equal));
                    if (INFO.equals(getResources().getString(R.string.info_otp_sent))) {
                        // OTPActivity sends this saved number back with the code.
                        PreferenceManager.saveString(LoginActivity.this, "phone", phone);
                        Intent intent = new Intent(LoginActivity.this, OTPActivity.class);
                        // Marks the opening as coming from login, with the SCREEN extra set to
                        // LOGIN_SCREN.
                        intent.putExtra(ApiConstant.PrefConstants.SCREEN, ApiConstant.PrefConstants.LOGIN_SCREN);
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(LoginActivity.this, INFO, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.hideDialog();
                NetworkResponse response = error.networkResponse;
                // Only a server error that carries a body is shown to the user; a timeout or a
                // lost connection just closes the dialog.
                if (error instanceof ServerError && response != null) {
                    try {
                        String res = new String(response.data,
                                HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                        JSONObject obj = new JSONObject(res);
                        Toast.makeText(LoginActivity.this, obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                        Log.e(TAG, obj.toString());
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
                userInput.put("req_type", "login");
                userInput.put("phone", phone);
                return userInput;
            }
        };
        // Each attempt builds a new request queue from this activity's context.
        RequestQueue mRequestQueue = Volley.newRequestQueue(this);
        // A 60 s timeout with one retry and a backoff multiplier of 1.0, so the retry waits up to
        // 60 + 60 × 1.0 = 120 s, and a failing login can take about three minutes before the error
        // listener runs.
        mRequestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
    }
}
