/*
 * Shows the goods in an order's detail as rows with a name, a side-dish text, a quantity, a paid
 * price and an image. Each bind reads one CartDTOSBean by position and writes every field again.
 * The list is only read and taps are not handled, so the rows are display only.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.OrderDetailData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class OrderGoodsAdapter extends RecyclerView.Adapter<OrderGoodsAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference from the caller; getItemCount reads its size on each call.
     */
    List<OrderDetailData.CartDTOSBean> list;

    public OrderGoodsAdapter(Context context, List<OrderDetailData.CartDTOSBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.order_delite_add_price, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.name.setText(list.get(i).getGname());
        viewHolder.material.setText(list.get(i).getSideDish());
        // The amount gets a lowercase "x" in front, so 3 shows as x3.
        viewHolder.num.setText("x"+list.get(i).getAmount());
        viewHolder.delitePrice.setText("\u00A5" + list.get(i).getRealPrice());
        // The picture reference is passed unchanged to GlideImageManager for loading into the
        // row's icon.
        GlideImageManager.loadImage(context, list.get(i).getPic(), viewHolder.deliteIcon);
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
        ImageView deliteIcon;


        public ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            material = itemView.findViewById(R.id.material);
            num = itemView.findViewById(R.id.num);
            delitePrice = itemView.findViewById(R.id.delite_price);
            deliteIcon = itemView.findViewById(R.id.delite_icon);
        }
    }

}
