/*
 * Shows and edits the signed-in user's profile screen. Name, email and phone come from
 * preferences, and the profile and background images are kept there as Base64 PNG strings. The
 * pencil button switches between viewing and editing by swapping click listeners. Each image
 * button runs a permission chain (camera, then read storage) through
 * BaseActivity.check_permissions and a RunTimePermissionCallback, then opens ImagePickerActivity
 * with code 100 (profile) or 200 (background); onActivityResult shows and saves the picked bitmap.
 * Logout asks for confirmation, posts the stored config to the backend, clears preferences and
 * restarts at LoginActivity.
 */
package cyrivan.in.fragments;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.InputType;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import de.hdodenhof.circleimageview.CircleImageView;

import cyrivan.in.R;
import cyrivan.in.activity.BaseActivity;
import cyrivan.in.activity.DashboardActivityNew;
import cyrivan.in.activity.ImagePickerActivity;
import cyrivan.in.activity.LoginActivity;
import cyrivan.in.callback.RunTimePermissionCallback;
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.SessionManager;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends Fragment{

    private View root;
    ImageView profile_img,editButton;
    CircleImageView bgChanger;
    TextView name, mobile,email;
    EditText nameEdit,emailEdit;
    Button change_profile, scheduleInfoBtn, logout, chngeBg;
    public static final int IMAGE_PICKER_REQUEST_CODE = 42141;
    private OnFragmentInteractionListener mListener;
    /**
     * The first callback drives the profile-image chain and the second the background chain; each
     * tells its steps apart only by the message string it passed to check_permissions.
     */
    private RunTimePermissionCallback runTimePermissionCallback,runTimePermissionCallback2;
    SessionManager session;
    String permissionsRequired[] = new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String TAG = ProfileFragment.class.getSimpleName();
    /**
     * The literal string "null" is the default passed to getString and means no image is stored;
     * onCreateView compares against it before decoding.
     */
    String Profile_path = "null";
    String bgPath = "null";
    String user_name = "Not available";
    String user_mobile = "Not available";

    /**
     * This instance is used only to call check_permissions; every permission request on this
     * screen goes through it.
     */
    BaseActivity baseActivity = new BaseActivity();

    public ProfileFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.practice, container, false);
        PreferenceManager.saveString(getActivity(), "currFrag", "3");
        session = new SessionManager(getActivity());
        bgChanger=root.findViewById(R.id.bg_changer);
        chngeBg =root.findViewById(R.id.background_change);
        nameEdit=root.findViewById(R.id.edit_name);
        editButton=root.findViewById(R.id.edit_button);
        email=root.findViewById(R.id.user_email);
        emailEdit=root.findViewById(R.id.edit_email);
        // init binds name, mobile, profile_img and the buttons, so it must run before the
        // listeners and setText calls below, which would otherwise hit null fields.
        init();

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This captures the edit-mode listener itself, so the save listener can put it
                // back and the next click enters edit mode again.
                final View.OnClickListener editor = this;

                name.setVisibility(View.GONE);
                nameEdit.setVisibility(View.VISIBLE);
                // The field is prefilled with the stored name, or the not_available text when none
                // is saved, and fully selected so typing replaces it.
                nameEdit.setText(PreferenceManager.getString(getActivity(),"name",getResources().getString(R.string.not_available)));
                nameEdit.selectAll();
                nameEdit.setSelectAllOnFocus(true);
                nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);

                email.setVisibility(View.GONE);
                emailEdit.setVisibility(View.VISIBLE);
                emailEdit.setText(PreferenceManager.getString(getActivity(),"email",getResources().getString(R.string.not_available)));
                emailEdit.selectAll();
                emailEdit.setSelectAllOnFocus(true);
                emailEdit.setInputType(InputType.TYPE_CLASS_TEXT);

                editButton.setImageResource(R.drawable.tick);
                // The first click switches to edit mode and swaps in this listener, so the next
                // click saves; a save puts the editor's listener back.
                editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields must be non-empty to save; isEmpty does not trim, so a field
                        // holding only spaces still passes.
                        if(!nameEdit.getText().toString().isEmpty() && !emailEdit.getText().toString().isEmpty()) {
                            name.setVisibility(View.VISIBLE);
                            nameEdit.setVisibility(View.GONE);
                            email.setVisibility(View.VISIBLE);
                            emailEdit.setVisibility(View.GONE);
                            editButton.setImageResource(R.drawable.edit);
                            editButton.setOnClickListener(editor);
                            // The value is saved first and then read back for display, so the
                            // label always shows what is stored.
                            PreferenceManager.saveString(getActivity(), "name", nameEdit.getText().toString());
                            name.setText(PreferenceManager.getString(getActivity(), "name", getResources().getString(R.string.not_available)));
                            PreferenceManager.saveString(getActivity(), "email", emailEdit.getText().toString());
                            email.setText(PreferenceManager.getString(getActivity(), "email", getResources().getString(R.string.not_available)));
                        }
                        else {
                            Toast.makeText(getActivity(),"Values Can't be Empty..!",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        });

        // Base64.decode throws on malformed text, which the catch swallows and leaves the layout's
        // default image. Bytes that are not an image make decodeByteArray return null, which
        // clears the view.
        Profile_path = PreferenceManager.getString(getActivity(), "profile_image", "null");
        if (!Profile_path.equals("null")) {
            try {
                byte[] decodedString = Base64.decode(Profile_path, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                profile_img.setImageBitmap(decodedByte);

            } catch (Exception e) {
                String result = e.getMessage();
            }
        }
        // the background image is stored per phone number
        String phone = PreferenceManager.getString(getActivity(), "phone", "null");
        // The key is the stored phone followed by "bgimg", so phone "12345" reads "12345bgimg";
        // with no phone saved the key becomes "nullbgimg".
        bgPath = PreferenceManager.getString(getActivity(), phone+"bgimg", "null");
        if (!bgPath.equals("null")) {
            try {
                byte[] decodedString = Base64.decode(bgPath, Base64.DEFAULT);
                Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                bgChanger.setImageBitmap(decodedByte);


            } catch (Exception e) {
                String result = e.getMessage();
            }
        }

        name.setText(PreferenceManager.getString(getActivity(), "name", getResources().getString(R.string.not_available)));
        email.setText(PreferenceManager.getString(getActivity(), "email", getResources().getString(R.string.not_available)));
        String phoneNumber = PreferenceManager.getString(getActivity(), "phone", getResources().getString(R.string.not_available));
        // substring(2) drops the first two characters, so "911234567890" shows as "1234567890"; a
        // value shorter than two characters throws StringIndexOutOfBoundsException here.
        Log.e(TAG, "Mobile Number=" + phoneNumber.substring(2));
        mobile.setText(phoneNumber.substring(2));

        change_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback field is read when the button is clicked, not now, so it sees the
                // callback assigned further down in this method.
                baseActivity.check_permissions(getActivity(), runTimePermissionCallback, Manifest.permission.CAMERA, getString(R.string.access_camera), 30);
            }
        });
        chngeBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                baseActivity.check_permissions(getActivity(), runTimePermissionCallback2, Manifest.permission.CAMERA, "Access Camara for BG", 30);
            }
        });
        scheduleInfoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HomeScheduleFragment homeScheduleFragment = new HomeScheduleFragment();
                FragmentManager fragmentManager = getFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // This replaces whatever is in flContent without addToBackStack, so Back does not
                // return to this screen.
                fragmentTransaction.replace(R.id.flContent, homeScheduleFragment);
                fragmentTransaction.commit();
            }
        });
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logout();
            }
        });

        // The chain works in steps. A reply equal to the access_camera message means the camera
        // step is done, so read storage is asked next. The deny text re-asks for the camera. Any
        // other string, such as the read_storage message, opens the picker.
        runTimePermissionCallback = new RunTimePermissionCallback() {
            @Override
            public void check_runtimePermission(String permission) {
                Log.e("Call_back", "Callback" + permission);
                if (permission.equals(getString(R.string.access_camera))) {
                    try {
                        baseActivity.check_permissions(getActivity(), runTimePermissionCallback, Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.read_storage), 30);
                    } catch (Exception e) {

                    }
                } else if (permission.equals(getResources().getString(R.string.deny))) {
                    baseActivity.check_permissions(getActivity(), runTimePermissionCallback, Manifest.permission.CAMERA, getString(R.string.access_camera), 30);
                } else {
                    Log.e("Intent", "Sam:" + permission);
                    // Code 100 tells onActivityResult to treat the picked image as the profile
                    // photo.
                    galleryIntent(100);
                }
            }
        };

        runTimePermissionCallback2 = new RunTimePermissionCallback() {
            @Override
            public void check_runtimePermission(String permission) {
                Log.e("Call_back", "Callback" + permission);
                // This literal must match exactly the message passed at the background button and
                // at the re-ask below, or the chain goes straight to the picker.
                if (permission.equals("Access Camara for BG")) {
                    try {
                        baseActivity.check_permissions(getActivity(), runTimePermissionCallback2, Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.read_storage), 30);
                    } catch (Exception e) {

                    }
                } else if (permission.equals(getResources().getString(R.string.deny))) {
                    baseActivity.check_permissions(getActivity(), runTimePermissionCallback2, Manifest.permission.CAMERA, "Access Camara for BG", 30);
                } else {
                    Log.e("Intent", "Sam:" + permission);
                    // Code 200 marks the result as the background image.
                    galleryIntent(200);
                }
            }
        };

        return root;
    }

    public void init() {
        profile_img = root.findViewById(R.id.profile);
        name = root.findViewById(R.id.user_name);
        mobile = root.findViewById(R.id.user_mobile_no);
        scheduleInfoBtn = root.findViewById(R.id.schedule_info_btn);
        change_profile = root.findViewById(R.id.change_profile);
        logout = root.findViewById(R.id.logout);
    }


    /**
     * The picker is opened with option 1 and a locked 3:5 aspect ratio. The request code only
     * comes back to onActivityResult, where it picks which view and preference key receive the
     * image.
     */
    private void galleryIntent(int requestCode) {
        Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
        intent.putExtra("image_picker_option", 1);
        // setting aspect ratio
        if (requestCode == 100) {
            intent.putExtra("lock_aspect_ratio", true);
            intent.putExtra("aspect_ratio_x", 3);
            intent.putExtra("aspect_ratio_Y", 5);
        } else {
            intent.putExtra("lock_aspect_ratio", true);
            intent.putExtra("aspect_ratio_x", 3);
            intent.putExtra("aspect_ratio_Y", 5);
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, "PF requestCode=" + requestCode);
        // Only codes 100 and 200 with RESULT_OK and non-null data are handled; anything else,
        // including a cancelled pick, shows the toast.
        if ((requestCode == 100 || requestCode==200) && resultCode == getActivity().RESULT_OK && data != null) {

            // ImagePickerActivity returns the chosen image's Uri under the "path" extra.
            Uri uri = data.getParcelableExtra("path");
            try {
                // This loads the full bitmap through the content resolver; any failure, such as a
                // null or unreadable Uri, is printed and both the view and stored image stay
                // unchanged.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                if (requestCode==100) {
                    profile_img.setImageBitmap(bitmap);
                    // The PNG-encoded Base64 string is what onCreateView decodes on the next
                    // visit.
                    PreferenceManager.saveString(getActivity(), "profile_image", getBase64ImageString(bitmap));
                }
                else if (requestCode==200){
                    bgChanger.setImageBitmap(bitmap);
                    String phone = PreferenceManager.getString(getActivity(), "phone", "null");
                    // This is the same per-phone key that onCreateView reads. The cast then
                    // requires the host to be DashboardActivityNew; otherwise the
                    // ClassCastException is caught after the image is already saved.
                    PreferenceManager.saveString(getActivity(), phone+"bgimg", getBase64ImageString(bitmap));
                    ((DashboardActivityNew)getActivity()).checkBackground();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(getActivity(), " Not a valid request", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * PNG is lossless, so Android ignores the quality argument. NO_WRAP yields one line without
     * newlines. A null bitmap returns the empty string.
     */
    public String getBase64ImageString(Bitmap bitmap) {
        String encodedImage = "";
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] b = byteArrayOutputStream.toByteArray();
            encodedImage = Base64.encodeToString(b, Base64.NO_WRAP);
        }

        return encodedImage;
    }

    /**
     * The confirmation uses the exit_dialog layout; its cancel view dismisses the dialog and its
     * ok view performs the logout.
     */
    private void Logout(){
        final MaterialDialog dialog = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.exit_dialog, false)
                .build();
        View view = dialog.getCustomView();

        TextView no = (TextView) view.findViewById(R.id.cancel);
        TextView yes = (TextView) view.findViewById(R.id.ok_txt_id);

        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the session is not logged in, the ok view does nothing and the dialog stays
                // open.
                if (session.isLoggedIn()) {
                    session.setLogin(false);
                    // This clears all stored preferences, including name, email and both images.
                    // postConfigData reads the phone and config first, so it comes before the clear.
                    postConfigData();
                    PreferenceManager.clearPreferences(getActivity());
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // CLEAR_TASK with NEW_TASK removes the existing activities, so Back from the
                    // login screen cannot return to the dashboard.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Phone and config are read synchronously on the calling thread. The worker thread only posts
     * back to the UI thread, where the request is built and queued.
     */
    private void postConfigData() {
        // Read now: the preferences are cleared before Volley builds the request body.
        final String mobileNum = PreferenceManager.getUserMobile(getActivity());
        // The config is stored under the phone number followed by "data" and defaults to the JSON
        // text "{}" when absent.
        final String config = PreferenceManager.getString(getActivity(), mobileNum + "data", "{}");
        final Thread postConfigThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any exception here, including getActivity returning null once the fragment
                    // is detached, is swallowed and no request is sent.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Log.e(TAG, " in postConfigData() ");
                            final GthinkMaterialDialog dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
                            dialog.showProgessbar(null, "post Dilaog", false);
                            VolleyMultipartRequest volleyMultipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://backend.example/api/app/post_user_config//"
                                    , new Response.Listener<NetworkResponse>() {
                                @Override
                                public void onResponse(NetworkResponse response) {
                                    try {

                                        // A successful response is parsed only to log it; nothing
                                        // in the app changes based on it.
                                        JSONObject obj = new JSONObject(new String(response.data));
                                        Log.e("response", obj.toString());
                                    } catch (JSONException j) {
                                        j.printStackTrace();
                                        dialog.hideDialog();
                                    }
                                }
                            },
                                    new Response.ErrorListener() {
                                        @Override
                                        public void onErrorResponse(VolleyError error) {
                                            dialog.hideDialog();
                                            NetworkResponse networkResponse = error.networkResponse;
                                            // Only a ServerError that carries a response body is
                                            // decoded, using the charset from the response headers
                                            // or UTF-8 when none is given.
                                            if (error instanceof ServerError && networkResponse != null) {
                                                try {
                                                    String res = new String(networkResponse.data,
                                                            HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                                    JSONObject obj = new JSONObject(res);
                                                    // The logout has finished the screen by now, so the
                                                    // dialog's context gives the text.
                                                    Log.e(dialog.getContext().getString(R.string.error_resp_log), obj.toString());
                                                } catch (UnsupportedEncodingException e1) {
                                                    // Couldn't properly decode data to string
                                                    e1.printStackTrace();
                                                } catch (JSONException ex) {
                                                    // returned data is not JSONObject?
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }
                                    }) {
                                @Override
                                protected Map<String, String> getParams() throws AuthFailureError {
                                    Map<String, String> params = new HashMap<>();

                                    try {

                                        params.put("phone", mobileNum);
                                        params.put("config", config);
                                        params.put("auth_key", "YOUR_AUTH_KEY");

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return params;
                                }
                            };
                            // A new request queue is created for each call, and the request gets a
                            // 60000 ms timeout with Volley's default retry count and backoff
                            // multiplier.
                            Volley.newRequestQueue(getActivity()).add(volleyMultipartRequest).setRetryPolicy(
                                    new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            // The progress dialog is dismissed right after the request is queued,
                            // without waiting for the response.
                            dialog.dismiss();
                        }
                    });
                }catch (Exception e){

                }
            }
        });
        postConfigThread.start();
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
