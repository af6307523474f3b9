/*
 * Binds NearGroupFrg's list field to the view with id recyclerView and clears it on unbind. A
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

public class NearGroupFrg_ViewBinding implements Unbinder {
    private NearGroupFrg target;


    @UiThread
    public NearGroupFrg_ViewBinding(NearGroupFrg target, View source) {
        this.target = target;

        // ButterKnife fails at bind time if the layout has no RecyclerView with this id.
        target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'mRecyclerView'", RecyclerView.class);

    }

    @CallSuper
    @Override
    public void unbind() {
        NearGroupFrg target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mRecyclerView = null;

    }
}
