/*
 * Exercises the dashboard's Children screen against the backend: listing children with initial,
 * phone and room names, adding a child through the form dialog, changing a child's rooms, and
 * deleting with confirmation. openChildren signs the owner in, posts the requested children, goes
 * through the splash to the dashboard, picks the drawer entry, and waits for every child to be
 * listed. It also stores the owner's id, which tests use to query child_list directly and confirm
 * what the backend holds.
 */
package cyrivan.in.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.activity.DashboardActivityNew;
import cyrivan.in.activity.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class ChildsFragmentTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by openChildren and read afterwards, so it is only meaningful after that call.
     */
    private String ownerId;

    /** The owner signed in with the given children (name, phone, rooms...) on the dashboard, Children opened. */
    private RecyclerView openChildren(String... children) throws Exception {
        // Children are given as flat triples of name, phone and rooms JSON; for example, six
        // arguments post two children and the wait below expects 6 / 3 = 2 rows.
        ownerId = StandIns.signedInOwner(app, "919800000001").getString("id");
        for (int i = 0; i < children.length; i += 3) {
            StandIns.post("add_child", "name", children[i], "phone", children[i + 1], "rooms", children[i + 2],
                    "gender", "Male", "email", "", "parent_id", ownerId);
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        DashboardActivityNew dashboard = (DashboardActivityNew) StandIns.next(splash);
        // Drawer position 1 opens the Children screen.
        HomeFragmentTest.menu(dashboard, 1);
        RecyclerView list = dashboard.findViewById(R.id.child_rv);
        StandIns.waitUntil(() -> list.getAdapter().getItemCount() == children.length / 3);
        return list;
    }

    private static View row(RecyclerView list, int position) {
        // Idling lets pending layout run, since findViewHolderForAdapterPosition gives null for a
        // position not yet laid out.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsChildrenWithInitialsPhonesAndRoomNames() throws Exception {
        RecyclerView list = openChildren("Ravi", "919800000011", "[1, 3]", "Meera", "919800000012", "[2]");
        View ravi = row(list, 0);
        // The first column shows the initial of the child's name, R for Ravi.
        assertEquals("R", text(ravi, R.id.child_profile_name));
        assertEquals("Ravi", text(ravi, R.id.child_name));
        assertEquals("919800000011", text(ravi, R.id.child_mobile));
        // Room ids are shown by name: [1, 3] as Living Room and Kitchen, and [2] as Bedroom.
        assertEquals("[Living Room, Kitchen]", text(ravi, R.id.roomNames));
        assertEquals("[Bedroom]", text(row(list, 1), R.id.roomNames));

        // Leaving the screen before the list comes is no crash (both picks before the answer can be handled).
        Activity dashboard = (Activity) list.getContext();
        ListView menu = dashboard.findViewById(R.id.drawer_menu_list);
        // The real-time sleep gives the list request time to answer off the main thread, and the
        // idle after it delivers that answer after the screen was left; the test passes if nothing
        // throws.
        menu.performItemClick(menu.getAdapter().getView(1, null, menu), 1, 1);
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(2000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addChildRefusesABadFormThenPostsAndListsTheNewChild() throws Exception {
        RecyclerView list = openChildren();
        list.getRootView().findViewById(R.id.add_child).performClick();
        Dialog form = ShadowDialog.getLatestDialog();
        View add = form.findViewById(R.id.add);
        EditText name = form.findViewById(R.id.et_usertxt), phone = form.findViewById(R.id.et_phntxt),
                email = form.findViewById(R.id.actv_email);
        // Each submit reports only the first failing field: the empty name, then the five-digit
        // phone, then kiran@home as the email.
        add.performClick();
        assertNotNull(name.getError());
        name.setText("Kiran");
        phone.setText("12345");
        add.performClick();
        assertNotNull(phone.getError());
        // The trailing space is accepted; the child is listed below as 919800000021.
        phone.setText("9800000021 ");
        email.setText("kiran@home");
        add.performClick();
        assertNotNull(email.getError());
        email.setText("kiran@home.example");
        add.performClick();
        // Gender and room are checked after the text fields and reported as toasts.
        assertEquals(app.getString(R.string.please_select_gender), ShadowToast.getTextOfLatestToast());
        form.findViewById(R.id.femalebtn_layout).performClick();
        add.performClick();
        assertEquals(app.getString(R.string.sel_one_room), ShadowToast.getTextOfLatestToast());
        // The backend still has no children, so none of the refused submits posted anything.
        assertEquals(0, StandIns.post("child_list", "parent_id", ownerId).getJSONArray("childs").length());

        RecyclerView rooms = form.findViewById(R.id.rooms_rv);
        // Room row 1 is Bedroom, so the new child is listed with [Bedroom].
        row(rooms, 1).findViewById(R.id.child_check).performClick();
        add.performClick();
        // A successful add closes the dialog and the list is refilled from the backend.
        StandIns.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(form.isShowing());
        assertEquals("Kiran", text(row(list, 0), R.id.child_name));
        assertEquals("919800000021", text(row(list, 0), R.id.child_mobile));
        assertEquals("[Bedroom]", text(row(list, 0), R.id.roomNames));

        // The next form starts with no gender, whatever the last one had.
        list.getRootView().findViewById(R.id.add_child).performClick();
        Dialog next = ShadowDialog.getLatestDialog();
        ((EditText) next.findViewById(R.id.et_usertxt)).setText("Mira");
        ((EditText) next.findViewById(R.id.et_phntxt)).setText("9800000022");
        ((EditText) next.findViewById(R.id.actv_email)).setText("mira@home.example");
        next.findViewById(R.id.add).performClick();
        assertEquals(app.getString(R.string.please_select_gender), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void updateShowsTheChildsRoomsTickedAndSendsTheNewOnes() throws Exception {
        RecyclerView list = openChildren("Ravi", "919800000011", "[1, 3]");
        // The update dialog lists all three rooms with the child's current ones ticked.
        row(list, 0).findViewById(R.id.chile_update).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView rooms = dialog.findViewById(R.id.rooms_rv_update);
        CheckBox[] boxes = new CheckBox[3];
        for (int i = 0; i < 3; i++) {
            boxes[i] = row(rooms, i).findViewById(R.id.child_check);
        }
        // Rooms 1 and 3 appear as boxes 0 and 2, and box 1 is Bedroom.
        assertTrue(boxes[0].isChecked() && !boxes[1].isChecked() && boxes[2].isChecked());

        // Unticking both leaves no room, which is refused with a toast while the dialog stays
        // open.
        boxes[0].performClick();
        boxes[2].performClick();
        dialog.findViewById(R.id.update).performClick();
        assertEquals(app.getString(R.string.sel_one_room), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        // Ticking only Bedroom sends [2]; the row text changes only after the update returns and
        // the list is redrawn, hence both waits.
        boxes[1].performClick();
        dialog.findViewById(R.id.update).performClick();
        StandIns.waitUntil(() -> !dialog.isShowing());
        StandIns.waitUntil(() -> text(row(list, 0), R.id.roomNames).equals("[Bedroom]"));
    }

    @Test
    public void deleteRemovesTheChildOnConfirmAndKeepsItOnCancel() throws Exception {
        RecyclerView list = openChildren("Ravi", "919800000011", "[1]", "Meera", "919800000012", "[2]");
        row(list, 0).findViewById(R.id.child_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel closes the confirmation without deleting; a second of looper time lets any
        // delayed work run before the count is checked in the list and at the backend.
        confirm.findViewById(R.id.delete_cancel).performClick();
        assertFalse(confirm.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(2, StandIns.post("child_list", "parent_id", ownerId).getJSONArray("childs").length());

        row(list, 0).findViewById(R.id.child_delete).performClick();
        // Confirming deletes Ravi, so Meera moves up to position 0 both in the list and in the
        // backend's answer.
        ShadowDialog.getLatestDialog().findViewById(R.id.delete_ok).performClick();
        StandIns.waitUntil(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("Meera", text(row(list, 0), R.id.child_name));
        JSONArray left = StandIns.post("child_list", "parent_id", ownerId).getJSONArray("childs");
        assertEquals("Meera", left.getJSONObject(0).getString("name"));
    }
}
