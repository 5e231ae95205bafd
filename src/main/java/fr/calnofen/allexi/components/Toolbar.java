/*
 * Wraps a toolbar view: it finds the title text and the back button once, then slides the toolbar
 * in and out while a flag tracks its visibility. setVisible and setHidden flip that flag at once,
 * so isVisible reports the requested state even while an animation is still running.
 */
package fr.calnofen.allexi.components;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.facebook.R;

import fr.calnofen.allexi.main.CommandFragment;

public class Toolbar {

    private boolean isVisible = false;
    private final TextView mTitle;
    private final View mBack;
    private final View mToolbar;
    private final CommandFragment mActivity;

    public Toolbar(CommandFragment activity, View toolbar) {
        mActivity = activity;
        mToolbar = toolbar;
        mTitle = toolbar.findViewById(R.id.title);
        mBack = toolbar.findViewById(fr.alloangerstaxi.android.R.id.back);

    }

    /**
     * Acts only when hidden, so repeated calls do not restart the slide-in. The view is made
     * visible before the animation starts so the animation has something to draw.
     */
    public void setVisible() {
        if (!isVisible) {
            isVisible = true;
            mToolbar.setVisibility(View.VISIBLE);

            Animation mLoadAnimation = AnimationUtils.loadAnimation(mActivity.getContext(), fr.alloangerstaxi.android.R.anim.item_slide_top_to_bottom);
            mToolbar.startAnimation(mLoadAnimation);

        }

    }

    /**
     * The view stays laid out during the slide-out and is set to GONE only when the animation
     * ends, so it keeps its space until then.
     */
    public void setHidden() {
        if (isVisible) {
            isVisible = false;
            Animation mLoadAnimation = AnimationUtils.loadAnimation(mActivity.getContext(), fr.alloangerstaxi.android.R.anim.item_slide_top_to_out);
            mToolbar.startAnimation(mLoadAnimation);

            mLoadAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mToolbar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Reflects the last requested state, not whether the animation has finished.
     */
    public boolean isVisible() {
        return isVisible;
    }

    public void setTitle(String title) {
        mTitle.setText(title);
    }

    public TextView getTitle() {
        return mTitle;
    }

    public void setBackOnClickListener(View.OnClickListener listener) {
        mBack.setOnClickListener(listener);
    }
}
