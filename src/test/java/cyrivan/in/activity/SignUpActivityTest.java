/*
 * Checks the sign-up form. A complete form posts add_user, saves the normalised phone and the
 * gender, and opens the code screen with screen SIGNUP. An incomplete form is refused one field at
 * a time, and an already registered phone shows the backend's message and stays. form builds the
 * activity and fills its three text fields, and send clicks sign up and returns the latest toast,
 * so tests pick gender and terms between the two calls.
 */
package cyrivan.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cyrivan.in.R;
import cyrivan.in.StandIns;
import cyrivan.in.utility.PreferenceManager;

@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private SignUpActivity form(String name, String phone, String email) {
        SignUpActivity signUp = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ((EditText) signUp.findViewById(R.id.et_usertxt)).setText(name);
        ((EditText) signUp.findViewById(R.id.et_phntxt)).setText(phone);
        ((EditText) signUp.findViewById(R.id.actv_email)).setText(email);
        return signUp;
    }

    /**
     * Idling runs the main-thread work the click posted, so field errors and toasts are in place
     * when it returns; the returned toast may be an earlier one if this send showed none.
     */
    private static CharSequence send(SignUpActivity signUp) {
        signUp.findViewById(R.id.signup).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void goodFormPostsAddUserSavesProfileAndOpensCodeScreen() throws Exception {
        StandIns.reset();
        // The phone is typed with a trailing space and without the 91 prefix; it is saved as
        // 919800000021, so the form trims it and adds the prefix.
        SignUpActivity signUp = form("Asha", "9800000021 ", "asha@home.example");
        signUp.findViewById(R.id.femalebtn_layout).performClick();
        signUp.findViewById(R.id.cb_terms_condition).performClick();
        send(signUp);
        // peek leaves the intent queued so the get below can still read it.
        StandIns.waitUntil(() -> shadowOf(signUp).peekNextStartedActivity() != null);
        Intent next = shadowOf(signUp).getNextStartedActivity();
        assertEquals(OTPActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SIGNUP", next.getStringExtra("screen"));
        assertEquals("919800000021", PreferenceManager.getString(app, "phone", null));
        assertEquals("Female", PreferenceManager.getString(app, "gender", null));
        // A four-digit code is now waiting at the backend for the saved phone.
        assertEquals(4, StandIns.otp("919800000021").length());
    }

    @Test
    public void formIsRefusedInOrderNameThenPhoneThenEmailThenGenderThenTerms() throws Exception {
        StandIns.reset();
        // Every field is wrong, so each send reports only the first failing check; the phone error
        // staying null shows checking stopped at the blank name.
        SignUpActivity signUp = form(" ", "98000", "asha@");
        send(signUp);
        TextView name = signUp.findViewById(R.id.et_usertxt);
        assertEquals(signUp.getString(R.string.mandatory_field_validation_message), name.getError().toString());
        TextView phone = signUp.findViewById(R.id.et_phntxt);
        assertNull(phone.getError());

        name.setText("Asha");
        send(signUp);
        assertEquals(signUp.getString(R.string.phone_number_validation_message), phone.getError().toString());
        TextView email = signUp.findViewById(R.id.actv_email);
        assertNull(email.getError());

        phone.setText("9800000022");
        send(signUp);
        assertEquals(signUp.getString(R.string.email_validation_message), email.getError().toString());

        email.setText("asha@home.example");
        // Once the text fields pass, a missing gender is reported as a toast rather than a field
        // error, as is the unticked terms box below.
        assertEquals(signUp.getString(R.string.please_select_gender), send(signUp));

        signUp.findViewById(R.id.malebtn_layout).performClick();
        assertEquals(signUp.getString(R.string.accept_term_condition), send(signUp));
        // Even with every field valid, the unticked terms box keeps the form from opening a
        // screen.
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void registeredPhoneShowsTheBackendsMessage() throws Exception {
        StandIns.reset();
        // Registering the same phone beforehand makes the form's add_user call fail with the
        // backend's message.
        StandIns.post("add_user", "name", "Asha", "phone", "919800000023", "email", "", "gender", "Female",
                "device_id", "", "created_by", "");
        SignUpActivity signUp = form("Ravi", "9800000023", "ravi@home.example");
        signUp.findViewById(R.id.malebtn_layout).performClick();
        signUp.findViewById(R.id.cb_terms_condition).performClick();
        send(signUp);
        // The error arrives from the backend asynchronously, so the test waits for its exact toast
        // text.
        StandIns.waitUntil(() -> "User already exists".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(signUp).getNextStartedActivity());
        assertFalse(signUp.isFinishing());
    }
}
