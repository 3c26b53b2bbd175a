/*
 * Shows the intro layout and opens LoginActivity when intro_start is pressed.
 */
package cyrivan.in.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cyrivan.in.R;

/**
 * One-screen onboarding shown on the first launch; its button leads on to login.
 */
public class IntroActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, LoginActivity.class));
                // Finished so that Back from the login screen does not return here.
                finish();
            }
        });
    }
}
