/*
 * Binds delivery-time entries to order_meal_item rows. Each row shows a name and a time parsed
 * from getDishTypeStr() and an image chosen by getValue(). An indicator is shown only while
 * isStatus() is false. The list is held by reference from the constructor, so whoever owns it must
 * notify the adapter after changing it. A tap reaches the listener set through
 * setOnItmeClickListener only when that entry's isStatus() is true; otherwise a toast is shown.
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

import com.bu_ish.utils.TipToast;
import com.bumptech.glide.Glide;
import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;

import java.util.List;

public class OrderMealAdapter extends RecyclerView.Adapter<OrderMealAdapter.ViewHolder> {

    Context context;

    List<GetDeliveryTimeListBean> listBeans;

    public OrderMealAdapter(Context context, List<GetDeliveryTimeListBean> listBeans) {
        this.context = context;
        this.listBeans = listBeans;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_meal_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        String dishTypeStr = listBeans.get(position).getDishTypeStr();
        // Text has the form "name(time)"; split it into name and time
        if (dishTypeStr.indexOf("(") == -1) {
            holder.mealsName.setText(dishTypeStr);
            // Clears the time so a recycled holder does not keep the previous row's text.
            holder.mealsTime.setText("");
        } else {
            // Example: "Breakfast(7:00-9:00)" gives the name "Breakfast" from the text before the
            // first "(", the rest "7:00-9:00)", and the time "7:00-9:00" up to the first ")" in
            // that rest.
            String name = dishTypeStr.substring(0, dishTypeStr.indexOf("("));
            holder.mealsName.setText(name);
            String rest = dishTypeStr.substring(dishTypeStr.indexOf("(")+1);
            String time = rest.substring(0, rest.indexOf(")"));
            holder.mealsTime.setText(time);
        }
        // hotLoading is hidden for open entries (isStatus() true) and shown for the rest; both
        // branches set it because holders are reused.
        if (listBeans.get(position).isStatus()) {
            holder.hotLoading.setVisibility(View.GONE);
        } else {
            holder.hotLoading.setVisibility(View.VISIBLE);
        }
        // Reset to visible first because value 5 hides the image, and a recycled holder may still
        // carry that state.
        holder.mealsImage.setVisibility(View.VISIBLE);
        // Values 1 and 2 both load the lunch image, 0 loads breakfast, 3 custom-made and 4 drink;
        // Glide loads the resource drawable into the view.
        if (listBeans.get(position).getValue() == 1) {
            Glide.with(context)
                    .load(context.getResources().getDrawable(R.mipmap.lunch_image))
                    .into(holder.mealsImage);
        } else if (listBeans.get(position).getValue() == 0) {
            Glide.with(context)
                    .load(context.getResources().getDrawable(R.mipmap.breakfast_image))
                    .into(holder.mealsImage);
        } else if (listBeans.get(position).getValue() == 3) {
            Glide.with(context)
                    .load(context.getResources().getDrawable(R.mipmap.custom_made_image))
                    .into(holder.mealsImage);
        } else if (listBeans.get(position).getValue() == 4) {
            Glide.with(context)
                    .load(context.getResources().getDrawable(R.mipmap.drink_image))
                    .into(holder.mealsImage);
        }else if (listBeans.get(position).getValue() == 5){
            holder.mealsImage.setVisibility(View.GONE);
        }else if (listBeans.get(position).getValue() == 2){
            Glide.with(context)
                    .load(context.getResources().getDrawable(R.mipmap.lunch_image))
                    .into(holder.mealsImage);
        }

        // The lambda captures the bound position and re-reads that entry's isStatus() when tapped,
        // so a status change in the list applies even before a rebind.
        holder.itemView.setOnClickListener(v->{
            if (listBeans.get(position).isStatus()){
                clickListener.onItemClickListener(position);
            }else {
                TipToast.show("该类目已打烊");
            }
        });

    }

    @Override
    public int getItemCount() {
        return listBeans.size();
    }

    /**
     * Looks up the four views once per inflated row so that binding does not repeat findViewById.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView mealsImage;
        private TextView mealsName;
        private TextView mealsTime;
        private ImageView hotLoading;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            mealsImage = itemView.findViewById(R.id.meals_image);
            mealsName = itemView.findViewById(R.id.meals_name);
            mealsTime = itemView.findViewById(R.id.meals_time);
            hotLoading = itemView.findViewById(R.id.hot_loading);
        }
    }

    /**
     * Receives the position of tapped open entries; it is read at tap time, so it can be set any
     * time before the first tap.
     */
    private ClickListener clickListener;

    public void setOnItmeClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItemClickListener(int position);
    }

}
