/*
 * Shows the user's rooms in a two-column grid and, when the adapter reports a tapped room,
 * replaces the content area with a schedule screen for that room's device. Room data comes from
 * the cached "rooms_info" preference; when that is absent, Rooms_INFO posts the stored phone
 * number to the rooms service, saves the returned JSON and connection settings, then calls
 * RoomsData. RoomsData parses the JSON into resultList, the same list object the adapter holds,
 * and notifies it. A permission callback chain leads to a gallery pick whose result is resized and
 * stored as Base64 under a per-room preference key.
 */
package cyrivan.in.fragments;

import android.Manifest;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import cyrivan.in.R;
import cyrivan.in.activity.BaseActivity;
import cyrivan.in.adapters.CentralSystemAdapted;
import cyrivan.in.callback.Recylcerview_callback;
import cyrivan.in.callback.RunTimePermissionCallback;
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.models.CentralSystemModel;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.AppUtil;
import cyrivan.in.utility.PreferenceManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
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

public class HomeScheduleFragment extends Fragment {

    /**
     * Inflated layout, set at the start of onCreateView; init() and every later view lookup depend
     * on it being assigned first.
     */
    private View root;
    RecyclerView rv_home;
    CentralSystemAdapted mAdapter;
    private HomeFragment.OnFragmentInteractionListener mListener;

    /**
     * Shared by reference with mAdapter, so RoomsData only appends to it and calls
     * notifyDataSetChanged rather than handing the adapter a new list.
     */
    private List<CentralSystemModel> resultList = new ArrayList<CentralSystemModel>();

    /**
     * Holds the raw rooms JSON last read by RoomsData, or the literal "null" when nothing is
     * cached.
     */
    String RoomsData = null;
    GthinkMaterialDialog dialog;
    String TAG = HomeScheduleFragment.class.getSimpleName();
    BaseActivity baseActivity = new BaseActivity();
    private RunTimePermissionCallback runTimePermissionCallback;
    private Recylcerview_callback recylcerview_callback;
    /**
     * Room whose picture is being replaced; -1 means none, and onActivityResult stores a picked
     * image only when this is not -1.
     */
    private int imageChangableRoomid = -1;

    public HomeScheduleFragment() {
    }

    /**
     * The picker's result comes back through onActivityResult, which matches it by the same
     * request code.
     */
    private void galleryIntent() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(pickPhoto, ProfileFragment.IMAGE_PICKER_REQUEST_CODE);//one can be replaced with any action code
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each permission result feeds back into this callback with a label string: the camera
        // label triggers a storage-read request, the deny label re-asks for the camera, and any
        // other value opens the gallery. So the gallery opens only after a value that is neither
        // the camera nor the deny label, such as the read-storage label.
        runTimePermissionCallback = new RunTimePermissionCallback() {
            @Override
            public void check_runtimePermission(String value) {
                Log.e("Call_back","Callback" + value);
                if (value.equals(getString(R.string.access_camera))) {
                    //camera access request

                    try {
                        // Any exception from this request is swallowed, so the chain just stops
                        // without opening the gallery.
                        baseActivity.check_permissions(getActivity(), runTimePermissionCallback, Manifest.permission.READ_EXTERNAL_STORAGE, getString(R.string.read_storage), 30);
                    } catch (Exception e) {

                    }


                } else if (value.equals(getResources().getString(R.string.deny))) {
                    //camera access deny

                    baseActivity.check_permissions(getActivity(), runTimePermissionCallback, Manifest.permission.CAMERA, getString(R.string.access_camera), 30);


                } else {
                    galleryIntent();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        root = inflater.inflate(R.layout.fragment_home_schedule, container, false);
        // Records "4" under "currFrag" so other code reading that preference knows this screen is
        // showing.
        PreferenceManager.saveString(getActivity(), "currFrag", "4");
        init();


        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        Bitmap bitmap = getBitmapFromURL(getResources().getString(R.string.img_url));
        RecyclerView rv = (RecyclerView) root.findViewById(R.id.homeRecyclerveiw);
        if (bitmap != null) {
            new BitmapDrawable(bitmap);
        }

        // The adapter must pass exactly two arguments: the device id, then the room data. An empty
        // device id or any other argument count shows the wrong_msg toast instead of navigating.
        recylcerview_callback = new Recylcerview_callback() {
            @Override
            public void getCallback(Object... args) {
                Log.e(TAG,"Length of args=" + args);
                Log.e(TAG, "Length of args=" + args.length);
                if (args.length == 2){
                    if (!(args[0].toString().equals(""))){
                        Bundle bundle = new Bundle();
                        bundle.putString("device_id", args[0].toString());
                        bundle.putString("roomd", args[1].toString());


                        // The schedule screen gets "device_id" and "roomd" from the bundle; the
                        // transaction has no addToBackStack, unlike OpenRoom.
                        Fragment fragment = new ScheduleFragment();
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.flContent, fragment);
                        // Setting arguments after replace still works because the transaction runs
                        // only after commit, before the fragment attaches.
                        fragment.setArguments(bundle);
                        fragmentTransaction.commit();

                    }else {
                        Toast.makeText(getActivity(),getResources().getString(R.string.wrong_msg),Toast.LENGTH_SHORT).show();
                    }

                }else {
                    Toast.makeText(getActivity(),getResources().getString(R.string.wrong_msg),Toast.LENGTH_SHORT).show();
                }
            }
        };
        rv_home.setHasFixedSize(true);

        rv_home.setFocusable(false);
        Log.e(TAG,"Result List=" + resultList.size());
        // The adapter gets this class's simple name as a tag, the row layout and the callback
        // above, and reads resultList directly.
        mAdapter = new CentralSystemAdapted(getActivity(), resultList, HomeScheduleFragment.class.getSimpleName(), R.layout.row_home, recylcerview_callback);
        // Two columns, so e.g. five rooms render as three rows with the last row half filled.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        rv_home.setLayoutManager(gridLayoutManager);
        rv_home.setItemAnimator(new DefaultItemAnimator());
        rv_home.setAdapter(mAdapter);
        // Empties the shared list so re-creating the view does not append the rooms a second time;
        // the notify then shows an empty grid until data arrives.
        resultList.removeAll(resultList);
        mAdapter.notifyDataSetChanged();
        // A null default here means nothing is cached, so the rooms are fetched; otherwise they
        // are parsed from the cache without a network call.
        if (PreferenceManager.getString(getActivity(), "rooms_info", null) == null) {
            Rooms_INFO();
        } else {
            RoomsData();
        }


        return root;
    }

    /**
     * Downloads and decodes an image synchronously; any exception (bad URL, connection or read
     * failure) gives null, and BitmapFactory also yields null for data it cannot decode.
     */
    public Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            Log.e("Dashboard", "Found" + src + " data:" + myBitmap);
            return myBitmap;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public void init() {
        rv_home = (RecyclerView) root.findViewById(R.id.homeRecyclerveiw);
    }

    /**
     * Expects {"rooms":[{"name","roomid","roomImg","roomd":[{"pub","sub"},...]},...]}; a missing
     * required key throws JSONException, which stops the loop and skips the notify, leaving any
     * rooms already added unshown until the next refresh.
     */
    public void RoomsData() {

        // The default is the string "null", so a missing preference and a stored "null" both skip
        // parsing.
        RoomsData = PreferenceManager.getString(getActivity(), "rooms_info", "null");
        Log.e("Child Fragment", getResources().getString(R.string.room_data) + RoomsData);
        JSONArray jsonArrayRoom = null;

        if (!RoomsData.equals("null")) {

            try {
                JSONObject jsonObject = new JSONObject(RoomsData);
                jsonArrayRoom = jsonObject.getJSONArray("rooms");

                // Parent accounts see every room in server order; any other value, including a
                // missing flag, takes the permission-filtered branch.
                if (PreferenceManager.getString(getActivity(), "is_parent", "null").equals("true")) {
                    Log.e(TAG,getResources().getString(R.string.in_if));
                    for (int i = 0; i < jsonArrayRoom.length(); i++) {
                        CentralSystemModel centralSystemModel = new CentralSystemModel();
                        JSONObject obj = jsonArrayRoom.getJSONObject(i);
                        centralSystemModel.setRoomName(obj.getString("name"));
                        centralSystemModel.setRoomId(obj.getString("roomid"));
                        centralSystemModel.setRoomImage(obj.getString("roomImg"));
                        JSONArray jsonArrayRoomD = obj.getJSONArray("roomd");
                        // pub and sub are copied only when the room has exactly one roomd entry;
                        // with zero or several they stay at the model's defaults, while the whole
                        // array is still kept as text below.
                        if (jsonArrayRoomD.length() == 1) {
                            centralSystemModel.setRoomPub(((JSONObject) jsonArrayRoomD.get(0)).getString("pub"));
                            centralSystemModel.setRoomSub(((JSONObject) jsonArrayRoomD.get(0)).getString("sub"));
                        }
                        centralSystemModel.setRoomAppliance(obj.getString("roomd"));
                        Log.e("Rooms App", obj.optString("roomd", "Unknown"));
                        resultList.add(centralSystemModel);

                    }
                } else {
                    // Turns a stored list such as "[3, 7]" into "3, 7", then splits it into "3"
                    // and " 7"; the trim below makes " 7" match roomid "7". With no stored
                    // permissions the single entry "null" matches only a roomid of "null".
                    String child_permissions = PreferenceManager.getString(getActivity(), "room_permissions", "null");
                    child_permissions = child_permissions.replace("[", "");
                    child_permissions = child_permissions.replace("]", "");
                    ArrayList<String> comingList = new ArrayList<String>(Arrays.asList(child_permissions.split(",")));
                    // Rows follow the permission list's order, not the server's, and a room id
                    // listed twice adds that room twice.
                    for (int i = 0; i < comingList.size(); i++) {
                        for (int s = 0; s < jsonArrayRoom.length(); s++) {
                            // A model is built on every inner pass but added only when the room id
                            // matches.
                            CentralSystemModel centralSystemModel = new CentralSystemModel();
                            JSONObject obj = jsonArrayRoom.getJSONObject(s);
                            if (comingList.get(i).trim().equals(obj.getString("roomid"))) {
                                centralSystemModel.setRoomName(obj.getString("name"));
                                centralSystemModel.setRoomId(obj.getString("roomid"));
                                centralSystemModel.setRoomImage(obj.getString("roomImg"));
                                JSONArray jsonArrayRoomD = obj.getJSONArray("roomd");
                                if (jsonArrayRoomD.length() == 1) {
                                    centralSystemModel.setRoomPub(((JSONObject) jsonArrayRoomD.get(0)).getString("pub"));
                                    centralSystemModel.setRoomSub(((JSONObject) jsonArrayRoomD.get(0)).getString("sub"));
                                }
                                centralSystemModel.setRoomAppliance(obj.getString("roomd"));
                                resultList.add(centralSystemModel);
                            }
                        }

                    }
                }

                // One notify after the whole list is built, so the grid redraws once per parse.
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }




        }
    }


    /**
     * The bundle keys follow the parameter names, except that appliances_data goes under "roomd".
     */
    public void OpenRoom(String roomid, String pub, String sub, String name, String appliances_data,String roomimg) {
        // Logs the selected room's id, pub and sub on separate lines under a tag taken from
        // resources.
        Log.e(getResources().getString(R.string.selected_room_log), roomid + "\n" + pub + "\n" + sub);

        // Unlike the schedule path, this goes through the activity's support fragment manager and
        // is added to the back stack, so Back returns to this grid.
        Fragment fragment = new RoomFragment();
        Bundle bundle = new Bundle();
        bundle.putString("roomid", roomid);
        bundle.putString("pub", pub);
        bundle.putString("sub", sub);
        bundle.putString("name", name);
        bundle.putString("roomd", appliances_data);
        bundle.putString("roomImg",roomimg);

        fragment.setArguments(bundle);
        // Insert the fragment by replacing any existing fragment
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.flContent, fragment);
        transaction.addToBackStack(null);
        transaction.commit();


    }


    public interface OnFragmentInteractionListener {

        void onFragmentInteraction(Uri uri);
    }

    /**
     * Shows a non-cancelable progress dialog and posts auth_key and the saved phone (empty if
     * none); every outcome path except an exception thrown while saving the preferences hides the
     * dialog.
     */
    public void Rooms_INFO() {

        if (AppUtil.isNetworkAvailable(getActivity())) {
            dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
            dialog.showProgessbar(null, getString(R.string.pleasewait), false);
            // Both listeners run on the main thread once the request completes; the response
            // handler must see the flag named by info_equal_rooms equal to "true" before anything
            // is cached.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.iot-service.example/api/service/rooms_info/", new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    JSONObject object = null;
                    try {
                        // Decodes the body with the platform default charset; a non-JSON body
                        // lands in the JSONException handler, which hides the dialog.
                        object = new JSONObject(new String(response.data));
                        Log.e(getResources().getString(R.string.resp_log), object.toString());

                        if (object.getString(getResources().getString(R.string.info_equal_rooms)).equals("true")) {
                            dialog.hideDialog();
                            // rooms_info must be a JSON object; its text form is cached and
                            // re-parsed by RoomsData, and its key1, key2, IP and PORT fields are
                            // saved with resource defaults when absent.
                            JSONObject jsonObject_keys = object.getJSONObject("rooms_info");

                            try {
                                PreferenceManager.saveString(getActivity(), "rooms_info", object.getString("rooms_info"));
                                PreferenceManager.saveString(getActivity(), "Key1", jsonObject_keys.optString("key1", getResources().getString(R.string.key1)));
                                PreferenceManager.saveString(getActivity(), "Key2", jsonObject_keys.optString("key2", getResources().getString(R.string.key2)));
                                PreferenceManager.saveString(getActivity(), "ip", jsonObject_keys.optString("IP", getResources().getString(R.string.ip)));
                                PreferenceManager.saveString(getActivity(), "port", jsonObject_keys.optString("PORT", getResources().getString(R.string.port)));
                                Log.e("Rooms info", object.getString("rooms_info"));
                                // Parsing runs only after the cache is written, since RoomsData
                                // reads the preference rather than this response.
                                RoomsData();
                            } catch (Exception ex) {
                                Log.e("HomeFragment", getResources().getString(R.string.error_resp_log) + ex.getMessage());
                            }


                        } else {

                            // On a false flag the server's message, taken from the field named by
                            // info_equal, is shown and nothing is cached.
                            Toast.makeText(getActivity(), object.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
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

                    NetworkResponse networkResponse = error.networkResponse;
                    // Only server errors that carry a body are decoded, using the charset from the
                    // response headers or UTF-8; other failures such as timeouts just close the
                    // dialog silently.
                    if (error instanceof ServerError && networkResponse != null) {
                        try {
                            String res = new String(networkResponse.data,
                                    HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                            JSONObject object = new JSONObject(res);
                            Toast.makeText(getActivity(), object.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();

                            Log.e(getResources().getString(R.string.error_resp_log), object.toString());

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
                    params.put("auth_key", "YOUR_AUTH_KEY");
                    params.put("phone", PreferenceManager
                            .getString(getActivity(), "phone", ""));

                    return params;
                }
            };

            // Each call builds a new request queue; every attempt waits up to 60000 ms, with
            // Volley's default retry count and backoff multiplier.
            Volley.newRequestQueue(getActivity()).add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(
                    60000,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


        } else {

            // With no network nothing is requested and the grid stays empty.
            Toast.makeText(getActivity(), getResources().getString(R.string.bad_con_toast), Toast.LENGTH_SHORT).show();
        }
    }
    @Override
    public void onActivityResult(int requestCode, final int resultCode, final Intent data) {

        // Only results from the gallery picker started by galleryIntent are handled; a cancelled
        // pick or missing data does nothing.
        if (requestCode == ProfileFragment.IMAGE_PICKER_REQUEST_CODE) {
            if (resultCode == getActivity().RESULT_OK && data != null) {
                Uri selectedImage = data.getData();

                String[] filePath = {MediaStore.Images.Media.DATA};
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column, then decodes that file.
                Cursor c = getActivity().getContentResolver().query(selectedImage, filePath, null, null, null);
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePath[0]);
                String picturePath = c.getString(columnIndex);
                c.close();
                Bitmap thumbnail = (BitmapFactory.decodeFile(picturePath));
                Bitmap bitmap = thumbnail;
                try {
                    // Orientation is corrected and the image resized with the value 500; if that
                    // throws IOException the unrotated decode is kept.
                    bitmap = new AppUtil().getResizedBitmap(AppUtil.modifyOrientation(thumbnail, picturePath), 500);
                } catch (IOException e) {
                    Log.e(TAG, "Error:" + e.getMessage());
                    e.printStackTrace();
                }
                if (imageChangableRoomid != -1) {
                    try {
                        // The key is built from the room id, e.g. id 3 gives "room3img", and the
                        // adapter is notified so rows can redraw with the new picture.
                        PreferenceManager.saveString(getActivity(), "room" + imageChangableRoomid + "img", getBase64ImageString(bitmap));
                        mAdapter.notifyDataSetChanged();

                    } catch (Exception e) {
                        Log.e(TAG, "Error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }

        }

    }

    /**
     * PNG is lossless, so the quality value 100 has no effect; NO_WRAP keeps the Base64 text on
     * one line so it can be stored as a single preference string. A null bitmap yields an empty
     * string.
     */
    public String getBase64ImageString(Bitmap bitmap) {
        String encodedImage = "";
        if (bitmap != null) {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
            byte[] byteArray = outputStream.toByteArray();
            encodedImage = Base64.encodeToString(byteArray, Base64.NO_WRAP);
        }
        return encodedImage;
    }
}
