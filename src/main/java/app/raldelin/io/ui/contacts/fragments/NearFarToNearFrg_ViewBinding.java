/*
 * Binds NearFarToNearFrg's list field to the view with id recycler_view and clears it on unbind. A
 * second unbind throws IllegalStateException, because the first call drops the target reference.
 */
package app.raldelin.io.ui.contacts.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import app.raldelin.io.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class NearFarToNearFrg_ViewBinding implements Unbinder {
    private NearFarToNearFrg target;


    @UiThread
    public NearFarToNearFrg_ViewBinding(NearFarToNearFrg target, View source) {
        this.target = target;

        // ButterKnife fails at bind time if the layout has no view with this id or the view is not
        // a RecyclerView.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'mRecyclerView'", RecyclerView.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        NearFarToNearFrg target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing the target first makes any later unbind hit the check above.
        this.target = null;

        target.mRecyclerView = null;

    }
}
