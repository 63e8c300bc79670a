/*
 * Adds a watcher to each EditText given, and all of them forward to one afterTextChanged that
 * receives the EditText that changed.
 */
package com.cymemex.eboxlibrary.util;

import android.text.Editable;
import android.widget.EditText;

/**
 * Watches each EditText given and tells which one changed.
 */
public abstract class TextWatcherHelper {

    public TextWatcherHelper(EditText... editTexts) {
        for (final EditText editText : editTexts) {
            editText.addTextChangedListener(new SimpleTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {
                    // Qualified with the outer class, because an unqualified call would reach the
                    // anonymous watcher's own afterTextChanged and recurse.
                    TextWatcherHelper.this.afterTextChanged(editText);
                }
            });
        }
    }

    public abstract void afterTextChanged(EditText editText);
}
