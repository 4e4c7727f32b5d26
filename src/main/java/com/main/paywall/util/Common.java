/*
 * Exposes the platform's email address pattern under a shared static name.
 */
package com.main.paywall.util;

import android.util.Patterns;

import java.util.regex.Pattern;

public class Common {
    public static final Pattern emailPattern = Patterns.EMAIL_ADDRESS;
}
