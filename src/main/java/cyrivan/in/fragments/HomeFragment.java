/*
 * Shows the home screen's rooms in a two-column grid and routes the user into a single room. The
 * grid is filled from a cached rooms JSON in PreferenceManager; when that cache is absent, it is
 * filled from a POST whose reply is cached first and then parsed by RoomsData. Taps in the adapter
 * come back through recylcerview_callback. A "-1" tap starts a camera-then-storage permission
 * chain that ends in the image picker, and a six-value tap opens a RoomFragment through OpenRoom.
 * onActivityResult handles two request codes: a picked room image, stored as base64 under a
 * per-room key, and speech text, which recognizeOpen matches against room names. resultList is
 * shared by the adapter, RoomsData and recognizeOpen.
 */
package cyrivan.in.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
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
import cyrivan.in.activity.BaseActivity;
import cyrivan.in.activity.DashboardActivityNew;
import cyrivan.in.activity.ImagePickerActivity;
import cyrivan.in.adapters.CentralSystemAdapted;
import cyrivan.in.callback.Recylcerview_callback;
import cyrivan.in.callback.RunTimePermissionCallback;
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.models.CentralSystemModel;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.AppUtil;
import cyrivan.in.utility.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragment extends Fragment implements View.OnTouchListener {

    /**
     * Inflated layout of this fragment; init looks its views up from it, so it must be set before
     * init runs.
     */
    private View root;
    TextView welcome;
    private OnFragmentInteractionListener mListener;
    private int windowheight;
    /**
     * Distance between the finger's raw Y and the view's top margin, captured on ACTION_DOWN so
     * ACTION_MOVE keeps the grab point fixed under the finger.
     */
    private int _yDelta;
    RecyclerView rv_home;
    ViewGroup mainLayout;
    private Recylcerview_callback recylcerview_callback;
    CentralSystemAdapted mAdapter;
    /**
     * Backing list handed to the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private List<CentralSystemModel> resultList = new ArrayList<>();
    /**
     * Upper bound, in pixels, for the top margin that onTouch will apply while dragging.
     */
    private int maxDrag;
    /**
     * Last rooms JSON string read from preferences by RoomsData.
     */
    String RoomsData = null;
    String TAG = HomeFragment.class.getSimpleName();
    GthinkMaterialDialog dialog;
    /**
     * Used only as a holder for check_permissions in the permission chain.
     */
    BaseActivity baseActivity = new BaseActivity();
    private RunTimePermissionCallback runTimePermissionCallback;
    /**
     * Room whose image is being replaced; -1 means none. It is set by the "-1" adapter callback
     * and read in onActivityResult to build the key "room<id>img".
     */
    private int imageChangableRoomid=-1;

    /**
     * Opens the image picker for choosing a room image
     */
    private void galleryIntent() {
        Intent pickerIntent = new Intent(getActivity(), ImagePickerActivity.class);
        /**
         * Select Only Image
         */
pickerIntent.putExtra("image_picker_option", 1);

        // lock aspect ratio for cropping
        pickerIntent.putExtra("lock_aspect_ratio", true);
        // Set the X and Y ratio to a 1:1 square
        pickerIntent.putExtra("aspect_ratio_x", 1);
        pickerIntent.putExtra("aspect_ratio_Y", 1);

        // onActivityResult matches IMAGE_PICKER_REQUEST_CODE and reads the cropped image from the
        // "path" extra, so the code and that key change together.
        startActivityForResult(pickerIntent, ProfileFragment.IMAGE_PICKER_REQUEST_CODE); //Start Intent For Result
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback passes itself into each check_permissions call so the steps chain. A result
        // named access_camera asks for storage next. A result named deny asks for the camera
        // again. Any other name, such as the storage label, opens the picker. Each request uses
        // code 30.
        runTimePermissionCallback = new RunTimePermissionCallback() {
            @Override
            public void check_runtimePermission(String name) {
                Log.e("Call_back", "Callback" + name);
                if (name.equals(getString(R.string.access_camera))) {
                    try {
                        baseActivity.check_permissions(getActivity(), runTimePermissionCallback, Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.read_storage), 30);

                    }catch (Exception e){}

                } else if (name.equals(getResources().getString(R.string.deny))){
                    baseActivity.check_permissions(getActivity(), runTimePermissionCallback,Manifest.permission.CAMERA, getString(R.string.access_camera), 30);

                }
                else {
                    galleryIntent();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.fragment_home, container, false);
        // Records "1" under "currFrag" in preferences when this screen is built.
        PreferenceManager.saveString(getActivity(), "currFrag", "1");
        init();
        // Lets blocking network and disk calls run on the main thread without StrictMode penalties
        // for the rest of the thread's life.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // With no stored name the greeting is smart_home1; otherwise it is smart_home2, a space,
        // then the name.
        String name = PreferenceManager.getString(getActivity(), "name", null);
        if (name == null) {
            welcome.setText(getResources().getString(R.string.smart_home1));

        } else {
            welcome.setText(getResources().getString(R.string.smart_home2) + " " + name);
        }

        root.findViewById(R.id.speech_recog).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Free-form speech request with code 3012, which onActivityResult matches. If
                    // launching throws, for example when no recognizer is installed, a toast is
                    // shown instead.
                    Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                    intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                    intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Speak Now");
                    startActivityForResult(intent, 3012);

                } catch (Exception e) {
                    Toast.makeText(getActivity(),
                            "Unable to preform action",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
            }
        });

          /*
         * "-1" requests a room image change, six values open a room
         */
        recylcerview_callback = new Recylcerview_callback() {
            @Override
            public void getCallback(Object... params) {
                // For "-1", params[1] is parsed through string concatenation, so both an Integer
                // and a numeric String work. A non-numeric value throws and is only logged, and
                // the permission chain is then not started.
                if (params[0].equals("-1")) {
                    try {
                        imageChangableRoomid=Integer.parseInt(""+params[1]);
                        Log.e("TESTSUKE","in callback with -1 :- room"+imageChangableRoomid+"img");

                        baseActivity.check_permissions(getActivity(), runTimePermissionCallback, Manifest.permission.CAMERA, getString(R.string.access_camera),30);

                    } catch (Exception e) {
                        Log.e(TAG,"Error:"+e.getMessage());
                        e.printStackTrace();
                    }
                } else if (!params[0].equals("")&&params.length==6) {
                    OpenRoom(params[0].toString(),params[1]!=null?params[1].toString():"",(params[2]!=null?params[2].toString():""),params[3].toString(),params[4].toString(),params[5].toString());

                }else{
                    Toast.makeText(getActivity(), getResources().getString(R.string.wrong_msg), Toast.LENGTH_SHORT).show();
                }
            }
        };

        // Two-column grid; the adapter gets the home_screen label and the row_home layout.
        rv_home.setHasFixedSize(true);
        rv_home.setFocusable(false);
        mAdapter = new CentralSystemAdapted(getActivity(), resultList, getString(R.string.home_screen), R.layout.row_home, recylcerview_callback);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv_home.setLayoutManager(mLayoutManager);
        rv_home.setItemAnimator(new DefaultItemAnimator());
        rv_home.setAdapter(mAdapter);
        // Empties the list first because the field outlives the view, so re-creating the view
        // would otherwise append every room a second time.
        resultList.removeAll(resultList);
        mAdapter.notifyDataSetChanged();
        // With no cached rooms_info the list is fetched from the network; otherwise it is parsed
        // straight from the cache.
        if (PreferenceManager.getString(getActivity(), "rooms_info", null) == null) {
            Rooms_INFO();
        } else {
            RoomsData();
        }
        return root;
    }

    /**
     * Opens a blocking HTTP connection and decodes the body as a bitmap. It returns null on any
     * exception, or whatever decodeStream gives when the body isn't an image. It runs on the
     * caller's thread.
     */
    public Bitmap getBitmapFromURL(String imageUrl) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream inputStream = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(inputStream);
            Log.e("Dashboard","Found"+imageUrl+" data:"+myBitmap);
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /*
     * Initializing View Id's
     */
    public void init() {

        // Both lookups rely on root already being inflated.
        rv_home = (RecyclerView) root.findViewById(R.id.homeRecyclerveiw);
        welcome = (TextView) root.findViewById(R.id.welcome);

    }

    /*
     * Fills the room list from the cached rooms info; non-parent users only get their permitted rooms
     */
    public void RoomsData() {
        // The default "null" is a string, so a missing key and a stored literal "null" both skip
        // parsing.
        RoomsData = PreferenceManager.getString(getActivity(), "rooms_info", "null");
        Log.e("Child Fragment", getResources().getString(R.string.room_data) + RoomsData);
        if (!RoomsData.equals("null")) {
            try {
                JSONObject jsonobject = new JSONObject(RoomsData);
                // Each room object needs name, roomid, roomImg and roomd. getString throws on a
                // missing one, and the catch then leaves any rooms added so far without a
                // notifyDataSetChanged call.
                JSONArray roomArray = jsonobject.getJSONArray("rooms");
                // Parents get every room in array order.
                if (PreferenceManager.getString(getActivity(), "is_parent", "null").equals("true")) {
                    Log.e(TAG, getResources().getString(R.string.in_if));
                    for (int i = 0; i < roomArray.length(); i++) {
                        CentralSystemModel model = new CentralSystemModel();
                        JSONObject jsonobject1 = roomArray.getJSONObject(i);
                        model.setRoomName(jsonobject1.getString("name"));
                        model.setRoomId(jsonobject1.getString("roomid"));
                        model.setRoomImage(jsonobject1.getString("roomImg"));
                        model.setRoomAppliance(jsonobject1.getString("roomd"));
                        Log.e("Rooms App", jsonobject1.optString("roomd", "Unknown"));
                        resultList.add(model);
                    }

                } else {
                    // Permissions are stored as a bracketed list. For example "[2, 5]" becomes "2,
                    // 5", splits into "2" and " 5", and each is trimmed before comparing with
                    // roomid.
                    String str = PreferenceManager.getString(getActivity(), "room_permissions", "null");
                    str = str.replace("[", "");
                    str = str.replace("]", "");
                    List<String> permissionlist = new ArrayList<String>(Arrays.asList(str.split(",")));

                    // Permissions form the outer loop, so rooms appear in permission order, and a
                    // repeated id adds that room twice.
                    for (int j = 0; j < permissionlist.size(); j++) {
                        for (int i = 0; i < roomArray.length(); i++) {

                            CentralSystemModel model = new CentralSystemModel();
                            JSONObject jsonobject1 = roomArray.getJSONObject(i);

                            if (permissionlist.get(j).trim().equals(jsonobject1.getString("roomid"))) {
                                model.setRoomName(jsonobject1.getString("name"));
                                model.setRoomId(jsonobject1.getString("roomid"));
                                model.setRoomImage(jsonobject1.getString("roomImg"));
                                model.setRoomAppliance(jsonobject1.getString("roomd"));
                                resultList.add(model);
                            }
                        }

                    }
                }
                // Rooms are appended without clearing; callers empty resultList beforehand.
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds a RoomFragment whose argument keys match the JSON field names, then swaps it into
     * flContent. The transaction goes on the back stack so Back returns to this grid.
     */
    public void OpenRoom(String roomid, String pub, String sub, String name, String room_appliance, String room_img) {
        Log.e(getResources().getString(R.string.selected_room_log), roomid + "\n" + pub + "\n" + sub);
        Fragment fragment = new RoomFragment();
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Bundle args = new Bundle();
        args.putString("roomid", roomid);
        args.putString("pub", pub);
        args.putString("sub", sub);
        args.putString("name", name);
        args.putString("roomd", room_appliance);
        args.putString("roomImg", room_img);

        fragment.setArguments(args);
        ft.replace(R.id.flContent, fragment);
        ft.addToBackStack(null);
        ft.commit();

    }


    public void Rooms_INFO() {

        // The worker thread only posts a Runnable to the UI thread, so the network check, the
        // dialog and the Volley setup all run on the main thread. Volley then delivers both
        // listeners on the main thread as well.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (AppUtil.isNetworkAvailable(getActivity())) {
                                dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
                                // A non-cancelable progress dialog; every listener path below
                                // hides it.
                                dialog.showProgessbar(null, getString(R.string.pleasewait), false);

                                VolleyMultipartRequest roomsInfoRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.smarthome.example/api/hub/rooms_info/", new Response.Listener<NetworkResponse>() {
                                    @Override
                                    public void onResponse(NetworkResponse response) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(new String(response.data));
                                            Log.e(getResources().getString(R.string.resp_log), jsonObject.toString());
                                            // Success is read from the key named by the
                                            // info_equal_rooms resource and must equal the string
                                            // "true".
                                            if (jsonObject.getString(getResources().getString(R.string.info_equal_rooms)).equals("true")) {
                                                dialog.hideDialog();
                                                // If rooms_info isn't an object this throws. The
                                                // outer catch handles it, and the dialog has already
                                                // been hidden just above.
                                                JSONObject room_info = jsonObject.getJSONObject("rooms_info");
                                                try {
                                                    // The raw string is cached before parsing, so later
                                                    // onCreateView calls take the RoomsData path instead
                                                    // of refetching. Key1, Key2, ip and port fall back
                                                    // to resource defaults when absent.
                                                    PreferenceManager.saveString(getActivity(), "rooms_info", jsonObject.getString("rooms_info"));
                                                    PreferenceManager.saveString(getActivity(), "Key1", room_info.optString("key1", getResources().getString(R.string.key1)));
                                                    PreferenceManager.saveString(getActivity(), "Key2", room_info.optString("key2", getResources().getString(R.string.key2)));
                                                    PreferenceManager.saveString(getActivity(), "ip", room_info.optString("IP", getResources().getString(R.string.ip)));
                                                    PreferenceManager.saveString(getActivity(), "port", room_info.optString("PORT", getResources().getString(R.string.port)));

                                                    Log.e("Rooms info", jsonObject.getString("rooms_info"));
                                                    RoomsData();

                                                } catch (Exception e) {
                                                    Log.e("HomeFragment", getResources().getString(R.string.error_resp_log) + e.getMessage());
                                                }

                                            } else {

                                                // On a failure flag, the server's message is shown
                                                // from the key named by the info_equal resource.
                                                Toast.makeText(getActivity(), jsonObject.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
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
                                        // The dialog is hidden before anything else, so it closes
                                        // even when the body can't be decoded. Only a ServerError
                                        // that has a body gets its message shown.
                                        dialog.hideDialog();
                                        NetworkResponse response = error.networkResponse;
                                        if (error instanceof ServerError && response != null) {
                                            try {
                                                // The charset comes from the response headers, with
                                                // utf-8 when none is given.
                                                String res = new String(response.data,
                                                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                                JSONObject obj = new JSONObject(res);
                                                Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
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
                                        Map<String, String> params = new HashMap<>();
                                        // Form fields sent with the POST: the auth key and the
                                        // phone stored in preferences, or an empty string when
                                        // none is stored.
                                        params.put("auth_key", "YOUR_AUTH_KEY");
                                        params.put("phone", PreferenceManager.getString(getActivity(), "phone", ""));

                                        // the auth key is left out of the log
                                        Log.e("OTP inputs", "phone=" + params.get("phone"));
                                        return params;
                                    }
                                };
                                RequestQueue queue = Volley.newRequestQueue(getActivity());
                                // A new queue is created for each call. The timeout is 60000 ms,
                                // with Volley's default retry count and backoff multiplier.
                                queue.add(roomsInfoRequest).setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                            } else {
                                Toast.makeText(getActivity(), getResources().getString(R.string.bad_con_toast), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } catch (Exception e) {
                }
            }
        });

        thread.start();
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG,"Resulth:"+requestCode);
        // The picked image's Uri arrives in the "path" extra. If getBitmap fails the bitmap stays
        // null, and getBase64ImageString then stores an empty string.
        if (requestCode == ProfileFragment.IMAGE_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getParcelableExtra("path");
            Bitmap roomImageBitmap = null;
            try {
                roomImageBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if(imageChangableRoomid!=-1){
                try {

                    // Picking for room 3 stores the image under "room3img". The adapter is
                    // refreshed and the host's updateData is called. A host that isn't a
                    // DashboardActivityNew throws a ClassCastException, which is only logged.
                    PreferenceManager.saveString(getActivity(),"room"+imageChangableRoomid+"img",getBase64ImageString(roomImageBitmap));
                    mAdapter.notifyDataSetChanged();
                    ((DashboardActivityNew)getActivity()).updateData();
                }catch (Exception e){
                    Log.e(TAG,"Error:"+e.getMessage());
                    e.printStackTrace();

                }
            }
        }
        else if (requestCode == 3012&&resultCode == Activity.RESULT_OK)  {
            ArrayList<String> dataz = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            String value=dataz.get(0);
            Log.e(TAG,"voice Result="+value);
            recognizeOpen(value.toUpperCase());
        }


    }

    private void recognizeOpen(String data) {
        // The check is a substring test, so any phrase containing "OPEN" passes.
        if(data.contains("open".toUpperCase())) {
            boolean recognized=false;

            for (CentralSystemModel module: resultList) {
                // The spoken name is the preference stored under the room string plus the room id,
                // defaulting to the model's own name. "OPEN KITCHEN LIGHTS" matches a room named
                // "Kitchen".
                String name=PreferenceManager.getString(getActivity(),(getActivity().getString(R.string.room)+module.getRoomId()),module.getRoomName());

                if(data.contains((name.toUpperCase()))){
                    Toast.makeText(getActivity(),"Opening "+name,Toast.LENGTH_SHORT).show();

                    // Every matching room calls OpenRoom, so several matches commit several
                    // replace transactions, and the last one is left showing.
                    OpenRoom(module.getRoomId(), module.getRoomPub(), module.getRoomSub(),name, module.getRoomAppliance(), module.getRoomImage());
                    recognized=true;
                }
            }
            if(!recognized){
                Toast.makeText(getActivity(),"No Room Found",Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(getActivity(),"Unable to recognize command",Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen Y is used so the offsets don't shift as the view itself moves.
        final int Y = (int) event.getRawY();
        Log.e(TAG, "Y Value=" + Y);
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams lParams1 = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Touching at Y 400 on a view with top margin 100 gives a delta of 300.
                _yDelta = Y - lParams1.topMargin;
                Log.e(TAG, "yDelta=" + _yDelta);
                break;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                // Moving to Y 450 then gives a top margin of 150. It is applied only when greater
                // than 0 and at most maxDrag, and rv_home's top margin follows the same value.
                layoutParams.topMargin = Y - _yDelta;
                if (layoutParams.topMargin > 0 && layoutParams.topMargin <= maxDrag) {
                    layoutParams.topMargin = Y - _yDelta;
                    layoutParams.bottomMargin = -250;

                    Log.e(TAG, "TopMargin= " + layoutParams.topMargin);
                    ViewGroup.MarginLayoutParams lparams = (ViewGroup.MarginLayoutParams) rv_home.getLayoutParams();
                    lparams.setMargins(0, layoutParams.topMargin, 0, 0);
                    rv_home.setLayoutParams(lparams);

                    view.setLayoutParams(layoutParams);
                }
                break;
        }
        mainLayout.invalidate();
        // Returning true consumes every event, so the view receives the rest of each gesture.
        return true;
    }

    // converts a bitmap to a base64 PNG string, empty for null

    public String getBase64ImageString(Bitmap bmImage){

        // A null bitmap yields the empty string.
        String base64Image  = "";

        if (bmImage != null){
            ByteArrayOutputStream byteArrayBotstream = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value of 100 has no effect. NO_WRAP keeps the base64
            // on one line for storing as a preference value.
            bmImage.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBotstream);

            byte[] byteArrayImage = byteArrayBotstream.toByteArray();

             base64Image = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
        }

        return base64Image;
    }
}
