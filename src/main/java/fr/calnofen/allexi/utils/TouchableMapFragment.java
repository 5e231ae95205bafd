/*
 * Map fragment whose view is wrapped in a TouchableWrapper, so touch-down and touch-up on the map
 * can be reported to a listener. onCreateView must have run before setTouchListener, because the
 * wrapper is created there. getView returns the inner map view rather than the wrapper.
 */
package fr.calnofen.allexi.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.SupportMapFragment;

public class TouchableMapFragment extends SupportMapFragment {

    private View mOriginalContentView;
    private TouchableWrapper mTouchView;

    public void setTouchListener(TouchableWrapper.OnTouchListener onTouchListener) {
        mTouchView.setTouchListener(onTouchListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        // The wrapper is built with the activity held in Variables.BASE_ACTIVITY, not with the
        // fragment's own context.
        mTouchView = new TouchableWrapper(Variables.BASE_ACTIVITY);
        mTouchView.addView(mOriginalContentView);
        return mTouchView;
    }

    @Override
    public View getView() {
        return mOriginalContentView;
    }
}
