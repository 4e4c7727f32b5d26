/*
 * Runs the password restore form: one email field whose validity decides whether submit is
 * enabled, plus links that hand navigation back to the host through Interaction. onViewCreated
 * wires the click handlers and combines email text changes with validation messages into a
 * ViewState that only toggles the submit button. Messages come from focus loss and from the
 * mEmailValidations subject, which typing clears and submit clicks set. A valid submit passes the
 * typed email to the host, and onDetach clears the host title and unsubscribes.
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.doapps.android.mln.app.R;
import com.main.paywall.TextFormatter;
import com.main.paywall.util.Common;
import com.tgam.IMainApp;
import com.tgam.design.widget.AutoResetTextInputLayout;
import com.tgam.utils.RxBindings;
import com.tgam.utils.Utils;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.subjects.BehaviorSubject;

/**
 * Password restore screen. The submit form is swapped for the success container when the host
 * calls submittedEmailForPasswordRestore.
 */
public class PasswordRestoreFragment extends Fragment {

    private View submitContainer;
    private View successContainer;
    private AutoResetTextInputLayout emailView;
    private View submitView;
    private Interaction interaction;
    /**
     * Held so that a re-created view or a detach stops the previous stream.
     */
    private Subscription subscription;

    /**
     * Latest injected email message: null from typing or a valid submit, the invalid-email text
     * from a failed submit. Its initial null gives combineLatest a value at once.
     */
    private BehaviorSubject<String> mEmailValidations = BehaviorSubject.create((String) null);

    /**
     * Two-part sign-up label with only the second part in link color and with the extra flag set.
     */
    private CharSequence makeSignUpText() {
        int linkColor = getActivity().getColor(R.color.link);
        TextFormatter.TextStyle textStyle = new TextFormatter.TextStyle(0, false, 0f);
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
     * Empty or null text is invalid. A failure also writes the invalid-email error onto the field,
     * but this method never clears an existing error. Both submit and focus loss use it, so both
     * show the error.
     */
    private boolean validateEmail() {
        CharSequence text = null == emailView.getEditText() ? "" : emailView.getEditText().getText();
        boolean valid = !TextUtils.isEmpty(text) && Common.emailPattern.matcher(text).matches();
        if (!valid) {
            emailView.setError(getString(R.string.invalid_email_address));
        }
        return valid;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is checked with Utils.assertImplements before the cast.
        Utils.assertImplements(context, Interaction.class);
        interaction = (Interaction) context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((IMainApp) getActivity().getApplication()).getAppComponent().getPaywallManager().getClass();

        return inflater.inflate(R.layout.fragment_password_restore, container, false);
    }
    @Override
    public void onDetach() {
        super.onDetach();
        // setTitle must run before interaction is nulled; in the other order this call would throw
        // NullPointerException.
        interaction.setTitle(null);
        interaction = null;
        if (null != subscription) {
            subscription.unsubscribe();
        }
        subscription = null;
    }
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.emailView = view.findViewById(R.id.email_input_layout);
        this.submitContainer = view.findViewById(R.id.submit_container);
        this.successContainer = view.findViewById(R.id.success_container);
        this.submitView = view.findViewById(R.id.action_submit);

        // Each new view starts on the submit form, so a re-created view does not keep the success
        // state.
        submitContainer.setVisibility(View.VISIBLE);
        successContainer.setVisibility(View.GONE);


        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On success the message is cleared, the keyboard hidden and the raw text handed
                // to the host. On failure the message is pushed, which disables submit through
                // ViewState.
                if (validateEmail()) {
                    mEmailValidations.onNext(null);
                    Utils.hideKeyboard(getActivity());
                    interaction.submitEmailForPasswordRestore(emailView.getEditText().getText().toString());
                } else {
                    mEmailValidations.onNext(getString(R.string.invalid_email_address));
                }

            }
        }
        );

        View cancelView = view.findViewById(R.id.action_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.cancelRegistration();
            }
        });

        // Only a TextView can take the styled label: a single part in underline color with the
        // fourth flag set.
        if (cancelView instanceof TextView) {
            TextFormatter.TextStyle[] cancelFormatters = new TextFormatter.TextStyle[]{
                    new TextFormatter.TextStyle(getActivity().getColor(R.color.underline), false, 0f, true)
            };
            ((TextView) cancelView).setText(new TextFormatter()
                    .parts(
                            getString(R.string.login_restore_cancel)
                    ).format(cancelFormatters));
        }

        View loginActionView = view.findViewById(R.id.action_login);
        loginActionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.gotoLogin();
            }
        });

        TextView signUpView = view.findViewById(R.id.action_sign_up);
        signUpView.setText(makeSignUpText());

        signUpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                interaction.gotoSignUp();
            }
        });

        // Typing pushes null, which re-enables submit for non-empty text until the next check.
        Observable<CharSequence> emailViewChanges = RxBindings.textChanges(emailView.getEditText())
                .doOnNext(new Action1<CharSequence>() {
                    @Override
                    public void call(CharSequence charSequence) {
                        mEmailValidations.onNext(null);
                    }
                });

        // validate only when the field loses focus
        Observable<String> emailValidationChanges = RxBindings.focusChanges(emailView.getEditText())
                .filter(new Func1<Boolean, Boolean>() {
                    @Override
                    public Boolean call(Boolean hasFocus) {
                        return !hasFocus;
                    }
                })
                .map(new Func1<Boolean, String>() {
                    @Override
                    public String call(Boolean hasFocus) {
                        // After the filter hasFocus is always false here, so the result depends
                        // only on the current text through validateEmail, which also sets the
                        // field error.
                        return validateEmail() ? null : getString(R.string.invalid_email_address);
                    }
                })
                .mergeWith(mEmailValidations);

        // Emits once both sources have emitted. Example: a focus loss with "x" fails, the message
        // is non-null and submit is disabled; the next keystroke pushes null and submit is enabled
        // again.
        Subscription stateChanges = Observable.combineLatest(
                emailViewChanges, emailValidationChanges,
                new Func2<CharSequence, String, ViewState>() {
                    @Override
                    public ViewState call(CharSequence emailText, String emailValidationMessage) {
                        ViewState viewState = new ViewState();
                        viewState.emailText = emailText;
                        viewState.emailValidationMessage = emailValidationMessage;
                        return viewState;
                    }
                })
                .subscribe(new Action1<ViewState>() {
                    @Override
                    public void call(ViewState viewState) {
                        submitView.setEnabled(viewState.isSubmitEnabled());
                    }
                });

        if (null != subscription) {
            subscription.unsubscribe();
        }
        subscription = stateChanges;
    }

    /**
     * Requires onViewCreated to have run, since both containers come from the view. No flag is
     * stored, so a re-created view returns to the form.
     */
    public void submittedEmailForPasswordRestore() {
        submitContainer.setVisibility(View.GONE);
        successContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // Same check and cast as the Context overload, so both overloads leave the same state.
        Utils.assertImplements(context, Interaction.class);
        interaction = (Interaction) context;
    }

    /**
     * Host contract checked on attach; onDetach calls setTitle with null.
     */
    public interface Interaction {
        void submitEmailForPasswordRestore(String email);

        void cancelRegistration();

        void gotoLogin();

        void setTitle(@Nullable String text);

        void gotoSignUp();
    }

    public class ViewState {
        CharSequence emailText;
        String emailValidationMessage;

        public boolean isSubmitEnabled() {
            // Example: text "a" with no message gives true, while empty text or any pending
            // message gives false.
            return !TextUtils.isEmpty(emailText) && emailValidationMessage == null;
        }
    }
}
