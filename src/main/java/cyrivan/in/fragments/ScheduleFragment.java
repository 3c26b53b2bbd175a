/*
 * Shows one device's schedules, fetched from a REST service, and lets the user swipe a row to
 * reschedule it or delete it. onCreateView reads the device id and a room value from the
 * arguments, builds the adapter over the shared scheduleList, attaches swipe handling, creates an
 * MQTT client and starts getSchecduleData, which refills scheduleList from the response. A left
 * swipe opens scheduleDialog; its picker callbacks fill a JSON object, and confirming sends a
 * delete for the old entry through confirmDeleteSchedule and a new entry through
 * postSchecduleData. A right swipe opens deleteScheduleDialog, whose OK button calls
 * confirmDeleteSchedule, and on success that removes the row from the adapter. Each network call
 * makes its own Volley queue with a 60-second first timeout and one retry.
 */
package cyrivan.in.fragments;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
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
import cyrivan.in.adapters.GetScheduleAdapter;
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.helpers.SwipeController;
import cyrivan.in.helpers.SwipeControllerActions;
import cyrivan.in.models.GetScheduleInfoModel;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the list, adapter and dialogs as instance fields because the anonymous swipe, picker and
 * Volley callbacks all read them after the method that created them has returned.
 */
public class ScheduleFragment extends Fragment {

    /**
     * TAG contains the class type name.
     * mAdapter used for setting the adapter for scheduled list recyclerview
     * client is Mqtt Android client
     * swipeController used for swipe helper used to enable the swipe for scheduled list recyclerview
     * dialog1 is the delete schedule dialog, dialog and dialog2 are progress dialogs for posting and deleting schedules
     **/
    private String TAG = ScheduleFragment.class.getSimpleName();
    private GetScheduleAdapter mAdapter;
    /**
     * Holds the only list the adapter sees; getSchecduleData empties and refills this same
     * instance instead of replacing it, and swipe positions index straight into it.
     */
    private List<GetScheduleInfoModel> scheduleList = new ArrayList<>();
    RecyclerView scheduleRecyclerveiw;
    private View root;
    /**
     * Must contain at least one '/', because every network call sends only the segment after the
     * first slash; for example "home/abc" gives "abc".
     */
    String deviceId = null;
    SwipeController swipeController = null;
    /**
     * Read from the "roomd" argument and passed only to the adapter; it stays null when the
     * fragment has no arguments.
     */
    String roomApplience;
    MqttAndroidClient client;
    /**
     * Built in onCreateView from a string-resource prefix, the stored ip, a colon and the stored
     * port; when a preference is missing, its fallback text "null" goes into the host string.
     */
    String MQTTHOST;
    MaterialDialog dialog1;
    GthinkMaterialDialog dialog2,dialog;
    /**
     * Set to the current date and time each time scheduleDialog opens, and used only as the
     * pickers' starting values.
     */
    private int mYear,mMonth,mDay,mHour,mMinute;

    /**
     * set view to layout and set currFrag number
     * and click listener for swipe recycler view for scheduled list
     * And get schedule data from rest service
     * created and intialized mqtt client
     **/
    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        root = layoutInflater.inflate(R.layout.fragment_schedule, viewGroup, false);
        dialog= new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
        PreferenceManager.saveString(getActivity(), "currFrag", "5");
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            deviceId = bundle.getString("device_id");
            roomApplience = bundle.getString("roomd");
        }
        // The adapter receives the field values as they stand at this point, so deviceId and
        // roomApplience are null here when no arguments were supplied.
        mAdapter = new GetScheduleAdapter(getActivity(), scheduleList, deviceId,roomApplience);
        scheduleRecyclerveiw = (RecyclerView) root.findViewById(R.id.scheduleRecyclerveiw);
        scheduleRecyclerveiw.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false));
        scheduleRecyclerveiw.setAdapter(mAdapter);

        //Delete dialog for  delete schedule
        dialog1 = new MaterialDialog.Builder(getActivity())
                .customView(R.layout.delete_schedule_dialog, false)
                .build();

        // click listener for swipe recycler view for scheduled list
        swipeController= new SwipeController(new SwipeControllerActions(){
            @Override
            public void onLeftClicked(int pos) {
                Log.e(TAG,"Left Swipe Clicked");
                // Reads the row under the swipe; pos comes from SwipeController and must be a
                // valid index into scheduleList.
                long Id = scheduleList.get(pos).getId();
                String s= scheduleList.get(pos).getSwitchName();
                // Replacing the 'T' between the date and the time with a space lets
                // StringTokenizer's default whitespace split return exactly two tokens, the date
                // and then the time.
                String time= scheduleList.get(pos).getScheduleTime().replace('T',' ');
                StringTokenizer st=new StringTokenizer(time);
                Log.e(TAG,"DateTime="+time);
                String StringDate=st.nextToken();
                String StringTime=st.nextToken();
                // The server "message" stored as the switch name must have at least two
                // characters: the first is the appliance code and the second is the on/off flag,
                // '0' or '1', which scheduleDialog uses to preselect a radio button.
                char App=s.charAt(0);
                char OnOff=s.charAt(1);
                Log.e(TAG,"Date="+StringDate+",Time="+StringTime);
                scheduleDialog(deviceId.split("/")[1],StringDate,StringTime,App,OnOff,Id,pos);
            }

            @Override
            public void onRightClicked(int pos) {
                Log.e(TAG,"Right Swipe Clicked");
                long Id=scheduleList.get(pos).getId();
                // A right swipe only opens the confirmation dialog; the delete request goes out
                // when its OK button is pressed.
                deleteScheduleDialog(deviceId.split("/")[1],Id,pos);

            }
        });

        //Set swipe for schedule recycler view

        ItemTouchHelper itemTouchhelper = new ItemTouchHelper(swipeController) ;
        // SwipeController acts as the ItemTouchHelper callback, so swipe gestures on the list are
        // routed to the actions defined above.
        itemTouchhelper.attachToRecyclerView(scheduleRecyclerveiw);
        // The decoration delegates to swipeController on every redraw, so the swipe helper can paint onto
        // the list canvas.
        scheduleRecyclerveiw.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                swipeController.onDraw(c);
            }
        });


        MQTTHOST = getResources().getString(R.string.tcp) + PreferenceManager.getString(getActivity(), "ip", "null") + ":" + PreferenceManager.getString(getActivity(), "port", "null");
        // A new random client id is generated each time the view is created, so every recreation
        // builds a separate MQTT client object.
        String clientid = MqttClient.generateClientId();
        client = new MqttAndroidClient(getActivity(), MQTTHOST, clientid);
        // Runs after the adapter is attached, so the notifyDataSetChanged in the response handler
        // has a bound list to refresh.
        getSchecduleData(deviceId.split("/")[1]);
        return root;
    }

    /**
     * getSchecduleData(String deviceId) Method contains rest service method get schedule data
     * the device id is appended to the url and the schedule info is fetched
     * And display the schedule list
     **/
    private void getSchecduleData(String deviceId) {
        // The device segment is appended directly to the path, so the request is a plain GET with
        // no body parameters.
        String url = "https://www.homeauto.example/api/v1/get_schedules/" +deviceId;
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            // The response bytes are decoded with the platform's default charset,
                            // unlike the error path, which uses the charset from the response
                            // headers and falls back to UTF-8.
                            JSONObject resultResponse = new JSONObject(new String(response.data));
                            Log.e("response", resultResponse.toString());
                            JSONArray myArray = resultResponse.getJSONArray("schedule_info");
                            // Removing the list from itself empties it, so repeated loads, such as
                            // after the reload that postSchecduleData triggers, do not duplicate
                            // rows.
                            scheduleList.removeAll(scheduleList);
                            Log.e(TAG, "onResponse: "+myArray);
                            // An empty "schedule_info" array hides the list and shows the no_sch
                            // view instead of refreshing the adapter.
                            if (myArray.length() <= 0) {
                                scheduleRecyclerveiw.setVisibility(View.GONE);
                                root.findViewById(R.id.no_sch).setVisibility(View.VISIBLE);
                            } else {

                                for (int i = 0; i < myArray.length(); i++) {
                                    GetScheduleInfoModel getScheduleInfoModel = new GetScheduleInfoModel();
                                    JSONObject nestedObject = myArray.getJSONObject(i);
                                    // Each entry needs "id", "message" and "fire_time"; a missing
                                    // key throws JSONException, which stops the loop at that entry
                                    // and is only printed.
                                    getScheduleInfoModel.setId(nestedObject.getLong("id"));
                                    getScheduleInfoModel.setSwitchName(nestedObject.getString("message"));
                                    getScheduleInfoModel.setScheduleTime(nestedObject.getString("fire_time"));
                                    scheduleList.add(getScheduleInfoModel);
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse networkResponse = error.networkResponse;
                        // Only a ServerError that carries a response body produces a toast; other
                        // failures, such as timeouts or no connection, pass without any message to
                        // the user.
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                String res = new String(networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                JSONObject obj = new JSONObject(res);
                                // The key read from the error JSON is the text of the info_equal
                                // string resource, the same key the success handlers read.
                                Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };

        // A new RequestQueue is created for every call rather than shared across the fragment.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        // With Volley's DefaultRetryPolicy, 60000 ms is the first timeout, 1 is the retry count
        // and 1f is the backoff multiplier; the retry's timeout grows by 60000 × 1, so the second
        // attempt waits 120000 ms.
        requestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f
        ));
    }

    /**
     * scheduleDialog shows the layout view for rescheduling an existing schedule
     * on confirm the old schedule is deleted and the new schedule is posted to the rest service
     **/

    public void scheduleDialog(String deviceId, String StringDate, String StringTime, char App, char OnOff, long Id,int pos) {
        // Opens a reschedule form for the swiped row. Nothing is sent until both pickers have been
        // confirmed and an action and a repeat option are checked. Only App, OnOff, Id, pos and
        // deviceId affect what is sent; the form always starts from the current date and time.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getLayoutInflater().inflate(R.layout.schedule_view, null);
        // This Calendar supplies the pickers' starting values and is reused in onDateSet to
        // compute the weekday of the chosen date.
        final Calendar c = Calendar.getInstance();
        mHour = c.get(Calendar.HOUR_OF_DAY);
        mMinute = c.get(Calendar.MINUTE);
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        builder.setView(view);
        AlertDialog alertDialog = builder.create();
        // Shared by the picker callbacks and the schedule button: the time picker writes "h", "m"
        // and "s", the date picker writes "Y", "M", "D" and "d", and confirmation adds "a" and
        // "r".
        final JSONObject jsonObject = new JSONObject();
        final TextView inTime = (TextView) view.findViewById(R.id.in_time);
        final TextView inDate = (TextView) view.findViewById(R.id.in_date);
        final RadioGroup groupaction = (RadioGroup) view.findViewById(R.id.actiongroup);

        final RadioGroup groprepeat = (RadioGroup) view.findViewById(R.id.repeatGroup);

        ///embed picker view into alertbox
        final TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hr, int min) {

                // Shows the numbers unpadded, so 09:05 appears as "9:5".
                inTime.setText(hr + ":" + min);
                try {
                    jsonObject.put("h", hr);
                    jsonObject.put("m", min);
                    // Seconds are always 0 because the picker only offers hours and minutes.
                    jsonObject.put("s", 0);
                } catch (Exception expection) {

                }
            }
        }, mHour, mMinute, true);
        ///embed picker view into alertbox
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // Calendar months are zero-based, so the picker's month is passed unchanged here;
                // DAY_OF_WEEK then gives 1 for Sunday through 7 for Saturday.
                c.set(year, month, day);
                int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
                Log.e(TAG,getResources().getString(R.string.selected_day)+dayOfWeek);
                // The month gets 1 added for both display and the "M" key, so a picker month of 0
                // becomes 1.
                inDate.setText(year + "-" + (month + 1) + "-" + day);
                try {
                    jsonObject.put("Y", year);
                    jsonObject.put("M", (month + 1));
                    jsonObject.put("D", day);
                    jsonObject.put("d", dayOfWeek);
                } catch (JSONException expection) {
                    expection.printStackTrace();
                }
                Log.e(TAG,getResources().getString(R.string.date)+year + "-" + (month + 1) + "-" + day);
            }
        }, mYear, mMonth, mDay);

        view.findViewById(R.id.date_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                datePickerDialog.show();
            }
        });

        view.findViewById(R.id.time_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                timePickerDialog.show();
            }
        });
        view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });

        Log.e(TAG,"OnOff Value= "+OnOff);

        // Preselects the action radio from the row's state flag: '0' checks radioButton2 and '1'
        // checks radioButton; any other character leaves both unchecked.
        if(OnOff=='0'){
            Log.e(TAG,"Yes Zero");
            RadioButton firstRadio = (RadioButton)view.findViewById(R.id.radioButton2);
            firstRadio.setChecked(true);
        }else if(OnOff=='1'){
            Log.e(TAG,"Yes One");
            RadioButton firstRadio = (RadioButton)view.findViewById(R.id.radioButton);
            firstRadio.setChecked(true);
        }

        view.findViewById(R.id.schedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // optString with a null fallback returns null only when the key was never put.
                // Here that means the time picker was never confirmed, and in the nested check it
                // means the date picker was never confirmed.
                if(jsonObject.optString("h", null)!=null) {
                 if (jsonObject.optString("d", null)!=null) {
                     // With no action checked, the click does nothing and shows no error.
                     int selectedIdaction = groupaction.getCheckedRadioButtonId();
                     if (selectedIdaction != -1) {
                         RadioButton rbaction = (RadioButton) view.findViewById(selectedIdaction);
                         String selectedValueaction = rbaction.getText().toString();
                         try {
                             // The button text is matched case-insensitively; text other than "On"
                             // or "off" leaves "a" unset. The appliance code char joined to a
                             // String gives a string, so App '3' with "1" yields "31".
                             if (selectedValueaction.equalsIgnoreCase("On")) {
                                 jsonObject.put("a", App + "1");
                             } else if (selectedValueaction.equalsIgnoreCase("off")) {
                                 jsonObject.put("a", App + "0");
                             }
                             int selectedIdrepeat = groprepeat.getCheckedRadioButtonId();
                             if (selectedIdrepeat != -1) {
                                 RadioButton rbrepeat = (RadioButton) view.findViewById(selectedIdrepeat);
                                 String selectedValuerepeat = rbrepeat.getText().toString();
                                 // Maps the repeat choice to the value sent: once to "1", daily to
                                 // "0", weekly to "2". If no repeat option is checked, nothing is
                                 // sent and the dialog stays open.
                                 if (selectedValuerepeat.equalsIgnoreCase("once")) {
                                     jsonObject.put("r", "1");
                                 } else if (selectedValuerepeat.equalsIgnoreCase("daily")) {
                                     jsonObject.put("r", "0");
                                 } else if (selectedValuerepeat.equalsIgnoreCase("weekly")) {
                                     jsonObject.put("r", "2");
                                 }
                                 // Re-parsing the text makes a separate object, so later picker
                                 // changes to jsonObject cannot alter what postSchecduleData reads
                                 // in getParams.
                                 JSONObject requestschObj = new JSONObject(jsonObject.toString());
                                 // The old schedule goes only together with posting the new one.
                                 confirmDeleteSchedule(deviceId,Id,pos);
                                 // Both requests are queued at once on separate queues, and
                                 // neither waits for the other's response.
                                 postSchecduleData(requestschObj, deviceId);
                                 alertDialog.dismiss();
                             }
                         } catch (JSONException e) {
                             e.printStackTrace();
                         }
                     }
                 }
                 else {
                     inDate.setError(getResources().getString(R.string.select_date_err));
                 }
                }
                else {
                    inTime.setError(getResources().getString(R.string.select_time_err));
                }
            }
        });
        alertDialog.show();
    }

    /**
     * postSchecduleData(JSONObject data ,String deviceId) Method contains rest service method --post schedule data
     * auth key, device_id, message and fire date are passed as params
     * And if succes then reload the fragment to display the schedule list
     **/
    private void postSchecduleData(JSONObject data, String deviceId) {
        // Replaces the shared dialog field with a new progress dialog; the callbacks below read
        // the field when they run, not at this point.
        dialog= new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
        dialog.showProgessbar(null,"post Dilaog",false);
        // The final alias lets the anonymous request's getParams read the schedule when Volley
        // builds the body.
        final JSONObject scheduleObject=data;
        String url = "https://www.homeauto.example/api/v1/schedule_device/";
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            JSONObject resultResponse = new JSONObject(new String(response.data));
                            Log.e("response", resultResponse.toString());
                            String Info = resultResponse.getString(getResources().getString(R.string.info_equal));
                            // Success is recognised only by this substring in the info field; any
                            // other text is shown to the user as a toast.
                            if (Info.contains("Scheduled successfully")) {
                                dialog.hideDialog();
                                Toast.makeText(getActivity(), getResources().getString(R.string.sch_succ), Toast.LENGTH_SHORT).show();
                                mAdapter.notifyDataSetChanged();
                                  // Detaching and reattaching the fragment recreates its view,
                                  // which runs onCreateView again and so reloads the schedule list
                                  // from the server.
                                  getFragmentManager().beginTransaction().detach(ScheduleFragment.this).attach(ScheduleFragment.this).commit();
                            } else {
                                Toast.makeText(getActivity(), resultResponse.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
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
                        // The progress dialog is hidden on every error, but only a ServerError
                        // with a body is parsed, and here it is only logged.
                        dialog.hideDialog();
                        NetworkResponse networkResponse = error.networkResponse;
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                String res = new String(networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                JSONObject obj = new JSONObject(res);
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
                Map<String, String> params = new HashMap<>();
                try {
                    // The form sends four fields: an auth pair taken from two string resources,
                    // the device segment, the action code "a", and the fire date under the
                    // fire_date1 key.
                    params.put(getResources().getString(R.string.auth_key1), getResources().getString(R.string.auth_key2));
                    params.put(getResources().getString(R.string.device_id), ""+deviceId);
                    params.put(getResources().getString(R.string.message), ""+scheduleObject.getString("a"));
                    // getString turns the stored ints into text without padding, so h=9, m=5, s=0
                    // produce the time part "9:5:0" after the 'T'.
                    String Date=scheduleObject.getString("Y")+"-"+scheduleObject.getString("M")+"-"+scheduleObject.getString("D")+"T"+scheduleObject.getString("h")+":"+scheduleObject.getString("m")+":"+scheduleObject.getString("s");
                    params.put(getResources().getString(R.string.fire_date1), Date);
                    Log.e(TAG,"Date :"
                            +params.get(getResources().getString(R.string.fire_date1))
                            +", device_id :"
                            +params.get(getResources().getString(R.string.device_id))
                            +", message :"
                            +params.get(getResources().getString(R.string.message)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f
        ));
        dialog.dismiss();
    }


    /**
     * Shows the shared delete dialog for one row. Its OK button starts the delete request, and
     * cancel only closes the dialog.
     */
    public void deleteScheduleDialog(String deviceId, long Id,int pos) {
        Log.e(TAG,"Schedule Id="+Id+",Position="+pos);
                // The custom view belongs to the single dialog1, so new listeners replace the old
                // ones and OK always acts on the most recently swiped row.
                View view = dialog1.getCustomView();
                TextView cancel=(TextView) view.findViewById(R.id.cancel);
                TextView ok=(TextView) view.findViewById(R.id.ok_txt_id);
                ok.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v){
                             // OK does not close the dialog itself; confirmDeleteSchedule closes
                             // it only when the server reports success.
                             confirmDeleteSchedule(deviceId,Id,pos);
                    }
                });
                cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog1.dismiss();
                        }
                    });
                dialog1.show();
    }

    /**
     * confirmDeleteSchedule(String deviceId, final long scheduleId, int pos) contains rest service method to delete the schedule Data from scheduled List
     * device_id and schedule_id are passed as params
     * And on success the item at pos is removed from the list
     **/
    private void confirmDeleteSchedule(String deviceId, final long scheduleId, int pos) {
        // Each call makes a new progress dialog and stores it in dialog2; the response handlers
        // hide whichever dialog dialog2 holds when they run.
        dialog2= new GthinkMaterialDialog(new MaterialDialog.Builder(getActivity()));
        dialog2.showProgessbar(null,"confirmDelete",false);
        String delurl = "https://www.homeauto.example/api/v1/delete_schedule/";
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, delurl,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        try {
                            JSONObject resultResponse = new JSONObject(new String(response.data));
                            Log.e("response", resultResponse.toString());
                            String Info = resultResponse.getString(getResources().getString(R.string.info_equal));
                            // Deletion counts as successful only when the info field contains this
                            // exact substring; anything else is shown as a toast and the row
                            // stays.
                            if (Info.contains("Schedule deleted succesfully")) {
                                // Uses the position captured at swipe time, so the row at that
                                // index in the adapter is the one removed.
                                mAdapter.removeItem(pos);
                                // dialog1 is open only when the delete came from
                                // deleteScheduleDialog; a reschedule calls this method without it,
                                // so the dialog is checked before dismissing.
                                if(dialog1.isShowing()) {
                                    dialog1.dismiss();
                                }
                                dialog2.hideDialog();
                                Toast.makeText(getActivity(), getResources().getString(R.string.sch_del), Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(getActivity(), resultResponse.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
                                dialog2.hideDialog();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            dialog2.hideDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog2.hideDialog();
                        NetworkResponse networkResponse = error.networkResponse;
                        // As in the other error handlers, only a ServerError with a body shows the
                        // server's info message; other failures just hide the progress dialog.
                        if (error instanceof ServerError && networkResponse != null) {
                            try {
                                String res = new String(networkResponse.data,
                                        HttpHeaderParser.parseCharset(networkResponse.headers, "utf-8"));
                                JSONObject obj = new JSONObject(res);
                                Toast.makeText(getActivity(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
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
                Map<String, String> params = new HashMap<>();
                try {
                    // deviceId is the device id segment and scheduleId is sent as
                    // decimal text.
                    params.put(getResources().getString(R.string.device_id),deviceId );
                    params.put(getResources().getString(R.string.schedule_id), String.valueOf(scheduleId));
                    Log.e(TAG,"device_id :"+deviceId+", schedule_id :"+scheduleId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return params;
            }
        };
        // Uses the same 60000 ms timeout, one retry and backoff multiplier of 1 as the other two
        // requests.
        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
        requestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(
                60000,
                1,
                1f
        ));
        dialog2.dismiss();
    }
}
