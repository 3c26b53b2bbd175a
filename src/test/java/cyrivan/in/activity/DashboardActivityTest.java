/*
 * Drives the dashboard's drawer under Robolectric with helpers imported from HomeFragmentTest:
 * each menu position must show its fragment or start NotificationsActivity, and the drawer's room
 * list must open a room.
 */
package cyrivan.in.activity;

import static cyrivan.in.fragments.HomeFragmentTest.dashboard;
import static cyrivan.in.fragments.HomeFragmentTest.menu;
import static cyrivan.in.fragments.HomeFragmentTest.row;
import static cyrivan.in.fragments.HomeFragmentTest.shown;
import static cyrivan.in.fragments.HomeFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyrivan.in.R;
import cyrivan.in.fragments.ChildsFragment;
import cyrivan.in.fragments.ConfigurationFragment;
import cyrivan.in.fragments.HomeFragment;
import cyrivan.in.fragments.ProfileFragment;
import cyrivan.in.fragments.RoomFragment;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {

    @Test
    public void drawerMenuOpensEachScreenAndItsRoomListOpensARoom() throws Exception {
        DashboardActivityNew dashboard = dashboard("919800000011");
        Class<?>[] screens = {HomeFragment.class, ChildsFragment.class, ConfigurationFragment.class, ProfileFragment.class};
        // screens is indexed by menu position, so position 0 expects HomeFragment and is checked
        // last, after the other three have replaced it.
        for (int position : new int[]{1, 2, 3, 0}) {
            menu(dashboard, position);
            assertEquals(screens[position], shown(dashboard).getClass());
        }
        // Position 4 starts NotificationsActivity instead of swapping a fragment, and passes the
        // dashboard's phone as mobileNumber.
        menu(dashboard, 4);
        Intent notifications = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NotificationsActivity.class.getName(), notifications.getComponent().getClassName());
        assertEquals("919800000011", notifications.getStringExtra("mobileNumber"));

        RecyclerView rooms = dashboard.findViewById(R.id.nav_rooms_rv);
        // Three rooms are expected for this owner, and row 1 is the one named Bedroom.
        assertEquals(3, rooms.getAdapter().getItemCount());
        row(rooms, 1).findViewById(R.id.nav_roomImage).performClick();
        RoomFragment room = (RoomFragment) shown(dashboard);
        assertEquals("Bedroom", text(room.getView(), R.id.room_name));

        // The room's switches and the drawer's rooms are listed side by side.
        row(room.getView().findViewById(R.id.RoomRecyclerveiw), 0);
        // Checked again after the room's switch list has been bound, so showing a room must leave
        // the drawer's room count and names as they were.
        assertEquals(3, rooms.getAdapter().getItemCount());
        assertEquals("Bedroom", text(row(rooms, 1), R.id.nav_roomName));
    }
}
