/*
 * Drives the dashboard's home screen under Robolectric: the room grid, voice commands, changing a
 * room's picture and renaming rooms. Each test signs an owner in through StandIns, starts the app
 * from its splash screen and waits for the dashboard to lay out its rooms. It then acts on views
 * through clicks, long presses, dialog items and activity results it hands back by hand. The
 * public static helpers (dashboard, row, shown, text, menu) are imported by the other fragment
 * tests, so a change to how they wait affects those tests too. The main looper is idled after each
 * simulated action because the app posts its UI work there, and assertions made before that would
 * read views that have not been updated yet.
 */
package cyrivan.in.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.paho.android.service.MqttService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.activity.DashboardActivityNew;
import cyrivan.in.activity.ImagePickerActivity;
import cyrivan.in.activity.SplashActivity;
import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * The owner every test here signs in; the first test expects this account to own three rooms,
     * in the order it asserts.
     */
    private static final String OWNER = "919800000021";

    /** The owner signed in and the app launched: the splash screen fetches the rooms and opens the dashboard. */
    public static DashboardActivityNew dashboard(String phone) throws Exception {
        // The signed-in state is stored before launch because the splash screen reads it when it
        // starts.
        StandIns.signedInOwner(RuntimeEnvironment.getApplication(), phone);
        return launch();
    }

    /**
     * Shared by dashboard and by the first test, which writes a child's preferences by hand before
     * calling it. It binds the MQTT service, runs the splash screen, advances the clock and takes
     * the activity the splash started. It returns once the home grid has laid out at least one
     * row.
     */
    private static DashboardActivityNew launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric does not start bound services on its own; registering the binder of a set-up
        // MqttService lets the app's bindService call connect to it.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.setupService(MqttService.class).onBind(new Intent()));
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // idle() alone runs only messages that are already due, so the clock is moved on 1.1 s to
        // run work the splash screen posted with a delay of up to that long.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        DashboardActivityNew dashboard = (DashboardActivityNew) StandIns.next(splash);
        // The rooms arrive from an asynchronous fetch, so the test polls until the grid has a
        // child instead of asserting straight away.
        StandIns.waitUntil(() -> ((RecyclerView) dashboard.findViewById(R.id.homeRecyclerveiw)).getChildCount() > 0);
        return dashboard;
    }

    /** The row at that position, once the list has laid it out. */
    public static View row(RecyclerView list, int position) {
        // Each pass advances the main looper by one 20 ms frame and then checks for a view holder
        // at the position, so rows added by an adapter change get laid out before they are read.
        StandIns.waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // a frame: the list lays out its changes
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        // The holder is looked up again after the wait because the lambda can only return a
        // boolean.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    public static Fragment shown(DashboardActivityNew dashboard) {
        // Idling first commits any pending fragment transaction; without it, a tap that replaces
        // the fragment would still find the old one in flContent.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.flContent);
    }

    public static String text(View row, int id) {
        // Throws ClassCastException when the id belongs to a view that is not a TextView.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Picks an item of the drawer's menu. */
    public static void menu(DashboardActivityNew dashboard, int position) {
        // performItemClick needs a row view, so the adapter builds a fresh one; the position is
        // passed both as position and as id, and the looper is idled so the chosen screen is
        // committed.
        ListView menu = dashboard.findViewById(R.id.drawer_menu_list);
        menu.performItemClick(menu.getAdapter().getView(position, null, menu), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Counts rows from the adapter rather than from the list's children, so a row that is not laid
     * out yet is waited for by row instead of being skipped.
     */
    private static List<String> roomNames(DashboardActivityNew dashboard) {
        RecyclerView rooms = dashboard.findViewById(R.id.homeRecyclerveiw);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rooms.getAdapter().getItemCount(); i++) {
            names.add(text(row(rooms, i), R.id.roomName));
        }
        return names;
    }

    private static RoomFragment openedRoom(DashboardActivityNew dashboard, String title) {
        // Fails with ClassCastException when the tap did not put a RoomFragment in flContent, and
        // then checks the title shown in the room.
        RoomFragment room = (RoomFragment) shown(dashboard);
        assertEquals(title, text(room.getView(), R.id.room_name));
        return room;
    }

    /** Long-presses the home grid room's name or picture and picks an item of the menu that opens. */
    private static void roomMenu(DashboardActivityNew dashboard, int position, int view, int item, String label) {
        // The long press opens an AlertDialog with a plain list; the label is checked before
        // clicking so a wrong item index fails here rather than acting on the wrong entry.
        row(dashboard.findViewById(R.id.homeRecyclerveiw), position).findViewById(view).performLongClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(label, menu.getListView().getAdapter().getItem(item).toString());
        shadowOf(menu).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the microphone and answers as the speech recognizer would. */
    private static void say(DashboardActivityNew dashboard, String words) {
        // Two candidates are handed back with the given words first; the recognizer request is
        // checked first so that a click which started some other activity fails here.
        shown(dashboard).getView().findViewById(R.id.speech_recog).performClick();
        // Taking the next started-for-result intent consumes it, so each call sees only the
        // request its own click made.
        ShadowActivity.IntentForResult asked = shadowOf(dashboard).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        shadowOf(dashboard).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(words, "other"))));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void greetsByNameListsEveryRoomForOwnerOnlyPermittedOnesForChildAndOpensTapped() throws Exception {
        DashboardActivityNew owner = dashboard(OWNER);
        assertEquals("Welcome, Asha", text(owner.findViewById(R.id.flContent), R.id.welcome));
        assertEquals(Arrays.asList("Living Room", "Bedroom", "Kitchen"), roomNames(owner));

        Application app = RuntimeEnvironment.getApplication();
        String phone = "919800000022";
        // The rooms field is a JSON array written as text, and parent_id is the signed-in owner's
        // id read from preferences.
        StandIns.post("add_child", "name", "Ravi", "phone", phone, "gender", "Male", "email", "ravi@home.example",
                "rooms", "[2, 3]", "parent_id", PreferenceManager.getString(app, "id", null));
        StandIns.post("login_user", "req_type", "login", "phone", phone);
        // The same login and OTP calls the login screens make; the OTP comes from StandIns for
        // that phone, and the user_info object of the answer is kept.
        JSONObject child = StandIns.post("validate_OTP", "phone", phone, "otp", StandIns.otp(phone), "req_type", "login",
                "device_id", "").getJSONObject("user_info");
        // Clearing first leaves none of the owner's keys mixed in with the child's.
        PreferenceManager.clearPreferences(app); // the child logs in on this phone
        // Every field of user_info is stored as a string, so numeric fields end up saved as their
        // text.
        for (Iterator<String> keys = child.keys(); keys.hasNext(); ) {
            String key = keys.next();
            PreferenceManager.saveString(app, key, child.getString(key));
        }
        // The login screens are skipped, so the session flag is set by hand before launch.
        new SessionManager(app).setLogin(true);
        DashboardActivityNew home = launch();
        assertEquals("Welcome, Ravi", text(home.findViewById(R.id.flContent), R.id.welcome));
        assertEquals(Arrays.asList("Bedroom", "Kitchen"), roomNames(home));
        // In the child's list of two, position 1 is Kitchen, the second of rooms [2, 3], so the
        // opened room must carry id 3.
        row(home.findViewById(R.id.homeRecyclerveiw), 1).findViewById(R.id.roomImage).performClick();
        assertEquals("3", openedRoom(home, "Kitchen").getArguments().getString("roomid"));
    }

    @Test
    public void voiceOpensTheNamedRoomOrSaysWhyNot() throws Exception {
        DashboardActivityNew dashboard = dashboard(OWNER);
        say(dashboard, "switch on the kitchen");
        assertEquals("Unable to recognize command", ShadowToast.getTextOfLatestToast());
        say(dashboard, "open the garage");
        assertEquals("No Room Found", ShadowToast.getTextOfLatestToast());
        assertTrue(shown(dashboard) instanceof HomeFragment);
        // The spoken case differs from the stored name, as it also does in the rename test, so the
        // room match must ignore case.
        say(dashboard, "Open Kitchen");
        assertEquals("Opening Kitchen", ShadowToast.getTextOfLatestToast());
        openedRoom(dashboard, "Kitchen");
    }

    /** The phone's MediaStore decodes the picture at the Uri (Robolectric's hands back a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class PhoneMediaStore {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    /**
     * Samples the centre pixel. The bounds (red above 200, green and blue below 60) allow for
     * small changes from scaling, and the pixel's hex value is the failure message.
     */
    private static void assertRed(View view) {
        Bitmap shown = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int pixel = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.green(pixel) < 60 && Color.blue(pixel) < 60);
    }

    /**
     * Native graphics mode is needed so bitmaps hold real pixels and PNG encoding and decoding
     * work. The picked picture must then show on the home grid, in the drawer's room list and in
     * the room opened from the grid.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PhoneMediaStore.class)
    public void pickedRoomPictureShowsOnGridInDrawerAndInTheRoom() throws Exception {
        DashboardActivityNew dashboard = dashboard(OWNER);
        roomMenu(dashboard, 0, R.id.roomName, 0, "Change Room Image");
        // The app asks for the camera first and then for storage. Robolectric records each request
        // but does not answer it, so each one is granted and its result delivered by hand with the
        // request code it recorded.
        for (String permission : new String[]{"android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE"}) {
            ShadowActivity.PermissionsRequest asked = shadowOf(dashboard).getLastRequestedPermission();
            assertEquals(permission, asked.requestedPermissions[0]);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
            dashboard.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        // After both grants the dashboard has started the picker for a result; that intent is used
        // to build the picker, so the request code matches when the result comes back.
        ShadowActivity.IntentForResult picking = shadowOf(dashboard).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, picking.intent).setup().get();

        // 60 x 40 filled red, written as PNG, which is lossless, so the decoded pixels stay pure
        // red.
        Bitmap red = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888); // the gallery's picture
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri inGallery = Uri.parse("content://media/external/images/media/7");
        shadowOf(picker.getContentResolver()).registerInputStreamSupplier(inGallery, () -> new ByteArrayInputStream(png.toByteArray()));
        // The picker's own request, to the gallery, is answered with the content Uri; the picker
        // must then set RESULT_OK, which is checked before its result is passed on.
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(inGallery));
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // The dashboard gets the picker's result intent under its original request.
        shadowOf(dashboard).receiveResult(picking.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());

        assertRed(row(dashboard.findViewById(R.id.homeRecyclerveiw), 0).findViewById(R.id.roomImage));
        assertRed(row(dashboard.findViewById(R.id.nav_rooms_rv), 0).findViewById(R.id.nav_roomImage));
        row(dashboard.findViewById(R.id.homeRecyclerveiw), 0).findViewById(R.id.roomImage).performClick();
        assertRed(openedRoom(dashboard, "Living Room").getView().findViewById(R.id.image_view_bg));
    }

    private static void renameRoom(DashboardActivityNew dashboard, int position, int view, String name) {
        // Menu item 1 must be "Rename". It opens an appcompat AlertDialog whose custom panel holds
        // the name field as its first child; the name is typed, the positive button pressed, and
        // the looper idled.
        roomMenu(dashboard, position, view, 1, "Rename");
        android.support.v7.app.AlertDialog rename = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        ViewGroup field = rename.findViewById(android.support.v7.appcompat.R.id.custom);
        ((EditText) field.getChildAt(0)).setText(name);
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void renamedRoomShowsOnGridInDrawerOnScheduleGridAndForVoice() throws Exception {
        DashboardActivityNew dashboard = dashboard(OWNER);
        renameRoom(dashboard, 0, R.id.roomName, "Lounge");
        renameRoom(dashboard, 1, R.id.roomImage, "Den"); // the menu acts on the row pressed, not the name pressed before

        assertEquals(Arrays.asList("Lounge", "Den", "Kitchen"), roomNames(dashboard));
        ((RecyclerView) dashboard.findViewById(R.id.homeRecyclerveiw)).getAdapter().notifyDataSetChanged(); // as a picked picture does
        assertEquals(Arrays.asList("Lounge", "Den", "Kitchen"), roomNames(dashboard));
        View drawerRow = row(dashboard.findViewById(R.id.nav_rooms_rv), 0);
        assertEquals("Lounge", text(drawerRow, R.id.nav_roomName));
        drawerRow.findViewById(R.id.nav_roomImage).performClick();
        openedRoom(dashboard, "Lounge");
        // Drawer position 3 shows a screen with schedule_info_btn, which must lead to
        // HomeScheduleFragment; roomNames finds that screen's grid by the home grid's id.
        menu(dashboard, 3);
        shown(dashboard).getView().findViewById(R.id.schedule_info_btn).performClick();
        assertTrue(shown(dashboard) instanceof HomeScheduleFragment);
        assertEquals("Lounge", roomNames(dashboard).get(0));
        // Position 0 goes back to the home screen, which has to show the new name again.
        menu(dashboard, 0);
        assertEquals("Lounge", roomNames(dashboard).get(0));
        // The lowercase phrase must match the renamed room, not its old name.
        say(dashboard, "open lounge");
        openedRoom(dashboard, "Lounge");
    }
}
