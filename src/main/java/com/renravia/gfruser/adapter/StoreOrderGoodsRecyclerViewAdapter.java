/*
 * Shows the goods of one store order as a row of picture-and-name items.
 * StoreOrderRecyclerViewAdapter creates a new one for each order row it binds. Every item carries
 * the same order id, status and status text, fixed at construction. Tapping any item opens
 * StoreOrderDetailActivity for the whole order rather than for a single goods line.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.StoreOrderDetailActivity;
import com.renravia.gfruser.bean.StoreOrderListData;
import com.renravia.gfruser.custom_view.RoundRectImageView;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class StoreOrderGoodsRecyclerViewAdapter extends RecyclerView.Adapter<StoreOrderGoodsRecyclerViewAdapter.ViewHolder> {
    private final Context context;
    private final List<StoreOrderListData.CartDTOListBean> list;
    /**
     * The parent order's id, status code and status text; they are shared by every item and only
     * used to build the detail Intent.
     */
    private final int id;
    private final String orderStatus;
    private final String orderStatusDesc;

    public StoreOrderGoodsRecyclerViewAdapter(Context context, List<StoreOrderListData.CartDTOListBean> list, int id, String orderStatus, String orderStatusDesc) {
        this.context = context;
        this.list = list;
        this.id = id;
        this.orderStatus = orderStatus;
        this.orderStatusDesc = orderStatusDesc;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_order_goods, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.name.setText(list.get(position).getGname());
        GlideImageManager.loadImage(context, list.get(position).getPic(), holder.imagePackage);

        // Assigned again on every bind, so a recycled holder's old listener is replaced and never
        // opens the wrong order.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, StoreOrderDetailActivity.class);
            // The id is passed as a String built by concatenation, e.g. 42 becomes "42". These are
            // the same three extras the order row click in StoreOrderRecyclerViewAdapter sends, so
            // both paths open the detail screen the same way.
            intent.putExtra("id", id + "");
            intent.putExtra("orderStatus",orderStatus);
            intent.putExtra("orderStatusDesc",orderStatusDesc);
            context.startActivity(intent);
        });
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView name;
        private final RoundRectImageView imagePackage;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            imagePackage = itemView.findViewById(R.id.image_package);
        }
    }
}
