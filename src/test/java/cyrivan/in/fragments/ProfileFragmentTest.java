/*
 * Drives the profile screen reached from the dashboard's drawer: showing and editing the saved
 * details, picking a profile picture and a background, and logging out. Each test signs in a
 * different owner phone. The picture helpers work as a chain. gallery registers a one-colour PNG
 * under a content Uri, pick runs the ImagePickerActivity the fragment started and hands its result
 * back, and shown reduces the displayed bitmap to its size and centre colour. The logout tests
 * also read back from the backend, through StandIns.get, what the app saved there.
 */
package cyrivan.in.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.activity.DashboardActivityNew;
import cyrivan.in.activity.ImagePickerActivity;
import cyrivan.in.activity.LoginActivity;
import cyrivan.in.activity.SplashActivity;
import cyrivan.in.utility.CustomDataUtil;
import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class ProfileFragmentTest {

    /** MediaStore as on a phone: getBitmap decodes the picture at the Uri (Robolectric's own gives a blank one). */
    @Implements(MediaStore.Images.Media.class)
    public static class PhoneMediaStore {
    }

    /** The owner signed in, the app launched from its splash: the dashboard it opens. */
    public static DashboardActivityNew dashboard(String phone) throws Exception {
        // Unlike HomeFragmentTest's helper, this neither binds the MQTT service nor waits for the
        // room grid; it returns as soon as the splash screen has started the dashboard.
        StandIns.signedInOwner(RuntimeEnvironment.getApplication(), phone);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        return (DashboardActivityNew) StandIns.next(splash);
    }

    /** Taps a row of the dashboard's drawer menu (3 Profile, 4 Notifications). */
    public static void menu(Activity dashboard, int row) {
        ListView list = dashboard.findViewById(R.id.drawer_menu_list);
        // A fresh row view is built for performItemClick, the position doubles as the id, and the
        // looper is idled so the chosen screen is committed.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the gallery hands back: a picture 100 x 100 of one colour. */
    static Uri gallery(int color) throws Exception {
        // The path ends in the colour's int value, which can be negative, so different colours get
        // different Uris. The supplier makes a new stream from the same bytes each time, so the
        // Uri can be opened more than once.
        Bitmap picture = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/external/images/media/" + color);
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(png.toByteArray()));
        return uri;
    }

    /** Runs the picker the fragment started, the user choosing the given gallery picture in it. */
    static void pick(Activity host, Uri picture) {
        // Checks the request targets ImagePickerActivity and builds that activity with the same
        // intent, then checks the picker asked the gallery with ACTION_PICK. It answers with the
        // Uri and requires the picker to be finishing before passing its result back.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(ImagePickerActivity.class.getName(), started.intent.getComponent().getClassName());
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        ShadowActivity.IntentForResult galleryIntent = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, galleryIntent.intent.getAction());
        shadowOf(picker).receiveResult(galleryIntent.intent, Activity.RESULT_OK, new Intent().setData(picture));
        assertTrue(picker.isFinishing());
        // The picker's own result code is forwarded rather than RESULT_OK, so a picker that
        // cancelled would pass the cancel on.
        shadowOf(host).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The picture an image view shows: its size and the colour at its centre. */
    static String shown(View view) {
        // The size and the centre colour, each channel divided by 16 so small shifts compare
        // equal. For example, a 60 x 100 picture of rgb(200, 40, 40) gives "60x100 12,2,2".
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return bitmap.getWidth() + "x" + bitmap.getHeight() + " " + (Color.red(c) / 16) + "," + (Color.green(c) / 16) + "," + (Color.blue(c) / 16);
    }

    @Test
    public void profileShowsSavedDetailsAndEditsThem() throws Exception {
        DashboardActivityNew dashboard = dashboard("919800000011");
        menu(dashboard, 3);
        TextView name = dashboard.findViewById(R.id.user_name);
        TextView email = dashboard.findViewById(R.id.user_email);
        assertEquals("Asha", name.getText().toString());
        assertEquals("asha@home.example", email.getText().toString());
        // The mobile field shows the signed-in phone without its first two digits.
        assertEquals("9800000011", ((TextView) dashboard.findViewById(R.id.user_mobile_no)).getText().toString());

        View edit = dashboard.findViewById(R.id.edit_button);
        edit.performClick();
        EditText nameEdit = dashboard.findViewById(R.id.edit_name);
        EditText emailEdit = dashboard.findViewById(R.id.edit_email);
        assertEquals(View.VISIBLE, nameEdit.getVisibility());
        assertEquals("asha@home.example", emailEdit.getText().toString());

        // With the name cleared, saving must toast, keep the editor open and leave the stored name
        // as it was.
        nameEdit.setText("");
        edit.performClick();
        assertEquals("Values Can't be Empty..!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, nameEdit.getVisibility());
        assertEquals("Asha", PreferenceManager.getString(dashboard, "name", null));

        nameEdit.setText("Asha Rao");
        emailEdit.setText("asha.rao@home.example");
        edit.performClick();
        assertEquals(View.GONE, nameEdit.getVisibility());
        assertEquals("Asha Rao", name.getText().toString());
        assertEquals("asha.rao@home.example", email.getText().toString());
        edit.performClick(); // the editor opens again
        assertEquals(View.VISIBLE, nameEdit.getVisibility());
        assertEquals("Asha Rao", nameEdit.getText().toString());
        // Choosing the drawer item again rebuilds the profile, which must read the saved name and
        // start with the editor hidden.
        menu(dashboard, 3);
        assertEquals("Asha Rao", ((TextView) dashboard.findViewById(R.id.user_name)).getText().toString());
        assertTrue(dashboard.findViewById(R.id.edit_name).getVisibility() == View.GONE);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(shadows = PhoneMediaStore.class)
    public void pickedProfilePictureAndBackgroundShowAndStay() throws Exception {
        // Both pictures come from the picker and must still show after leaving the profile and
        // coming back to it.
        Application app = RuntimeEnvironment.getApplication();
        DashboardActivityNew dashboard = dashboard("919800000012");
        menu(dashboard, 3);
        // Granting both permissions up front lets the profile-picture click go straight to the
        // picker.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        dashboard.findViewById(R.id.change_profile).performClick();
        pick(dashboard, gallery(Color.rgb(200, 40, 40)));
        // The picker crops the square picture to 3:5.
        assertEquals("60x100 12,2,2", shown(dashboard.findViewById(R.id.profile)));

        // The background: the permissions are asked for, and granted, one after the other.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With both permissions denied, the background click must first ask for them.
        dashboard.findViewById(R.id.background_change).performClick();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE}) {
            assertEquals(permission, shadowOf(dashboard).getLastRequestedPermission().requestedPermissions[0]);
            shadowOf(app).grantPermissions(permission);
            // The request code 30 is given by hand here, whereas the room-picture test reads the
            // code from the recorded request.
            dashboard.onRequestPermissionsResult(30, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
        }
        pick(dashboard, gallery(Color.rgb(40, 40, 200)));
        // The chosen background must show both in the profile and behind the dashboard.
        assertEquals("60x100 2,2,12", shown(dashboard.findViewById(R.id.bg_changer)));
        assertEquals("60x100 2,2,12", shown(dashboard.findViewById(R.id.dashboard_bg)));

        // Going home and back rebuilds the profile, which must load both pictures again.
        menu(dashboard, 0);
        menu(dashboard, 3);
        assertEquals("60x100 12,2,2", shown(dashboard.findViewById(R.id.profile)));
        assertEquals("60x100 2,2,12", shown(dashboard.findViewById(R.id.bg_changer)));
    }

    @Test
    public void logoutAsksThenEndsSessionPostsConfigAndOpensLoginAloneAndLoginBringsNamesBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DashboardActivityNew dashboard = dashboard("919800000013");
        // Renaming room 1 changes the stored config; its text is taken now to compare with what
        // logout saves to the backend.
        new CustomDataUtil(app, "919800000013").setRoomNameById("919800000013", 1, "Lounge");
        String config = PreferenceManager.getString(app, "919800000013data", null);
        menu(dashboard, 3);

        dashboard.findViewById(R.id.logout).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.cancel).performClick();
        assertFalse(ask.isShowing());
        assertTrue(new SessionManager(app).isLoggedIn());
        assertNull(shadowOf(dashboard).getNextStartedActivity());

        dashboard.findViewById(R.id.logout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt_id).performClick();
        Intent login = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The two flags are masked out so that any other flags on the intent don't affect the
        // check.
        int alone = Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK;
        assertEquals(alone, login.getFlags() & alone);
        assertTrue(dashboard.isFinishing());
        assertFalse(new SessionManager(app).isLoggedIn());
        assertNull(PreferenceManager.getString(app, "phone", null));
        assertNull(PreferenceManager.getString(app, "name", null));
        // The config is posted off the main thread, so this polls until the backend has one for
        // the phone.
        StandIns.waitUntil(() -> savedConfig("919800000013") != null);
        // Both sides go through JSONObject.toString, so they are compared in the same formatting.
        assertEquals(new JSONObject(config).toString(), savedConfig("919800000013"));

        // The login screen is built from the intent the dashboard started. The phone is typed
        // without its first two digits and the OTP comes from StandIns. The first room must then
        // read "Lounge", restored from the backend because the preferences were cleared.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        ((EditText) again.findViewById(R.id.login_phone)).setText("9800000013");
        again.findViewById(R.id.login_send).performClick();
        Activity code = StandIns.next(again);
        ((EditText) code.findViewById(R.id.editOtp)).setText(StandIns.otp("919800000013"));
        DashboardActivityNew home = (DashboardActivityNew) StandIns.next(code);
        assertEquals("Lounge", HomeFragmentTest.text(HomeFragmentTest.row(home.findViewById(R.id.homeRecyclerveiw), 0), R.id.roomName));
    }

    @Test
    public void configRefusedAfterTheLogoutClosedTheScreenIsOnlyLogged() throws Exception {
        DashboardActivityNew dashboard = dashboard("919800000014");
        menu(dashboard, 3);
        StandIns.reset(); // the backend no longer knows the user and refuses the config
        dashboard.findViewById(R.id.logout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt_id).performClick();
        Thread.sleep(500); // the logout's thread hands the post to the main thread...
        shadowOf(Looper.getMainLooper()).runOneTask(); // ...which shows the progress and sends the config
        Dialog progress = ShadowDialog.getLatestDialog();
        Instrumentation system = new Instrumentation(); // the finished screen goes, as on a phone
        system.callActivityOnPause(dashboard);
        system.callActivityOnStop(dashboard);
        system.callActivityOnDestroy(dashboard);
        // The backend's refusal comes back on another thread; the wait ends when the progress
        // dialog is hidden, after which the remaining posts are run.
        StandIns.waitUntil(() -> !progress.isShowing());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Wraps checked exceptions so the method can be called from the waitUntil lambda, and returns
     * null while the backend's answer has no config.
     */
    private static String savedConfig(String phone) {
        try {
            JSONObject answer = StandIns.get(StandIns.BACKEND + "/api/app/get_user_config//" + phone);
            return answer.has("config") ? answer.getJSONObject("config").toString() : null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
