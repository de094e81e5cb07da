/*
 * Lists the dishes of one order, each with its name, side dish, quantity and picture, and opens
 * that order's details when any dish is tapped. The order id and status strings come once through
 * the constructor and are shared by every row. Each tap therefore sends the same extras, whatever
 * the position tapped.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.OrderDetailsActivity;
import com.renravia.gfruser.bean.OrderListData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class CerrentAndAllItemAdapter extends RecyclerView.Adapter<CerrentAndAllItemAdapter.ViewHolder> {
    Context context;
    List<OrderListData.CartDTOListBean> list;
    /**
     * Id of the order that all rows belong to; it is passed on as a String.
     */
    int id;
    String orderStatus;
    String orderStatusDesc;

    public CerrentAndAllItemAdapter(Context context, List<OrderListData.CartDTOListBean> list, int id, String orderStatus, String orderStatusDesc) {
        this.context = context;
        this.list = list;
        this.id = id;
        this.orderStatus = orderStatus;
        this.orderStatusDesc = orderStatusDesc;
    }


    //item布局
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        TextView material;
        TextView num;
        ImageView imagePackage;

        public ViewHolder(@NonNull View view) {
            super(view);
            name = view.findViewById(R.id.name);
            material = view.findViewById(R.id.material);
            num = view.findViewById(R.id.num);
            imagePackage = view.findViewById(R.id.image_package);

        }
    }

    @NonNull
    @Override
    public CerrentAndAllItemAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_food_item_, parent, false);
        return new CerrentAndAllItemAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CerrentAndAllItemAdapter.ViewHolder holder, final int position) {
        holder.name.setText(list.get(position).getGname());
        holder.material.setText(list.get(position).getSideDish());
        // The quantity is shown with an "x" in front, so an amount of 3 shows as "x3".
        holder.num.setText("x" + list.get(position).getAmount());
        // The pic value goes to GlideImageManager unchanged, whereas CarRecyclerAdapter puts
        // UrlUtils.IMAGE_API in front of it before loading.
        GlideImageManager.loadImage(context, list.get(position).getPic(), holder.imagePackage);
        // 跳转到详情点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                // Concatenation turns the int id into text, so 57 becomes "57".
                intent.putExtra("id", id + "");
                intent.putExtra("orderStatus", orderStatus);
                intent.putExtra("orderStatusDesc", orderStatusDesc);

                context.startActivity(intent);

            }
        });

    }


    @Override
    public int getItemCount() {
        return list.size();
    }
}
