package com.solrorex.twente_enschede_base.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.solrorex.twente_enschede_base.R;
import com.solrorex.twente_enschede_base.interfaces.IOnRegisterListener;
import com.solrorex.twente_enschede_base.ui.fragments.account.RegisterFragment;

/**
 * Hosts the RegisterFragment, started for a result by the splash screen. The result is RESULT_OK
 * after a registration (or a Facebook login, which the fragment reports itself), and
 * RESULT_CANCELED when the user backs out.
 */
public class RegisterActivity extends FragmentActivity implements IOnRegisterListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        setResult(RESULT_CANCELED);

        // After a recreation the fragment manager restores the fragment itself.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.activity_register_fragmentholder, new RegisterFragment())
                    .commit();
        }
    }

    /**
     * The Facebook login button starts its login from this activity, while the fragment's
     * UiLifecycleHelper waits for the result, so it is handed on.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getSupportFragmentManager().findFragmentById(R.id.activity_register_fragmentholder)
                .onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRegisterSuccess() {
        setResult(RESULT_OK);
        finish();
    }
}
