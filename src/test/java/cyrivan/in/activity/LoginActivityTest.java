package cyrivan.in.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cyrivan.in.R;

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
        for (String typed : new String[]{"", "12345"}) {
            phone.setText(typed);
            login.findViewById(R.id.login_send).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(login.getString(R.string.phone_number_validation_message), phone.getError().toString());
            assertNull(ShadowDialog.getLatestDialog());
            assertNull(shadowOf(login).getNextStartedActivity());
        }
    }
}
