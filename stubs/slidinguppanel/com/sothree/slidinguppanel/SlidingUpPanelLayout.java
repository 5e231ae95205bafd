// A small replacement of the sliding-up panel layout (com.sothree.slidinguppanel) for this build:
// only the members the app calls, with the ten-method listener the app implements.
package com.sothree.slidinguppanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * Holds two children: the main view (first child, fills the layout) and the panel (second child,
 * at the bottom). Collapsed, only panelHeight of the panel shows; expanded, all of its measured
 * height; anchored, half way between; hidden, none. State changes take effect at once; when touch
 * is enabled the panel follows a vertical drag and settles collapsed or expanded on release.
 */
public class SlidingUpPanelLayout extends ViewGroup {

    public enum PanelState { EXPANDED, COLLAPSED, ANCHORED, HIDDEN, DRAGGING }

    public interface PanelSlideListener {
        /** slideOffset: 0 collapsed, 1 expanded. */
        void onPanelSlide(View panel, float slideOffset);

        void onPanelExpanded(View panel);

        void onPanelCollapsed(View panel);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);

        /** The panel leaves the hidden state; it moves with this interpolator and duration (ms). */
        void onPanelShownExecuted(View panel, Interpolator interpolator, int duration);

        /** The panel goes hidden; it moves with this interpolator and duration (ms). */
        void onPanelHiddenExecuted(View panel, Interpolator interpolator, int duration);

        void onPanelLayout(View panel, PanelState state);

        /** true when the panel reaches its collapsed position, false when it leaves it. */
        void onPanelCollapsedStateY(View panel, boolean reached);

        /** true when the panel reaches its expanded position, false when it leaves it. */
        void onPanelExpandedStateY(View panel, boolean reached);
    }

    // State changes are not animated: the panel moves at once.
    private static final Interpolator MOVE_INTERPOLATOR = new LinearInterpolator();
    private static final int MOVE_DURATION = 0;

    private final GradientDrawable mShadow = new GradientDrawable(
            GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0x40000000, 0x00000000});
    private final int mTouchSlop;
    private int mPanelHeight;
    private int mShadowHeight;
    private boolean mTouchEnabled = true;
    private PanelState mState = PanelState.COLLAPSED;
    private float mOffset;
    private boolean mAtCollapsed = true;
    private boolean mAtExpanded;
    private PanelSlideListener mListener;
    private boolean mTracking;
    private boolean mDragging;
    private float mDownY;
    private float mDownOffset;

    public SlidingUpPanelLayout(Context context) {
        this(context, null);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attrs go only to ViewGroup, so panel height and shadow height always start at 68 dp and
     * 4 dp; the library reads its own XML attributes, such as umanoPanelHeight and
     * umanoShadowHeight, here, and this stub ignores them.
     */
    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        mPanelHeight = Math.round(68 * density);
        mShadowHeight = Math.round(4 * density);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public int getPanelHeight() {
        return mPanelHeight;
    }

    public void setPanelHeight(int panelHeight) {
        mPanelHeight = panelHeight;
        requestLayout();
    }

    public int getShadowHeight() {
        return mShadowHeight;
    }

    public void setShadowHeight(int shadowHeight) {
        mShadowHeight = shadowHeight;
        invalidate();
    }

    public boolean isTouchEnabled() {
        return mTouchEnabled;
    }

    public void setTouchEnabled(boolean touchEnabled) {
        mTouchEnabled = touchEnabled;
        if (!touchEnabled) endDrag();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        mListener = listener;
    }

    public PanelState getPanelState() {
        return mState;
    }

    /** DRAGGING can't be set: it is the state while the panel follows a drag. */
    public void setPanelState(PanelState state) {
        // A null or DRAGGING state is silently ignored here, whereas the library throws
        // IllegalArgumentException for both. Any other new state moves the panel at once, while
        // the library slides it with its drag helper.
        if (state == null || state == PanelState.DRAGGING || state == mState) return;
        PanelState old = mState;
        mState = state;
        View panel = getPanel();
        boolean tell = panel != null && mListener != null;
        requestLayout();
        invalidate();
        if (state == PanelState.HIDDEN) {
            if (tell) mListener.onPanelHiddenExecuted(panel, MOVE_INTERPOLATOR, MOVE_DURATION);
            reach(false, false);
            if (tell) mListener.onPanelHidden(panel);
            return;
        }
        // ANCHORED is fixed at offset 0.5 in this stub; the library uses the anchor point given
        // through setAnchorPoint, which is 1 by default.
        mOffset = state == PanelState.EXPANDED ? 1f : state == PanelState.ANCHORED ? 0.5f : 0f;
        if (tell && old == PanelState.HIDDEN) {
            mListener.onPanelShownExecuted(panel, MOVE_INTERPOLATOR, MOVE_DURATION);
        }
        if (tell) mListener.onPanelSlide(panel, mOffset);
        reach(mOffset == 0f, mOffset == 1f);
        if (!tell) return;
        if (state == PanelState.EXPANDED) mListener.onPanelExpanded(panel);
        else if (state == PanelState.ANCHORED) mListener.onPanelAnchored(panel);
        else mListener.onPanelCollapsed(panel);
    }

    private View getPanel() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    // Tells the listener when the panel reaches or leaves its collapsed and expanded positions.
    private void reach(boolean atCollapsed, boolean atExpanded) {
        View panel = getPanel();
        boolean collapsedChanged = atCollapsed != mAtCollapsed;
        boolean expandedChanged = atExpanded != mAtExpanded;
        mAtCollapsed = atCollapsed;
        mAtExpanded = atExpanded;
        if (panel == null || mListener == null) return;
        if (collapsedChanged) mListener.onPanelCollapsedStateY(panel, atCollapsed);
        if (expandedChanged) mListener.onPanelExpandedStateY(panel, atExpanded);
    }

    private int slideRange(View panel) {
        return Math.max(0, panel.getMeasuredHeight() - mPanelHeight);
    }

    private void layoutPanel(View panel) {
        MarginLayoutParams lp = (MarginLayoutParams) panel.getLayoutParams();
        int top = mState == PanelState.HIDDEN ? getHeight()
                : getHeight() - mPanelHeight - Math.round(mOffset * slideRange(panel));
        panel.layout(lp.leftMargin, top, lp.leftMargin + panel.getMeasuredWidth(),
                top + panel.getMeasuredHeight());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            MarginLayoutParams lp = (MarginLayoutParams) main.getLayoutParams();
            // The main view is measured at the full height, so the collapsed panel covers its
            // bottom. Unless overlay is enabled, the library shortens the main view by the panel
            // height while the panel is not hidden.
            main.measure(
                    MeasureSpec.makeMeasureSpec(Math.max(0, width - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(Math.max(0, height - lp.topMargin - lp.bottomMargin), MeasureSpec.EXACTLY));
        }
        View panel = getPanel();
        if (panel != null) {
            measureChildWithMargins(panel,
                    MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), 0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (getChildCount() > 0) {
            View main = getChildAt(0);
            MarginLayoutParams lp = (MarginLayoutParams) main.getLayoutParams();
            main.layout(lp.leftMargin, lp.topMargin, lp.leftMargin + main.getMeasuredWidth(),
                    lp.topMargin + main.getMeasuredHeight());
        }
        View panel = getPanel();
        if (panel != null) {
            layoutPanel(panel);
            if (mListener != null) mListener.onPanelLayout(panel, mState);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        View panel = getPanel();
        if (panel != null && mShadowHeight > 0 && mState != PanelState.HIDDEN
                && panel.getVisibility() == VISIBLE) {
            mShadow.setBounds(panel.getLeft(), panel.getTop() - mShadowHeight, panel.getRight(),
                    panel.getTop());
            mShadow.draw(canvas);
        }
    }

    // Follows a vertical drag that starts on the panel; returns true while dragging.
    private boolean track(MotionEvent ev) {
        View panel = getPanel();
        if (!mTouchEnabled || panel == null || (mDragging && mState != PanelState.DRAGGING)) {
            endDrag();
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTracking = mState != PanelState.HIDDEN && ev.getY() >= panel.getTop();
                mDragging = false;
                mDownY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTracking) break;
                if (!mDragging && Math.abs(ev.getY() - mDownY) > mTouchSlop) {
                    mDragging = true;
                    mDownY = ev.getY();
                    mDownOffset = mOffset;
                    mState = PanelState.DRAGGING;
                }
                if (mDragging) {
                    int range = slideRange(panel);
                    float offset = range == 0 ? mDownOffset
                            : mDownOffset + (mDownY - ev.getY()) / range;
                    offset = Math.max(0f, Math.min(1f, offset));
                    if (offset != mOffset) {
                        mOffset = offset;
                        layoutPanel(panel);
                        invalidate();
                        if (mListener != null) mListener.onPanelSlide(panel, mOffset);
                        reach(mOffset == 0f, mOffset == 1f);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                endDrag();
                break;
            default:
                break;
        }
        return mDragging;
    }

    // Ends a drag: the panel settles expanded from half way up, collapsed below.
    private void endDrag() {
        mTracking = false;
        if (!mDragging) return;
        mDragging = false;
        if (mState == PanelState.DRAGGING) {
            // Release picks the final state from the offset alone, expanding at 0.5 or above. The
            // library also weighs the fling velocity and can settle at the anchor point.
            setPanelState(mOffset >= 0.5f ? PanelState.EXPANDED : PanelState.COLLAPSED);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return track(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        track(ev);
        return mTracking;
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p)
                : new MarginLayoutParams(p);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }
}
