/*
 * Wraps view listeners as RxJava 1 Observables built with Observable.create and an Emitter. Each
 * subscription registers a listener when it subscribes, and the emitter's cancellation removes it
 * when unsubscribed. LATEST backpressure keeps only the newest value when a subscriber falls
 * behind. The listener is added on whatever thread subscribes.
 */
package com.tgam.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;
import rx.functions.Cancellable;

/**
 * Streams of view events. Each subscription adds its own listener and removes it when
 * unsubscribed.
 */
public class RxBindings {

    /**
     * The current text on subscribe, then the text after each change.
     */
    public static Observable<CharSequence> textChanges(final EditText view) {
        return Observable.create(new Action1<Emitter<CharSequence>>() {
            @Override
            public void call(final Emitter<CharSequence> emitter) {
                final TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // Emits the EditText's own text object on each change. That object may
                        // change again later, so a subscriber that keeps a value can copy it with
                        // toString.
                        emitter.onNext(s);
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                    }
                };
                // The watcher is added before the current text is sent, so no change made in
                // between is missed.
                view.addTextChangedListener(watcher);
                // Only this exact watcher is removed on unsubscribe, so other watchers on the view
                // are untouched.
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        view.removeTextChangedListener(watcher);
                    }
                });
                // Sends the current text first, so a subscriber starts with a value even before
                // any typing.
                emitter.onNext(view.getText());
            }
        }, Emitter.BackpressureMode.LATEST);
    }

    /**
     * Each focus change of the view; the focus it has on subscribe is not emitted.
     */
    public static Observable<Boolean> focusChanges(final View view) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                // A view holds only one focus listener, so a second subscription, or any other
                // listener set on the view, replaces this one.
                view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        emitter.onNext(hasFocus);
                    }
                });
                emitter.setCancellation(new Cancellable() {
                    @Override
                    public void cancel() {
                        // Sets the listener to null on unsubscribe, whatever listener the view
                        // holds at that moment.
                        view.setOnFocusChangeListener(null);
                    }
                });
            }
        }, Emitter.BackpressureMode.LATEST);
    }
}
