/*
 * Fills a read-only list of the goods on a store order preview. Each row shows the goods name,
 * side dish, quantity, unit price and picture from one CartDTOSBean. Rows have no click handling.
 * The adapter holds the caller's list by reference, so the caller must use RecyclerView's notify
 * methods after it changes the list.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.StoreOrderPreviewData;
import com.renravia.gfruser.custom_view.RoundRectImageView;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class StoreOrderGoodsPreviewRecyclerViewAdapter extends RecyclerView.Adapter<StoreOrderGoodsPreviewRecyclerViewAdapter.ViewHolder> {
    private final Context context;
    /**
     * Not copied: getItemCount and onBindViewHolder read this same list each time they run, so
     * edits made by the caller show up only after a notify call.
     */
    private final List<StoreOrderPreviewData.CartDTOSBean> list;

    public StoreOrderGoodsPreviewRecyclerViewAdapter(Context context, List<StoreOrderPreviewData.CartDTOSBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_order_goods_preview, parent, false);
        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(list.get(position).getGname());
        holder.material.setText(list.get(position).getSideDish());
        // %d requires getAmount to return an integral value; an amount of 3 renders as "x3".
        holder.num.setText(String.format("x%d", list.get(position).getAmount()));
        // %s takes the price as returned, so a price of 12.5 renders as "¥12.5" with no rounding
        // or fixed decimals.
        holder.delitePrice.setText(String.format("¥%s", list.get(position).getPrice()));
        // Uses the context given to the constructor, not the parent's, so the image request is
        // tied to that context.
        GlideImageManager.loadImage(context, list.get(position).getPic(), holder.deliteIcon);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView material;
        TextView num;
        TextView delitePrice;
        RoundRectImageView deliteIcon;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            material = itemView.findViewById(R.id.material);
            num = itemView.findViewById(R.id.num);
            delitePrice = itemView.findViewById(R.id.delite_price);
            deliteIcon = itemView.findViewById(R.id.delite_icon);
        }
    }
}
