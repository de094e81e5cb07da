/*
 * Shows the goods of one store order (StoreOrderDetailData.CartDTOSBean) read-only: name, side
 * dish, quantity as 'x' plus the amount, price with a ¥ sign, and the goods picture. Rows have no
 * click handling. The list passed to the constructor is read directly on every bind and count.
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
import com.renravia.gfruser.bean.StoreOrderDetailData;
import com.renravia.gfruser.custom_view.RoundRectImageView;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class StoreOrderGoodsDetailRecyclerViewAdapter extends RecyclerView.Adapter<StoreOrderGoodsDetailRecyclerViewAdapter.ViewHolder>{
    Context context;
   List<StoreOrderDetailData.CartDTOSBean> list;

   public StoreOrderGoodsDetailRecyclerViewAdapter(Context context,List<StoreOrderDetailData.CartDTOSBean> list) {
      this.context = context;
      this.list= list;
   }

   @NonNull
   @Override
   public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
       View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_order_goods_preview, parent, false);
       return new ViewHolder(view);
   }

   @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
       holder.name.setText(list.get(position).getGname());
       // A null side dish makes setText show empty text, so a row without one is blank there.
       holder.material.setText(list.get(position).getSideDish());
       // An amount of 3 shows as x3, and %d follows the default locale's digits.
       holder.num.setText(String.format("x%d",list.get(position).getAmount()));
       holder.delitePrice.setText(String.format("¥%s",list.get(position).getPrice()));
        GlideImageManager.loadImage(context,list.get(position).getPic(),holder.deliteIcon);
   }

   @Override
    public int getItemCount() {
        return list.size();

   }

   /**
    * This class is inner rather than static, so each holder keeps a reference to its adapter. Its
    * fields are package-private and are read directly in onBindViewHolder.
    */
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
            deliteIcon= itemView.findViewById(R.id.delite_icon);
       }



   }


}
