/*
 * Fetches and lists the notifications for the mobile number passed in the "mobileNumber" intent
 * extra. onCreate binds a RecyclerView to an adapter built over notificationsList and then starts
 * a single GET request. The success callback empties and refills that same list, notifies the
 * adapter and shows or hides an empty-state layout according to the response's info text. The
 * error callback only reports server errors that carry a JSON body, as a toast. The adapter has to
 * exist before the request is sent, because the callback calls it.
 */
package cyrivan.in.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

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
import cyrivan.in.adapters.NotificationsAdapter;
import cyrivan.in.models.NotificationModel;
import cyrivan.in.network.VolleyMultipartRequest;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationsActivity extends AppCompatActivity {

    private String TAG = NotificationsActivity.class.getSimpleName();

    Toolbar toolbar;
    RecyclerView notificationsRecyclerveiw;
    /**
     * The adapter is constructed with this list, and afterwards the list is only changed in place
     * (cleared, added to), never reassigned.
     */
    private List<NotificationModel> notificationsList = new ArrayList<>();
    private NotificationsAdapter mAdapter;
    String mobileNumber;

    ImageView closeNotifications;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("NOTIFICATIONS");

        closeNotifications = findViewById(R.id.close_notifications);
        closeNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        notificationsRecyclerveiw = findViewById(R.id.notificationsRecyclerveiw);

        // Must run before getNotificationsData, since the response callback calls
        // mAdapter.notifyDataSetChanged.
        mAdapter = new NotificationsAdapter(this, notificationsList);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        notificationsRecyclerveiw.setLayoutManager(mLayoutManager);
        notificationsRecyclerveiw.setItemAnimator(new DefaultItemAnimator());
        notificationsRecyclerveiw.setAdapter(mAdapter);

        // If the extra is absent this is null, and string concatenation turns it into the literal
        // path segment "null".
        mobileNumber = getIntent().getStringExtra("mobileNumber");
        getNotificationsData(mobileNumber);
    }


    private void getNotificationsData(String mobileNumber) {
        // The number goes into the path as given, without URL encoding.
        String url = "https://backend.example/api/app/get_user_notification/" + mobileNumber;
        // The multipart request class is used for a plain GET here; getParams below adds no
        // parameters.
        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        JSONObject obj = null;

                        try {
                            // Decodes the body with the platform default charset, unlike the error
                            // path, which reads the charset from the response headers.
                            obj = new JSONObject(new String(response.data));

                            Log.e("response", obj.toString());

                            // If "notifications" is missing, this throws: the catch only prints
                            // the trace, the list stays as it was and the empty-state layout is
                            // left untouched.
                            JSONArray jsonArray = obj.getJSONArray("notifications");
                            // Removing the list from itself empties it, so a repeated response
                            // replaces the entries instead of appending duplicates.
                            notificationsList.removeAll(notificationsList);
                            Log.e(TAG, "onResponse: " + jsonArray);
                            // Each element needs id, title, message and fire_time. A missing key
                            // throws mid-loop, so earlier items stay added but the adapter is not
                            // notified. For example, with three items where the third lacks
                            // "title", two are in the list and the screen is not refreshed.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                NotificationModel mModel = new NotificationModel();
                                JSONObject latestObject = jsonArray.getJSONObject(i);
                                mModel.setId(latestObject.getLong("id"));
                                mModel.setTitle(latestObject.getString("title"));
                                mModel.setMessage(latestObject.getString("message"));
                                mModel.setTime(latestObject.getString("fire_time"));

                                notificationsList.add(mModel);
                            }

                            mAdapter.notifyDataSetChanged();

                            // Read after the adapter is notified, so a missing info key leaves the
                            // refreshed list visible but the empty-state layout unchanged.
                            String output = obj.getString(getResources().getString(R.string.info_equal));
                            // A substring match, so any info text containing that phrase shows the
                            // empty layout, and any other text hides it.
                            if (output != null && output.contains("No Notifications exists.")) {

                                findViewById(R.id.no_notifications_layout).setVisibility(View.VISIBLE);

                            } else {
                                findViewById(R.id.no_notifications_layout).setVisibility(View.GONE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        NetworkResponse response = error.networkResponse;
                        // Only server errors with a response body get feedback; timeouts and
                        // connection failures end silently.
                        if (error instanceof ServerError && response != null) {
                            try {
                                String res = new String(response.data,
                                        HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                                JSONObject obj = new JSONObject(res);
                                Toast.makeText(getApplicationContext(), obj.getString(getResources().getString(R.string.info_equal)), Toast.LENGTH_SHORT).show();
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

                return params;
            }
        };
        // A new request queue is created on every call.
        RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
        // 60-second initial timeout, one retry, backoff multiplier 1.0: Volley adds timeout ×
        // multiplier on retry, so the retry waits 120 s, up to about 180 s in all.
        requestQueue.add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60 * 1000, 1, 1.0f));

    }


    /**
     * Adds a few sample notifications for testing
     */
    private void staticNotifications() {
        // Appends four fixed entries without clearing first, so a call after a server response
        // would add to the fetched items.
        NotificationModel notifications = new NotificationModel(1L, "Title1", "2019-03-15 12:30:00", "Message1");
        notificationsList.add(notifications);

        notifications = new NotificationModel(2L, "Title2", "2019-03-16 2:30:00", "Message2");
        notificationsList.add(notifications);

        notifications = new NotificationModel(3L, "Title3", "2019-03-17 5:30:00", "Message3");
        notificationsList.add(notifications);

        notifications = new NotificationModel(4L, "Title4", "2019-03-18 6:00:00", "Message4");
        notificationsList.add(notifications);



        mAdapter.notifyDataSetChanged();
    }
}
