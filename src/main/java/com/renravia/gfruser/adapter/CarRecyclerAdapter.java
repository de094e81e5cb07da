/*
 * Shows cart lines with a name, picture, side dish, price, struck-through original price and a
 * count with add and reduce buttons, and reports taps to a callback. A line whose name equals
 * UrlUtils.placeholderName is drawn as an empty spacer instead of content. Every tap sends the row
 * position, the kind of click, the line's current amount from the list and its id to the listener
 * set with setOnItmeClickListener. The adapter never changes an amount itself, so the caller has
 * to update the list and refresh the rows.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.CartListData;
import com.renravia.gfruser.utils.UrlUtils;

import java.util.List;

public class CarRecyclerAdapter extends RecyclerView.Adapter<CarRecyclerAdapter.ViewHolder> {

    // 用于回调的接口
    public interface ClickListener {
        /**
         * type is one of UrlUtils.CLICK_ITEM, CLICK_ADD or CLICK_REDUCE, for a row click, an add or a reduce.
         * amount is the count at the time of the click.
         */
        public void onItmeClickListener(int position, int type, int amount, int id);
    }

    //上下文
    Context context;
    //视图数据
    List<CartListData.CartDTOSBean> list;

    //构造函数，在创建Adapter时进行传参
    public CarRecyclerAdapter(Context context, List<CartListData.CartDTOSBean> list) {
        this.context = context;
        this.list = list;

    }
    //重写了3个方法
    //创建内部类ViewHolder，获取item布局中的组件，可以加快组件查找速度
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView foodName;
        TextView foodOriginPrice;
        TextView foodPrice;
        LinearLayout foodNumLinear;
        ImageView foodRedu;
        TextView foodNum;
        ImageView foodAdd;
        ImageView goodItemImage;
        TextView textDishes;
        //占位布局
        View carItemNull;
        RelativeLayout carItemContext;

        public ViewHolder(@NonNull View view) {
            super(view);
            foodName = view.findViewById(R.id.food_name);
            foodPrice = view.findViewById(R.id.food_price);
            foodNumLinear = view.findViewById(R.id.food_num_linear);
            foodRedu = view.findViewById(R.id.food_redu);
            foodNum = view.findViewById(R.id.food_num);
            foodAdd = view.findViewById(R.id.food_add);
            goodItemImage = view.findViewById(R.id.good_item_image);
            textDishes = view.findViewById(R.id.text_dishes);
            carItemNull = view.findViewById(R.id.car_item_null);
            carItemContext = view.findViewById(R.id.car_item_context);
            foodOriginPrice = view.findViewById(R.id.food_origin_price);

        }

    }

    //加载item布局并将其传递给ViewHolder的构造函数。

    @NonNull
    @Override
    public CarRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout; placeholder rows differ only in which child is visible.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_two, parent, false);
        return new CarRecyclerAdapter.ViewHolder(view);
    }

    //onBindViewHolder:将position位置的数据绑定到holder的组件上。

    @Override
    public void onBindViewHolder(@NonNull final CarRecyclerAdapter.ViewHolder holder, final int position) {
        //判断是否是占位布局
        if (list.get(position).getGname().equals(UrlUtils.placeholderName)) {
            // Both branches set both visibilities, because a recycled holder keeps whatever the
            // previous row left visible.
            holder.carItemContext.setVisibility(View.GONE);
            holder.carItemNull.setVisibility(View.VISIBLE);
        } else {
            holder.carItemContext.setVisibility(View.VISIBLE);
            holder.carItemNull.setVisibility(View.GONE);
            //设置名称
            holder.foodName.setText(list.get(position).getGname());
            //设置图片
            // The image URL is IMAGE_API with the relative pic path appended.
            Glide.with(context).load(UrlUtils.IMAGE_API + list.get(position).getPic()).into(holder.goodItemImage);
            //设置配菜

            if (list.get(position).getSideDish() != null) {
                holder.textDishes.setText(list.get(position).getSideDish());

            }

            //设置价格
            holder.foodPrice.setText("¥" + list.get(position).getPrice());
            holder.foodOriginPrice.setText("¥" + list.get(position).getOriginalPrice());
            holder.foodOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            holder.foodNum.setText("" + list.get(position).getAmount());
            // At an amount of 0 or below, the reduce button and the count are hidden and only add
            // shows; any positive amount shows both.
            if (list.get(position).getAmount() > 0) {
                holder.foodRedu.setVisibility(View.VISIBLE);
                holder.foodNum.setVisibility(View.VISIBLE);
            } else {
                holder.foodRedu.setVisibility(View.GONE);
                holder.foodNum.setVisibility(View.GONE);
            }
            // 点击条目
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The amount is read from the list when the click happens, not from the
                    // foodNum text, so it reflects list changes made since the row was bound.
                    clickListener.onItmeClickListener(position, UrlUtils.CLICK_ITEM, list.get(position).getAmount(), list.get(position).getId());
                }
            });
            // 添加
            holder.foodAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItmeClickListener(position, UrlUtils.CLICK_ADD, list.get(position).getAmount(), list.get(position).getId());
                }
            });
            // 删减
            holder.foodRedu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItmeClickListener(position, UrlUtils.CLICK_REDUCE, list.get(position).getAmount(), list.get(position).getId());
                }
            });
        }
    }

    //getItemCount:列表中有多少项？
    //返回数据项的数量。

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Used for all three kinds of tap; it stays null until setOnItmeClickListener is called.
     */
    private CarRecyclerAdapter.ClickListener clickListener;

    public void setOnItmeClickListener(CarRecyclerAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
