/*
 * Shows one room's appliances as a grid and drives them over MQTT, with scheduling, timers and
 * saved "modes" on top. onCreateView reads the room's feed JSON from the fragment arguments.
 * RoomsData turns it into a flat appliance list (resultList) plus parallel status and command
 * topic lists (subs, pubs). It then connects a Paho client and subscribes to every status topic
 * once the connection succeeds. Each incoming status message goes through hubStart, which locates
 * the reporting hub and sets namer, and then updateAppliencesData, which writes the states into
 * the list. Commands, schedules and timers leave through pubI. Saved modes live in preferences
 * under keys built from the user's mobile number and roomId, and a Timer turns the device
 * indicator red when the first hub stops reporting.
 */
package cyrivan.in.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;

import cyrivan.in.R;
import cyrivan.in.adapters.CentralSystemAdapted;
import cyrivan.in.adapters.ChildAdapter;
import cyrivan.in.adapters.ModeAdapter;
import cyrivan.in.callback.Recylcerview_callback;
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.models.CentralSystemModel;
import cyrivan.in.models.GsmartMode;
import cyrivan.in.models.ModeSelectorModel;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for a single room. It also acts as the touch listener for the drag handle
 * (resizer_room), whose vertical position sets the height of the background image.
 */
public class RoomFragment extends Fragment implements View.OnTouchListener {

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.e(TAG, "onActivityCreated");
    }

    String TAG = RoomFragment.class.getSimpleName();

    /**
     * All three come from the fragment arguments "roomid", "name" and "roomImg". roomId also forms
     * the preference keys for the stored room image and the saved modes.
     */
    String roomId, roomName, roomImage;
    TextView room_name;
    /**
     * Built in onCreateView from the R.string.tcp prefix, the stored "ip" and the stored "port",
     * joined as prefix + ip + ":" + port.
     */
    String MQTTHOST;
    ImageView feedBg;
    String USERNAME;
    String PASSWORD;
    MaterialDialog timer_dialog;
    MaterialDialog switch_mode_dialog;
    RecyclerView rv_Room, rv_mode;
    String PORT;
    /**
     * subs holds one status topic per feed entry, in feed order, and pubs holds the matching
     * command topic at the same index. Both are cleared and refilled only by RoomsData when its
     * site argument is null.
     */
    List<String> subs = new ArrayList<>();
    List<String> pubs = new ArrayList<>();
    MqttAndroidClient client;
    Button turn_off_all, turn_on_all, switch_mode, post;
    SeekBar seekBar;
    final Gson gson = new Gson();
    ImageView imageViewBg;
    /**
     * RoomAppliance holds the room's feed JSON text from the "roomd" argument. The literal string
     * "null" marks "no feed" and is checked by string comparison throughout.
     */
    String RoomsData = "null", RoomAppliance = "null";
    EditText timeInTimer;
    /**
     * Minutes chosen in the timer dialog, computed as hours * 60 + minutes by currentTime. It is
     * reset to 0 each time the dialog opens.
     */
    int time;
    /**
     * Flat list with one model per appliance, across all feed entries in feed order. The slot
     * positions computed by hubStart and updateAppliencesData index into this list, so its order
     * must match the feed.
     */
    private List<CentralSystemModel> resultList = new ArrayList<>();
    /**
     * Names of the saved modes shown in the switch-mode dialog, one model per name.
     */
    private List<CentralSystemModel> ModesList = new ArrayList<>();
    private Recylcerview_callback recylcerview_callback, mode_create_callback;
    CentralSystemAdapted mAdapter;
    ChildAdapter SwitchMode_Adapter;
    private RadioGroup radioActionGroup;
    private RadioButton radioActionButton;
    private int mYear, mMonth, mDay, mHour, mMinute;
    ImageView deviceIndicator;
    /**
     * Distance between the raw touch Y and the handle's top margin, captured on ACTION_DOWN so the
     * handle keeps its offset under the finger while moving.
     */
    private int _yDelta;
    private int windowheight;
    /**
     * Largest top margin the drag handle may take, computed once in onCreateView from the window
     * height.
     */
    private int maxDrag;
    ViewGroup mainLayout;
    /**
     * Most recent switch-state array parsed from an incoming MQTT message.
     */
    JSONArray userArray = null;
    /**
     * String of digits, one per device of a hub, each digit being that device's appliance count.
     * RoomsData and hubStart set it from a feed entry's "namer" field.
     */
    private String namer = null;
    /**
     * Bound to the looper of the thread that constructs the fragment. The status timer posts
     * through it so that indicator changes run there and not on the Timer thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer = null;
    /**
     * notify_interval is the period in milliseconds between indicator checks. checkIntervel is the
     * age in milliseconds of the last report beyond which the indicator turns red.
     */
    long notify_interval = 10000;
    long checkIntervel = 30000;
    Dialog dialog_create_mode;

    GthinkMaterialDialog dialog;
    MaterialDialog schedule_dialog;
    /**
     * One selector model per appliance, rebuilt by generatedMode. The whole list is stored as a
     * mode's content when the mode is saved.
     */
    List<ModeSelectorModel> values = new ArrayList<>();
    private View root;


    public RoomFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before initView and the findViewById calls below, all of which
        // look up views in root.
        root = inflater.inflate(R.layout.fragment_room, container, false);
        Log.e(TAG, "onCreateView");
        PreferenceManager.saveString(getActivity(), "currFrag", "2");
        initView();
        // This progress dialog stays up until RoomsData finishes, a state update lands, or a
        // connect, subscribe or parse failure hides it.
        dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
        dialog.showProgessbar(null, getString(R.string.pleasewait), false);
        seekBar = (SeekBar) root.findViewById(R.id.seekbar_room);
        imageViewBg = (ImageView) root.findViewById(R.id.image_view_bg);
        // getArguments() must be non-null and carry these keys, since the values are used below
        // without checks.
        roomId = getArguments().getString("roomid");
        roomName = getArguments().getString("name");
        roomImage = getArguments().getString("roomImg");
        mainLayout = (ViewGroup) root.findViewById(R.id.rooms_sample);
        root.findViewById(R.id.resizer_room).setOnTouchListener(this);
        // Integer division truncates before the multiply. For a 1920-pixel window: 1920 / 100 =
        // 19, 19 * 80 = 1520, so maxDrag = 1920 - 1520 = 400.
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        windowheight = display.getHeight();
        int percent80 = windowheight / 100 * 80;
        maxDrag = windowheight - percent80;

        Log.e(TAG, "Height=" + windowheight + ",maxDrag=" + maxDrag);

        // The bar ranges from 0 to 400, and its progress is used directly as the image height in
        // pixels.
        seekBar.incrementProgressBy(20);
        seekBar.setMax(400);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                imageViewBg.getLayoutParams().height = progress;
                imageViewBg.requestLayout();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Tapping the handle shows or hides the seek bar.
        root.findViewById(R.id.resizer_room).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seekBar.getVisibility() == View.VISIBLE) {
                    seekBar.setVisibility(View.GONE);
                } else {
                    seekBar.setVisibility(View.VISIBLE);
                }
            }
        });

        /*
        * From here... Home screen Rooms image display.....
        * */
        String IMG = "IMG:room" + roomId + "img, data= " +
                PreferenceManager.getString(getActivity(), "room" + roomId + "img", "null");
        Log.e(TAG, IMG);
        // The preference "room<roomId>img" holds a Base64 image. The sentinel "null" means none is
        // stored, and the else branch then loads roomImage with Glide instead.
        String base64ImgRoom = PreferenceManager.getString(getActivity(), "room" + roomId + "img", "null");
        if (!base64ImgRoom.equals("null")) {
            try {
                // An exception thrown while decoding the stored string (for example malformed
                // Base64) is swallowed, and the background is left as it was. decodeByteArray
                // returns null for bytes that are not an image, which clears the view.
                byte[] imgByte = Base64.decode(base64ImgRoom, Base64.DEFAULT);
                Bitmap imageBits = BitmapFactory.decodeByteArray(imgByte, 0, imgByte.length);
                imageViewBg.setImageBitmap(imageBits);

            } catch (Exception e) {
                e.getMessage();
            }
        } else {
            // df2 is shown while loading and on failure. SOURCE caching keeps the downloaded
            // original on disk. The later dontAnimate call replaces the fade-in, so the image
            // appears without animation.
            Glide.with(getActivity()).
                    load(roomImage)
                    .asBitmap()
                    .placeholder(R.mipmap.df2)
                    .error(R.mipmap.df2)
                    .animate(android.R.anim.fade_in)
                    .priority(Priority.IMMEDIATE)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .dontAnimate()
                    .into(new BitmapImageViewTarget(imageViewBg) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // The bitmap is wrapped in a drawable built with the activity's
                            // resources so that it is scaled for the screen density.
                            BitmapDrawable drawable = new BitmapDrawable(getActivity().getResources(), resource);
                            imageViewBg.setImageDrawable(drawable);
                        }
                    });

        }
        deviceIndicator = (ImageView) root.findViewById(R.id.device_indicator);
        // Single entry point for clicks from the room grid and from the switch-mode list. The
        // number of arguments and their values pick the action.
        recylcerview_callback = new Recylcerview_callback() {

            @Override
            public void getCallback(Object... paras) {
                // Three arguments mean a schedule or a timer request, chosen by the Boolean in the
                // third slot. paras[2] must be a Boolean, or the cast throws.
                if (paras.length == 3 && (Boolean) paras[2] == true) {
                    // The schedule topic is the appliance's topic from paras[1] with the stored
                    // "scheduling" suffix appended (empty when unset).
                    scheduleDialog(paras[0].toString(), paras[1].toString() + PreferenceManager.getString(getActivity(), "scheduling", ""));
                } else if (paras.length == 3 && (Boolean) paras[2] == false) {
                    timerDialog(paras[0], paras[1]);
                } else if (paras.length == 2 && ((paras[1].equals(getActivity().getString(R.string.child_deleted)))))  // Click on the Switch Mode Delete button
                {
                    deleteSwitchMode(paras[0].toString(), paras[1].toString());
                } else if (paras.length == 2 && ((paras[1].equals(getActivity().getString(R.string.click_switch_mode))))) {
                    ClickSwitchMode(paras[0].toString(), paras[1].toString());
                } else {
                    // Any other call is a direct command: paras[0] is the payload and paras[1] the
                    // topic. If either is empty, a toast is shown and nothing is published.
                    if (!paras[0].equals("") && !paras[1].equals("")) {
                        pubI(paras[0].toString(), paras[1].toString());
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.wrong_msg), Toast.LENGTH_SHORT).show();
                    }
                }

            }

        };

        MQTTHOST = getResources().getString(R.string.tcp) + PreferenceManager.getString(getActivity(), "ip", "null") + ":" + PreferenceManager.getString(getActivity(), "port", "null");
        // Broker credentials come from the preferences "Key1" and "Key2". Their default "null" is
        // sent as-is when unset.
        USERNAME = PreferenceManager.getString(getActivity(), "Key1", "null");
        PASSWORD = PreferenceManager.getString(getActivity(), "Key2", "null");
        RoomAppliance = getArguments().getString("roomd");
        room_name.setText(roomName);

        /*Adding MQTT Client in the Room Screen*/
        String clientId = MqttClient.generateClientId();
        client = new MqttAndroidClient(getActivity(), MQTTHOST,
                clientId);

        // Only user name and password are set here. All other connect options keep the library
        // defaults.
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(USERNAME);
        options.setPassword(PASSWORD.toCharArray());
        Log.e(TAG, getResources().getString(R.string.options_data) + options.toString());

        try {
            // connect returns at once with a token. Success or failure arrives later through the
            // listener attached below.
            IMqttToken token = client.connect(options);

            Log.e(TAG, getResources().getString(R.string.conn_estab));

            token.setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e(TAG, getResources().getString(R.string.conn_succ));
                    try {
                        // subs is filled by the RoomsData call further down onCreateView, which
                        // completes before this asynchronous success callback runs. With no
                        // topics, nothing is subscribed and the indicator timer is not started.
                        if (!(subs == null) && !subs.isEmpty()) {

                            // The freshness timer starts only after a successful connect with at
                            // least one topic.
                            checkDeviceStatus();
                            Log.e(TAG, getResources().getString(R.string.size_sub) + subs.size());

                            for (String text : subs) {

                                // Each status topic is subscribed at QoS 1.
                                client.subscribe(text, 1).setActionCallback(new IMqttActionListener() {
                                    @Override
                                    public void onSuccess(IMqttToken asyncActionToken) {
                                        Log.e("SERVER", getResources().getString(R.string.sub_succ));
                                    }

                                    @Override
                                    public void onFailure(IMqttToken asyncActionToken,
                                                          Throwable exception) {
                                        Log.e("SERVER", getResources().getString(R.string.sub_fail));
                                        // A failed subscription hides the progress dialog, since
                                        // no states will arrive to hide it later.
                                        dialog.hideDialog();
                                    }
                                });
                            }
                        } else {
                            Log.e(TAG, getResources().getString(R.string.sub_no));

                        }
                    } catch (MqttException e) {
                        e.printStackTrace();
                        dialog.hideDialog();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        dialog.hideDialog();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Log.e(TAG, getResources().getString(R.string.fail_conn));
                    dialog.hideDialog();

                }
            });
        } catch (MqttException e) {
            e.printStackTrace();
            dialog.hideDialog();
        }


        // Messages can only arrive after the subscriptions, which follow a successful connect, so
        // setting the callback after the connect call still catches them.
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {

            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception {

                // The payload must be a JSON object. Keys that start with 'S' carry a device's
                // switch states as a JSON array, and all other keys are ignored.
                String payload = message.toString();
                Log.e(getResources().getString(R.string.topic) + topic + getResources().getString(R.string.message), message.toString());

                try {
                    JSONObject payloadJson = new JSONObject(payload);
                    Iterator<?> keys = payloadJson.keys();
                    // Device numbers count within the hub that reported on this topic.
                    int hubStart = hubStart(topic);

                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        if (key.charAt(0) == 'S') {
                            if (key.length() > 1) {
                                // "S12" gives device 12. Only devices up to the hub's device
                                // count, which is namer's length, are applied.
                                String device_id = key.substring(1, key.length());
                                try {
                                    int device = Integer.parseInt(device_id);
                                    Log.e(TAG, "Device:" + device + ", namer:" + namer);
                                    if (device <= namer.length()) {
                                        // getString returns the array value's JSON text, which is
                                        // parsed again as an array.
                                        userArray = new JSONArray(payloadJson.getString(key));
                                        Log.e("array 1: ", userArray.toString());
                                        // Update the received data.
                                        updateAppliencesData(device, userArray, hubStart);

                                        // Stores the time of this topic's last report, keyed by
                                        // topic plus the resttime resource suffix. The indicator
                                        // is set green at once.
                                        PreferenceManager.saveString(getActivity(), topic + getResources().getString(R.string.resttime), new Date().getTime() + "");
                                        deviceIndicator.setImageResource(R.mipmap.green1);
                                    }
                                } catch (Exception e) {
                                    Log.e(TAG, "Error:" + e.getMessage());
                                    e.printStackTrace();
                                }
                            } else {
                                // A bare "S" key is treated as device 1.
                                userArray = new JSONArray(payloadJson.getString(key));
                                Log.e("array 2: ", userArray.toString());
                                updateAppliencesData(1, userArray, hubStart);
                                PreferenceManager.saveString(getActivity(), topic + getResources().getString(R.string.resttime), new Date().getTime() + "");
                                deviceIndicator.setImageResource(R.mipmap.green1);
                            }


                        }
                    }
                } catch (JSONException e) {
                    // A payload that is not a JSON object hides the progress dialog and is
                    // otherwise ignored.
                    e.printStackTrace();
                    dialog.hideDialog();
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
                Log.e("action: ", getResources().getString(R.string.completed));
            }
        });
        rv_Room.setHasFixedSize(true);
        rv_Room.setFocusable(false);
        mAdapter = new CentralSystemAdapted(getActivity(), resultList, getString(R.string.Rooms_screen), R.layout.row_room, recylcerview_callback);
        // Appliances are shown three per row.
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rv_Room.setLayoutManager(layoutManager);
        rv_Room.setItemAnimator(new DefaultItemAnimator());
        rv_Room.setAdapter(mAdapter);
        // Empties the list before RoomsData rebuilds it from the feed.
        resultList.removeAll(resultList);
        mAdapter.notifyDataSetChanged();
        // onCreateView runs on the UI thread, where runOnUiThread executes the runnable
        // immediately. The rebuild and the subs and pubs lists are therefore ready before this
        // method returns. A null site selects the full rebuild.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RoomsData(userArray, null);
            }
        });


        turn_off_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends the z0 resource payload to every hub command topic, each with the stored
                // "grouping" suffix (the default is the word "grouping" itself).
                if (!(pubs == null) && !pubs.isEmpty()) {

                    Log.e(TAG, getResources().getString(R.string.pub_off_size) + pubs.size());
                    for (String text : pubs) {
                        pubI(getResources().getString(R.string.z0), text + PreferenceManager.getString(getActivity(), "grouping", "grouping"));
                    }
                }
                // The toast is shown even when there are no command topics and nothing was sent.
                Toast.makeText(getActivity(), getResources().getString(R.string.turn_of_all), Toast.LENGTH_SHORT).show();
            }
        });

        turn_on_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as turn off all, but sends the z1 resource payload.
                if (!(pubs == null) && !pubs.isEmpty()) {
                    Log.e(TAG, getResources().getString(R.string.pub_on_size) + pubs.size());
                    for (String text : pubs) {
                        pubI(getResources().getString(R.string.z1), text + PreferenceManager.getString(getActivity(), "grouping", "grouping"));
                    }
                }
                Toast.makeText(getActivity(), getResources().getString(R.string.turn_on_all), Toast.LENGTH_SHORT).show();
            }
        });

        switch_mode.setOnClickListener(new View.OnClickListener() {
                                           @Override
                                           public void onClick(View view) {
                                               SWITCH_MODES();
                                           }
                                       }

        );
        post.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The post button only shows a placeholder toast.
                                        Toast.makeText(getActivity(), "Coming soon.....!", Toast.LENGTH_SHORT).show();
                                    }
                                }

        );

        return root;
    }

    /*
    * From here.... Multiple Mode Creation.
    *
    * */
    private void SWITCH_MODES() {

        // Bottom sheet listing the saved modes. ChildAdapter gets the same recylcerview_callback,
        // so taps on a mode or its delete button come back through the dispatcher with the
        // click_switch_mode or child_deleted label.
        switch_mode_dialog = new MaterialDialog.Builder(getActivity()).customView(R.layout.switch_mode, false).build();
        View layout = switch_mode_dialog.getCustomView();
        switch_mode_dialog.getWindow().setGravity(Gravity.BOTTOM);
        switch_mode_dialog.getWindow().setWindowAnimations(R.style.DialogAnimation_bottom);
        switch_mode_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        ImageButton back = (ImageButton) layout.findViewById(R.id.switch_mode_back);
        Button create_mode_btn = (Button) layout.findViewById(R.id.create_mode_btn);
        RecyclerView rv_createMode = (RecyclerView) layout.findViewById(R.id.Create_Mode_Recyclerveiw);
        rv_createMode.setHasFixedSize(true);
        rv_createMode.setFocusable(false);
        SwitchMode_Adapter = new ChildAdapter(getActivity(), ModesList, getString(R.string.switch_modes), R.layout.row_modes, recylcerview_callback);
        final GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 1);
        rv_createMode.setLayoutManager(layoutManager);
        rv_createMode.setItemAnimator(new DefaultItemAnimator());
        rv_createMode.setAdapter(SwitchMode_Adapter);
        // The list is cleared and then refilled from preferences by SwitchModes.
        ModesList.removeAll(ModesList);
        SwitchMode_Adapter.notifyDataSetChanged();
        SwitchModes();
        create_mode_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the mode creation dialog, which saves a new mode and refreshes this list.
                generatedMode();
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch_mode_dialog.dismiss();
            }
        });
        switch_mode_dialog.show();
    }

    /*
    * Method for Retriving Saved Modes
    * */
    private void SwitchModes() {
        // Reads the saved mode names for this user and room as a JSON set. A missing entry leaves
        // the list empty.
        ModesList.removeAll(ModesList);
        Set<String> switchModes = new HashSet<>();
        String switch_modes = PreferenceManager.getString(getActivity(), PreferenceManager.getUserMobile(getActivity()) + "room" + roomId + "modes", null);
        if (switch_modes != null) {
            // With the raw HashSet type, Gson fills the set with the JSON strings. HashSet
            // iteration order is not creation order, so modes may be listed in any order.
            switchModes = gson.fromJson(switch_modes, HashSet.class);
            for (String name : switchModes) {
                CentralSystemModel obj = new CentralSystemModel();
                Log.e(TAG + "In Menu11", getResources().getString(R.string.mode) + name);
                obj.setSelected_Switch_Mode(name);
                ModesList.add(obj);
            }
            SwitchMode_Adapter.notifyDataSetChanged();
        }
    }
    /*
    * Method for Switching the Saved Modes
    * */
    private void ClickSwitchMode(String name, String label) {
        // The mode's content is stored under the names key plus the mode name, as a JSON array of
        // selector models. Nothing happens if the entry is missing.
        String SwitchMode = PreferenceManager.getString(getActivity(), PreferenceManager.getUserMobile(getActivity()) + "room" + roomId + "modes" + name, null);
        if (SwitchMode != null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.switch_to) + name + getResources().getString(R.string.hold_on), Toast.LENGTH_SHORT).show();
            // Every appliance in the mode gets a command. See switchMode.
            switchMode(stringToArray(SwitchMode, ModeSelectorModel[].class));
        }
    }

    /**
     * Asks for confirmation before deleting a mode. On confirm, the name is removed from the saved
     * name set, both preference entries are written back, and the list is reloaded.
     */
    private void deleteSwitchMode(String switch_name, String label) {
        MaterialDialog deleteMode_dialog = new MaterialDialog.Builder(getActivity()).customView(R.layout.delete_mode, false).build();
        View layout = deleteMode_dialog.getCustomView();
        deleteMode_dialog.getWindow().setGravity(Gravity.BOTTOM);
        deleteMode_dialog.getWindow().setWindowAnimations(R.style.DialogAnimation_bottom);
        deleteMode_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // The buttons are looked up through the dialog, since they live in its custom view.
        Button delete_ok = (Button) deleteMode_dialog.findViewById(R.id.delete_ok);
        Button delete_cancel = (Button) deleteMode_dialog.findViewById(R.id.delete_cancel);

        delete_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String mobileO = PreferenceManager.getUserMobile(getActivity());
                Set<String> Modes = new HashSet<>();
                Set<ModeSelectorModel> SWITCH_MODES = new HashSet<>();
                String switch_modes = PreferenceManager.getString(getActivity(), mobileO + "room" + roomId + "modes", null);
                String switch_model = PreferenceManager.getString(getActivity(), mobileO + "room" + roomId + "modes" + switch_name, "00");
                // When no name set is stored yet, an empty set is written back.
                if (switch_modes != null) {
                    Modes = gson.fromJson(switch_modes, HashSet.class);
                    Modes.remove(switch_name);
                }
                if (switch_model != null) {
                    SWITCH_MODES = gson.fromJson(switch_model, HashSet.class);
                    SWITCH_MODES.remove(switch_name);
                }
                String switchModes = gson.toJson(Modes);
                PreferenceManager.saveString(getActivity(), mobileO + "room" + roomId + "modes", switchModes);
                String final_Modes = gson.toJson(SWITCH_MODES);
                PreferenceManager.saveString(getActivity(), mobileO + "room" + roomId + "modes" + switch_name, final_Modes);
                SwitchModes();
                deleteMode_dialog.dismiss();
            }
        });

        delete_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteMode_dialog.dismiss();
            }
        });

        deleteMode_dialog.show();
    }

    /**
     * Sets namer to the room feed's entry for the hub that reports on topic, and returns the slot
     * of that hub's first appliance: the appliances of the entries before it come first.
     */
    private int hubStart(String topic) {
        int start = 0;
        try {
            JSONArray feed = new JSONArray(RoomAppliance);
            // When no entry matches the topic, start ends up as the total appliance count of the
            // whole feed, and namer keeps its previous value.
            for (int i = 0; i < feed.length(); i++) {
                JSONObject hub = feed.getJSONObject(i);
                if (hub.getString(getResources().getString(R.string.sub)).equals(topic)) {
                    namer = hub.getString("namer");
                    break;
                }
                // Counts this entry's appliances before moving on. If the first entry has 4
                // devices and the topic matches the second entry, the result is 4.
                start += hub.getJSONArray(getResources().getString(R.string.device)).length();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return start;
    }

    /**
     * Copies one device's switch states into the flat appliance list and refreshes the grid. The
     * hub's appliances start at hubStart.
     */
    private void updateAppliencesData(int deviceId, JSONArray array, int hubStart) {
        // Update Appliance status on success
        try {
            // A deviceId larger than the number of digits in namer is ignored.
            if (namer != null && namer.length() >= deviceId) {
                int startPos = hubStart;
                // Appliances are stored in one flat list across all devices. Each digit of namer
                // is one device's appliance count, so device N's first slot is the sum of the
                // first N-1 digits. With namer "342", device 3 starts at 3+4 = 7 and device 1
                // starts at 0, both counted from the hub's first slot.
                for (int curr_b = 0; curr_b < (deviceId - 1); curr_b++) {
                    // Calculate starting position for nth device
                    startPos += Integer.parseInt(namer.charAt(curr_b) + "");
                }
                Log.e(TAG, "Start:" + startPos + " data len=" + array.length());
                // With no feed there is no list to update, so the method only hides the progress
                // dialog.
                if (!RoomAppliance.equals("null")) {
                    // Process and update received data here.
                    try {
                        // The whole array must fit inside the list. For startPos 7 and an array of
                        // 2, the list needs at least 9 entries. Otherwise the update is logged and
                        // skipped, and the progress dialog stays up.
                        if (resultList.size() >= (startPos + array.length())) {
                            for (int arreyPos = startPos; arreyPos < (array.length() + startPos); arreyPos++) {
                                CentralSystemModel obj = resultList.get(arreyPos);
                                // Element i of the array goes to slot startPos + i and is stored
                                // as its string form.
                                obj.setSwitch_state(array.getString((arreyPos - startPos)));
                                Log.e(TAG, "New Reading: " + arreyPos + " val" + array.getString((arreyPos - startPos)));
                            }
                            mAdapter.notifyDataSetChanged();
                            dialog.hideDialog();
                        } else {
                            Log.e(TAG, "Length : " + (startPos + array.length()));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.hideDialog();
                    }
                } else {
                    dialog.hideDialog();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Error:" + e.getMessage());
        }
    }


    /**
     * Fetches and decodes an image over HTTP on the calling thread. It returns null on any
     * failure, including the exception Android raises for network use on the main thread, and null
     * when the stream is not an image.
     */
    public Bitmap getBitmapFromURL(String imageUrl) {
        try {

            HttpURLConnection con = (HttpURLConnection) new URL(imageUrl).openConnection();

            con.setDoInput(true);

            con.connect();

            Bitmap bmp = BitmapFactory.decodeStream(con.getInputStream());

            Log.e("Dashboard", "Found" + imageUrl + " data:" + bmp);

            return bmp;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Looks up the fixed views of the layout. It must run after root has been inflated.
     */
    public void initView() {
        room_name = (TextView) root.findViewById(R.id.room_name);
        rv_Room = (RecyclerView) root.findViewById(R.id.RoomRecyclerveiw);
        turn_off_all = (Button) root.findViewById(R.id.turn_off_all);
        turn_on_all = (Button) root.findViewById(R.id.turn_on_all);
        switch_mode = (Button) root.findViewById(R.id.switchMode);
        post = (Button) root.findViewById(R.id.post);

    }

    /**
     * Builds or updates the appliance list from the feed in RoomAppliance. A null site rebuilds
     * everything, including subs and pubs. A non-null site reuses the existing models and copies
     * states from userArray into appliances whose status topic equals site.
     */
    public void RoomsData(JSONArray arr, String site) {
        synchronized (this) {
            if (site == null) {
                resultList.removeAll(resultList);
                subs.clear();
                pubs.clear();
            }
            mAdapter.notifyDataSetChanged();
            Log.e(getResources().getString(R.string.room_appliance), RoomAppliance);
            if (!RoomAppliance.equals("null")) {
                try {
                    JSONArray feed = new JSONArray(RoomAppliance);
                    int index = 0, dev = 0;
                    // The position is looked up here, but the loop below matches by topic string
                    // instead.
                    if (site != null) {
                        getSubpos(site);
                    }
                    for (int i = 0; i < feed.length(); i++) {
                        // Each feed entry is a hub with a device array, a "namer" string, and pub
                        // and sub topics shared by all its appliances.
                        JSONObject json = (JSONObject) feed.get(i);
                        JSONArray device = json.getJSONArray(getResources().getString(R.string.device));
                        // namer is overwritten for each feed entry; hubStart sets it to the
                        // reporting hub's entry when states arrive.
                        namer = json.getString("namer");
                        for (int k = 0; k < device.length(); k++) {
                            JSONObject device_json = (JSONObject) device.get(k);
                            CentralSystemModel obj;
                            if (site == null) {
                                // New models take the appliance's action and type, the hub's
                                // topics and this room's id.
                                obj = new CentralSystemModel();
                                obj.setDeviceAction(device_json.getString(getResources().getString(R.string.action)));
                                obj.setDeviceType(device_json.getString(getResources().getString(R.string.type)));
                                obj.setRoomPub(json.getString(getResources().getString(R.string.pub)));
                                obj.setRoomSub(json.getString(getResources().getString(R.string.sub)));
                                obj.setRoomId(roomId);
                            } else {
                                // In-place updates read the list by running index, so the list
                                // must have been built from the same feed in the same order.
                                obj = resultList.get(index);
                            }
                            try {
                                // dev counts appliances of the matching hub. Only the first six
                                // receive a state, taken from userArray by that count.
                                if ((site != null) && (site.equals(obj.getRoomSub()))) {
                                    Log.e("Sample", getResources().getString(R.string.topic) + site + getResources().getString(R.string.sub) + obj.getRoomSub());
                                    if (dev < 6) {
                                        Log.e("Sample", getResources().getString(R.string.topic) + site + getResources().getString(R.string.sub) + obj.getRoomSub() + ", st:" + dev + ", arr[st]=" + userArray.get(dev).toString());
                                        obj.setSwitch_state(userArray.get(dev).toString());
                                    }
                                    dev += 1;
                                }
                            } catch (Exception e) {
                                Log.e(TAG, "In test");
                            }
                            // A missing threshold defaults to 0.10.
                            obj.setTresh(Float.parseFloat(device_json.optString(getResources().getString(R.string.tresh), "0.10")));
                            if (site == null) {
                                resultList.add(obj);
                            } else {
                                resultList.set(index, obj);
                            }
                            index++;
                        }


                        // Exactly one status topic and one command topic are added per feed entry,
                        // so index i of subs and pubs matches feed entry i.
                        if (site == null) {
                            subs.add(json.getString(getResources().getString(R.string.sub)));
                            pubs.add(json.getString(getResources().getString(R.string.pub)));
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                    dialog.hideDialog();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.hideDialog();
                }
            } else {
                dialog.hideDialog();
            }
        }
    }

    /**
     * Subscribes one more topic at QoS 1. On failure, or when the client is null, the progress
     * dialog is hidden.
     */
    public void subI(String data) {
        try {

            client.subscribe(data, 1).setActionCallback(new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    Log.e("SERVER", getResources().getString(R.string.sub_succ));
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken,
                                      Throwable exception) {
                    Log.e("SERVER", getResources().getString(R.string.sub_fail));
                    dialog.hideDialog();
                }
            });

        } catch (MqttException e) {
            e.printStackTrace();
            dialog.hideDialog();
        } catch (NullPointerException e) {
            e.printStackTrace();
            dialog.hideDialog();
        }
    }

    /**
     * Returns the 1-based position of site in subs, or 0 when absent. For subs [A, B], "B" gives
     * 2.
     */
    public int getSubpos(String site) {
        int pos = 0;
        for (int i = 1; i <= subs.size(); i++) {
            if (subs.get(i - 1).equals(site)) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * The payload comes first and the topic second. It is sent at QoS 0, not retained, as the
     * string's bytes in the platform's default charset. Publish exceptions are only logged.
     */
    public void pubI(String data, String site) {
        try {
            client.publish(site, data.getBytes(), 0, false);
            Log.e("Pubish", getResources().getString(R.string.action) + data + "\t" + getResources().getString(R.string.topic) + site);
        } catch (MqttException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends action + "1" for each checked appliance and action + "0" for each unchecked one, so
     * applying a mode also switches off every appliance it does not include. The topic is the hub
     * topic plus the "grouping" suffix.
     */
    private void switchMode(List<ModeSelectorModel> modes) {
        for (ModeSelectorModel mType : modes) {
            if (mType.isChecked())
                pubI(mType.getAction() + "1", mType.getPub() + PreferenceManager.getString(getActivity(), "grouping", "grouping"));
            else
                pubI(mType.getAction() + "0", mType.getPub() + PreferenceManager.getString(getActivity(), "grouping", "grouping"));
        } // for - end
    } // Switch Mode

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw screen Y is used, so the offset stays valid while the handle itself moves.
        final int Y = (int) event.getRawY();
        Log.e(TAG, "Y Value=" + Y);
        // Masking strips the pointer index, so multi-touch events land in their own cases.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                FrameLayout.LayoutParams lParams1 = (FrameLayout.LayoutParams) view.getLayoutParams();
                // If the finger lands at raw Y 500 on a handle with top margin 100, _yDelta is
                // 400. A later move to 650 then gives a top margin of 250.
                _yDelta = Y - lParams1.topMargin;
                Log.e(TAG, "yDelta=" + _yDelta);
                break;
            case MotionEvent.ACTION_UP:

                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
            case MotionEvent.ACTION_MOVE:
                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) view.getLayoutParams();
                int topMargin = Y - _yDelta;
                // Moves that would put the top margin at or below 0, or past maxDrag, are ignored,
                // so the handle stops at both ends.
                if (topMargin > 0 && topMargin <= maxDrag) {
                    lParams.topMargin = Y - _yDelta;
                    lParams.bottomMargin = -250;
                    Log.e(TAG, "TopMargin= " + lParams.topMargin);
                    ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) rv_Room.getLayoutParams();
                    // The background image height follows the handle's top margin, which keeps the
                    // image ending where the handle sits.
                    imageViewBg.getLayoutParams().height = lParams.topMargin;
                    imageViewBg.requestLayout();
                    view.setLayoutParams(lParams);
                }
                break;
        }
        mainLayout.invalidate();
        // Returning true consumes every touch event on the handle.
        return true;
    }

    /**
     * Lets the user pick a date, time, action and repeat for one appliance, then sends the
     * schedule both to the HTTP endpoint and as JSON on the given topic.
     */
    public void scheduleDialog(String device_text, String pub) {

        schedule_dialog =
                new MaterialDialog.Builder(getActivity()).customView(R.layout.schedule_view, false).build();
        View layout = schedule_dialog.getCustomView();
        schedule_dialog.getWindow().setGravity(Gravity.BOTTOM);
        schedule_dialog.getWindow().setWindowAnimations(R.style.DialogAnimation_bottom);
        schedule_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // The current time seeds both pickers. The same Calendar is reused by the date listener to
        // work out the weekday.
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        // Shared by all the listeners below. It collects h, m, s from the time picker, Y, M, D, d
        // from the date picker, and a and r on submit.
        final JSONObject object = new JSONObject();
        final TextView time_text_view = (TextView) schedule_dialog.findViewById(R.id.in_time);
        final TextView date_text_view = (TextView) schedule_dialog.findViewById(R.id.in_date);

        final RadioGroup action = (RadioGroup) schedule_dialog.findViewById(R.id.actiongroup);
        final RadioGroup repeat = (RadioGroup) schedule_dialog.findViewById(R.id.repeatGroup);
        final TimePickerDialog time_picker_dialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // The shown text is not zero-padded: 9 hours 5 minutes displays as "9:5".
                        time_text_view.setText("" + hourOfDay + ":" + minute);
                        try {
                            object.put("h", hourOfDay);
                            object.put("m", minute);
                            object.put("s", 0);
                        } catch (Exception e) {
                        }
                    }
                }, mHour, mMinute, true);
        final DatePickerDialog date_picker_dialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                c.set(year, monthOfYear, dayOfMonth);
                // Calendar numbers weekdays from 1 for Sunday to 7 for Saturday.
                int dayWeek = c.get(Calendar.DAY_OF_WEEK);
                Log.e(TAG, getResources().getString(R.string.selected_day) + dayWeek);
                date_text_view.setText("" + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
                try {
                    object.put("Y", year);
                    // DatePicker months are zero-based, so 1 is added. Picking March stores M = 3.
                    object.put("M", monthOfYear + 1);
                    object.put("D", dayOfMonth);
                    object.put("d", dayWeek);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.e(TAG, getResources().getString(R.string.date) + year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }, mYear, mMonth, mDay);

        schedule_dialog.findViewById(R.id.date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                date_picker_dialog.show();
            }
        });

        schedule_dialog.findViewById(R.id.time_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                time_picker_dialog.show();
            }
        });

        schedule_dialog.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                schedule_dialog.dismiss();
            }
        });

        schedule_dialog.findViewById(R.id.schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A schedule needs a picked time ("h" set) and a picked date ("d" set). Otherwise
                // an error is shown on the matching field.
                if (object.optString("h", null) != null) {
                    if (object.optString("d", null) != null) {
                        int selectedId = action.getCheckedRadioButtonId();
                        // Without a checked action, the tap does nothing.
                        if (selectedId != -1) {
                            RadioButton btn = (RadioButton) schedule_dialog.findViewById(selectedId);
                            String action_btn = btn.getText().toString();
                            try {
                                if (action_btn.equalsIgnoreCase("On")) {
                                    // String concatenation appends the digit: the device text
                                    // followed by "1" for on, or by "0" for off.
                                    object.put("a", device_text + 1);
                                } else if (action_btn.equalsIgnoreCase("off")) {
                                    object.put("a", device_text + 0);
                                }
                                int selectRep = repeat.getCheckedRadioButtonId();
                                if (selectRep != -1) {
                                    RadioButton btn_rp = (RadioButton) schedule_dialog.findViewById(selectRep);
                                    String repeat_btn = btn_rp.getText().toString();
                                    // Repeat codes: once is "1", daily is "0", weekly is "2". If
                                    // no repeat is checked, nothing is sent and the dialog stays
                                    // open.
                                    if (repeat_btn.equalsIgnoreCase("once")) {
                                        object.put("r", "1");
                                    } else if (repeat_btn.equalsIgnoreCase("daily")) {
                                        object.put("r", "0");
                                    } else if (repeat_btn.equalsIgnoreCase("weekly")) {
                                        object.put("r", "2");
                                    }
                                    // The server gets a copy of the object, and the same content
                                    // is published as JSON on the schedule topic.
                                    JSONObject jObject = new JSONObject(object.toString());
                                    postSchecduleData(jObject, pub);
                                    pubI(object.toString(), pub);
                                    schedule_dialog.dismiss();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    } else {
                        date_text_view.setError(getResources().getString(R.string.select_date_err));
                    }
                } else {
                    time_text_view.setError(getResources().getString(R.string.select_time_err));
                }

            }
        });
        schedule_dialog.show();

    }

// --------------------------------------------------------------------
    /*
    * Schedule Sender Code
    * */
    private void postSchecduleData(final JSONObject object, final String pub) {
        // Replaces the shared progress dialog field with a new one for this request.
        dialog = new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
        dialog.showProgessbar(null, getString(R.string.pleasewait), false);
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, "https://www.homeautomation.example/api/hub/schedule_device/", new Response.Listener<NetworkResponse>() {
            @Override
            public void onResponse(NetworkResponse response) {

                try {
                    JSONObject json = new JSONObject(new String(response.data));
                    Log.e("response", json.toString());
                    // The request counts as successful when the response field named by info_equal
                    // contains "successfully". Otherwise that field's text is shown.
                    if (json.getString(getResources().getString(R.string.info_equal)).contains("successfully")) {
                        dialog.hideDialog();
                        Toast.makeText(getActivity(), getResources().getString(R.string.sch_succ), Toast.LENGTH_SHORT).show();

                    } else {
                        Toast.makeText(getActivity(), json.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                        dialog.hideDialog();
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    dialog.hideDialog();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                dialog.hideDialog();
                NetworkResponse networkResponse = error.networkResponse;
                // Only a ServerError that has a body is parsed for a message. Every other error
                // just hides the progress dialog.
                if (error instanceof ServerError && networkResponse != null) {
                    try {
                        String res = new String(networkResponse.data,
                                HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                        JSONObject json = new JSONObject(res);
                        Toast.makeText(getActivity(), json.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                        Log.e(getResources().getString(R.string.error_resp_log), json.toString());
                    } catch (UnsupportedEncodingException e1) {
                        e1.printStackTrace();
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                try {
                    params.put(getResources().getString(R.string.auth_key1), getResources().getString(R.string.auth_key2));
                    // The device id is the second "/"-separated segment of the topic: "x/y/z"
                    // gives "y". Any exception while building the parameters is caught, and the
                    // map is sent with whatever was added before it.
                    params.put(getResources().getString(R.string.device_id), pub.split("/")[1] + "");
                    params.put(getResources().getString(R.string.message), object.getString("a") + "");
                    // No zero padding is applied: M = 3, D = 5, h = 9, m = 7, s = 0 yields
                    // "…-3-5T9:7:0".
                    String date = object.getString("Y") + "-" + object.getString("M") + "-" +
                            object.getString("D") + "T" +
                            object.getString("h") + ":" + object.getString("m") + ":" +
                            object.getString("s");
                    params.put(getResources().getString(R.string.fire_date1), date);
                    Log.e(TAG, "Date :" + params.get(getResources().getString(R.string.fire_date1)) +
                            ", device_id :" + params.get(getResources().getString(R.string.device_id)) +
                            ", message :" + params.get(getResources().getString(R.string.message)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Each attempt may take up to 60000 ms, with the default retry count and backoff.
        Volley.newRequestQueue(getActivity()).add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        dialog.dismiss();
    }

    /**
     * Sets a countdown for one appliance. It publishes {"t": minutes, "a": action + "1" or "0"} to
     * the appliance topic plus the stored "timer" suffix.
     */
    public void timerDialog(Object action, Object pub) {

        timer_dialog =
                new MaterialDialog.Builder(getActivity()).customView(R.layout.timer_view, false).build();
        View layout = timer_dialog.getCustomView();
        timer_dialog.getWindow().setGravity(Gravity.BOTTOM);
        timer_dialog.getWindow().setWindowAnimations(R.style.DialogAnimation_bottom);
        timer_dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        timeInTimer = (EditText) timer_dialog.findViewById(R.id.in_time_timer);
        // Each opening starts from "00:00" and 0 minutes, so a submit without picking sends t = 0.
        timeInTimer.setText("00:00");
        time = 0;
        radioActionGroup = (RadioGroup) timer_dialog.findViewById(R.id.timer_radio_group);

        timer_dialog.findViewById(R.id.time_btn_timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentTime();
            }
        });

        Button button = (Button) timer_dialog.findViewById(R.id.setTimer);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int onSelectedId = radioActionGroup.getCheckedRadioButtonId();
                radioActionButton = (RadioButton) timer_dialog.findViewById(onSelectedId);
                JSONObject jsonObject = new JSONObject();
                try {
                    // time is a field holding the picker choice. It is 0 unless a time was picked
                    // in this dialog.
                    jsonObject.put("t", time);
                    // The button text is matched exactly against "On" and "Off", unlike the
                    // schedule dialog, which ignores case.
                    if (radioActionButton.getText().equals("On")) {
                        jsonObject.put("a", action + "1");
                        pubI(jsonObject.toString(), pub.toString() + PreferenceManager.getString(getActivity(), "timer", ""));
                    } else if (radioActionButton.getText().equals("Off")) {
                        jsonObject.put("a", action + "0");
                        pubI(jsonObject.toString(), pub.toString() + PreferenceManager.getString(getActivity(), "timer", ""));
                    }
                    timer_dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        Button cancel_button = (Button) timer_dialog.findViewById(R.id.cancel);
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                timer_dialog.cancel();
            }
        });
        timer_dialog.show();
    }

    /**
     * Opens a 24-hour picker starting at 0:00, since the value is a duration. Picking 1:30 stores
     * time = 1 * 60 + 30 = 90.
     */
    public void currentTime() {
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        TimePickerDialog timpickdailog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                timeInTimer.setText(hourOfDay + ":" + minute);
                time = hourOfDay * 60 + minute;
            }
        }, 0, 0, true);
        timpickdailog.show();
    }

    /*
    *
    * Generate mode on Create mode.
    * */

    private void generateMode() {
        // Serialises a fresh mode model and stores it under the preference "mode".
        GsmartMode mode = new GsmartMode();
        String mode_fianl = new Gson().toJson(mode);

        PreferenceManager.saveString(getActivity(), "mode", mode_fianl);
    }

    /*
    * Genrates the Mode for selected rooms
    * */
    public void generatedMode() {
        WindowManager w1 = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mode_create_callback = new Recylcerview_callback() {
            @Override
            public void getCallback(Object... paras) {
                // The callback expects (Integer position, Boolean checked) and sets the check on
                // that row of values.
                if (paras.length == 2) {
                    try {
                        Integer pos = (Integer) paras[0];
                        Boolean state = (Boolean) paras[1];
                        values.get(pos).setChecked(state);
                    } catch (NumberFormatException e) {

                    }
                }
            }
        };
        dialog_create_mode = new Dialog(getActivity(), R.style.MyDialog);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.gsmart_mode_create_dialog, null);
        dialog_create_mode.setContentView(view);
        dialog_create_mode.getWindow().setGravity(Gravity.BOTTOM);
        dialog_create_mode.getWindow().setWindowAnimations(R.style.DialogAnimation_bottom);
        // Full screen width and 90% of the height: a 1920-pixel screen gives 1728.
        int width = 1 * getResources().getDisplayMetrics().widthPixels;
        double height = 0.9 * getResources().getDisplayMetrics().heightPixels;
        dialog_create_mode.getWindow().setLayout(width, (int) height);
        dialog_create_mode.show();
        rv_mode = (RecyclerView) dialog_create_mode.findViewById(R.id.mode_items);
        rv_mode.setHasFixedSize(true);
        rv_mode.setFocusable(false);
        final EditText modename = (EditText) dialog_create_mode.findViewById(R.id.mode_create_name);
        // Rebuilt from resultList on every opening, one unchecked row per appliance, with the same
        // order and topics.
        values.clear();
        for (CentralSystemModel model : resultList) {
            ModeSelectorModel model2 = new ModeSelectorModel();
            model2.setChecked(false);
            model2.setPub(model.getRoomPub());
            model2.setAction(model.getDeviceAction());
            model2.setDevicetype(model.getDeviceType());
            // A custom appliance name stored under pub + "ac" + action wins over the device type.
            if (PreferenceManager.getString(getActivity(), model.getRoomPub() + "ac" + model.getDeviceAction(), null) != null) {
                model2.setName(PreferenceManager.getString(getActivity(), model.getRoomPub() + "ac" + model.getDeviceAction(), model.getDeviceType()));
            } else {
                model2.setName(model.getDeviceType());
            }
            values.add(model2);
        }
        rv_mode.setAdapter(new ModeAdapter(values, getActivity()));
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        rv_mode.setLayoutManager(layoutManager);
        rv_mode.setItemAnimator(new DefaultItemAnimator());

        dialog_create_mode.findViewById(R.id.cancel_mode_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog_create_mode.dismiss();
            }
        });

        dialog_create_mode.findViewById(R.id.create_mode_create).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty name shows an error and saves nothing.
                if (modename.getText() != null && !modename.getText().toString().equals("")) {
                    Log.e(TAG, "Save Details :" + modename.getText().toString());
                    String modeName = modename.getText().toString();
                    for (ModeSelectorModel model : values) {
                        Log.e(TAG, model.toString());
                    }
                    String mobileO = PreferenceManager.getUserMobile(getActivity());
                    Set<String> menu = new HashSet<>();
                    String menu_list = PreferenceManager.getString(getActivity(), mobileO + "room" + roomId + "modes", null);
                    // The names are kept as a set, so reusing a name keeps a single entry, and
                    // that name's saved content is replaced below.
                    if (menu_list == null) {
                        menu.add(modeName);
                    } else {
                        menu = gson.fromJson(menu_list, HashSet.class);
                        menu.add(modeName);
                    }
                    String menu_items = gson.toJson(menu);
                    PreferenceManager.saveString(getActivity(), mobileO + "room" + roomId + "modes", menu_items);
                    Toast.makeText(getActivity(), "Crated " + modeName + " mode successfully", Toast.LENGTH_SHORT).show();
                    // Save Current Menu
                    String json = gson.toJson(values);
                    PreferenceManager.saveString(getActivity(), mobileO + "room" + roomId + "modes" + modeName, json);
                    dialog_create_mode.dismiss();
                    SwitchModes();
                } else {
                    modename.setError("Need to give name");
                }
            }
        });

    }

    /**
     * The first check runs after 10000 ms and then every notify_interval. Each call creates a new
     * Timer.
     */
    public void checkDeviceStatus() {
        mTimer = new Timer();
        mTimer.schedule(new TimerTaskUpdateIndicator(), 10000, notify_interval);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onAttach(Context context) {
        Log.e(TAG, "OnAttach");
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate");

    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "onStart");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(TAG, "onResume");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(TAG, "onPause");
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.e(TAG, "onStop");


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Log.e(TAG, "onDestroyView");
        // The disconnect and the timer cancel happen only while the client is still connected.
        if (client != null && client.isConnected()) {
            try {
                IMqttToken token = client.disconnect();
                Log.e(TAG, getResources().getString(R.string.conn_disc));
                if (mTimer != null) {
                    mTimer.cancel();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Answers still on their way (connect, states, deliveries) call getResources() and would
        // reach a fragment that has left.
        if (client != null) {
            client.unregisterResources();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.e(TAG, "onDetach");
    }

    /**
     * Periodic freshness check. It runs on the Timer thread and posts its work to mHandler so the
     * indicator image is changed on the handler's thread.
     */
    private class TimerTaskUpdateIndicator extends TimerTask {

        @Override
        public void run() {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (client != null && client.isConnected()) {
                            if (!(subs == null) && !subs.isEmpty()) {
                                if (subs.size() >= 0) {

                                    try {
                                        // Only the first status topic is checked. A missing or
                                        // non-numeric stored time throws in parseLong, which is
                                        // caught here and leaves the indicator unchanged.
                                        String res = PreferenceManager.getString(getActivity(), subs.get(0) + "restime", null);
                                        Log.e(TAG, "In timer " + new Date().getTime() + " res  " + Long.parseLong(res));
                                        // If the last report is 35000 ms old, that is at least
                                        // 30000, so the indicator turns red. A report 12000 ms old
                                        // keeps it green.
                                        if ((new Date().getTime() - Long.parseLong(res)) >= checkIntervel) {
                                            deviceIndicator.setImageResource(R.mipmap.red);
                                        } else {
                                            deviceIndicator.setImageResource(R.mipmap.green1);

                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }

            });

        }
    }

    /*
    *
    * Converting String object to Array Object
    * */

    public static <T> List<T> stringToArray(String s, Class<T[]> clazz) {
        T[] arr = new Gson().fromJson(s, clazz);
        return Arrays.asList(arr);
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
