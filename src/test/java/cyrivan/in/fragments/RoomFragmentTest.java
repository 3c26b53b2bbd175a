/*
 * Drives the room screen against the running backend and switchboard services reached through
 * StandIns: live switch states, taps, resizing the picture, the reporting indicator, timers,
 * schedules, renaming and modes. Tests open a room, keep its switch list in grid, and compare what
 * the toggles show with the states the switchboard service holds for each hub, board by board.
 * Updates arrive from other threads and services, so waiting polls with real sleeps between 20 ms
 * steps of the main looper. Every test runs on a screen 1000 dp tall.
 */
package cyrivan.in.fragments;

import static cyrivan.in.fragments.HomeFragmentTest.dashboard;
import static cyrivan.in.fragments.HomeFragmentTest.row;
import static cyrivan.in.fragments.HomeFragmentTest.shown;
import static cyrivan.in.fragments.HomeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.activity.DashboardActivityNew;
import cyrivan.in.utility.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class RoomFragmentTest {

    /**
     * Set by open, or directly by a test; toggle and switchesFollow read it, so they must run
     * after it is set.
     */
    private RecyclerView grid;

    /** Opens the home grid's room at that position once its switchboards have reported. */
    private View open(int position, String hub) throws Exception {
        DashboardActivityNew dashboard = dashboard("919800000031");
        row(dashboard.findViewById(R.id.homeRecyclerveiw), position).findViewById(R.id.roomImage).performClick();
        View room = shown(dashboard).getView();
        grid = room.findViewById(R.id.RoomRecyclerveiw);
        waitFor(20, () -> resource(room.findViewById(R.id.device_indicator)) == R.mipmap.green1);
        switchesFollow(hub);
        return room;
    }

    /** Idles frame by frame (so the lists lay out) until the condition holds. */
    private static void waitFor(int seconds, BooleanSupplier condition) throws Exception {
        // The deadline is wall-clock time, multiplied as a long; a condition that already holds
        // returns before any sleep.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met in " + seconds + " s", System.currentTimeMillis() < end);
            // The real sleep lets network and service threads move on, and the 20 ms looper step
            // runs what they posted and lays out the lists.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /**
     * Wraps checked exceptions so the request can run inside lambdas.
     */
    private static JSONObject get(String url) {
        try {
            return StandIns.get(url);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** What the switchboard stand-in holds for a board (S1, S2...) of the hub. */
    private static JSONObject board(String hub, int n) {
        // The state endpoint keys each hub's boards as S1, S2 and so on; optJSONObject gives null
        // for a board number that is not there, which is what ends the loop in states.
        return get(StandIns.DEVICES + "/stub/state").optJSONObject(hub).optJSONObject("S" + n);
    }

    private static JSONArray schedules(String hub) {
        return get(StandIns.BACKEND + "/api/app/get_schedules/" + hub).optJSONArray("schedule_info");
    }

    /** The states of the hub's boards, S1's first, as the room lists its switches. */
    private static List<String> states(String hub) {
        List<String> states = new ArrayList<>();
        for (int n = 1; board(hub, n) != null; n++) {
            JSONArray some = board(hub, n).optJSONArray("states");
            for (int i = 0; i < some.length(); i++) {
                states.add(some.optString(i));
            }
        }
        return states;
    }

    private ToggleButton toggle(int position) {
        return row(grid, position).findViewById(R.id.toggle);
    }

    /**
     * Compares the toggles' checked states, as "1" or "0" in adapter order, with the hubs' states
     * joined in the order given. Lengths must match too, so with two hubs the room must list every
     * switch of the first before those of the second.
     */
    private void switchesFollow(String... hubs) throws Exception {
        waitFor(20, () -> {
            List<String> shown = new ArrayList<>(), held = new ArrayList<>();
            for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
                shown.add(toggle(i).isChecked() ? "1" : "0");
            }
            for (String hub : hubs) {
                held.addAll(states(hub));
            }
            return shown.equals(held);
        });
    }

    private static Dialog latest() {
        // Idling first lets dialogs shown by posted work appear before the latest one is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    /** Long-presses the switch and picks Timer, Schedule or Rename from the menu that opens; returns that dialog. */
    private Dialog switchMenu(int position, int item) {
        toggle(position).performLongClick();
        latest().findViewById(item).performClick();
        return latest();
    }

    /**
     * a and b are hour and minute for a time picker; a, b and c are year, zero-based month and day
     * for a date picker, and c is unused for times.
     */
    private static void pick(Dialog dialog, int button, int a, int b, int c) {
        dialog.findViewById(button).performClick();
        Dialog picker = latest();
        if (picker instanceof TimePickerDialog) {
            ((TimePickerDialog) picker).updateTime(a, b);
        } else {
            ((DatePickerDialog) picker).updateDate(a, b, c);
        }
        ((android.app.AlertDialog) picker).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle(); // the dialog hands the click on through its handler
    }

    private static int resource(ImageView view) {
        // Robolectric records the resource a drawable was made from, so the indicator's image is
        // compared as a mipmap id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void roomShowsLiveSwitchesSendsTapsResizesAndShowsWhetherTheSwitchboardsReport() throws Exception {
        View room = open(0, "hub101");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            names.add(text(row(grid, i), R.id.switchName));
        }
        assertEquals(Arrays.asList("light", "fan", "tv", "plug", "ac", "bulb", "socket"), names);
        String ac = states("hub101").get(4); // the first switch of the second board
        // The tap must change the held state of that switch, and the toggles must then follow it.
        toggle(4).performClick();
        waitFor(10, () -> !states("hub101").get(4).equals(ac));
        switchesFollow("hub101");

        View picture = room.findViewById(R.id.image_view_bg);
        View handle = room.findViewById(R.id.resizer_room);
        handle.performClick();
        SeekBar seekBar = room.findViewById(R.id.seekbar_room);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // The seek bar's progress becomes the picture's height directly: progress 300 gives height
        // 300.
        seekBar.setProgress(300);
        assertEquals(300, picture.getLayoutParams().height);
        // Down at y 20 and a move to y 50 drag the handle 30 down.
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        handle.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 50, 0));
        assertEquals(180, picture.getLayoutParams().height); // the handle's 150 dp top margin, dragged 30 down

        // The indicator's timer runs on java.util.Timer and Date, so the 30 s of silence are real.
        StandIns.kill("switchboards");
        // Waits up to 50 s for the red indicator; finally restarts every service even when the
        // wait fails, so later tests find them running.
        try {
            waitFor(50, () -> resource(room.findViewById(R.id.device_indicator)) == R.mipmap.red);
        } finally {
            StandIns.startAll();
        }
    }

    @Test
    public void roomOfTwoHubsShowsEachHubsStatesOnItsOwnSwitches() throws Exception {
        DashboardActivityNew dashboard = dashboard("919800000031");
        // The rooms_info preference holds JSON, and each room's roomd is itself a JSON array
        // stored as text, so it is parsed a second time.
        JSONArray rooms = new JSONObject(PreferenceManager.getString(dashboard, "rooms_info", null)).getJSONArray("rooms");
        JSONArray feed = new JSONArray(rooms.getJSONObject(0).getString("roomd"))
                .put(new JSONArray(rooms.getJSONObject(1).getString("roomd")).get(0));
        dashboard.OpenRoom("1", null, null, "Living Room", feed.toString(), rooms.getJSONObject(0).getString("roomImg"));
        grid = shown(dashboard).getView().findViewById(R.id.RoomRecyclerveiw);
        switchesFollow("hub101", "hub102");
    }

    @Test
    public void allOnThenAllOffSwitchesEverySwitchboardOfTheRoom() throws Exception {
        View room = open(0, "hub101");
        for (String all : new String[]{"1", "0"}) {
            room.findViewById(all.equals("1") ? R.id.turn_on_all : R.id.turn_off_all).performClick();
            // The list of seven matches the seven switches named in the first test.
            waitFor(10, () -> states("hub101").equals(Arrays.asList(all, all, all, all, all, all, all)));
            switchesFollow("hub101");
        }
    }

    @Test
    public void timerSendsTheDurationAndActionToTheSwitchboard() throws Exception {
        open(1, "hub102");
        Dialog timer = switchMenu(0, R.id.ap_timer);
        pick(timer, R.id.time_btn_timer, 1, 30, 0);
        assertEquals("1:30", ((EditText) timer.findViewById(R.id.in_time_timer)).getText().toString());
        timer.findViewById(R.id.timer_off).performClick();
        // String.valueOf gives "null" when the board holds no timer yet, so the wait also sees the
        // first timer arrive.
        String before = String.valueOf(board("hub102", 1).opt("last_timer"));
        timer.findViewById(R.id.setTimer).performClick();
        assertFalse(timer.isShowing());
        waitFor(10, () -> !before.equals(String.valueOf(board("hub102", 1).opt("last_timer"))));
        JSONObject sent = board("hub102", 1).optJSONObject("last_timer");
        assertEquals("90 10", sent.optInt("t") + " " + sent.optString("a"));

        // The next timer dialog shows 00:00, and sends that when no duration is picked.
        Dialog next = switchMenu(1, R.id.ap_timer);
        assertEquals("00:00", ((EditText) next.findViewById(R.id.in_time_timer)).getText().toString());
        next.findViewById(R.id.setTimer).performClick();
        // Waits for last_timer to differ from the first timer's, since both go to board S1.
        waitFor(10, () -> !sent.toString().equals(String.valueOf(board("hub102", 1).opt("last_timer"))));
        assertEquals(0, board("hub102", 1).optJSONObject("last_timer").optInt("t"));
    }

    @Test
    public void scheduleIsPostedAndSentOnlyWithTimeAndDate() throws Exception {
        open(2, "hub103");
        Dialog schedule = switchMenu(1, R.id.ap_schedule);
        String before = String.valueOf(board("hub103", 1).opt("last_schedule"));
        schedule.findViewById(R.id.schedule).performClick();
        assertEquals("Select a time", ((TextView) schedule.findViewById(R.id.in_time)).getError().toString());
        pick(schedule, R.id.time_btn, 7, 5, 0);
        schedule.findViewById(R.id.schedule).performClick();
        assertEquals("Select a date", ((TextView) schedule.findViewById(R.id.in_date)).getError().toString());
        // The 500 ms give any send that should not happen time to arrive before the checks that
        // nothing did.
        Thread.sleep(500);
        assertEquals(0, schedules("hub103").length());
        assertEquals(before, String.valueOf(board("hub103", 1).opt("last_schedule")));

        // The date picker's month 0 arrives at the switchboard as M 1 and in fire_time as month
        // 01.
        pick(schedule, R.id.date_btn, 2030, 0, 15);
        schedule.findViewById(R.id.radioButton).performClick();
        schedule.findViewById(R.id.repeat_weekly).performClick();
        schedule.findViewById(R.id.schedule).performClick();
        waitFor(10, () -> !before.equals(String.valueOf(board("hub103", 1).opt("last_schedule"))));
        JSONObject sent = board("hub103", 1).optJSONObject("last_schedule");
        StringBuilder fields = new StringBuilder();
        for (String field : new String[]{"h", "m", "s", "Y", "M", "D", "d", "a", "r"}) {
            fields.append(sent.optString(field)).append(' ');
        }
        assertEquals("7 5 0 2030 1 15 3 21 2 ", fields.toString()); // 15 January 2030 is a Tuesday (3)
        // The backend stores the schedule with the a value as its message and the picked time as
        // fire_time.
        waitFor(10, () -> schedules("hub103").length() == 1);
        JSONObject posted = schedules("hub103").optJSONObject(0);
        assertEquals("21 2030-01-15T07:05:00", posted.optString("message") + " " + posted.optString("fire_time"));
    }

    @Test
    public void renamedApplianceShowsOnItsSwitchWhenLongerThanThreeCharacters() throws Exception {
        open(1, "hub102");
        Dialog rename = switchMenu(2, R.id.ap_rename);
        EditText name = rename.findViewById(R.id.rename_appliance);
        name.setText("Fan");
        rename.findViewById(R.id.rename_bt).performClick();
        assertEquals("Name must be longer than three characters", name.getError().toString());
        assertTrue(rename.isShowing());
        name.setText("Heater");
        rename.findViewById(R.id.rename_bt).performClick();
        assertFalse(rename.isShowing());
        waitFor(5, () -> text(row(grid, 2), R.id.switchName).equals("Heater"));
        assertEquals("fan", text(row(grid, 1), R.id.switchName));

        // A long press on another switch's row, off the switch, renames that one.
        row(grid, 3).performLongClick();
        latest().findViewById(R.id.ap_rename).performClick();
        rename = latest();
        ((EditText) rename.findViewById(R.id.rename_appliance)).setText("Geyser");
        rename.findViewById(R.id.rename_bt).performClick();
        waitFor(5, () -> text(row(grid, 3), R.id.switchName).equals("Geyser"));
        assertEquals("Heater", text(row(grid, 2), R.id.switchName));
    }

    @Test
    public void modeIsCreatedListedSwitchesEverySwitchAndIsDeleted() throws Exception {
        View room = open(1, "hub102");
        room.findViewById(R.id.switchMode).performClick();
        Dialog modes = latest();
        modes.findViewById(R.id.create_mode_btn).performClick();
        Dialog create = latest();
        create.findViewById(R.id.create_mode_create).performClick();
        EditText name = create.findViewById(R.id.mode_create_name);
        assertEquals("Need to give name", name.getError().toString());

        List<String> mode = new ArrayList<>();
        for (String now : states("hub102")) {
            mode.add(now.equals("1") ? "0" : "1"); // the opposite of now, so every switch has to move
        }
        RecyclerView switches = create.findViewById(R.id.mode_items);
        // Only switches meant to be on are tapped, so this relies on every switch in the creation
        // list starting off.
        for (int i = 0; i < mode.size(); i++) {
            if (mode.get(i).equals("1")) {
                row(switches, i).findViewById(R.id.toggle).performClick();
            }
        }
        name.setText("Night");
        create.findViewById(R.id.create_mode_create).performClick();
        assertFalse(create.isShowing());

        RecyclerView listed = modes.findViewById(R.id.Create_Mode_Recyclerveiw);
        assertEquals("Night", text(row(listed, 0), R.id.switch_modes));
        row(listed, 0).performClick();
        // Tapping the mode must set every held state to its value, and the toggles must follow.
        waitFor(10, () -> states("hub102").equals(mode));
        switchesFollow("hub102");

        // Delete asks for confirmation; the list must then be empty.
        row(listed, 0).findViewById(R.id.delete_mode).performClick();
        latest().findViewById(R.id.delete_ok).performClick();
        waitFor(5, () -> listed.getAdapter().getItemCount() == 0);
    }
}
