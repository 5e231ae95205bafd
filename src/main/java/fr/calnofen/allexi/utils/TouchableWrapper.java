/*
 * FrameLayout that reports the touch-down and touch-up of gestures over its children to an
 * optional listener. It then dispatches each event as usual, so the children still receive every
 * touch.
 */
package fr.calnofen.allexi.utils;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchableWrapper extends FrameLayout {

    private TouchableWrapper.OnTouchListener onTouchListener;

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setTouchListener(TouchableWrapper.OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (onTouchListener == null) {
            return super.dispatchTouchEvent(event);
        }
        // getAction is compared without masking, so a second finger's pointer events reach neither
        // callback. When no listener is set, events pass straight through.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouch();
                break;

            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
        }
        return super.dispatchTouchEvent(event);
    }

    public interface OnTouchListener {
        void onTouch();

        void onRelease();
    }

}
