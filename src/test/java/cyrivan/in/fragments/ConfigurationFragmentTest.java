/*
 * Checks the Configuration screen opened from the dashboard drawer. Wi-Fi scan results are split
 * into a switchboard list and a home network list. Picking a switchboard adds and enables a Wi-Fi
 * configuration for it, and picking a home network sends its name and password on to the
 * switchboard. openConfiguration seeds the shadow WifiManager and the location permission before
 * the splash runs, so the screen finds them when it opens; connect taps a row and fills the
 * password dialog.
 */
package cyrivan.in.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowWifiManager;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.activity.DashboardActivityNew;
import cyrivan.in.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class ConfigurationFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * The shadow records the configurations the screen adds and the network it last enabled, which
     * the tests read back.
     */
    private final ShadowWifiManager wifi = shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE));
    private Activity dashboard;

    /**
     * The owner on the dashboard, location allowed, the given networks in range (WPA2, but "Cafe" is open);
     * Configuration opened from the drawer.
     */
    private void openConfiguration(String... ssids) throws Exception {
        StandIns.signedInOwner(app, "919800000001");
        // Granted before the dashboard opens so the screen finds the permission already held.
        shadowOf((android.app.Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ScanResult[] results = new ScanResult[ssids.length];
        for (int i = 0; i < ssids.length; i++) {
            // Each result gets a distinct BSSID ending in its index and a WPA2 capability string,
            // except Cafe, which carries only ESS and so is an open network.
            results[i] = ShadowScanResult.newInstance(ssids[i], "02:00:00:00:00:0" + i,
                    ssids[i].equals("Cafe") ? "[ESS]" : "[WPA2-PSK-CCMP][ESS]", -50, 2437);
        }
        wifi.setScanResults(Arrays.asList(results));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        dashboard = StandIns.next(splash);
        // Drawer position 2 opens Configuration.
        HomeFragmentTest.menu((DashboardActivityNew) dashboard, 2);
    }

    private RecyclerView list(int id) {
        return dashboard.findViewById(id);
    }

    private static String name(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ssid_name)).getText().toString();
    }

    /** Taps a network's row and answers the password dialog. */
    private void connect(RecyclerView list, int position, String password) {
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog is titled with the tapped row's SSID.
        assertEquals(name(list, position), ((TextView) dialog.findViewById(R.id.textSSID1)).getText().toString());
        ((EditText) dialog.findViewById(R.id.textPassword)).setText(password);
        dialog.findViewById(R.id.okButton).performClick();
        // OK both submits the password and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void scanListsSwitchboardsUnderDevicesAndTheRestUnderHomeNetworks() throws Exception {
        openConfiguration("gsmart_101", "HomeNet", "gsmart_102", "Neighbour");
        RecyclerView devices = list(R.id.ConfigRecyclerveiw), networks = list(R.id.GlobalConfigRecyclerveiw);
        // Names starting with gsmart_ go to the devices list and the rest to home networks, each
        // keeping scan order.
        assertEquals(2, devices.getAdapter().getItemCount());
        assertEquals(2, networks.getAdapter().getItemCount());
        assertEquals("gsmart_101", name(devices, 0));
        assertEquals("gsmart_102", name(devices, 1));
        assertEquals("HomeNet", name(networks, 0));
        assertEquals("Neighbour", name(networks, 1));
    }

    @Test
    public void pickingASwitchboardAddsAndEnablesItsNetwork() throws Exception {
        openConfiguration("HomeNet", "gsmart_101", "Cafe");
        connect(list(R.id.ConfigRecyclerveiw), 0, "board pass");
        int netId = wifi.getLastEnabledNetwork().first;
        WifiConfiguration added = wifi.getWifiConfiguration(netId);
        // WifiConfiguration expects the SSID and the WPA passphrase wrapped in double quotes,
        // which is why both expected strings are quoted.
        assertEquals("\"gsmart_101\"", added.SSID);
        assertEquals("\"board pass\"", added.preSharedKey);
        assertFalse(added.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.NONE)); // not set up as the open network in range
    }

    @Test
    public void pickingAHomeNetworkSendsItToTheSwitchboard() throws Exception {
        // A unique SSID keeps the wait below from matching a value left on the switchboard by an
        // earlier run; the ampersand, space and quotes in the password check that it arrives
        // unchanged.
        String ssid = "Home " + System.nanoTime(), password = "p&ss \"word\"";
        openConfiguration("gsmart_101", ssid);
        // Position 0 of the home networks is this SSID, since gsmart_101 goes to the devices list.
        connect(list(R.id.GlobalConfigRecyclerveiw), 0, password);
        // The switchboard is reached asynchronously, so the test polls its stored Wi-Fi settings
        // until the SSID appears; a failing fetch is rethrown unchecked and ends the wait with an
        // error rather than counting as false.
        StandIns.waitUntil(() -> {
            try {
                return ssid.equals(StandIns.get(StandIns.DEVICES + "/stub/wifi").optString("ssid"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertEquals(password, StandIns.get(StandIns.DEVICES + "/stub/wifi").getString("password"));
    }
}
