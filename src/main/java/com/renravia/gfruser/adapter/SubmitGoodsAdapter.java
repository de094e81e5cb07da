/*
 * Fills a read-only list of the goods lines in an order preview before submission. Each row shows
 * name, side dish, quantity, price and picture from an OrderPreviewData.CartDTOSBean. Rows have no
 * clicks or shared state. The list is held by reference, so after changing it the caller must
 * notify the adapter.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.OrderPreviewData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class SubmitGoodsAdapter extends RecyclerView.Adapter<SubmitGoodsAdapter.ViewHolder> {

    Context context;
    /**
     * Package-visible and not copied; getItemCount follows the size of this same list, so callers
     * must notify after changing it.
     */
    List<OrderPreviewData.CartDTOSBean> list;


    public SubmitGoodsAdapter(Context context, List<OrderPreviewData.CartDTOSBean> list){

        this.context=context;
        this.list=list;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_delite_submit_goods,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        holder.name.setText(list.get(position).getGname());
        holder.material.setText(list.get(position).getSideDish());
        // Concatenation with "×", so an amount of 2 renders as "×2". Unlike the preview adapter's
        // "x%d", this works for any amount type.
        holder.num.setText("×"+list.get(position).getAmount());
        // The price is appended as returned, e.g. 15 renders as "¥15" with no decimal formatting.
        holder.delitePrice.setText("¥"+list.get(position).getPrice());
        // Loads through the constructor's context into a plain ImageView rather than a rounded
        // one.
        GlideImageManager.loadImage(context,list.get(position).getPic(),holder.deliteIcon);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        TextView name;
        TextView material;
        TextView num;
        TextView delitePrice;
        ImageView deliteIcon;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            name=itemView.findViewById(R.id.name);
            material=itemView.findViewById(R.id.material);
            num=itemView.findViewById(R.id.num);
            delitePrice=itemView.findViewById(R.id.delite_price);
            deliteIcon=itemView.findViewById(R.id.delite_icon);
        }
    }
}
