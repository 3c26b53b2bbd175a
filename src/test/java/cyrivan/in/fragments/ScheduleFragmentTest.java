/*
 * Robolectric tests drive the dashboard's schedule screen from the profile menu down to the
 * backend. `withSchedules` seeds two schedules for hub101 and `openSchedules` walks to a room's
 * list. The touch helpers swipe a row and tap the button it uncovers. Each test checks two things:
 * the rendered rows, read back as text with a "(past)" mark taken from the row colour, and the
 * entries the get_schedules endpoint returns. The main looper is idled after every click, and
 * `StandIns.waitUntil` polls for results that arrive asynchronously.
 */
package cyrivan.in.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.activity.DashboardActivityNew;

@RunWith(RobolectricTestRunner.class)
public class ScheduleFragmentTest {

    /**
     * PAST lies before any run date and LATER after it, so the list holds one greyed and one live
     * row. Both are in the form `backend` reads back as fire_time, which the assertions compare
     * verbatim.
     */
    private static final String PAST = "2020-01-01T08:00:00";
    private static final String LATER = "2030-01-02T10:00:00";

    /** A dashboard whose Living Room switchboard (hub101) has a past and a later schedule. */
    private static DashboardActivityNew withSchedules() throws Exception {
        DashboardActivityNew dashboard = ProfileFragmentTest.dashboard("919800000021");
        StandIns.post("schedule_device", "device_id", "hub101", "message", "11", "fire_date", PAST);
        StandIns.post("schedule_device", "device_id", "hub101", "message", "31", "fire_date", LATER);
        return dashboard;
    }

    /** Profile, its schedule button, then a room of the grid: the schedule list. */
    private static RecyclerView openSchedules(DashboardActivityNew dashboard, int room) {
        // Each click is followed by idling the main looper so the fragment change commits before
        // the next `findViewById`; without it the schedule button or room grid would not be found
        // yet.
        ProfileFragmentTest.menu(dashboard, 3);
        dashboard.findViewById(R.id.schedule_info_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rooms = dashboard.findViewById(R.id.homeRecyclerveiw);
        // The room's view holder must already be laid out, which the preceding idle ensures. In
        // these tests position 0 holds the hub101 schedules and position 1 holds none.
        rooms.findViewHolderForAdapterPosition(room).itemView.findViewById(R.id.roomImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard.findViewById(R.id.scheduleRecyclerveiw);
    }

    /** The rows the list shows: switch text and time, "(past)" when greyed. */
    private static List<String> rows(RecyclerView list) {
        // Lets posts due within 100 ms run first, so the attached children reflect the latest
        // adapter data. Only attached rows are read, not the whole adapter.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A background that is not a `ColorDrawable` would throw `ClassCastException` here;
            // `LTGRAY` is the colour taken to mean a past schedule.
            int colour = ((ColorDrawable) row.findViewById(R.id.view_foreground).getBackground()).getColor();
            // Three tabs collapse to one space, so a row's switch text compares as a plain string
            // such as "light Action: ON @ 2020-01-01 08:00:00".
            rows.add(((TextView) row.findViewById(R.id.switch_name)).getText().toString().replace("\t\t\t", " ") + " @ "
                    + ((TextView) row.findViewById(R.id.time_of_schedule)).getText() + (colour == Color.LTGRAY ? " (past)" : ""));
        }
        return rows;
    }

    private static List<String> backend(String device) throws Exception {
        // Each `schedule_info` entry becomes "message @ fire_time", e.g. "11 @
        // 2020-01-01T08:00:00" for the first seeded schedule, in the order the endpoint returns
        // them.
        JSONArray found = StandIns.get(StandIns.BACKEND + "/api/app/get_schedules/" + device).getJSONArray("schedule_info");
        List<String> schedules = new ArrayList<>();
        for (int i = 0; i < found.length(); i++) {
            JSONObject s = found.getJSONObject(i);
            schedules.add(s.getString("message") + " @ " + s.getString("fire_time"));
        }
        return schedules;
    }

    private static void touch(RecyclerView list, long down, int action, float x, float y) {
        // All events of one gesture share the down time while the event time advances. The event
        // is recycled into the pool and must not be touched afterwards.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        list.dispatchTouchEvent(event);
        event.recycle();
        draw(list);
    }

    /** The screen redraws after each touch, as the phone does; the swipe helper works as it draws. */
    private static void draw(RecyclerView list) {
        // `createBitmap` throws on a zero width or height, so the list must be laid out before any
        // touch.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    /** Swipes a row across the list (left or right), lets it settle, then taps the button it uncovered. */
    private static void swipeAndTapButton(RecyclerView list, int row, boolean left) {
        View item = list.getChildAt(row);
        // Touches run along the row's vertical centre so every event hits that row.
        float y = item.getTop() + item.getHeight() / 2f;
        // Starts and ends 2 px inside the edges; with a 480 px list a left swipe runs from 478 to
        // 2.
        float start = left ? list.getWidth() - 2 : 2;
        float end = left ? 2 : list.getWidth() - 2;
        long down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, start, y);
        // Ten moves about one 16 ms frame apart give the gesture a steady speed; with width 480
        // each step covers 47.6 px.
        for (int i = 1; i <= 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            touch(list, down, MotionEvent.ACTION_MOVE, start + (end - start) * i / 10, y);
        }
        touch(list, down, MotionEvent.ACTION_UP, end, y);
        // One second lets the release animation settle the row in its swiped position before the
        // tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        draw(list);
        // The uncovered button sits 50 px in from the side the row moved away from.
        float button = left ? list.getWidth() - 50 : 50;
        // A fresh down time makes the tap a separate gesture from the swipe.
        down = SystemClock.uptimeMillis();
        touch(list, down, MotionEvent.ACTION_DOWN, button, y);
        touch(list, down, MotionEvent.ACTION_UP, button, y);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The reschedule dialog's time and date buttons, 07:45 and 20 June 2031 set in their pickers. */
    private static void pickTime(Dialog dialog) {
        dialog.findViewById(R.id.time_btn).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Sets 07:45 directly in the picker; the positive button then delivers it to the
        // reschedule dialog.
        time.updateTime(7, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pickDate(Dialog dialog) {
        dialog.findViewById(R.id.date_btn).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so 5 is June, matching the 2031-06-20 the tests expect.
        date.updateDate(2031, 5, 20);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void roomOpensItsSchedulesPastOnesGreyedOrTheEmptyView() throws Exception {
        DashboardActivityNew dashboard = withSchedules();
        RecyclerView list = openSchedules(dashboard, 0);
        // The schedules load asynchronously, so rows are read only once both are in the adapter.
        StandIns.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(List.of("light Action: ON @ 2020-01-01 08:00:00 (past)", "tv Action: ON @ 2030-01-02 10:00:00"), rows(list));

        // A room without schedules shows the `no_sch` view and hides the list.
        RecyclerView none = openSchedules(dashboard, 1);
        StandIns.waitUntil(() -> dashboard.findViewById(R.id.no_sch).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.getVisibility());
    }

    @Test
    public void leftSwipeReschedulesWithTheNewDateTimeAndRepeat() throws Exception {
        DashboardActivityNew dashboard = withSchedules();
        RecyclerView list = openSchedules(dashboard, 0);
        StandIns.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        swipeAndTapButton(list, 1, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The first radio button is checked before any choice is made.
        assertTrue(((RadioButton) dialog.findViewById(R.id.radioButton)).isChecked());

        pickTime(dialog);
        pickDate(dialog);
        dialog.findViewById(R.id.radioButton2).performClick();
        dialog.findViewById(R.id.repeat_weekly).performClick();
        dialog.findViewById(R.id.schedule).performClick();
        // A complete submission dismisses the dialog.
        assertFalse(dialog.isShowing());

        StandIns.waitUntil(() -> rows(dashboard.findViewById(R.id.scheduleRecyclerveiw)).equals(List.of(
                "light Action: ON @ 2020-01-01 08:00:00 (past)", "tv Action: OFF @ 2031-06-20 07:45:00")));
        // Only the swiped schedule changes; the past one keeps its message and time.
        assertEquals(List.of("11 @ " + PAST, "30 @ 2031-06-20T07:45:00"), backend("hub101"));
    }

    @Test
    public void rightSwipeDeletesTheScheduleOnceConfirmed() throws Exception {
        DashboardActivityNew dashboard = withSchedules();
        RecyclerView list = openSchedules(dashboard, 0);
        StandIns.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        swipeAndTapButton(list, 1, false);
        Dialog ask = ShadowDialog.getLatestDialog();
        // Cancelling first shows that nothing is deleted until the user confirms.
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        assertEquals(List.of("11 @ " + PAST, "31 @ " + LATER), backend("hub101"));
        assertEquals(2, rows(list).size());

        // The same row is swiped again, and this time the deletion is confirmed with the ok
        // button.
        swipeAndTapButton(list, 1, false);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt_id).performClick();
        StandIns.waitUntil(() -> rows(list).equals(List.of("light Action: ON @ 2020-01-01 08:00:00 (past)")));
        assertEquals(List.of("11 @ " + PAST), backend("hub101"));
        // `ask` is the first dialog, so this checks the cancelled one stayed closed.
        assertFalse(ask.isShowing());
    }

    @Test
    public void rescheduleWithoutTimeDateOrRepeatIsRefusedAndKeepsTheOldSchedule() throws Exception {
        DashboardActivityNew dashboard = withSchedules();
        RecyclerView list = openSchedules(dashboard, 0);
        StandIns.waitUntil(() -> list.getAdapter().getItemCount() == 2);
        swipeAndTapButton(list, 1, true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView time = dialog.findViewById(R.id.in_time);
        TextView date = dialog.findViewById(R.id.in_date);
        // Each missing field is reported in turn: first the time, then, once a time is picked, the
        // date.
        dialog.findViewById(R.id.schedule).performClick();
        assertEquals(dashboard.getString(R.string.select_time_err), time.getError().toString());
        pickTime(dialog);
        dialog.findViewById(R.id.schedule).performClick();
        assertEquals(dashboard.getString(R.string.select_date_err), date.getError().toString());
        pickDate(dialog);
        dialog.findViewById(R.id.schedule).performClick();

        // Waits in real time so any request the last click started would have reached the backend
        // before it is checked.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        // With no repeat chosen, the dialog stays open and neither the backend nor the list
        // changes.
        assertTrue(dialog.isShowing());
        assertEquals(List.of("11 @ " + PAST, "31 @ " + LATER), backend("hub101"));
        assertEquals(2, rows(list).size());
    }
}
