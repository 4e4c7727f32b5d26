/*
 * Moves between the login and password restore screens by swapping fragments in one container, and
 * keeps a state flag that chooses the title. Fragments call back through their Interaction
 * interfaces. The activity passes each request to the PaywallManager from the app component, then
 * updates the fragment currently shown.
 */
package com.main.paywall.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.doapps.android.mln.app.R;
import com.main.paywall.PaywallManager;
import com.main.paywall.login.LoginHelper;
import com.tgam.IMainApp;

import java.util.regex.Pattern;

/**
 * Hosts the sign-in flow: the login form, the password restore screen and the sign-up state.
 * Requests go to the app's paywall manager; a successful sign-in finishes with RESULT_OK.
 */
public class LoginActivity extends AppCompatActivity
        implements LoginFragment.Interaction, PasswordRestoreFragment.Interaction {

    /**
     * Read by setTitle(null) to choose the title. It starts at 0.
     */
    private int state;
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        progress = findViewById(R.id.progress);
        // Shows the login form only on a fresh start. On recreation the fragment manager has
        // already restored the previous fragment, and showing login here would replace it.
        if (savedInstanceState == null) {
            gotoLogin();
        }
    }

    private PaywallManager paywallManager() {
        // Requires the Application to implement IMainApp, otherwise this cast throws
        // ClassCastException.
        return ((IMainApp) getApplication()).getAppComponent().getPaywallManager();
    }

    private void show(Fragment fragment) {
        // replace removes any fragment already in the container, so only one screen shows at a
        // time. Nothing is added to the back stack.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    private Fragment current() {
        // Callers cast this result to the fragment type they expect, so each callback must arrive
        // only while that fragment is shown.
        return getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @Override
    public void connectForLogin(LoginHelper loginHelper) {
        // signIn returns its result directly, and that boolean decides whether the activity
        // closes. The cast on the next line requires the login fragment to be showing.
        boolean signedIn = paywallManager().signIn(loginHelper);
        ((LoginFragment) current()).updateUI(false, null);
        // On failure the activity stays open with the form, so the user can try again.
        if (signedIn) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void gotoSignUp() {
        // signUp is called first, and then the title switches to the sign-up state.
        paywallManager().signUp();
        toggleLoginRegisterState(1);
    }

    @Override
    public void gotoRestorePassword() {
        // The title is set after the swap, directly to the restore title rather than from the
        // state flag.
        show(new PasswordRestoreFragment());
        setTitle(getString(R.string.restore_title));
    }

    @Override
    public void showProgress(boolean show) {
        progress.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public Pattern getPasswordPatternFromClient() {
        // The pattern is compiled again on every call from the password_pattern string resource.
        return Pattern.compile(getString(R.string.password_pattern));
    }

    @Override
    public void submitEmailForPasswordRestore(String email) {
        // The fragment is told only after the request call returns. The cast requires the restore
        // fragment to be the one shown.
        paywallManager().sendPasswordRestore(email);
        ((PasswordRestoreFragment) current()).submittedEmailForPasswordRestore();
    }

    @Override
    public void cancelRegistration() {
        // RESULT_CANCELED tells the caller that no sign-in happened.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void gotoLogin() {
        // Resets the state to 0, so after sign-up or restore the title reads as login again.
        show(new LoginFragment());
        toggleLoginRegisterState(0);
    }

    /**
     * A null text gives the title of the current state.
     */
    @Override
    public void setTitle(@Nullable String text) {
        // State 1 gives the sign-up title, and any other value gives the login title.
        super.setTitle(text != null ? text : getString(state == 1 ? R.string.sign_up_title : R.string.login_title));
    }

    /**
     * 0 is logging in, 1 signing up.
     */
    public void toggleLoginRegisterState(int state) {
        this.state = state;
        // Passing null makes setTitle derive the title from the state just stored.
        setTitle(null);
    }
}
