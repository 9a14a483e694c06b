/*
 * A ClickableSpan that remembers its text and hands both clicks and drawing style to a listener.
 * Static helpers attach such spans either to a given range of a SpannableString or to every regex
 * match within a prefix of a string. The regex helpers then put the spanned text on a TextView,
 * and every failure is logged rather than thrown.
 */
package com.ixtanix.together.widget;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.ixtanix.core.util.Logger;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexTextClickableSpan extends ClickableSpan {

    private OnTextViewClickListener mListener;
    /**
     * Text handed to the listener on click; for regex matches it is the matched substring.
     */
    private String spanText;
    private static final String TAG = "RegexTextClickableSpan";

    public RegexTextClickableSpan(String text, OnTextViewClickListener l) {
        mListener = l;
        spanText = text;
    }

    @Override
    public void onClick(View widget) {
        // The static helpers only build spans with a non-null listener; a span built directly with
        // null throws here and when drawn.
        mListener.click(spanText);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so the listener sets the whole look of the link, colour and
        // underline included.
        mListener.setStyle(ds);
    }

    /**
     * Spans the half-open range from startIndex to endIndex; for example, 2 and 5 over "abcdefg"
     * cover "cde". The view is only checked for null. Bad indices throw inside setSpan, which is
     * logged, and mContent is returned without the span.
     */
    public static SpannableString setTextClickable(TextView mResourceView, SpannableString mContent, int startIndex, int endIndex, String key, OnTextViewClickListener clickListener) {
        try {
            if (mResourceView != null && mContent != null && !TextUtils.isEmpty(mContent) && clickListener != null) {
                mContent.setSpan(new RegexTextClickableSpan(key, clickListener), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            Logger.w(e);
        }
        return mContent;
    }

    /**
     * Searches the whole text by passing its full length as the search limit.
     */
    public static void setTextClickable(TextView mResourceView, String mContent, Pattern pattern, OnTextViewClickListener clickListener) {
        try {
            if (mResourceView != null && !TextUtils.isEmpty(mContent) && pattern != null && clickListener != null) {
                setTextClickable(mResourceView, mContent, mContent.length(), pattern, clickListener);
            }
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * Counts occurrences that do not overlap by cutting the text after each hit, so "aaaa" with
     * "aa" gives 2. findText must not be empty: an empty string is found at index 0, so the text
     * never shrinks.
     */
    public static int countToken(String srcText, String findText) {
        int count = 0;
        while (srcText.indexOf(findText) != -1) {
            count++;
            srcText = srcText.substring(srcText.indexOf(findText) + findText.length());
        }
        return count;
    }

    /**
     * Searches only the first findLength characters, but puts the spans on the full text and sets
     * it on the view. For example, #\w+# over "hi #cake# ok" links indices 3 to 9. A findLength
     * beyond the text length throws, which is logged, and the view keeps its text.
     */
    public static void setTextClickable(TextView mResourceView, String mContent, int findLength, Pattern pattern, OnTextViewClickListener clickListener) {
        try {
            if (mResourceView != null && !TextUtils.isEmpty(mContent) && pattern != null && clickListener != null) {
                SpannableString ss = new SpannableString(mContent);
                Matcher m = pattern.matcher(mContent.substring(0, findLength));
                while (m.find()) {
                    String key = m.group();
                    Logger.w(TAG, "key>:" + key);
                    // Skips zero-length matches, which patterns such as \d* can yield.
                    if (!"".equals(key)) {
                        // the matched region starts at index 0 of the text, so match offsets apply directly
                        int k = m.start();
                        int startIndex = k;
                        int endIndex = k + key.length();
                        ss.setSpan(new RegexTextClickableSpan(key, clickListener), startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }
                mResourceView.setText(ss);
            }
        } catch (Exception e) {
            Logger.w(e);
        }
    }

    /**
     * click receives the span's text, and setStyle is called whenever the span is drawn.
     */
    public interface OnTextViewClickListener {
        void click(String text);

        void setStyle(TextPaint ds);
    }
}
