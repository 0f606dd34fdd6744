/*
 * Implements all three TextWatcher callbacks as no-ops; the editor calls them before, during and
 * after each change, and a subclass overrides only the ones it reacts to.
 */
package com.android.ext;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * A TextWatcher that does nothing, so that callers override only the methods they need.
 */
public class BaseTextWatcher implements TextWatcher {

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    public void afterTextChanged(Editable s) {
    }
}
