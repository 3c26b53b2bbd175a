/*
 * Checks where the splash screen sends the user. On first launch it opens Intro, on later launches
 * or when the backend no longer knows the saved user it opens Login, and with a session it fetches
 * rooms and connection settings and opens the dashboard. Without the backend or a network it shows
 * a retry dialog instead, and retry runs the same checks again. launch builds the activity and
 * advances the main looper past its delay, and nextScreen reads the class of the intent it
 * started.
 */
package cyrivan.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.utility.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances 1100 ms of looper time so the splash delay has passed and its next step has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return splash;
    }

    private Class<?> nextScreen(SplashActivity splash) throws Exception {
        // getNextStartedActivity removes the intent from the queue, so each started screen can be
        // read only once.
        return Class.forName(shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firstLaunchOpensIntroThenLaterLaunchOpensLogin() throws Exception {
        assertEquals(IntroActivity.class, nextScreen(launch()));
        // The first launch clears the first-time flag, which is why the second launch in this test
        // goes to Login.
        assertFalse(new PreferenceManager(RuntimeEnvironment.getApplication()).isFirstTimeLaunch());
        assertEquals(LoginActivity.class, nextScreen(launch()));
    }

    @Test
    public void sessionFetchesRoomsAndOpensDashboardOffersRetryWithoutBackendAndLoginWhenRefused() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        StandIns.signedInOwner(app, "919800000001");
        Activity dashboard = StandIns.next(launch());
        assertEquals(DashboardActivityNew.class, dashboard.getClass());
        assertEquals(3, new JSONObject(PreferenceManager.getString(app, "rooms_info", "")).getJSONArray("rooms").length());
        // The launch also stores the connection settings and the grouping value returned for the
        // session.
        assertEquals("127.0.0.1", PreferenceManager.getString(app, "ip", null));
        assertEquals("1883", PreferenceManager.getString(app, "port", null));
        assertEquals("grouping", PreferenceManager.getString(app, "grouping", null));
        RecyclerView home = dashboard.findViewById(R.id.homeRecyclerveiw);
        // The dashboard's home list fills asynchronously with one entry per room.
        StandIns.waitUntil(() -> home.getAdapter().getItemCount() == 3);

        // With the backend down, the splash must neither start a screen nor finish. The finally
        // block restarts it so a failed assertion does not leave later tests without a backend.
        StandIns.kill("backend");
        SplashActivity splash;
        try {
            splash = launch();
            StandIns.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.retry) != null);
            assertNull(shadowOf(splash).getNextStartedActivity());
            assertFalse(splash.isFinishing());
        } finally {
            StandIns.startAll();
        }
        StandIns.signedInOwner(app, "919800000001");  // the restarted backend starts empty
        // Retry on the dialog left from the failed launch repeats the checks, now against the
        // restarted backend.
        ShadowDialog.getLatestDialog().findViewById(R.id.retry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(DashboardActivityNew.class, StandIns.next(splash).getClass());

        StandIns.reset(); // the backend no longer knows the user
        assertEquals(LoginActivity.class, StandIns.next(launch()).getClass());
    }

    @Test
    public void noNetworkShowsRetryWhichChecksAgain() throws Exception {
        // The active network is saved here so it can be restored later in the test.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // A null active network makes the splash see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        SplashActivity splash = launch();
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // Retry with the network still down shows the dialog again.
        dialog.findViewById(R.id.retry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // A retry while still offline shows a new dialog instance rather than keeping the old one.
        assertTrue(ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        Dialog again = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        again.findViewById(R.id.retry).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        // With the network restored, retry goes on to Intro because no launch in this test has
        // cleared the first-time flag.
        assertEquals(IntroActivity.class, nextScreen(splash));
    }
}
