/*
 * Wraps the password GDEditText in a relative layout, configures it after inflation and keeps its
 * children's view state inside the layout's own saved state. onFinishInflate finds the child by
 * id, blocks the full-screen extract UI and suppresses the text-selection action mode. The
 * dispatch overrides stop the framework from saving or restoring the children into the shared
 * container by their ids. Instead, onSaveInstanceState collects each child's hierarchy state into
 * a SparseArray held by SavedState and wrapped in a Bundle, and onRestoreInstanceState unpacks it.
 * Two instances with the same child ids therefore keep separate states.
 */
package com.garrobex.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.RelativeLayout;

import com.solmetro.gd.widget.GDEditText;
import com.solmetro.utils.R;

/**
 * Layout holding the password edit text. It saves and restores the hierarchy state of its
 * child views itself.
 */
public class PasswordField extends RelativeLayout {
    /**
     * Assigned in onFinishInflate, so it is null until inflation completes.
     */
    public GDEditText passwordEditText;

    public GDEditText getPasswordEditText() {
        return passwordEditText;
    }

    public PasswordField(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PasswordField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The inflated layout must contain a child with this id, or the next line fails on null.
        passwordEditText = findViewById(R.id.password_edittext);
        // Prevent keyboard from going full-screen
        passwordEditText.setImeOptions(passwordEditText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        // Disable copy/paste functionality from the password field
        passwordEditText.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {
            }
        });
    }

    @Override
    public void dispatchSaveInstanceState(SparseArray<Parcelable> container) {
        // Freezes only this view's own state through onSaveInstanceState; the children are saved
        // there into a private array rather than under their ids here.
        dispatchFreezeSelfOnly(container);
    }

    @Override
    public void dispatchRestoreInstanceState(SparseArray<Parcelable> container) {
        dispatchThawSelfOnly(container);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The framework's state for this layout is kept as the super state, and the children's
        // states ride alongside it in viewStates.
        Parcelable superState = super.onSaveInstanceState();
        SavedState myState = new SavedState(superState);
        myState.viewStates = new SparseArray<>();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).saveHierarchyState(myState.viewStates);
        }
        bundle.putParcelable("SUPER_STATE_KEY", myState);
        return bundle;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Assumes the Bundle built by onSaveInstanceState above with its "SUPER_STATE_KEY" entry.
        Bundle bundle = (Bundle)state;
        SavedState savedState = bundle.getParcelable("SUPER_STATE_KEY");
        super.onRestoreInstanceState(savedState.getSuperState());

        // Each child reads back the entries it wrote under its own id into the same array during
        // saving.
        for(int i = 0; i < getChildCount(); i++) {
            getChildAt(i).restoreHierarchyState(savedState.viewStates);
        }
    }

    /**
     * Carries the parent state plus the children's hierarchy states, written to the parcel as a
     * sparse array after the parent state.
     */
    public static class SavedState extends BaseSavedState {
        public SparseArray viewStates;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);

            out.writeSparseArray( viewStates );
        }

        private SavedState(Parcel in, ClassLoader loader) {
            super(in);
            // The loader lets the parcel rebuild the children's Parcelable states; it is null when
            // the plain creator method is used.
            viewStates = in.readSparseArray(loader);
        }

        /**
         * A ClassLoaderCreator lets the framework supply a class loader when unparcelling.
         */
        public static final ClassLoaderCreator<SavedState> CREATOR = new ClassLoaderCreator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in, ClassLoader loader) {
                return new SavedState(in, loader);
            }

            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in, null);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
}
