/*
 * Binds the favorites screen. inflate builds R.layout.fragment_favorites, and bind finds its app
 * bar, toolbar, swipe-refresh container, favorites list, empty-state layout and retry button by
 * ID. The binding is built only when all six are present, so its public fields are never null, and
 * getRoot returns the RelativeLayout root. A missing view stops bind with a NullPointerException
 * naming its ID.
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

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.welremex.tessa.demo.R;

import fr.calnofen.allexi.components.ColoredSwipeRefreshLayout;

public final class FragmentFavoritesBinding implements ViewBinding {
    @NonNull
    private final RelativeLayout rootView;

    @NonNull
    public final AppBarLayout appbar;

    @NonNull
    public final ColoredSwipeRefreshLayout favRefresh;

    @NonNull
    public final LinearLayout noFavLayout;

    @NonNull
    public final RecyclerView recyclerViewFavorites;

    @NonNull
    public final MaterialButton retry;

    /**
     * Here the view with R.id.toolbar is a MaterialToolbar, while the command binding reads a
     * RelativeLayout under the same ID name. The type comes from each layout's own declaration.
     */
    @NonNull
    public final MaterialToolbar toolbar;

    /**
     * Private; bind is the one path that creates instances.
     */
    private FragmentFavoritesBinding(@NonNull RelativeLayout rootView,
            @NonNull AppBarLayout appbar, @NonNull ColoredSwipeRefreshLayout favRefresh,
            @NonNull LinearLayout noFavLayout, @NonNull RecyclerView recyclerViewFavorites,
            @NonNull MaterialButton retry, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.appbar = appbar;
        this.favRefresh = favRefresh;
        this.noFavLayout = noFavLayout;
        this.recyclerViewFavorites = recyclerViewFavorites;
        this.retry = retry;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent, so the root is created detached and without container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentFavoritesBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The third argument stays false and attaching is done below, so the view handed to bind
        // is always the layout root and never the parent.
        View root = inflater.inflate(R.layout.fragment_favorites, parent, false);
        // Needs a non-null parent when true, or addView throws.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentFavoritesBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its ID.
        int id;
        // Lookups follow field order. For example, a layout without fav_refresh passes the appbar
        // check, breaks on the second lookup, and the message names fav_refresh.
        missingId: {
            id = R.id.appbar;
            AppBarLayout appbar = ViewBindings.findChildViewById(rootView, id);
            if (appbar == null) {
                break missingId;
            }

            id = R.id.fav_refresh;
            ColoredSwipeRefreshLayout favRefresh = ViewBindings.findChildViewById(rootView, id);
            if (favRefresh == null) {
                break missingId;
            }

            id = R.id.no_fav_layout;
            LinearLayout noFavLayout = ViewBindings.findChildViewById(rootView, id);
            if (noFavLayout == null) {
                break missingId;
            }

            id = R.id.recycler_view_favorites;
            RecyclerView recyclerViewFavorites = ViewBindings.findChildViewById(rootView, id);
            if (recyclerViewFavorites == null) {
                break missingId;
            }

            id = R.id.retry;
            MaterialButton retry = ViewBindings.findChildViewById(rootView, id);
            if (retry == null) {
                break missingId;
            }

            id = R.id.toolbar;
            MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // The cast requires the inflated or passed-in root to be a RelativeLayout.
            return new FragmentFavoritesBinding((RelativeLayout) rootView, appbar, favRefresh,
                    noFavLayout, recyclerViewFavorites, retry, toolbar);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
