/*
 * Drives a login form with email and password fields, a primary login button, and Google and
 * Facebook alternatives, and hands each sign-in attempt to the host through the Interaction
 * callbacks. onViewCreated builds reactive streams: email and password text changes, focus-based
 * validation messages and a progress flag are combined by combineLatest into a ViewState. Each
 * ViewState enables or disables the login button, sets the focused field's error and forwards the
 * progress flag to the host. The BehaviorSubject fields let typing and click handlers inject
 * validation messages and progress into those streams. The host changes progress through updateUI,
 * and onDetach unsubscribes the combined stream.
 */
package com.main.paywall.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.config.AccountConfig;
import com.doapps.android.mln.app.R;
import com.google.android.material.textfield.TextInputLayout;
import com.main.paywall.TextFormatter;
import com.main.paywall.login.LoginHelper;
import com.main.paywall.util.Common;
import com.tgam.IMainApp;
import com.tgam.config.DefaultConfigManager;
import com.tgam.utils.RxBindings;
import com.tgam.utils.Utils;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Pattern;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func5;
import rx.subjects.BehaviorSubject;

public class LoginFragment extends Fragment {

    /**
     * Override channel for the email error. Typing pushes null and a login click pushes the
     * click-time result. It is merged into the focus-based messages, so the most recent emission
     * from either source wins. Starting with null gives combineLatest a value from this source at
     * once.
     */
    private BehaviorSubject<String> mLoginValidation = BehaviorSubject.create((String) null);
    /**
     * Same override channel for the password error, fed by password typing and by login clicks.
     */
    private BehaviorSubject<String> mPasswordValidation = BehaviorSubject.create((String) null);
    /**
     * Starts false so the form is usable. The login buttons set it true and the host sets it
     * through updateUI. While it is true, isLoginButtonEnabled returns false.
     */
    private BehaviorSubject<Boolean> progressChanges = BehaviorSubject.create(false);
    private Context context;
    private Subscription subscription = null;
    private TextInputLayout email;
    private TextInputLayout password;
    private Button loginButton;
    private Button swgLoginButton;
    private Button fbLoginButton;
    private Button auth0LoginButton;
    private Interaction interaction;

    /**
     * Builds the three-part forgot-password label. Styles pair with parts by position, so only the
     * middle part gets the link color and the final true flag of the four-argument TextStyle.
     */
    private CharSequence makePasswordRestoreText() {
        int textColor = 0;
        int linkColor = getActivity().getColor(R.color.link);
        TextFormatter.TextStyle textStyle = new TextFormatter.TextStyle(textColor, false, 0f);
        TextFormatter.TextStyle linkStyle = new TextFormatter.TextStyle(linkColor, false, 0f, true);
        return new TextFormatter()
                .parts(
                        getString(R.string.login_forgot_your_password_part1),
                        getString(R.string.login_forgot_your_password_part2),
                        getString(R.string.login_forgot_your_password_part3)
                ).format(
                        textStyle, linkStyle, textStyle
                );
    }

    /**
     * Two-part sign-up label built the same way, with only the second part styled as the link.
     */
    private CharSequence makeSignUpText() {
        int textColor = 0;
        int linkColor = getActivity().getColor(R.color.link);
        TextFormatter.TextStyle textStyle = new TextFormatter.TextStyle(textColor, false, 0f);
        TextFormatter.TextStyle linkStyle = new TextFormatter.TextStyle(linkColor, false, 0f, true);
        return new TextFormatter()
                .parts(
                        getString(R.string.login_create_account_part1),
                        getString(R.string.login_create_account_part2)
                ).format(
                        textStyle, linkStyle
                );
    }

    /**
     * Applies one combined state. The button enable flag is always set, but errors go only to the
     * field that currently has focus, so an unfocused field keeps whatever error it last showed.
     */
    private void onViewStateChanged(ViewState viewState) {
        loginButton.setEnabled(viewState.isLoginButtonEnabled());

        if (email.hasFocus()) {
            email.setHintAnimationEnabled(false);
            // The error is emptied and disabled before the new message is applied, so each state
            // starts from a cleared error. A null message then leaves no error shown.
            email.setError("");
            email.setErrorEnabled(false);
            email.setError(viewState.loginValidationMessage);

        }
        if (password.hasFocus()) {
            password.setHintAnimationEnabled(false);
            password.setError("");
            password.setErrorEnabled(false);
            password.setError(viewState.passwordValidationMessage);

        }
        // Progress is forwarded to the host on every state, including repeats of the same value.
        interaction.showProgress(viewState.showProgress);
    }

    /**
     * Blank text passes when allowBlank is set, any text passes when pattern is null, and a null
     * EditText counts as blank. Example: allowBlank false, empty text and a null pattern skips the
     * blank return and then returns true because pattern is null.
     */
    private boolean validateField(EditText editText, @Nullable Pattern pattern, boolean allowBlank) {
        CharSequence text = null == editText ? "" : editText.getText();
        boolean isBlank = TextUtils.isEmpty(text);
        if (allowBlank && isBlank) return true;
        return null == pattern || pattern.matcher(text).matches();
    }

    /**
     * Casts the host to Interaction, which throws ClassCastException if the host does not
     * implement it. It also keeps the host as context for the config lookup in onViewCreated.
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        interaction = (Interaction) context;
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((IMainApp) getActivity().getApplication()).getAppComponent().getPaywallManager().getClass();

        return inflater.inflate(R.layout.fragment_login, container, false);
    }

    /**
     * Dropping the subscription stops further states from reaching onViewStateChanged, which calls
     * into the host.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        interaction = null;
        if (null != subscription) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.email = view.findViewById(R.id.email_input_layout);
        this.password = view.findViewById(R.id.pass_input_layout);
        TextView forgotPasswordView = view.findViewById(R.id.action_forgot_password);
        TextView signUpView = view.findViewById(R.id.action_sign_up);
        this.loginButton = view.findViewById(R.id.action_login);
        this.swgLoginButton = view.findViewById(R.id.action_swg);
        this.fbLoginButton = view.findViewById(R.id.action_fb);

        ConstraintLayout.LayoutParams signUpLayoutParams = (ConstraintLayout.LayoutParams) signUpView.getLayoutParams();

        // Any edit to the email text pushes null into mLoginValidation, so a shown message
        // disappears as soon as the user types.
        Observable<CharSequence> loginTextChanges = RxBindings.textChanges(this.email.getEditText())
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        mLoginValidation.onNext(null);
                    }
                });

        Observable<CharSequence> passwordTextChanges = RxBindings.textChanges(this.password.getEditText())
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        mPasswordValidation.onNext(null);
                    }
                });

        // Locals captured by the anonymous classes must be effectively final, so the mutable
        // first-focus flag lives in an AtomicBoolean.
        AtomicBoolean emailHasBeenFocused = new AtomicBoolean(false);
        Observable<String> loginValidationChanges = RxBindings.focusChanges(email.getEditText())
                .map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean hasFocus) {
                        // Only the very first focus gain is skipped. Any other event, including a
                        // focus loss or a later gain, sets the flag and validates. Example: gain
                        // returns null, then a loss with an empty field returns the blank-field
                        // message.
                        if (hasFocus && !emailHasBeenFocused.get()) {
                            // ignore the first focus gain
                            // - which makes sure we dont't render errors this early
                            return null;
                        } else {
                            emailHasBeenFocused.set(true);
                        }
                        // The blank check trims, so "   " gives the blank-field message.
                        // validateField is reached only for non-blank text, and there it sees the
                        // untrimmed value.
                        if (TextUtils.isEmpty(email.getEditText().getText().toString().trim())) {
                            return getString(R.string.login_field_cannot_be_blank);
                        } else {
                            if (!validateField(email.getEditText(), Common.emailPattern, true)) {
                                return getString(R.string.invalid_email_address);
                            } else {
                                return null;
                            }
                        }
                    }
                })
                .mergeWith(mLoginValidation);

        AtomicBoolean pwHasBeenFocused = new AtomicBoolean(false);
        Observable<String> passwordValidationChanges = RxBindings.focusChanges(password.getEditText())
                .map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean hasFocus) {
                        if (hasFocus && !pwHasBeenFocused.get()) {
                            // ignore the first focus gain
                            // - which makes sure we dont't render errors this early
                            return null;
                        } else {
                            pwHasBeenFocused.set(true);
                        }
                        if (TextUtils.isEmpty(password.getEditText().getText().toString().trim())) {
                            return getString(R.string.login_field_cannot_be_blank);
                        } else {
                            // The password rule is asked from the host on every event, and a null
                            // Pattern accepts any non-blank password.
                            if (!validateField(password.getEditText(), interaction.getPasswordPatternFromClient(), true)) {
                                return getString(R.string.invalid_password);
                            } else {
                                return null;
                            }
                        }
                    }
                })
                .mergeWith(mPasswordValidation);

        // combineLatest emits nothing until all five sources have emitted once, then emits on
        // every change of any source. The subjects supply initial values, and the text sources
        // must emit before any state is rendered.
        Subscription viewStateChanges = Observable.combineLatest(
                loginTextChanges,
                passwordTextChanges,
                loginValidationChanges,
                passwordValidationChanges,
                this.progressChanges,
                new Func5<CharSequence, CharSequence, String, String, Boolean, ViewState>() {
                    @Override
                    public ViewState call(CharSequence loginText, CharSequence passwordText, String loginValidationMessage, String passwordValidationMessage, Boolean showProgress) {
                        ViewState viewState = new ViewState();
                        viewState.loginText = loginText;
                        viewState.passwordText = passwordText;
                        viewState.loginValidationMessage = loginValidationMessage;
                        viewState.passwordValidationMessage = passwordValidationMessage;
                        viewState.showProgress = showProgress;
                        return viewState;
                    }
                }
        ).subscribe(new Action1<ViewState>() {
            @Override
            public void call(ViewState viewState) {
                onViewStateChanged(viewState);
            }
        });

        // Kept so onDetach can unsubscribe; a view created again drops the old view's subscription.
        if (null != subscription) {
            subscription.unsubscribe();
        }
        subscription = viewStateChanges;

        forgotPasswordView.setText(makePasswordRestoreText());
        forgotPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                interaction.gotoRestorePassword();
            }
        });

        signUpView.setText(makeSignUpText());
        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches the host to sign-up, then casts the activity to LoginActivity, so this
                // listener requires that host type.
                interaction.gotoSignUp();
                ((LoginActivity) getActivity()).toggleLoginRegisterState(1);
            }
        });

        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Click-time checks pass allowBlank false, unlike the focus path. An empty email
                // therefore fails here with the invalid-email message rather than the blank-field
                // one.
                boolean validEmail = validateField(email.getEditText(), Common.emailPattern, false);
                // Pushing results into the subjects overrides the focus messages, and any non-null
                // message disables the login button through ViewState.
                mLoginValidation.onNext(validEmail ? null : getString(R.string.invalid_email_address));
                boolean validPassword = validateField(password.getEditText(), interaction.getPasswordPatternFromClient(), false);
                mPasswordValidation.onNext(validPassword ? null : getString(R.string.invalid_password));
                if (validEmail && validPassword) {
                    ((IMainApp) getActivity().getApplication()).getAppComponent().getPaywallManager().getClass();
                    Utils.hideKeyboard(getActivity());
                    // Raising progress before the call disables the button and shows host progress
                    // until the host lowers it through updateUI.
                    progressChanges.onNext(true);
                    // Credentials are passed untrimmed, exactly as typed.
                    LoginHelper loginHelper = new LoginHelper(email.getEditText().getText().toString(), password.getEditText().getText().toString());
                    interaction.connectForLogin(loginHelper);
                }
            }
        });

        // context is the host kept by onAttach. The cast requires the config manager to return a
        // com.config.AppConfig.
        IMainApp mainApp = (IMainApp) context.getApplicationContext();
        DefaultConfigManager cm = mainApp.getConfigManager();
        com.config.AppConfig appConf = (com.config.AppConfig) cm.getAppConfig();
        AccountConfig accountConfig = appConf.getAccountConfig();
        // The Google button is hidden when there is no account config or its flag is off;
        // otherwise it only gets a listener. The Facebook button below is always wired.
        if (accountConfig == null || !accountConfig.isSwgLoginEnabled()) {
            swgLoginButton.setVisibility(View.GONE);
        } else {
            swgLoginButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    progressChanges.onNext(true);
                    interaction.connectForLogin(new LoginHelper(LoginHelper.Provider.GOOGLE));
                }
            });
        }

        fbLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Social logins skip field validation and only raise progress before delegating.
                progressChanges.onNext(true);
                interaction.connectForLogin(new LoginHelper(LoginHelper.Provider.FB));
            }
        });

    }

    /**
     * Host entry point for progress and the button label. The label changes only when titleText is
     * non-empty, so null or "" keeps it; a non-empty title requires onViewCreated to have set
     * loginButton.
     */
    public void updateUI(boolean showProgress, String titleText) {
        progressChanges.onNext(showProgress);
        if (!TextUtils.isEmpty(titleText)) {
           loginButton.setText(titleText);
        }

    }

    /**
     * Makes the same assignments as the Activity overload, so the state is identical whichever
     * overload the platform invokes.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        interaction = (Interaction) context;
        this.context = context;
    }

    /**
     * Host contract; the host must implement it, because both onAttach overloads cast to it.
     */
    public interface Interaction {
        void connectForLogin(LoginHelper loginHelper);

        void gotoSignUp();

        void gotoRestorePassword();

        void showProgress(boolean show);

        Pattern getPasswordPatternFromClient();
    }

    /**
     * Snapshot built only in the combineLatest combiner; its package-private fields are read by
     * onViewStateChanged.
     */
    public static class ViewState {
        CharSequence loginText;
        CharSequence passwordText;
        String loginValidationMessage;
        String passwordValidationMessage;
        boolean showProgress;

        /**
         * Example: email "a", password "b", no messages and progress false gives true. An empty
         * field, any message or progress true gives false.
         */
        public boolean isLoginButtonEnabled() {
            return !TextUtils.isEmpty(loginText) && !TextUtils.isEmpty(passwordText) && loginValidationMessage == null && passwordValidationMessage == null && !showProgress;
        }
    }
}
