/*
 * Assembles styled text for TextViews. A Builder appends pieces into one SpannableStringBuilder
 * and remembers where the latest piece began; each style call then covers just that piece, so
 * calls go append, styles, append, styles, then build.
 */
package com.meta.android.mpg.mix.util;

import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * Builds styled text piece by piece.
 */
public final class TextBuilder {

    private TextBuilder() {
    }

    /**
     * Each style call applies to the text appended just before it.
     */
    public static class Builder {

        private final SpannableStringBuilder text = new SpannableStringBuilder();
        private int lastStart;

        public Builder append(CharSequence part) {
            // Recorded before appending, so the next style covers exactly the new part, e.g.
            // appending "ab" then "cd" leaves lastStart at 2 and a colour spans 2..4.
            lastStart = text.length();
            text.append(part);
            return this;
        }

        public Builder setColor(String color) {
            // Color.parseColor takes forms such as "#RRGGBB" and throws IllegalArgumentException
            // on text it cannot read.
            return span(new ForegroundColorSpan(Color.parseColor(color)));
        }

        public Builder setTextSize(int px) {
            return span(new AbsoluteSizeSpan(px));
        }

        /**
         * The text keeps its own colour; the view needs a LinkMovementMethod for clicks.
         */
        public Builder setClickListener(final View.OnClickListener listener, final boolean underline) {
            return span(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(underline);
                }
            });
        }

        public Spannable build() {
            return text;
        }

        private Builder span(Object what) {
            // The exclusive flags keep this style from spreading onto text appended later.
            text.setSpan(what, lastStart, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return this;
        }
    }
}
