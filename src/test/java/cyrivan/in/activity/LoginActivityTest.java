package cyrivan.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.utility.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void introLeadsToLogin() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        intro.findViewById(R.id.intro_start).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyOrMalformedPhoneIsRefusedAndNothingSent() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText phone = login.findViewById(R.id.login_phone);
        // An empty field and a five-digit number must each set the validation error, show no
        // dialog and start no screen; idle lets any posted work run before the checks.
        for (String typed : new String[]{"", "12345"}) {
            phone.setText(typed);
            login.findViewById(R.id.login_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(login.getString(R.string.phone_number_validation_message), phone.getError().toString());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }

    /**
     * A fresh login screen with the digits typed without a country code and send pressed; the
     * answer arrives later, so callers wait on the looper.
     */
    private static LoginActivity logIn(String digits) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(digits);
        login.findViewById(R.id.login_send).performClick();
        return login;
    }

    @Test
    public void knownPhoneGetsACodeAndOpensTheCodeScreenForLogin() throws Exception {
        // reset empties the backend, then add_user registers the number with the 91 prefix that
        // the app must add to the typed digits.
        StandIns.reset();
        StandIns.post("add_user", "name", "Asha", "phone", "919800000031", "email", "", "gender", "Female",
                "device_id", "", "created_by", "");
        LoginActivity login = logIn("9800000031");
        // The backend's reply is delivered through the main looper, so waitUntil idles it until a
        // screen has been started.
        StandIns.waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("login", next.getStringExtra("screen"));
        // The full number with its prefix is saved under "phone", where getUserMobile reads it,
        // and the code sent for it has four digits.
        assertEquals("919800000031", PreferenceManager.getString(login, "phone", null));
        assertEquals(4, StandIns.otp("919800000031").length());
    }

    @Test
    public void unknownPhoneShowsTheBackendsMessage() throws Exception {
        StandIns.reset();
        LoginActivity login = logIn("9800000032");
        // After reset and with no add_user the backend refuses the number, and its message must
        // reach a toast while no screen starts.
        StandIns.waitUntil(() -> "User does not exist".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
