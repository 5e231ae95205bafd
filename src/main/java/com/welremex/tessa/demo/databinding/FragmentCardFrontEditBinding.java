/*
 * Binds the card-front edit layout. inflate builds the view tree from
 * R.layout.fragment_card_front_edit and passes its root to bind, which finds seven required child
 * views by ID and stores them in public final fields. bind does the lookups whether the tree was
 * inflated here or created elsewhere. If any ID is missing, construction stops with a
 * NullPointerException that names that ID, so a layout change that drops or renames one of these
 * views fails at bind time rather than on first use.
 */
package com.welremex.tessa.demo.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.welremex.tessa.demo.R;

import fr.calnofen.allexi.utils.CreditCardEditText;

public final class FragmentCardFrontEditBinding implements ViewBinding {
    /**
     * Typed as MaterialCardView because bind casts the passed root to that class; a layout whose
     * root has another type fails there with ClassCastException.
     */
    @NonNull
    private final MaterialCardView rootView;

    @NonNull
    public final FrameLayout backgroundCardFrontLayout;

    @NonNull
    public final FrameLayout backgroundTopCardFrontLayout;

    @NonNull
    public final CreditCardEditText cardDate;

    @NonNull
    public final RelativeLayout cardFrontLayout;

    @NonNull
    public final CreditCardEditText cardName;

    @NonNull
    public final CreditCardEditText cardNumber;

    @NonNull
    public final AppCompatImageView ivType;

    /**
     * Private, so instances come only from bind, after every view has been found non-null.
     */
    private FragmentCardFrontEditBinding(@NonNull MaterialCardView rootView,
            @NonNull FrameLayout backgroundCardFrontLayout,
            @NonNull FrameLayout backgroundTopCardFrontLayout, @NonNull CreditCardEditText cardDate,
            @NonNull RelativeLayout cardFrontLayout, @NonNull CreditCardEditText cardName,
            @NonNull CreditCardEditText cardNumber, @NonNull AppCompatImageView ivType) {
        this.rootView = rootView;
        this.backgroundCardFrontLayout = backgroundCardFrontLayout;
        this.backgroundTopCardFrontLayout = backgroundTopCardFrontLayout;
        this.cardDate = cardDate;
        this.cardFrontLayout = cardFrontLayout;
        this.cardName = cardName;
        this.cardNumber = cardNumber;
        this.ivType = ivType;
    }

    @Override
    @NonNull
    public MaterialCardView getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCardFrontEditBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates without a parent, so the root gets no layout params from a container and is not
        // attached to anything.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCardFrontEditBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passes false to the inflater even when attaching. A given parent only supplies layout
        // params here, and the view is added by hand below, so bind always receives the layout's
        // own root rather than the parent.
        View root = inflater.inflate(R.layout.fragment_card_front_edit, parent, false);
        // A true flag with a null parent throws at addView, so attaching needs a parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCardFrontEditBinding bind(@NonNull View rootView) {
        // Stops at the first required view that is missing and reports its ID.
        int id;
        // Each failed lookup breaks out of this labeled block while id still holds the ID just
        // tried. Only a full run reaches the return inside the block, so the code after it runs
        // only when a view is missing.
        missingId: {
            id = R.id.background_card_front_layout;
            FrameLayout backgroundCardFrontLayout = ViewBindings.findChildViewById(rootView, id);
            if (backgroundCardFrontLayout == null) {
                break missingId;
            }

            id = R.id.background_top_card_front_layout;
            FrameLayout backgroundTopCardFrontLayout = ViewBindings.findChildViewById(rootView, id);
            if (backgroundTopCardFrontLayout == null) {
                break missingId;
            }

            id = R.id.card_date;
            CreditCardEditText cardDate = ViewBindings.findChildViewById(rootView, id);
            if (cardDate == null) {
                break missingId;
            }

            id = R.id.card_front_layout;
            RelativeLayout cardFrontLayout = ViewBindings.findChildViewById(rootView, id);
            if (cardFrontLayout == null) {
                break missingId;
            }

            id = R.id.card_name;
            CreditCardEditText cardName = ViewBindings.findChildViewById(rootView, id);
            if (cardName == null) {
                break missingId;
            }

            id = R.id.card_number;
            CreditCardEditText cardNumber = ViewBindings.findChildViewById(rootView, id);
            if (cardNumber == null) {
                break missingId;
            }

            id = R.id.ivType;
            AppCompatImageView ivType = ViewBindings.findChildViewById(rootView, id);
            if (ivType == null) {
                break missingId;
            }

            return new FragmentCardFrontEditBinding((MaterialCardView) rootView,
                    backgroundCardFrontLayout, backgroundTopCardFrontLayout, cardDate,
                    cardFrontLayout, cardName, cardNumber, ivType);
        }
        // getResourceName turns the numeric ID into its package:type/name form for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
