/*
 * Registers a user from name, phone, email, gender and a terms checkbox, then hands off to the OTP
 * screen. Gender is picked by tapping one of two layouts, which set selectedId and recolour the
 * indicators. On submit, onClick first resolves Gender and DeviceId and then calls
 * checkValidation; only if that passes does SignUpProcess post the form, and getParams reads those
 * fields when the request body is built. A successful response is saved field by field to
 * preferences before OTPActivity starts with screen=SIGNUP. Back navigation always returns to
 * LoginActivity.
 */
package cyrivan.in.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.AppUtil;
import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.Validator;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity implements View.OnClickListener {
    ImageView back;
    /**
     * 0 means no gender tapped yet, 1 male, 2 female. It is set only by the two layout listeners,
     * not by the RadioGroup.
     */
    int selectedId=0;
    private LinearLayout mMaleLayout;
    private LinearLayout mFemaleLayout;
    private RadioButton maleButton;
    private RadioButton femaleButton;
    private RadioButton rb_selectedButton;
    private Button btn_submit;
    private View maleview;
    private View femaleview;
    private AutoCompleteTextView actv_email;
    private EditText et_name;
    private EditText et_phone;
    private RadioGroup rg_gender;
    CheckBox cb_terms_condition;
    String Name = "null";
    String Mobile_No = "null";
    String Email = "null";
    String Gender = "Male";
    /**
     * "0" is the "no stored device id" marker that onClick compares against.
     */
    String DeviceId="0";
    private static final String TAG="SignUpActivity";

    GthinkMaterialDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        initView();
        //Lay the content out behind the status bar
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, lets the layout extend under the status bar while keeping
            // insets stable.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        AppUtil.changeStatusBarColor(this);
    }


    public void initView() {
     // Keeps the soft keyboard hidden when the screen opens.
     getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
     back=(ImageView) findViewById(R.id.bck_btn);
     mMaleLayout=(LinearLayout) findViewById(R.id.malebtn_layout);
     mFemaleLayout=(LinearLayout) findViewById(R.id.femalebtn_layout);
     maleButton=(RadioButton) findViewById(R.id.male_button);
     femaleButton=(RadioButton) findViewById(R.id.female_button);
     et_name=(EditText)findViewById(R.id.et_usertxt);
     actv_email=(AutoCompleteTextView)findViewById(R.id.actv_email);
     et_phone=(EditText)findViewById(R.id.et_phntxt);
     rg_gender=(RadioGroup)findViewById(R.id.gender_group);
     maleview=findViewById(R.id.maleView);
     femaleview=findViewById(R.id.femaleView);
     cb_terms_condition = (CheckBox)findViewById(R.id.cb_terms_condition);
     btn_submit=(Button)findViewById(R.id.signup);
     back.setOnClickListener(this);
     btn_submit.setOnClickListener(this);

     mMaleLayout.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            // Both indicator views and both labels are recoloured on every tap, so only the chosen
            // side stays highlighted. The radio buttons' checked state is not changed.
            maleview.setBackgroundColor(getResources().getColor(R.color.dark_blue));
             femaleview.setBackgroundColor(getResources().getColor(R.color.divider_color));
             maleButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
             femaleButton.setTextColor(getResources().getColor(R.color.divider_color));
             selectedId=1;
         }
     });
        mFemaleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               maleview.setBackgroundColor(getResources().getColor(R.color.divider_color));
                femaleview.setBackgroundColor(getResources().getColor(R.color.dark_blue));
                femaleButton.setTextColor(getResources().getColor(R.color.colorPrimaryDark));
                maleButton.setTextColor(getResources().getColor(R.color.divider_color));
                selectedId=2;
            }
        });


 }

    public void checkValidation() {
        // Short-circuits in order: name, then phone, then email. Gender and terms are checked only
        // after all three pass, and each of those two failures shows its own toast.
        if(Validator.validate(this,  et_name)
                && Validator.isValidPhone(this,  et_phone)
                && Validator.isValidEmail(this, actv_email)) {
            if(selectedId!=0) {
            if (cb_terms_condition.isChecked()){

                    // The only path that reaches the network request.
                    SignUpProcess();
            }else {
                Toast.makeText(this,getString(R.string.accept_term_condition),Toast.LENGTH_SHORT).show();
            }

        }else {
                Toast.makeText(this,getString(R.string.please_select_gender),Toast.LENGTH_SHORT).show();
            }

        }
    }


    @Override
    public void onClick(View v) {
        if(v==btn_submit) {
            // Mapped before validation because getParams reads the Gender field. The Male fallback
            // for 0 never gets sent, since checkValidation stops on selectedId 0.
            if(selectedId==1){

                Gender="Male";
            }
            else if(selectedId==2){

                Gender="Female";
            }
            else{
                Gender="Male";
            }

            // Prefers the device_id saved by an earlier successful sign-up. When the preference
            // returns the "0" default, the Android ID is used instead.
            DeviceId= PreferenceManager.getString(this,"device_id","0");
            if(!DeviceId.equals("0")){
                DeviceId=DeviceId;
            }else {
                DeviceId= AppUtil.getAndroidId(SignUpActivity.this);
            }
            // Runs last, so Gender and DeviceId are already set when SignUpProcess builds the
            // request.
            checkValidation();
        }else if(v==back){
            backToLogin();
        }
    }

    public void backToLogin(){
        // Starts a fresh LoginActivity and finishes this one, so sign-up leaves the back stack.
        Intent intent=new Intent(getBaseContext(),LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // super finishes this activity, and backToLogin then also opens the login screen.
        super.onBackPressed();
        backToLogin();
    }

    /**
     * Method to perform signup process using Volley Post Method.
     */
    private void SignUpProcess() {

        // Replaces the dialog field on each call; both callbacks hide it through this field.
        dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(this));
        dialog.showProgessbar(null, getString(R.string.pleasewait), false);

        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://backend.example/api/app/add_user/",
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        JSONObject obj = null;
                        try {
                            obj = new JSONObject(new String(response.data));
                            Log.e(getResources().getString(R.string.resp_log), obj.toString());

                            // Success requires an exact match with the user-created resource text.
                            // Any other info text is shown to the user as a toast.
                            if (obj.getString(getResources().getString(R.string.info_equal)).equals(getResources().getString(R.string.info_user_created))) {
                                dialog.hideDialog();

                                // Each user_info key is required. A missing key throws after the
                                // earlier keys are saved; for example, without "gender", id,
                                // phone, name and email are already stored, the dialog is hidden
                                // and no navigation happens.
                                JSONObject user_info = obj.getJSONObject("user_info");
                                //Saving into preference starts here
                                PreferenceManager.saveString(SignUpActivity.this, "id", user_info.getString("id"));
                                PreferenceManager.saveString(SignUpActivity.this, "phone", user_info.getString("phone"));
                                PreferenceManager.saveString(SignUpActivity.this, "name", user_info.getString("name"));
                                PreferenceManager.saveString(SignUpActivity.this, "email", user_info.getString("email"));
                                PreferenceManager.saveString(SignUpActivity.this, "gender", user_info.getString("gender"));
                                PreferenceManager.saveString(SignUpActivity.this, "created_by",user_info.getString("created_by"));
                                // This saved value is what onClick reads back as DeviceId on later
                                // submissions.
                                PreferenceManager.saveString(SignUpActivity.this, "device_id",user_info.getString("device_id"));

                                Intent intent = new Intent(SignUpActivity.this, OTPActivity.class);
                                // Tells OTPActivity that it was opened from sign-up; finish() then
                                // drops this screen from the back stack.
                                intent.putExtra("screen", "SIGNUP");
                                startActivity(intent);
                                finish();

                            } else {
                                Toast.makeText(SignUpActivity.this, obj.getString(getResources().getString(R.string.info_equal)),
                                        Toast.LENGTH_SHORT).show();
                                dialog.hideDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog.hideDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Hidden for every error type, although only server errors with a body
                        // produce a message.
                        dialog.hideDialog();
                        NetworkResponse response = error.networkResponse;
                        if (error instanceof ServerError && response != null) {
                            try {
                                String res = new String(response.data,
                                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                JSONObject obj = new JSONObject(res);
                                Toast.makeText(SignUpActivity.this, obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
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
                // Values are read from the views and fields when Volley asks for the body, not
                // when the request is created.
                Map<String, String> params = new HashMap<>();
                params.put("name", et_name.getText().toString());
                // Adds the "91" prefix to the trimmed phone; name and email are sent untrimmed.
                // For example, " 9876543210 " becomes "919876543210".
                params.put("phone", "91" + et_phone.getText().toString().trim());
                params.put("gender",Gender);
                params.put("email", actv_email.getText().toString());
                params.put("device_id", DeviceId);
                // created_by is always sent as an empty string.
                params.put("created_by", "");

                Log.e(getResources().getString(R.string.sign_input), params.toString());
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(this);
        // Same policy as elsewhere: a 60 s timeout, then one retry with 120 s.
        requestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));
        dialog.dismiss();
    }


}
