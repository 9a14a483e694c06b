/*
 * Reimplements the three-argument append by appending the plain text and then spanning exactly the
 * characters just added.
 */
package com.ixtanix.together.widget.praisewidget;

import android.text.SpannableStringBuilder;

/**
 * A SpannableStringBuilder whose append(text, span, flags) also works below API 21.
 */
public class SpannableStringBuilderAllVer extends SpannableStringBuilder {

    public SpannableStringBuilderAllVer() {
        super();
    }

    @Override
    public SpannableStringBuilder append(CharSequence text, Object what, int flags) {
        // The length before appending is where the span starts; for example, a length of 5 plus
        // "abc" spans 5 to 8.
        int start = length();
        append(text);
        setSpan(what, start, length(), flags);
        return this;
    }
}
