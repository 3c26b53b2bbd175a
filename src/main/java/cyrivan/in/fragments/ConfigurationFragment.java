/*
 * Scans nearby Wi-Fi networks and shows them in two two-column grids: one for networks whose SSID
 * contains the R.string.gsmart text and one for every other network. WifiScanReceiver rebuilds
 * resultList and global_resultList, which the adapters display, and keeps wifiScanList so
 * connectWiFi can look up a network's security. Tapping an entry reaches recylcerview_callback,
 * which opens a password dialog. Device networks are joined through connectWiFi, while global
 * networks have their SSID and password sent to DEVICE_SET by Global_Wifi_data_Post. onCreateView
 * must run init before the adapter setups, since they use the RecyclerViews it looks up.
 */
package cyrivan.in.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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
import cyrivan.in.adapters.GlobalWifiAdapter;
import cyrivan.in.callback.Recylcerview_callback;
import cyrivan.in.callback.RunTimePermissionCallback;
import cyrivan.in.customViews.GthinkMaterialDialog;
import cyrivan.in.constants.ApiConstant;
import cyrivan.in.models.CentralSystemModel;
import cyrivan.in.network.VolleyMultipartRequest;
import cyrivan.in.utility.AppUtil;
import cyrivan.in.utility.PreferenceManager;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigurationFragment extends Fragment {
    private int code;
    GthinkMaterialDialog dialog;
    private String get_result;
    RecyclerView global_rv_wifi;
    GlobalWifiAdapter gmAdapter;
    CentralSystemAdapted mAdapter;
    private OnFragmentInteractionListener mListener;
    WifiManager mainWifiObj;
    EditText pass;
    private Recylcerview_callback recylcerview_callback;
    private View root;
    private RunTimePermissionCallback runTimePermissionCallback;
    RecyclerView rv_wifi;
    WifiScanReceiver wifiReciever;
    /**
     * Holds the last results from WifiManager.getScanResults, set by the receiver. connectWiFi
     * reads it to choose security settings, so it stays null until the first scan broadcast
     * arrives.
     */
    List<ScanResult> wifiScanList;
    String[] wifis;
    StringBuilder sb = new StringBuilder();
    BaseActivity baseActivity = new BaseActivity();
    /**
     * Both lists are cleared and refilled in place and never reassigned, so they stay the same
     * objects the adapters were built with.
     */
    private List<CentralSystemModel> resultList = new ArrayList<>();
    private List<CentralSystemModel> global_resultList = new ArrayList<>();
    private int current_api_Version = Build.VERSION.SDK_INT;

    /**
     * Runs on each SCAN_RESULTS_AVAILABLE_ACTION broadcast while registered and rebuilds both
     * lists from the latest scan.
     */
    class WifiScanReceiver extends BroadcastReceiver {
        WifiScanReceiver() {
        }

        @Override
        @SuppressLint({"UseValueOf"})
        public void onReceive(Context c, Intent intent) {
            // Clearing first makes a network that has gone out of range disappear, because results
            // are never merged with earlier scans.
            resultList.removeAll(resultList);
            mAdapter.notifyDataSetChanged();
            global_resultList.removeAll(global_resultList);
            gmAdapter.notifyDataSetChanged();
            wifiScanList = mainWifiObj.getScanResults();
            wifis = new String[wifiScanList.size()];
            for (int i = 0; i < wifiScanList.size(); i++) {
                wifis[i] = wifiScanList.get(i).toString();
            }
            String[] filtered = new String[wifiScanList.size()];
            for (int i = 0; i < wifis.length; i++) {
                CentralSystemModel centralSystemModel = new CentralSystemModel();
                String wifiName = wifiScanList.get(i).SSID;
                // The two tests are exact complements, so each scan result lands in exactly one
                // list. An access point reported several times, such as two radios sharing an
                // SSID, is added once per result with no de-duplication.
                if (wifiName.contains(getResources().getString(R.string.gsmart))) {
                    centralSystemModel.setSsid(wifiName);
                    resultList.add(centralSystemModel);
                } else if (!wifiName.contains(getResources().getString(R.string.gsmart))) {
                    centralSystemModel.setSsid(wifiName);
                    global_resultList.add(centralSystemModel);
                }
            }
            mAdapter.notifyDataSetChanged();
            gmAdapter.notifyDataSetChanged();
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * A scanned device, shown by its name; WifiScanAdapter lists these.
     */
    public static class device {

        private CharSequence name;

        public device(CharSequence name) {
            this.name = name;
        }

        public CharSequence getName() {
            return name;
        }
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = inflater.inflate(R.layout.fragment_configuration, container, false);
        PreferenceManager.saveString(getActivity(), "currFrag", "3");
        init();
        // Location permission is asked for before scanning. The scan started below may run before
        // the user answers, so onRequestPermissionsResult starts another scan once permission is
        // granted.
        request_permissions(Manifest.permission.ACCESS_FINE_LOCATION);
        this.mainWifiObj = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        this.wifiReciever = new WifiScanReceiver();
        getActivity().registerReceiver(this.wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        // Scanning needs Wi-Fi on, so it is switched on first if needed. Results arrive later
        // through the receiver, which is why it is registered before startScan.
        if (!this.mainWifiObj.isWifiEnabled()) {
            this.mainWifiObj.setWifiEnabled(true);
        }
        this.mainWifiObj.startScan();
        // obj[0] carries the tapped SSID and obj[1] a tag that selects the list. The
        // R.string.device text opens the device dialog, the R.string.global text opens the global
        // one, and any other tag is ignored. An empty SSID shows the wrong_msg toast instead of a
        // dialog.
        this.recylcerview_callback = new Recylcerview_callback() {
            @Override
            public void getCallback(Object... obj) {
                if (obj[1].toString().equals(getResources().getString(R.string.device))) {
                    if (obj[0].equals("")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.wrong_msg), Toast.LENGTH_SHORT).show();
                    } else {
                        connectToWifi(obj[0].toString());
                    }
                } else if (!obj[1].toString().equals(getResources().getString(R.string.global))) {
                } else {
                    if (obj[0].equals("")) {
                        Toast.makeText(getActivity(), getResources().getString(R.string.wrong_msg), Toast.LENGTH_SHORT).show();
                    } else {
                        global_connectToWifi(obj[0].toString());
                    }
                }
            }
        };
        // The callback must exist before these run, because both adapters are built with it.
        deviceAdapterConfig();
        globalAdapterConfig();
        return this.root;
    }

    public void init() {
        this.rv_wifi = (RecyclerView) this.root.findViewById(R.id.ConfigRecyclerveiw);
        this.global_rv_wifi = (RecyclerView) this.root.findViewById(R.id.GlobalConfigRecyclerveiw);
    }

    /**
     * Sets up the device grid: two columns, backed by resultList and tagged with the
     * Config_screens string.
     */
    public void deviceAdapterConfig() {
        this.rv_wifi.setHasFixedSize(true);
        this.rv_wifi.setFocusable(false);
        this.mAdapter = new CentralSystemAdapted(getActivity(), this.resultList, getString(R.string.Config_screens), R.layout.row_wifi_config, this.recylcerview_callback);
        GridLayoutManager mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        this.rv_wifi.setLayoutManager(mGridLayoutManager);
        this.rv_wifi.setItemAnimator(new DefaultItemAnimator());
        this.rv_wifi.setAdapter(this.mAdapter);
        // Empties the list once the adapter is attached, so a recreated view starts blank until
        // the next scan broadcast refills it.
        this.resultList.removeAll(this.resultList);
        this.mAdapter.notifyDataSetChanged();
    }

    /**
     * Same setup as deviceAdapterConfig, for the global grid backed by global_resultList.
     */
    public void globalAdapterConfig() {
        this.global_rv_wifi.setHasFixedSize(true);
        this.global_rv_wifi.setFocusable(false);
        this.gmAdapter = new GlobalWifiAdapter(getActivity(), this.global_resultList, getString(R.string.Global_Config_screens), R.layout.row_wifi_config, this.recylcerview_callback);
        GridLayoutManager gManager = new GridLayoutManager(getActivity(), 2);
        this.global_rv_wifi.setLayoutManager(gManager);
        this.global_rv_wifi.setItemAnimator(new DefaultItemAnimator());
        this.global_rv_wifi.setAdapter(this.gmAdapter);
        this.global_resultList.removeAll(this.global_resultList);
        this.gmAdapter.notifyDataSetChanged();
    }

    /**
     * The receiver is unregistered here and registered again in onResume, so scans that arrive
     * while the fragment is paused leave the lists alone.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(this.wifiReciever);
        super.onPause();
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onResume() {
        getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION);
        getActivity().registerReceiver(this.wifiReciever, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        super.onResume();
    }

    /**
     * Builds a WifiConfiguration for networkSSID, copies the matching scan result's security type
     * into it, saves it and switches the device to it. With calltype "global" it then also posts
     * the credentials. Any exception, such as the null wifiScanList before the first scan, is
     * caught and only printed, so the caller gets no sign of failure.
     */
    public void connectWiFi(String networkSSID, String networkPass, String calltype) {
        try {
            WifiConfiguration conf = new WifiConfiguration();
            // WifiManager expects a plain-text SSID wrapped in double quotes. The same quoted form
            // is matched against getConfiguredNetworks further down.
            conf.SSID = "\"" + networkSSID + "\"";
            conf.status = WifiConfiguration.Status.ENABLED;
            conf.priority = 10000;
            Iterator<ScanResult> it = this.wifiScanList.iterator();
            while (it.hasNext()) {
                ScanResult result = it.next();
                // Only the chosen network's own security is configured.
                if (!networkSSID.equals(result.SSID)) {
                    continue;
                }
                String Capabilities = result.capabilities;
                // WEP is tested first, then WPA, which also matches WPA2 because "WPA2" contains
                // "WPA". For example, capabilities "[WPA2-PSK-CCMP][ESS]" take the WPA branch,
                // while "[ESS]" alone falls through to open. If several scan results share the
                // SSID, each runs its branch in turn and the bit sets add up.
                if (Capabilities.toUpperCase().contains("WEP")) {
                    Log.v("rht", "Configuring WEP");
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
                    conf.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    // A key made only of hex digits is stored bare as a hex key, and anything else
                    // is quoted as an ASCII key: "1A2B3C4D5E" stays as it is, while hello becomes
                    // hello wrapped in quotes.
                    if (networkPass.matches("^[0-9a-fA-F]+$")) {
                        conf.wepKeys[0] = networkPass;
                    } else {
                        conf.wepKeys[0] = "\"".concat(networkPass).concat("\"");
                    }
                    conf.wepTxKeyIndex = 0;
                } else if (Capabilities.toUpperCase().contains("WPA")) {
                    Log.v("rht", "Configuring WPA");
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                    // The surrounding quotes mark the value as a passphrase rather than a raw hex
                    // key.
                    conf.preSharedKey = "\"" + networkPass + "\"";
                } else {
                    Log.v("rht", "Configuring OPEN network");
                    conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
                    conf.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
                    conf.allowedAuthAlgorithms.clear();
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
                    conf.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP40);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.WEP104);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                    conf.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                }
            }
            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // addNetwork returns the new network id, or -1 if the platform refuses it. The id is
            // only logged, and the connect step below finds the network again by SSID.
            int netId = wifiManager.addNetwork(conf);
            wifiManager.updateNetwork(conf);
            wifiManager.saveConfiguration();
            Log.e("rht", "Add result " + netId);
            // Takes the first saved network with the same quoted SSID, disconnects, and enables it
            // with disableOthers set to true before reconnecting. This moves the device to this
            // network rather than whichever one it was on.
            Iterator<WifiConfiguration> configIterator = wifiManager.getConfiguredNetworks().iterator();
            while (configIterator.hasNext()) {
                WifiConfiguration i = configIterator.next();
                if (i.SSID != null && i.SSID.equals("\"" + networkSSID + "\"")) {
                    Log.e("rht", "WifiConfiguration SSID " + i.SSID);
                    Log.e("rht", "isDisconnected : " + wifiManager.disconnect());
                    boolean isEnabled = wifiManager.enableNetwork(i.networkId, true);
                    wifiManager.enableNetwork(i.networkId, true);
                    Log.e("rht", "isEnabled : " + isEnabled);
                    Log.e("rht", "isReconnected : " + wifiManager.reconnect());
                    break;
                }
            }
            if (this.dialog != null) {
                this.dialog.dismiss();
            }
            // Only the "global" call type posts to the server; connectToWifi passes "device", so
            // joining a device network sends nothing.
            if (calltype.equals("global")) {
                Global_Wifi_data_Post(networkSSID, networkPass);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the wifi_connect layout with the SSID and a password field. OK joins the network
     * through connectWiFi with type "device" and closes the dialog. The password box is stored in
     * the pass field and read when OK is pressed, so each newly opened dialog replaces the box
     * that gets read.
     */
    private void connectToWifi(final String wifiSSID) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.wifi_connect);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setTitle(getResources().getString(R.string.connect_network));
        TextView ssidName = (TextView) dialog.findViewById(R.id.textSSID1);
        this.pass = (EditText) dialog.findViewById(R.id.textPassword);
        ((Button) dialog.findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String networkPass = pass.getText().toString();
                connectWiFi(wifiSSID, networkPass, "device");
                dialog.dismiss();
            }
        });
        ssidName.setText(wifiSSID);
        dialog.show();
    }

    /**
     * Shows the same dialog as connectToWifi, but OK does not join the network. It only sends the
     * SSID and the typed password through Global_Wifi_data_Post.
     */
    private void global_connectToWifi(final String wifiSSID) {
        final Dialog dialog = new Dialog(getActivity());
        dialog.setContentView(R.layout.wifi_connect);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setTitle(getResources().getString(R.string.connect_network));
        TextView ssidName = (TextView) dialog.findViewById(R.id.textSSID1);
        this.pass = (EditText) dialog.findViewById(R.id.textPassword);
        ((Button) dialog.findViewById(R.id.okButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String networkPass = pass.getText().toString();
                Global_Wifi_data_Post(wifiSSID, networkPass);
                dialog.dismiss();
            }
        });
        ssidName.setText(wifiSSID);
        dialog.show();
    }

    /**
     * Sends the SSID and password as a JSON object in the query string of a GET to DEVICE_SET.
     * With no network available it only shows the bad_con_toast message.
     */
    public void Global_Wifi_data_Post(String ssidname, String password) {
        if (AppUtil.isNetworkAvailable(getActivity())) {
            // Quote the values as JSON strings and encode the result so quotes or '&' in them stay inside the query value
            String json = "{\"ssid\":" + JSONObject.quote(ssidname) + ",\"password\":" + JSONObject.quote(password) + "}";
            // For example, ssid My"Net with password a&b gives
            // {"ssid":"My\"Net","password":"a&b"}. Uri.encode then turns each quote into %22 and
            // the & into %26 before the text is appended to DEVICE_SET.
            VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.GET, ApiConstant.ApiNames.DEVICE_SET + Uri.encode(json), new Response.Listener<NetworkResponse>() {
                @Override
                public void onResponse(NetworkResponse response) {
                    try {
                        // A success body that is not JSON only prints the JSONException, and
                        // nothing is shown to the user on success either way.
                        JSONObject jsonObject = new JSONObject(new String(response.data));
                        Log.e(getResources().getString(R.string.resp_log), jsonObject.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    NetworkResponse response = error.networkResponse;
                    // Only a ServerError that carries a response is reported. Its body is decoded
                    // with the charset from its headers, or UTF-8 if none is given, and the value
                    // under the info_equal key is toasted. Timeouts and connection errors end
                    // silently.
                    if ((error instanceof ServerError) && response != null) {
                        try {
                            String res = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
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
                // No form fields are sent, because everything the server needs is already in the
                // URL.
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<>();
                    return params;
                }
            };
            // A 60000 ms timeout with one retry and a backoff multiplier of 1.0 keeps the retry's
            // timeout at 60 s too, so an unresponsive server takes about two minutes to fail. Each
            // call builds a new request queue.
            Volley.newRequestQueue(getActivity()).add(multipartRequest).setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));
            return;
        }
        Toast.makeText(getActivity(), getResources().getString(R.string.bad_con_toast), Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks for ACCESS_FINE_LOCATION under request code 30 only when it is not yet granted. The
     * answer comes back in onRequestPermissionsResult.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void request_permissions(String permissions) {
        if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 30);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 30:
                // An empty grantResults, which happens when the request is interrupted, counts as
                // a refusal. A grant restarts the scan, because the one started in onCreateView
                // ran before permission was given.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    this.mainWifiObj.startScan();
                    return;
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.not_allow_toast), Toast.LENGTH_SHORT).show();
                    return;
                }
            default:
                return;
        }
    }
}
