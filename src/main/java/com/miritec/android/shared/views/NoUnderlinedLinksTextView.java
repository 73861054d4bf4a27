/*
 * TextView that replaces each URLSpan in its text with a subclass that draws the link without an
 * underline. The replacement happens in a TextWatcher on every text change.
 */
package com.miritec.android.shared.views;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class NoUnderlinedLinksTextView extends TextView {

    public NoUnderlinedLinksTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // Relies on the text being a Spannable.
                    Spannable spannable = (Spannable) s;
                    URLSpan[] spans = spannable.getSpans(0, spannable.length(), URLSpan.class);

                    if (spans.length > 0) {
                        URLSpan[] noUnderlineSpans = spannable.getSpans(0, spannable.length(), URLSpanNoUnderline.class);
                        // URLSpanNoUnderline is itself a URLSpan, so converted text also matches
                        // the first query. This check skips text that already holds any
                        // replacement, so spans are not swapped again.
                        if (noUnderlineSpans.length == 0) {
                            for (URLSpan span : spans) {
                                int start2 = spannable.getSpanStart(span);
                                int end = spannable.getSpanEnd(span);
                                spannable.removeSpan(span);
                                // The replacement keeps the original URL and range, so tapping
                                // still opens the same link.
                                spannable.setSpan(new URLSpanNoUnderline(span.getURL()), start2, end, 0);
                            }
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    private class URLSpanNoUnderline extends URLSpan {
        public URLSpanNoUnderline(String url) {
            super(url);
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            // The super call applies the link colour and underline; only the underline is turned
            // off afterwards.
            ds.setUnderlineText(false);
        }
    }
}
