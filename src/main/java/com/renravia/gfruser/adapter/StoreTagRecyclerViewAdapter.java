/*
 * Binds each promotion's activityName into an item_store_tag view. Every entry given is shown,
 * whatever its status flag. The list is final and fixed at construction, and no context is kept.
 */
package com.renravia.gfruser.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.AddressAreaListData;

import java.util.List;

/**
 * Horizontal row of a store's active promotions, one tag each.
 */
public class StoreTagRecyclerViewAdapter extends RecyclerView.Adapter<StoreTagRecyclerViewAdapter.ViewHolder> {
    private final List<AddressAreaListData.ActivityMsgDTOSBean> list;

    public StoreTagRecyclerViewAdapter(List<AddressAreaListData.ActivityMsgDTOSBean> list) {
        this.list = list;
    }

    /**
     * Static, because it needs nothing from the adapter instance.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvStoreTag;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvStoreTag = itemView.findViewById(R.id.tv_store_tag);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_tag, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.tvStoreTag.setText(list.get(position).getActivityName());
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because this calls size() on it.
        return list.size();
    }
}
