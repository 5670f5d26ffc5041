/*
 * An input filter that strips spaces from each inserted piece of text, leaving all other
 * characters.
 */
package com.velvibex.baselib.view.tool;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops every space from typed or pasted text.
 */
public class InputFilterSpace implements InputFilter {
    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String input = source.subSequence(start, end).toString();
        if (!input.contains(" ")) {
            // Returning null keeps the source as typed, with its spans, when there is no space.
            return null;
        }
        // For example, a paste of "a b c" is inserted as "abc".
        return input.replace(" ", "");
    }
}
