/*
 * Binds cart lines (CartListData.CartDTOSBean) into rows that show the name, picture, side dish,
 * current price, struck-through original price and quantity. Taps on a row become calls to one
 * OnItemClickListener. A line whose name equals UrlUtils.placeholderName is drawn as an empty
 * spacer instead of a cart row, and it gets no handlers. The list is given once in the constructor
 * and read live on every bind. The listener must be set before a real row is tapped, because the
 * handlers call it without a null check.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.CartListData;
import com.renravia.gfruser.utils.GlideImageManager;
import com.renravia.gfruser.utils.UrlUtils;

import java.util.List;

public class StoreCartRecyclerViewAdapter extends RecyclerView.Adapter<StoreCartRecyclerViewAdapter.ViewHolder> {

    private final Context context;
    /**
     * This is the caller's list, read directly. The adapter never adds or removes entries, so the
     * caller must follow its own changes with a notify call before rows update.
     */
    private final List<CartListData.CartDTOSBean> list;
    private StoreCartRecyclerViewAdapter.OnItemClickListener onItemClickListener;

    public StoreCartRecyclerViewAdapter(Context context, List<CartListData.CartDTOSBean> list) {
        this.context = context;
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvFoodName;
        private final TextView tvFoodPrice;
        private final ImageView ivFoodDecrement;
        private final TextView tvFoodNum;
        private final ImageView ivFoodIncrement;
        private final ImageView ivGoodItemImage;
        private final TextView tvTextDishes;
        /**
         * This spacer is shown in place of rlCartItem for placeholder lines. After each bind,
         * exactly one of the two is visible.
         */
        private final View viewCartItemNull;
        private final RelativeLayout rlCartItem;
        private final TextView tvFoodOriginPrice;

        public ViewHolder(View itemView) {
            super(itemView);

            tvFoodName = itemView.findViewById(R.id.food_name);
            tvFoodPrice = itemView.findViewById(R.id.food_price);
            ivFoodDecrement = itemView.findViewById(R.id.food_redu);
            tvFoodNum = itemView.findViewById(R.id.food_num);
            ivFoodIncrement = itemView.findViewById(R.id.food_add);
            ivGoodItemImage = itemView.findViewById(R.id.good_item_image);
            tvTextDishes = itemView.findViewById(R.id.text_dishes);
            viewCartItemNull = itemView.findViewById(R.id.car_item_null);
            rlCartItem = itemView.findViewById(R.id.car_item_context);
            tvFoodOriginPrice = itemView.findViewById(R.id.food_origin_price);
        }
    }

    @NonNull
    @Override
    public StoreCartRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right_two, parent, false);
        return new StoreCartRecyclerViewAdapter.ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull final StoreCartRecyclerViewAdapter.ViewHolder holder, final int position) {
        // Both branches set the visibility of the spacer and the content, because a recycled
        // holder may still show the other state from its last position. getGname() must not be
        // null, or equals throws.
        if (list.get(position).getGname().equals(UrlUtils.placeholderName)) {
            holder.rlCartItem.setVisibility(View.GONE);
            holder.viewCartItemNull.setVisibility(View.VISIBLE);
        } else {
            holder.rlCartItem.setVisibility(View.VISIBLE);
            holder.viewCartItemNull.setVisibility(View.GONE);
            holder.tvFoodName.setText(list.get(position).getGname());
            String pic = list.get(position).getPic();
            GlideImageManager.loadImage(context, pic, holder.ivGoodItemImage);
            // When getSideDish() is null, the text view is not touched and keeps whatever text it
            // last showed.
            if (list.get(position).getSideDish() != null) {
                holder.tvTextDishes.setText(list.get(position).getSideDish());
            }
            holder.tvFoodPrice.setText(String.format("¥%s", list.get(position).getPrice()));//当前价格
            holder.tvFoodOriginPrice.setText(String.format("¥%s", list.get(position).getOriginalPrice()));//原价
            // setFlags replaces the paint's whole flag set with the strike-through flag instead of
            // adding to it, so any other flags on that paint are dropped.
            holder.tvFoodOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);//打划线
            holder.tvFoodNum.setText(String.valueOf(list.get(position).getAmount()));
            // The decrement button and the count show only when the amount is at least 1. For
            // example, amount 2 shows '-', '2' and '+', while amount 0 leaves only '+'.
            if (list.get(position).getAmount() > 0) {
                holder.ivFoodDecrement.setVisibility(View.VISIBLE);
                holder.tvFoodNum.setVisibility(View.VISIBLE);
            } else {
                holder.ivFoodDecrement.setVisibility(View.GONE);
                holder.tvFoodNum.setVisibility(View.GONE);
            }
            // All three handlers send the same position, amount and id and differ only in type:
            // CLICK_ITEM for the row, CLICK_ADD for add, CLICK_REDUCE for remove. The amount is read at tap time
            // from the list, not from the bound text.
            holder.itemView.setOnClickListener(view -> onItemClickListener.click(position, UrlUtils.CLICK_ITEM, list.get(position).getAmount(), list.get(position).getId()));//点击商品
            holder.ivFoodIncrement.setOnClickListener(view -> onItemClickListener.click(position, UrlUtils.CLICK_ADD, list.get(position).getAmount(), list.get(position).getId()));//加
            holder.ivFoodDecrement.setOnClickListener(view -> onItemClickListener.click(position, UrlUtils.CLICK_REDUCE, list.get(position).getAmount(), list.get(position).getId()));//减
        }
    }


    /**
     * Called for each tap on a non-placeholder row. It receives the bound position, a UrlUtils
     * click type, and the line's current amount and id, so the receiver can update the cart
     * without reading the list.
     */
    public interface OnItemClickListener {
        void click(int position, int type, int amount, int id);
    }

    @Override
    public int getItemCount() {
        return list.size();

    }

    /**
     * 点击事件
     */
    public void setOnItemClickListener(StoreCartRecyclerViewAdapter.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
