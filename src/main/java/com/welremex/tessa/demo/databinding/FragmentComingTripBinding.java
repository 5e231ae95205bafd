/*
 * Binds the coming-trips screen. inflate turns R.layout.fragment_coming_trip into a view tree and
 * passes its root to bind, which finds the list, the empty-state layout, the swipe-refresh
 * container and the retry button by ID. Every lookup must succeed before the binding is built, so
 * the public fields are never null afterwards. The root must be a RelativeLayout, since bind casts
 * it.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.welremex.tessa.demo.R;

import fr.calnofen.allexi.components.ColoredSwipeRefreshLayout;

public final class FragmentComingTripBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final RecyclerView comingTripRecyclerview;

    @NonNull
    public final LinearLayout noTripLayout;

    @NonNull
    public final ColoredSwipeRefreshLayout refresh;

    @NonNull
    public final MaterialButton retry;

    /**
     * Reached only from bind, once all four views have been found.
     */
    private FragmentComingTripBinding(@NonNull RelativeLayout rootView,
            @NonNull RecyclerView comingTripRecyclerview, @NonNull LinearLayout noTripLayout,
            @NonNull ColoredSwipeRefreshLayout refresh, @NonNull MaterialButton retry) {
        this.rootView = rootView;
        this.comingTripRecyclerview = comingTripRecyclerview;
        this.noTripLayout = noTripLayout;
        this.refresh = refresh;
        this.retry = retry;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentComingTripBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates the tree detached, with no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentComingTripBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false stops the inflater from attaching. A given parent only lends its layout params,
        // and the addView below attaches when asked, which needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_coming_trip, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentComingTripBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its ID.
        int id;
        // The lookups run in field order, and the first null breaks out with id set to that view's
        // ID. For example, a layout lacking the retry button passes three checks and then reports
        // R.id.retry.
        missingId: {
            id = R.id.coming_trip_recyclerview;
            RecyclerView comingTripRecyclerview = ViewBindings.findChildViewById(rootView, id);
            if (comingTripRecyclerview == null) {
                break missingId;
            }

            id = R.id.no_trip_layout;
            LinearLayout noTripLayout = ViewBindings.findChildViewById(rootView, id);
            if (noTripLayout == null) {
                break missingId;
            }

            id = R.id.refresh;
            ColoredSwipeRefreshLayout refresh = ViewBindings.findChildViewById(rootView, id);
            if (refresh == null) {
                break missingId;
            }

            id = R.id.retry;
            MaterialButton retry = ViewBindings.findChildViewById(rootView, id);
            if (retry == null) {
                break missingId;
            }

            // The cast fails with ClassCastException if the root is not a RelativeLayout.
            return new FragmentComingTripBinding((RelativeLayout) rootView, comingTripRecyclerview,
                    noTripLayout, refresh, retry);
        }
        // Runs only after a break, since the block otherwise returns.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
