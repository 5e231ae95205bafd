// A small replacement of the simple intro slide (com.heinrichreimersoftware.materialintro) for
// this build: an image, a title and a description, built in code.
package com.heinrichreimersoftware.materialintro.slide;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

public class SimpleSlide implements Slide {
    private final int mTitle;
    private final int mDescription;
    private final int mImage;
    private final int mBackground;
    private final int mBackgroundDark;
    private final boolean mScrollable;

    private SimpleSlide(Builder builder) {
        mTitle = builder.mTitle;
        mDescription = builder.mDescription;
        mImage = builder.mImage;
        mBackground = builder.mBackground;
        mBackgroundDark = builder.mBackgroundDark;
        mScrollable = builder.mScrollable;
    }

    @Override
    public int getBackground() {
        return mBackground;
    }

    @Override
    public int getBackgroundDark() {
        return mBackgroundDark;
    }

    @Override
    public View createView(Context context) {
        int padding = Math.round(24 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        if (mImage != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(mImage);
            image.setAdjustViewBounds(true);
            image.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            LinearLayout.LayoutParams lp = mScrollable
                    ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f);
            content.addView(image, lp);
        }
        if (mTitle != 0) content.addView(text(context, mTitle, 24, padding));
        if (mDescription != 0) content.addView(text(context, mDescription, 16, padding / 2));
        if (!mScrollable) return content;
        ScrollView scroll = new ScrollView(context);
        scroll.setFillViewport(true);
        scroll.addView(content);
        return scroll;
    }

    private static TextView text(Context context, int resId, int sizeSp, int topPadding) {
        TextView text = new TextView(context);
        text.setText(resId);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp);
        text.setTextColor(Color.WHITE);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, topPadding, 0, 0);
        return text;
    }

    public static class Builder {
        private int mTitle;
        private int mDescription;
        private int mImage;
        private int mBackground;
        private int mBackgroundDark;
        private boolean mScrollable;

        /** String resource. */
        public Builder title(int title) {
            mTitle = title;
            return this;
        }

        /** String resource. */
        public Builder description(int description) {
            mDescription = description;
            return this;
        }

        /** Drawable resource. */
        public Builder image(int image) {
            mImage = image;
            return this;
        }

        /** Colour resource. */
        public Builder background(int background) {
            mBackground = background;
            return this;
        }

        /** Colour resource. */
        public Builder backgroundDark(int backgroundDark) {
            mBackgroundDark = backgroundDark;
            return this;
        }

        public Builder scrollable(boolean scrollable) {
            mScrollable = scrollable;
            return this;
        }

        public SimpleSlide build() {
            return new SimpleSlide(this);
        }
    }
}
