/*
 * Binds a bottom-sheet layout with 73 tracked slots, five of which are included vehicle_button
 * bindings nested under the container in slot 1. Construction maps the inflated views into an
 * array, hands the typed slots to BottomSheetBinding, registers the five child bindings and marks
 * everything dirty. Child bindings report changes through onFieldChange, which sets one dirty bit
 * per child. executeBindings consumes the bits, fills the five buttons' labels and icons from
 * resources only after a full invalidation, and then runs each child's pending bindings. Every
 * read or write of the dirty flags holds the instance lock, so a bit set during a pass stays for
 * the next one.
 */
package com.welremex.tessa.demo.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welremex.tessa.demo.BR;

/**
 * The view fields live in BottomSheetBinding; this subclass fills them from the mapped slots and
 * drives rebinding of itself and its five included bindings.
 */
public class BottomSheetBindingImpl extends BottomSheetBinding  {

    /**
     * Records which layouts are included and at which slots. It is built once for the class and
     * shared by every instance, so it must match the inflated layout exactly.
     */
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id that carries no binding expression to its slot in the bindings array. The
     * entries run from 7 to 72, after the root, the container and the five includes.
     */
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The size 73 must equal the slot count passed to mapBindings: the root is slot 0, the
        // container is slot 1, the includes are slots 2 to 6, and the id-mapped views are slots 7
        // to 72.
        sIncludes = new androidx.databinding.ViewDataBinding.IncludedLayouts(73);
        // All five includes sit inside the view at slot 1 and reuse the vehicle_button layout. The
        // three arrays line up by position, so the first "vehicle_button" goes to slot 2 and the
        // fifth to slot 6.
        sIncludes.setIncludes(1, 
            new String[] {"vehicle_button", "vehicle_button", "vehicle_button", "vehicle_button", "vehicle_button"},
            new int[] {2, 3, 4, 5, 6},
            new int[] {com.welremex.tessa.demo.R.layout.vehicle_button,
                com.welremex.tessa.demo.R.layout.vehicle_button,
                com.welremex.tessa.demo.R.layout.vehicle_button,
                com.welremex.tessa.demo.R.layout.vehicle_button,
                com.welremex.tessa.demo.R.layout.vehicle_button});
        // SparseIntArray keeps one value per key, so each id here must be distinct or a later put
        // replaces the earlier slot.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.bottom_sheet_no_coverage, 7);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.image, 8);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.text_no_coverage, 9);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.bottom_sheet_actions, 10);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.button_commander_now, 11);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.text_commander_now, 12);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.text_commander_now_desc, 13);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.button_commander_resa, 14);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.text_reserver_now, 15);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.bottom_sheet_second_view, 16);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.header_payment_layout, 17);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.header_payment_sub, 18);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.header_payment_image, 19);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.header_payment_text, 20);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.header_passengers_sub, 21);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.header_passengers_image, 22);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.header_passengers_text, 23);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.bottom_sheet_progress, 24);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.bottomsheet_head, 25);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.eta, 26);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.progress_eta, 27);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.libelle_eta, 28);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.bottomsheet_head_resa, 29);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.date, 30);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.libelle_date, 31);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.price_layout, 32);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.price_container, 33);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.price, 34);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.price_desc, 35);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.price_info, 36);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.price_loader, 37);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.sub_options_layout, 38);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.sub_options, 39);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.sub_options_icon, 40);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.bottom_sheet_srcollview, 41);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.bottom_sheet_srcollview_child_container, 42);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_layout, 43);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method_container, 44);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method, 45);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method_image, 46);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method_text, 47);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_especes, 48);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_especes_image, 49);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_especes_text, 50);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_cb_onboard, 51);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_cb_onboard_image, 52);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_cb_onboard_text, 53);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_amex, 54);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_amex_image, 55);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_amex_text, 56);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method_cc, 57);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method_cc_image, 58);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method_cc_text, 59);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method_en_compte, 60);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method_en_compte_image, 61);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_method_en_compte_text, 62);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.payment_addresses, 63);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_addresses_image, 64);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.payment_addresses_text, 65);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.bottomsheet_footer, 66);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.passengers, 67);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.text_passengers, 68);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.luggages, 69);
        sViewsWithIds.put(com.welremex.tessa.demo.R.id.text_luggages, 70);
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.recycler_constraints, 71);
        // Slot 72 is the highest index, one below the 73 passed to IncludedLayouts and
        // mapBindings.
        sViewsWithIds.put(fr.alloangerstaxi.android.R.id.comment, 72);
    }

    /**
     * mapBindings walks the tree under root and places each view or included binding into a
     * 73-element array, by tag or by id, and the private constructor then reads that array.
     */
    public BottomSheetBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 73, sIncludes, sViewsWithIds));
    }
    private BottomSheetBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 5 is the number of locally observed fields, matching the five cases in
        // onFieldChange. Each cast fixes a slot's type, so changing a view's class in the layout
        // means changing the cast and the superclass field together.
        super(bindingComponent, root, 5
            , (com.google.android.material.card.MaterialCardView) bindings[0]
            , (android.widget.LinearLayout) bindings[10]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.ProgressBar) bindings[24]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.ScrollView) bindings[41]
            , (android.widget.RelativeLayout) bindings[42]
            , (android.widget.LinearLayout) bindings[66]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.RelativeLayout) bindings[29]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.RelativeLayout) bindings[14]
            , (com.welremex.tessa.demo.databinding.VehicleButtonBinding) bindings[2]
            , (com.welremex.tessa.demo.databinding.VehicleButtonBinding) bindings[3]
            , (android.widget.LinearLayout) bindings[1]
            , (com.welremex.tessa.demo.databinding.VehicleButtonBinding) bindings[4]
            , (com.welremex.tessa.demo.databinding.VehicleButtonBinding) bindings[6]
            , (com.welremex.tessa.demo.databinding.VehicleButtonBinding) bindings[5]
            , (androidx.appcompat.widget.AppCompatEditText) bindings[72]
            , (com.google.android.material.textview.MaterialTextView) bindings[30]
            , (com.google.android.material.textview.MaterialTextView) bindings[26]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[22]
            , (android.widget.LinearLayout) bindings[21]
            , (com.google.android.material.textview.MaterialTextView) bindings[23]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[19]
            , (android.widget.RelativeLayout) bindings[17]
            , (android.widget.LinearLayout) bindings[18]
            , (com.google.android.material.textview.MaterialTextView) bindings[20]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[8]
            , (com.google.android.material.textview.MaterialTextView) bindings[31]
            , (com.google.android.material.textview.MaterialTextView) bindings[28]
            , (android.widget.LinearLayout) bindings[69]
            , (android.widget.LinearLayout) bindings[67]
            , (android.widget.LinearLayout) bindings[63]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[64]
            , (com.google.android.material.textview.MaterialTextView) bindings[65]
            , (android.widget.LinearLayout) bindings[54]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[55]
            , (com.google.android.material.textview.MaterialTextView) bindings[56]
            , (android.widget.LinearLayout) bindings[51]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[52]
            , (com.google.android.material.textview.MaterialTextView) bindings[53]
            , (android.widget.LinearLayout) bindings[48]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[49]
            , (com.google.android.material.textview.MaterialTextView) bindings[50]
            , (android.widget.LinearLayout) bindings[43]
            , (android.widget.LinearLayout) bindings[45]
            , (android.widget.LinearLayout) bindings[57]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[58]
            , (com.google.android.material.textview.MaterialTextView) bindings[59]
            , (android.widget.LinearLayout) bindings[44]
            , (android.widget.LinearLayout) bindings[60]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[61]
            , (com.google.android.material.textview.MaterialTextView) bindings[62]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[46]
            , (com.google.android.material.textview.MaterialTextView) bindings[47]
            , (com.google.android.material.textview.MaterialTextView) bindings[34]
            , (android.widget.LinearLayout) bindings[33]
            , (com.google.android.material.textview.MaterialTextView) bindings[35]
            , (com.google.android.material.textview.MaterialTextView) bindings[36]
            , (android.widget.LinearLayout) bindings[32]
            , (android.widget.ProgressBar) bindings[37]
            , (android.widget.ProgressBar) bindings[27]
            , (androidx.recyclerview.widget.RecyclerView) bindings[71]
            , (com.google.android.material.textview.MaterialTextView) bindings[39]
            , (android.widget.ImageView) bindings[40]
            , (android.widget.LinearLayout) bindings[38]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (com.google.android.material.textview.MaterialTextView) bindings[70]
            , (android.widget.TextView) bindings[9]
            , (com.google.android.material.textview.MaterialTextView) bindings[68]
            , (android.widget.TextView) bindings[15]
            );
        // Slots 0 and 1 are in neither sViewsWithIds nor the includes, so mapBindings finds them
        // by their binding tags; clearing the tags here removes those markers from the views once
        // mapping is done.
        this.bottomSheet.setTag(null);
        // Registering each included binding as contained attaches it to this binding, which is
        // what lets executeBindingsOn run it later in the same pass.
        setContainedBinding(this.carTypeBerline);
        setContainedBinding(this.carTypeBreak);
        this.carTypeContainer.setTag(null);
        setContainedBinding(this.carTypeMonospace);
        setContainedBinding(this.carTypePmr);
        setContainedBinding(this.carTypeVan);
        // Stores this binding on the root view so it can be looked up from that view later.
        setRootTag(root);
        // Comes last, after the fields and children are in place: invalidateAll sets flag 0x20 and
        // schedules the first pass that loads labels and icons.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x20L;
        }
        carTypeBerline.invalidateAll();
        carTypeBreak.invalidateAll();
        carTypeMonospace.invalidateAll();
        carTypeVan.invalidateAll();
        carTypePmr.invalidateAll();
        // Scheduled after the children are invalidated, so the one pass sees both this binding's
        // flag and the children's new state.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the lock because the onChange handlers set bits under the same lock.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (carTypeBerline.hasPendingBindings()) {
            return true;
        }
        if (carTypeBreak.hasPendingBindings()) {
            return true;
        }
        if (carTypeMonospace.hasPendingBindings()) {
            return true;
        }
        if (carTypeVan.hasPendingBindings()) {
            return true;
        }
        if (carTypePmr.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable androidx.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        carTypeBerline.setLifecycleOwner(lifecycleOwner);
        carTypeBreak.setLifecycleOwner(lifecycleOwner);
        carTypeMonospace.setLifecycleOwner(lifecycleOwner);
        carTypeVan.setLifecycleOwner(lifecycleOwner);
        carTypePmr.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeCarTypePmr((com.welremex.tessa.demo.databinding.VehicleButtonBinding) object, fieldId);
            case 1 :
                return onChangeCarTypeMonospace((com.welremex.tessa.demo.databinding.VehicleButtonBinding) object, fieldId);
            case 2 :
                return onChangeCarTypeBreak((com.welremex.tessa.demo.databinding.VehicleButtonBinding) object, fieldId);
            case 3 :
                return onChangeCarTypeBerline((com.welremex.tessa.demo.databinding.VehicleButtonBinding) object, fieldId);
            case 4 :
                return onChangeCarTypeVan((com.welremex.tessa.demo.databinding.VehicleButtonBinding) object, fieldId);
        }
        return false;
    }
    /**
     * Only a whole-binding change (BR._all) sets the bit; a change to one property of the child
     * returns false and leaves this binding clean. Returning true asks for a rebind.
     */
    private boolean onChangeCarTypePmr(com.welremex.tessa.demo.databinding.VehicleButtonBinding CarTypePmr, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule as the handler above, marking bit 0x2.
     */
    private boolean onChangeCarTypeMonospace(com.welremex.tessa.demo.databinding.VehicleButtonBinding CarTypeMonospace, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, marking bit 0x4.
     */
    private boolean onChangeCarTypeBreak(com.welremex.tessa.demo.databinding.VehicleButtonBinding CarTypeBreak, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, marking bit 0x8.
     */
    private boolean onChangeCarTypeBerline(com.welremex.tessa.demo.databinding.VehicleButtonBinding CarTypeBerline, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Same rule, marking bit 0x10.
     */
    private boolean onChangeCarTypeVan(com.welremex.tessa.demo.databinding.VehicleButtonBinding CarTypeVan, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Only flag 5 triggers the resource work. A pass caused by one child alone, for example
        // dirtyFlags 0x10 from carTypeVan, skips this block and only runs the children below.
        // After construction dirtyFlags is 0x20, so labels and icons are set once unless
        // invalidateAll runs again.
        if ((dirtyFlags & 0x20L) != 0) {

            // Strings come from the root's Resources and drawables from AppCompatResources with
            // the root's Context, so both reflect that context at the time of the pass.
            this.carTypeBerline.setTxt(getRoot().getResources().getString(com.welremex.tessa.demo.R.string.car_type_berline));
            this.carTypeBerline.setImg(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), com.welremex.tessa.demo.R.drawable.ic_type_berline));
            this.carTypeBreak.setTxt(getRoot().getResources().getString(com.welremex.tessa.demo.R.string.car_type_break));
            this.carTypeBreak.setImg(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), com.welremex.tessa.demo.R.drawable.ic_type_break));
            this.carTypeMonospace.setTxt(getRoot().getResources().getString(com.welremex.tessa.demo.R.string.car_type_mpv));
            this.carTypeMonospace.setImg(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), com.welremex.tessa.demo.R.drawable.ic_type_mono));
            this.carTypePmr.setTxt(getRoot().getResources().getString(com.welremex.tessa.demo.R.string.car_type_pmr));
            this.carTypePmr.setImg(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), com.welremex.tessa.demo.R.drawable.ic_type_pmr));
            this.carTypeVan.setTxt(getRoot().getResources().getString(com.welremex.tessa.demo.R.string.car_type_van));
            this.carTypeVan.setImg(androidx.appcompat.content.res.AppCompatResources.getDrawable(getRoot().getContext(), com.welremex.tessa.demo.R.drawable.ic_type_van));
        }
        // Runs whatever the flags were, so each child applies the text and image just set, along
        // with its own pending changes, in this same pass.
        executeBindingsOn(carTypeBerline);
        executeBindingsOn(carTypeBreak);
        executeBindingsOn(carTypeMonospace);
        executeBindingsOn(carTypeVan);
        executeBindingsOn(carTypePmr);
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): carTypePmr
        flag 1 (0x2L): carTypeMonospace
        flag 2 (0x4L): carTypeBreak
        flag 3 (0x8L): carTypeBerline
        flag 4 (0x10L): carTypeVan
        flag 5 (0x20L): null
    flag mapping end*/
}
