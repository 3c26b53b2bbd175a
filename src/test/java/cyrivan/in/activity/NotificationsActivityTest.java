/*
 * Checks the drawer's notifications screen against the backend. With nothing posted, it shows the
 * empty view and its close button finishes the screen. After a schedule and a child are posted,
 * the list shows both as title and message rows with a time, and the empty view is hidden. The
 * dashboard and its menu opener come from ProfileFragmentTest, and the same dashboard opens the
 * screen twice, so each StandIns.next call picks up the screen started by the latest drawer pick.
 */
package cyrivan.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.fragments.ProfileFragmentTest;
import cyrivan.in.utility.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsActivityTest {

    /**
     * Renders a row as "title: message" so each assertion compares one string; the test idles the
     * main looper before calling it, so the rows are already laid out.
     */
    private static String row(RecyclerView list, int i) {
        View row = list.findViewHolderForAdapterPosition(i).itemView;
        return ((TextView) row.findViewById(R.id.notification_title)).getText() + ": "
                + ((TextView) row.findViewById(R.id.notification_message)).getText();
    }

    @Test
    public void drawerNotificationsListsTheBackendsOrTheEmptyViewAndCloses() throws Exception {
        DashboardActivityNew dashboard = ProfileFragmentTest.dashboard("919800000031");
        ProfileFragmentTest.menu(dashboard, 4);
        Activity none = StandIns.next(dashboard);
        // The signed-in phone is handed on to the screen as the mobileNumber extra.
        assertEquals("919800000031", none.getIntent().getStringExtra("mobileNumber"));
        StandIns.waitUntil(() -> none.findViewById(R.id.no_notifications_layout).getVisibility() == View.VISIBLE);
        none.findViewById(R.id.close_notifications).performClick();
        assertTrue(none.isFinishing());

        // The schedule is posted first and the child second; the expected order below puts the
        // later entry at position 0.
        StandIns.post("schedule_device", "device_id", "hub102", "message", "21", "fire_date", "2030-01-02T10:00:00");
        StandIns.post("add_child", "name", "Ravi", "phone", "919800000032", "rooms", "[2]",
                "parent_id", PreferenceManager.getString(dashboard, "id", null));
        ProfileFragmentTest.menu(dashboard, 4);
        Activity notifications = StandIns.next(dashboard);
        RecyclerView list = notifications.findViewById(R.id.notificationsRecyclerveiw);
        // The list is filled from the backend off the main thread, so the test waits for both
        // entries before reading rows.
        StandIns.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("Child added: Ravi (919800000032) can now use rooms [2]", row(list, 0));
        assertEquals("Schedule created: Bedroom fan on at 2030-01-02T10:00:00", row(list, 1));
        // Only checks that the time text is non-empty; its exact value is not asserted.
        assertTrue(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.notification_time)).getText().length() > 0);
        assertEquals(View.GONE, notifications.findViewById(R.id.no_notifications_layout).getVisibility());
    }
}
