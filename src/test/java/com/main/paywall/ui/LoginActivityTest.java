/*
 * Robolectric tests that start LoginActivity, type into its TextInputLayout fields and click its
 * buttons. They then check the field errors, the enabled states, the title, the fragment in
 * fragment_container, and whether the activity finished and with which result code. The
 * PaywallManager is read from the application's component, and its recorded fields (signedIn,
 * signUps, restoreEmail) show which requests the screens made. Clicks idle the main looper, so
 * posted work has run before the asserts. One test swaps in an application whose account config
 * hides the action_swg button.
 */
package com.main.paywall.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.config.AccountConfig;
import com.config.AppConfig;
import com.doapps.android.mln.app.R;
import com.google.android.material.textfield.TextInputLayout;
import com.main.paywall.PaywallManager;
import com.main.paywall.login.LoginHelper;
import com.tgam.IMainApp;
import com.tgam.MainApp;
import com.tgam.config.DefaultConfigManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private ActivityController<LoginActivity> controller;
    private LoginActivity activity;
    private PaywallManager paywall;

    @Before
    public void start() {
        // setup() runs create, start, resume and visible, so the login fragment is in place before
        // any test touches its views.
        controller = Robolectric.buildActivity(LoginActivity.class).setup();
        activity = controller.get();
        // Read from the application's component, so the asserts see what the screens passed to
        // this manager.
        paywall = ((IMainApp) activity.getApplication()).getAppComponent().getPaywallManager();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private TextInputLayout field(int id) {
        return (TextInputLayout) view(id);
    }

    private void type(int id, String text) {
        field(id).getEditText().setText(text);
    }

    /**
     * Returns null when the layout shows no error, so assertNull means the field is clear.
     */
    private String error(int id) {
        CharSequence error = field(id).getError();
        return error == null ? null : error.toString();
    }

    private void focus(int id) {
        field(id).getEditText().requestFocus();
    }

    private void click(int id) {
        view(id).performClick();
        // Idling the main looper runs whatever the click posted to the main thread before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Object screen() {
        // Uses the framework FragmentManager, so the screens found here are android.app fragments.
        return activity.getFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * The forgot-password line is coloured with R.color.link only over the word "password" and
     * carries exactly one underline span. The sign-up line's colour span runs from its start to
     * the end of the text and covers "Sign up". The Google button is visible with the default
     * config.
     */
    @Test
    public void opensOnTheLoginFormWithStyledLines() {
        assertTrue(screen() instanceof LoginFragment);
        assertEquals("Log in", activity.getTitle().toString());
        Spanned forgot = (Spanned) ((TextView) view(R.id.action_forgot_password)).getText();
        assertEquals("Forgot your password?", forgot.toString());
        ForegroundColorSpan link = forgot.getSpans(0, forgot.length(), ForegroundColorSpan.class)[0];
        assertEquals(activity.getColor(R.color.link), link.getForegroundColor());
        assertEquals("password", forgot.subSequence(forgot.getSpanStart(link), forgot.getSpanEnd(link)).toString());
        assertEquals(1, forgot.getSpans(0, forgot.length(), UnderlineSpan.class).length);
        Spanned signUp = (Spanned) ((TextView) view(R.id.action_sign_up)).getText();
        assertEquals("Sign up", signUp.subSequence(signUp.getSpanStart(signUp.getSpans(0, signUp.length(), ForegroundColorSpan.class)[0]), signUp.length()).toString());
        assertEquals(View.VISIBLE, view(R.id.action_swg).getVisibility());
    }

    /**
     * Returns a config manager whose AccountConfig is built with false; the Config annotation
     * below makes Robolectric use this application for that one test.
     */
    public static class NoGoogleApp extends MainApp {
        @Override
        public DefaultConfigManager getConfigManager() {
            return new DefaultConfigManager(new AppConfig(new AccountConfig(false)));
        }
    }

    @Test
    @Config(application = NoGoogleApp.class)
    public void hidesTheGoogleButtonWhenTheAccountConfigDisablesIt() {
        assertEquals(View.GONE, view(R.id.action_swg).getVisibility());
    }

    /**
     * Errors appear on the field that loses focus, never on the one gaining it. A single space
     * counts as blank, "short" is an invalid password, and typing into a field clears its error at
     * once. The login button stays disabled while the email is invalid and becomes enabled once
     * the address and the eleven-character password are both valid.
     */
    @Test
    public void checksTheFieldsOnFocusChangesAndShowsErrorsUnderTheFocusedOne() {
        focus(R.id.email_input_layout);
        assertNull(error(R.id.email_input_layout));
        type(R.id.email_input_layout, " ");
        focus(R.id.pass_input_layout);
        assertEquals("This field cannot be blank", error(R.id.email_input_layout));
        assertNull(error(R.id.pass_input_layout));
        type(R.id.pass_input_layout, "short");
        focus(R.id.email_input_layout);
        assertEquals("Invalid password", error(R.id.pass_input_layout));
        // Typing clears the email error at once, but the new bad value is reported only when focus
        // leaves again.
        type(R.id.email_input_layout, "not an email");
        assertNull(error(R.id.email_input_layout));
        focus(R.id.pass_input_layout);
        assertEquals("Invalid email address", error(R.id.email_input_layout));
        type(R.id.pass_input_layout, "long enough");
        assertNull(error(R.id.pass_input_layout));
        assertFalse(view(R.id.action_login).isEnabled());
        focus(R.id.email_input_layout);
        type(R.id.email_input_layout, "reader@example.com");
        assertNull(error(R.id.email_input_layout));
        assertTrue(view(R.id.action_login).isEnabled());
    }

    /**
     * Submitting a valid pair hides the soft keyboard and hands both values to signIn. It leaves
     * the progress view gone and finishes the activity with RESULT_OK.
     */
    @Test
    public void logsInWithEmailAndPasswordAndFinishesWithOk() {
        type(R.id.email_input_layout, "reader@example.com");
        type(R.id.pass_input_layout, "long enough");
        InputMethodManager keyboard = activity.getSystemService(InputMethodManager.class);
        // The keyboard is shown first, so the assert below proves that the click hid it.
        keyboard.showSoftInput(field(R.id.pass_input_layout).getEditText(), 0);
        click(R.id.action_login);
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals("reader@example.com", paywall.signedIn.email);
        assertEquals("long enough", paywall.signedIn.password);
        assertEquals(View.GONE, view(R.id.progress).getVisibility());
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * A bad password reports its error under the focused field when login is clicked, and signIn
     * is never called, so signedIn stays null and the activity stays open.
     */
    @Test
    public void anInvalidPairShowsItsErrorAndHandsOnNothing() {
        type(R.id.email_input_layout, "reader@example.com");
        type(R.id.pass_input_layout, "short");
        focus(R.id.pass_input_layout);
        click(R.id.action_login);
        assertEquals("Invalid password", error(R.id.pass_input_layout));
        assertNull(paywall.signedIn);
        assertFalse(activity.isFinishing());
    }

    /**
     * Each social button hands over a LoginHelper that carries its provider. start() builds a
     * second activity and re-reads the manager, so the Facebook click happens on a fresh login
     * screen.
     */
    @Test
    public void googleAndFacebookHandTheirProviderOn() {
        click(R.id.action_swg);
        assertEquals(LoginHelper.Provider.GOOGLE, paywall.signedIn.provider);
        start();
        click(R.id.action_fb);
        assertEquals(LoginHelper.Provider.FB, paywall.signedIn.provider);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theForgotPasswordLineOpensTheRestoreScreen() {
        // Opening forgot-password puts PasswordRestoreFragment into the container and retitles the
        // activity.
        click(R.id.action_forgot_password);
        assertTrue(screen() instanceof PasswordRestoreFragment);
        assertEquals("Reset password", activity.getTitle().toString());
    }

    @Test
    public void theSignUpLineSwitchesToTheSignUpState() {
        // The sign-up line asks the manager for one sign-up and changes the title, while the test
        // makes no claim about which fragment is shown.
        click(R.id.action_sign_up);
        assertEquals(1, paywall.signUps);
        assertEquals("Sign up", activity.getTitle().toString());
    }

    /**
     * Submit starts disabled with an empty field and becomes enabled as soon as anything is typed.
     * An invalid address disables it again, with the error shown, either when focus leaves or on
     * submit, and nothing is sent.
     */
    @Test
    public void restoreChecksTheEmailOnFocusLossAndOnSubmit() {
        click(R.id.action_forgot_password);
        assertFalse(view(R.id.action_submit).isEnabled());
        focus(R.id.email_input_layout);
        type(R.id.email_input_layout, "not an email");
        assertTrue(view(R.id.action_submit).isEnabled());
        field(R.id.email_input_layout).getEditText().clearFocus();
        assertEquals("Invalid email address", error(R.id.email_input_layout));
        assertFalse(view(R.id.action_submit).isEnabled());
        // Any edit clears the error and re-enables submit, even though the new text is still
        // invalid.
        type(R.id.email_input_layout, "still not");
        assertNull(error(R.id.email_input_layout));
        assertTrue(view(R.id.action_submit).isEnabled());
        click(R.id.action_submit);
        assertEquals("Invalid email address", error(R.id.email_input_layout));
        assertFalse(view(R.id.action_submit).isEnabled());
        assertNull(paywall.restoreEmail);
    }

    @Test
    public void restoreSendsAValidEmailAndShowsSuccess() {
        click(R.id.action_forgot_password);
        type(R.id.email_input_layout, "reader@example.com");
        click(R.id.action_submit);
        assertEquals("reader@example.com", paywall.restoreEmail);
        assertEquals(View.GONE, view(R.id.submit_container).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.success_container).getVisibility());
    }

    @Test
    public void restoreLinksLeadOutOfTheScreen() {
        click(R.id.action_forgot_password);
        click(R.id.action_sign_up);
        assertEquals(1, paywall.signUps);
        click(R.id.action_login);
        assertTrue(screen() instanceof LoginFragment);
        assertEquals("Log in", activity.getTitle().toString());
        click(R.id.action_forgot_password);
        click(R.id.action_cancel);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        controller.pause().stop().destroy();
        assertEquals("Log in", activity.getTitle().toString());
    }
}
