package lib.base.recycler.binding.adapter;

import androidx.databinding.BindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding adapters for RecyclerView: the layouts hand the list its adapter through an attribute.
 */
public class BindingAdapterV2 {

    @BindingAdapter("bind_recycler_adapter")
    public static void setRecyclerAdapter(RecyclerView view, RecyclerView.Adapter adapter) {
        if (view.getAdapter() != adapter) {
            view.setAdapter(adapter);
        }
    }
}
