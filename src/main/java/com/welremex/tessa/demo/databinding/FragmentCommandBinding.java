/*
 * Binds the ordering screen. inflate builds R.layout.fragment_command, and bind looks up eighteen
 * child views by ID. These cover the address entry row, the cancel and end bottom-sheet rows with
 * their texts, the crosshair and its shadow, the view pager with its tabs, the floating button,
 * the order row and the sliding panel. All lookups go through one labeled block, so the first
 * missing view stops construction and its ID is named in the thrown NullPointerException. Callers
 * then read the views through the public final fields and the CoordinatorLayout root through
 * getRoot.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.textfield.TextInputEditText;
import com.welremex.tessa.demo.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

public final class FragmentCommandBinding implements ViewBinding {
    /**
     * Typed as CoordinatorLayout because bind casts the given root to that class; a different root
     * type fails there with ClassCastException.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final RelativeLayout addressContainer;

    @NonNull
    public final AppCompatImageButton backAddress;

    @NonNull
    public final LinearLayout bottomsheetTaxiCancel;

    @NonNull
    public final TextView bottomsheetTaxiCancelText;

    @NonNull
    public final LinearLayout bottomsheetTaxiEnd;

    @NonNull
    public final TextView bottomsheetTaxiEndText;

    @NonNull
    public final RelativeLayout cardView;

    @NonNull
    public final AppCompatImageButton clearAddress;

    @NonNull
    public final ViewPager2 container;

    @NonNull
    public final AppCompatImageButton crosshair;

    @NonNull
    public final AppCompatImageView crosshairShadow;

    @NonNull
    public final TextInputEditText editTextAddress;

    @NonNull
    public final FloatingActionButton fab;

    @NonNull
    public final LinearLayout orderLayout;

    @NonNull
    public final TextView orderText;

    @NonNull
    public final SlidingUpPanelLayout slidingLayout;

    @NonNull
    public final TabLayout tabs;

    @NonNull
    public final RelativeLayout toolbar;

    /**
     * Takes every view in the same order that bind finds them. Adding a view means updating the
     * field, this parameter list, the lookup and the constructor call in bind together.
     */
    private FragmentCommandBinding(@NonNull CoordinatorLayout rootView,
            @NonNull RelativeLayout addressContainer, @NonNull AppCompatImageButton backAddress,
            @NonNull LinearLayout bottomsheetTaxiCancel,
            @NonNull TextView bottomsheetTaxiCancelText, @NonNull LinearLayout bottomsheetTaxiEnd,
            @NonNull TextView bottomsheetTaxiEndText, @NonNull RelativeLayout cardView,
            @NonNull AppCompatImageButton clearAddress, @NonNull ViewPager2 container,
            @NonNull AppCompatImageButton crosshair, @NonNull AppCompatImageView crosshairShadow,
            @NonNull TextInputEditText editTextAddress, @NonNull FloatingActionButton fab,
            @NonNull LinearLayout orderLayout, @NonNull TextView orderText,
            @NonNull SlidingUpPanelLayout slidingLayout, @NonNull TabLayout tabs,
            @NonNull RelativeLayout toolbar) {
        this.rootView = rootView;
        this.addressContainer = addressContainer;
        this.backAddress = backAddress;
        this.bottomsheetTaxiCancel = bottomsheetTaxiCancel;
        this.bottomsheetTaxiCancelText = bottomsheetTaxiCancelText;
        this.bottomsheetTaxiEnd = bottomsheetTaxiEnd;
        this.bottomsheetTaxiEndText = bottomsheetTaxiEndText;
        this.cardView = cardView;
        this.clearAddress = clearAddress;
        this.container = container;
        this.crosshair = crosshair;
        this.crosshairShadow = crosshairShadow;
        this.editTextAddress = editTextAddress;
        this.fab = fab;
        this.orderLayout = orderLayout;
        this.orderText = orderText;
        this.slidingLayout = slidingLayout;
        this.tabs = tabs;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCommandBinding inflate(@NonNull LayoutInflater inflater) {
        // Creates the tree detached, with no parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCommandBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The inflater never attaches here; a non-null parent only supplies layout params.
        // Attachment happens through addView, which needs a parent whenever attachToParent is
        // true.
        View root = inflater.inflate(R.layout.fragment_command, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCommandBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its ID.
        int id;
        // With eighteen lookups, id is overwritten before each one, so after a break it holds
        // exactly the ID that came back null.
        missingId: {
            // IDs in this method come from two R classes: the app's own R and the R of a second
            // package, imported by full name. Each lookup uses whichever class its line names.
            id = fr.alloangerstaxi.android.R.id.address_container;
            RelativeLayout addressContainer = ViewBindings.findChildViewById(rootView, id);
            if (addressContainer == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.back_address;
            AppCompatImageButton backAddress = ViewBindings.findChildViewById(rootView, id);
            if (backAddress == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.bottomsheet_taxi_cancel;
            LinearLayout bottomsheetTaxiCancel = ViewBindings.findChildViewById(rootView, id);
            if (bottomsheetTaxiCancel == null) {
                break missingId;
            }

            // findChildViewById returns the view cast to the local variable's type. A view with
            // this ID but a different class fails with ClassCastException instead of breaking.
            id = R.id.bottomsheet_taxi_cancel_text;
            TextView bottomsheetTaxiCancelText = ViewBindings.findChildViewById(rootView, id);
            if (bottomsheetTaxiCancelText == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.bottomsheet_taxi_end;
            LinearLayout bottomsheetTaxiEnd = ViewBindings.findChildViewById(rootView, id);
            if (bottomsheetTaxiEnd == null) {
                break missingId;
            }

            id = R.id.bottomsheet_taxi_end_text;
            TextView bottomsheetTaxiEndText = ViewBindings.findChildViewById(rootView, id);
            if (bottomsheetTaxiEndText == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.card_view;
            RelativeLayout cardView = ViewBindings.findChildViewById(rootView, id);
            if (cardView == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.clear_address;
            AppCompatImageButton clearAddress = ViewBindings.findChildViewById(rootView, id);
            if (clearAddress == null) {
                break missingId;
            }

            id = R.id.container;
            ViewPager2 container = ViewBindings.findChildViewById(rootView, id);
            if (container == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.crosshair;
            AppCompatImageButton crosshair = ViewBindings.findChildViewById(rootView, id);
            if (crosshair == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.crosshair_shadow;
            AppCompatImageView crosshairShadow = ViewBindings.findChildViewById(rootView, id);
            if (crosshairShadow == null) {
                break missingId;
            }

            id = R.id.edit_text_address;
            TextInputEditText editTextAddress = ViewBindings.findChildViewById(rootView, id);
            if (editTextAddress == null) {
                break missingId;
            }

            // Only a null result, not a wrong type, triggers the break, here as for every other
            // lookup.
            id = fr.alloangerstaxi.android.R.id.fab;
            FloatingActionButton fab = ViewBindings.findChildViewById(rootView, id);
            if (fab == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.order_layout;
            LinearLayout orderLayout = ViewBindings.findChildViewById(rootView, id);
            if (orderLayout == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.order_text;
            TextView orderText = ViewBindings.findChildViewById(rootView, id);
            if (orderText == null) {
                break missingId;
            }

            id = fr.alloangerstaxi.android.R.id.sliding_layout;
            SlidingUpPanelLayout slidingLayout = ViewBindings.findChildViewById(rootView, id);
            if (slidingLayout == null) {
                break missingId;
            }

            id = R.id.tabs;
            TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
            if (tabs == null) {
                break missingId;
            }

            // The last lookup; passing it is the only way to reach the return below.
            id = R.id.toolbar;
            RelativeLayout toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            // Reached only when all eighteen lookups succeed. The argument order must match the
            // constructor's parameters, and Java checks that only by type. Views of the same type,
            // such as the three TextViews or the three RelativeLayouts, could therefore be swapped
            // without a compile error.
            return new FragmentCommandBinding((CoordinatorLayout) rootView, addressContainer,
                    backAddress, bottomsheetTaxiCancel, bottomsheetTaxiCancelText, bottomsheetTaxiEnd,
                    bottomsheetTaxiEndText, cardView, clearAddress, container, crosshair,
                    crosshairShadow, editTextAddress, fab, orderLayout, orderText, slidingLayout,
                    tabs, toolbar);
        }
        // The message names the view in package:type/name form, resolved through the root's
        // Resources.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
