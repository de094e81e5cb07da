/*
 * Shows a package's goods groups. Each row has a group name over a nested three-column grid of
 * that group's goods, backed by PackageItemRecyclerAdapter. A choice made inside any nested grid
 * reaches this adapter's own listener with no arguments, so the caller has to read the beans to
 * see which item is now checked.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.GoodsDetailData;

import java.util.List;

public class PackageAdapter extends RecyclerView.Adapter<PackageAdapter.ViewHolder> {

    Context context;

    List<GoodsDetailData.GoodsListDTOSBean> list;

    public PackageAdapter(Context context, List<GoodsDetailData.GoodsListDTOSBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.itemName.setText(list.get(position).getTypeName());
        // A new grid layout manager and a new inner adapter are created on every bind. They
        // replace the ones a recycled holder held, so the nested grid always shows this position's
        // goods.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        holder.itemRecyclerview.setLayoutManager(manager);
        // The inner adapter gets the group's own goods list, so its selection changes are written
        // into these same beans.
        PackageItemRecyclerAdapter adapter = new PackageItemRecyclerAdapter(context, list.get(position).getGoodsDTOS());
        holder.itemRecyclerview.setAdapter(adapter);
        adapter.setOnItmeClickListener(new PackageItemRecyclerAdapter.ClickListener() {
            @Override
            public void onItmeClickListener() {
                // clickListener is read at tap time, so it only needs to be set before the first
                // choice.
                clickListener.onItmeClickListener();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView itemName;

        private RecyclerView itemRecyclerview;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemName = itemView.findViewById(R.id.item_name);
            itemRecyclerview = itemView.findViewById(R.id.item_recyclerview);
        }
    }

    private ClickListener clickListener;

    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItmeClickListener();
    }

}
