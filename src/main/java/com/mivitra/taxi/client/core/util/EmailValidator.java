/*
 * Checks that a whole string has email address form, using Android's built-in email pattern.
 */
package com.mivitra.taxi.client.core.util;

import android.util.Patterns;

public class EmailValidator {

    public static boolean validate(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
