/*
 * Drives the one-time-code screen against the backend reached through StandIns. A typed or
 * SMS-delivered code signs the user in and opens the dashboard. An empty or wrong code keeps the
 * screen, a user with no rooms is sent back to login, and the resend link stays disabled for its
 * countdown. signedUp prepares the backend user and the saved phone the screen reads, and open
 * starts the activity with the screen extra, so each test calls them in that order before touching
 * the views.
 */
package cyrivan.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.utility.PreferenceManager;
import cyrivan.in.utility.SessionManager;

@RunWith(RobolectricTestRunner.class)
public class OTPActivityTest {

    /**
     * Preferences and session state are checked through this same application context the activity
     * uses.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** As after SignUpActivity: the user exists at the backend, a code is waiting, the phone is saved. */
    private String signedUp(String phone) throws Exception {
        // Clears the backend so the phone is not already registered by another test.
        StandIns.reset();
        StandIns.post("add_user", "name", "Asha", "phone", phone, "email", "asha@home.example", "gender", "Female",
                "device_id", "", "created_by", "");
        PreferenceManager.saveString(app, "phone", phone);
        return phone;
    }

    /** Opens the code screen; the system's SMS permission dialog it starts is left unanswered. */
    private OTPActivity open(String screen) {
        OTPActivity otp = Robolectric.buildActivity(OTPActivity.class,
                new Intent(app, OTPActivity.class).putExtra("screen", screen)).setup().get();
        // Pops the permission request the screen started, so later getNextStartedActivity calls
        // see only what the code screen starts next.
        shadowOf(otp).getNextStartedActivity();
        return otp;
    }

    @Test
    public void typedCodeSavesProfileFetchesRoomsAndOpensDashboardLoggedIn() throws Exception {
        String phone = signedUp("919800000011");
        OTPActivity otp = open("SIGNUP");
        ((EditText) otp.findViewById(R.id.editOtp)).setText(StandIns.otp(phone));
        // There is no submit click: setting the full code is enough for the screen to act on it.
        assertEquals(DashboardActivityNew.class, StandIns.next(otp).getClass());
        assertTrue(new SessionManager(app).isLoggedIn());
        assertEquals("true", PreferenceManager.getString(app, "is_parent", null));
        // The rooms fetched after sign-in are stored as JSON under rooms_info; this owner has
        // three rooms.
        assertEquals(3, new JSONObject(PreferenceManager.getString(app, "rooms_info", "")).getJSONArray("rooms").length());
        assertEquals("timer", PreferenceManager.getString(app, "timer", null));
    }

    @Test
    public void emptySubmitIsRefusedAndWrongCodeShowsBackendMessageAndStays() throws Exception {
        String phone = signedUp("919800000012");
        OTPActivity otp = open("SIGNUP");
        // Submitting with the field still empty is refused locally with a toast.
        otp.findViewById(R.id.submitotptxt).performClick();
        assertEquals(otp.getString(R.string.enter_otp), ShadowToast.getTextOfLatestToast());

        ((EditText) otp.findViewById(R.id.editOtp)).setText(StandIns.otp(phone).equals("0000") ? "1111" : "0000");
        // The wrong code is chosen to differ from the real one: 1111 when the real code is 0000,
        // otherwise 0000. Entering it triggers a check whose backend answer, Invalid OTP, is shown
        // as a toast.
        StandIns.waitUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        // The count taken here lets the wait tell the second Invalid OTP toast from the first,
        // since the latest text alone would already match.
        int shown = ShadowToast.shownToastCount();
        otp.findViewById(R.id.submitotptxt).performClick();
        StandIns.waitUntil(() -> ShadowToast.shownToastCount() == shown + 1);
        assertEquals("Invalid OTP", ShadowToast.getTextOfLatestToast());
        assertFalse(otp.isFinishing());
        // No screen was started and no session exists, so a wrong code leaves the user where they
        // were.
        assertNull(shadowOf(otp).getNextStartedActivity());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void userWithoutRoomsGetsInfoAlertLeadingBackToLogin() throws Exception {
        StandIns.reset();
        // The owner's id is read from the add_user response so the child can be linked to it.
        String ownerId = StandIns.post("add_user", "name", "Asha", "phone", "919800000013", "email", "", "gender", "Female",
                "device_id", "", "created_by", "").getJSONObject("user_info").getString("id");
        String child = "919800000014";
        // The child gets an empty rooms list, which is what leads to the info alert instead of the
        // dashboard.
        StandIns.post("add_child", "name", "Ravi", "phone", child, "email", "", "gender", "Male", "rooms", "[]",
                "parent_id", ownerId);
        // A login request is posted so a code is waiting for the child when the screen opens with
        // screen login.
        StandIns.post("login_user", "req_type", "login", "phone", child);
        PreferenceManager.saveString(app, "phone", child);
        OTPActivity otp = open("login");
        ((EditText) otp.findViewById(R.id.editOtp)).setText(StandIns.otp(child));
        // Waits for a showing dialog that has the ok button, since another dialog may be the
        // latest one first.
        StandIns.waitUntil(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && dialog.findViewById(R.id.ok_txt_id) != null;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.ok_txt_id).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(otp).getNextStartedActivity().getComponent().getClassName());
        assertTrue(otp.isFinishing());
        assertFalse(new SessionManager(app).isLoggedIn());
    }

    @Test
    public void resendIsOffForTheCountdownThenAsksNewCodeAndRestartsIt() throws Exception {
        String phone = signedUp("919800000015");
        OTPActivity otp = open("SIGNUP");
        TextView resend = otp.findViewById(R.id.resendotptxt);
        TextView time = otp.findViewById(R.id.timetxt);
        // Either 0:30 or 0:29 is accepted because a second may already have passed when the view
        // is read.
        assertTrue(time.getText().toString().matches("0:(30|29)"));
        // After 29 seconds of looper time the link is still off; after 31 it is on and the timer
        // reads 0:00.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());
        assertEquals("0:00", time.getText().toString());

        // Use up the first code, so that a code waiting afterwards is a new one.
        StandIns.post("validate_OTP", "phone", phone, "otp", StandIns.otp(phone), "req_type", "SIGNUP", "device_id", "");
        // Resend disables the link at once, and the countdown restarts from 0:30 once the request
        // completes.
        resend.performClick();
        assertFalse(resend.isEnabled());
        StandIns.waitUntil(() -> time.getText().toString().matches("0:(30|29)"));
        StandIns.otp(phone);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertFalse(resend.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(resend.isEnabled());
    }

    @Test
    public void smsWithTheCodeFillsTheFieldAndSignsIn() throws Exception {
        String phone = signedUp("919800000016");
        OTPActivity otp = open("SIGNUP");
        // open does not answer the permission prompt, so the request is still recorded here for
        // the test to grant.
        ShadowActivity.PermissionsRequest asked = shadowOf(otp).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECEIVE_SMS, asked.requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.RECEIVE_SMS);
        // Granting on the shadow application and then calling the callback by hand stands for the
        // user's yes, after which the screen takes the broadcast below.
        otp.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});

        String code = StandIns.otp(phone);
        // Sending with RECEIVE_SMS as the receiver permission means only receivers holding the
        // permission just granted get it.
        app.sendBroadcast(sms("Your code is " + code + ". It expires in 10 minutes."), Manifest.permission.RECEIVE_SMS);
        // Idling delivers the broadcast; the code is picked out of the surrounding text, filled
        // in, and sign-in proceeds as if it were typed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(code, ((EditText) otp.findViewById(R.id.editOtp)).getText().toString());
        assertEquals(DashboardActivityNew.class, StandIns.next(otp).getClass());
    }

    /** The SMS_RECEIVED broadcast the telephony stack sends: one PDU (no SMSC address, then the TPDU). */
    private static Intent sms(String body) {
        // getSubmitPdu encodes the body as a 3GPP TPDU with no SMSC address given.
        byte[] tpdu = SmsMessage.getSubmitPdu(null, "+919800000099", body, false).encodedMessage;
        // A new Java array is zero-filled, so copying the TPDU from index 1 leaves a single 0 byte
        // in front of it.
        byte[] pdu = new byte[tpdu.length + 1];
        System.arraycopy(tpdu, 0, pdu, 1, tpdu.length);
        // The pdus extra holds an array of byte arrays and format names their encoding, which is
        // the shape SmsMessage.createFromPdu reads.
        return new Intent(Telephony.Sms.Intents.SMS_RECEIVED_ACTION)
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", SmsMessage.FORMAT_3GPP);
    }
}
