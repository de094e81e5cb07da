/*
 * Binds store goods (StoreGoodsListData.GoodsDTOSBean) into rows with the name, chili marks for
 * the spice level, image, prices, quantity controls and a sold-out badge. Taps are reported as a
 * position plus a UrlUtils click type to one ClickListener. Placeholder rows get only a spacer
 * view and a row handler that reacts only for GOODS_SPECIFICATIONS goods. On a real row, every tap
 * on a sold-out good shows a toast and never reaches the listener. setData must supply a list
 * before the adapter is shown, and the listener must be set before the first tap.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.StoreGoodsListData;
import com.renravia.gfruser.custom_view.RoundRectImageView;
import com.renravia.gfruser.utils.GlideImageManager;
import com.renravia.gfruser.utils.UrlUtils;

import java.util.List;

/**
 * Goods list with placeholder rows (name "-1"), spice level, sold-out state and a separate tap
 * path for GOODS_SPECIFICATIONS goods.
 */
public class StoreGoodsItemRecyclerViewAdapter extends RecyclerView.Adapter<StoreGoodsItemRecyclerViewAdapter.ViewHolder> {


    /**
     * This stays null until setData is called. setData stores the caller's list without copying it
     * or notifying the adapter.
     */
    private List<StoreGoodsListData.GoodsDTOSBean> list;
    private final Context context;
    private ClickListener clickListener;

    public StoreGoodsItemRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<StoreGoodsListData.GoodsDTOSBean> list) {
        this.list = list;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {


        private final EmojiAppCompatTextView spicy;
        private final TextView foodName;
        private final TextView foodPrice;
        private final LinearLayout foodNumLinear;
        private final ImageView ivFoodDecrement;
        private final TextView foodNum;
        private final ImageView ivFoodIncrement;
        private final RoundRectImageView goodItemImage;
        /**
         * rightItemView is the spacer for placeholder goods and llRightItem holds the real
         * content. Each bind shows exactly one of the two.
         */
        private final View rightItemView;
        private final LinearLayout llRightItem;
        private final ImageView goodSoldOut;
        private final TextView foodOriginPrice;
        private final TextView forecastPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            spicy = itemView.findViewById(R.id.spicy);
            foodName = itemView.findViewById(R.id.food_name);
            foodPrice = itemView.findViewById(R.id.food_price);
            foodNumLinear = itemView.findViewById(R.id.food_num_linear);
            ivFoodDecrement = itemView.findViewById(R.id.food_redu);
            foodNum = itemView.findViewById(R.id.food_num);
            ivFoodIncrement = itemView.findViewById(R.id.food_add);
            goodItemImage = itemView.findViewById(R.id.good_item_image);
            rightItemView = itemView.findViewById(R.id.right_item_view);
            llRightItem = itemView.findViewById(R.id.right_item_relative);
            goodSoldOut = itemView.findViewById(R.id.good_sold_out);
            foodOriginPrice = itemView.findViewById(R.id.food_origin_price);
            forecastPrice = itemView.findViewById(R.id.forecast_price);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_goods, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // getGname() must not be null, since equals is called on it. The same check is repeated
        // after the if/else to attach the placeholder's row handler.
        if (list.get(position).getGname().equals("-1")) {//占位商品
            holder.llRightItem.setVisibility(View.GONE);
            holder.rightItemView.setVisibility(View.VISIBLE);
        } else {
            holder.llRightItem.setVisibility(View.VISIBLE);
            holder.rightItemView.setVisibility(View.GONE);
            holder.foodName.setText(list.get(position).getGname());
            StringBuilder pepper = new StringBuilder();
            // Appends one chili emoji per pepper level, so getPepper() of 3 gives three chilies. A
            // value of 0 or below leaves the builder empty, and the spicy view is then hidden.
            for (int i = 0; i < list.get(position).getPepper(); i++) {
                pepper.append("🌶️");
            }
            holder.spicy.setText(pepper.toString());
            if (pepper.length() == 0) {
                holder.spicy.setVisibility(View.GONE);
            } else {
                holder.spicy.setVisibility(View.VISIBLE);
            }

            // A null picture skips loading, so the image view keeps whatever image the holder last
            // showed.
            if (list.get(position).getPic() != null) {
                GlideImageManager.loadImage(context, list.get(position).getPic(), holder.goodItemImage);
            }
            holder.foodPrice.setText(String.format("¥%s", list.get(position).getPrice()));//当前价格
            holder.foodOriginPrice.setText(String.format("¥%s", list.get(position).getOriginalPrice()));//原价
            // setFlags replaces the paint's whole flag set with the strike-through flag, which
            // drops any other flags on that paint.
            holder.foodOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // %d formats with the default locale, so the count's digits follow the device locale.
            holder.foodNum.setText(String.format("%d", list.get(position).getAmount()));
            holder.forecastPrice.setText(String.format("¥%s", list.get(position).getExpectedPrice()));
            // GOODS_SPECIFICATIONS goods never show the quantity controls; other goods keep the add area and show
            // the decrement and count only when the amount is above zero.
            if (list.get(position).getAmount() > 0) {//判断数量是否大于0
                // getType() must not be null here, because equals is called on it. The same holds
                // for the matching check in the else branch below.
                if (list.get(position).getType().equals(UrlUtils.GOODS_SPECIFICATIONS)){//当等于预定商品时
                    holder.ivFoodDecrement.setVisibility(View.GONE);
                    holder.foodNum.setVisibility(View.GONE);
                    holder.foodNumLinear.setVisibility(View.GONE);
                }else {
                    holder.ivFoodDecrement.setVisibility(View.VISIBLE);
                    holder.foodNum.setVisibility(View.VISIBLE);
                    holder.foodNumLinear.setVisibility(View.VISIBLE);
                }
            } else {
                holder.ivFoodDecrement.setVisibility(View.GONE);
                holder.foodNum.setVisibility(View.GONE);
            if (list.get(position).getType().equals(UrlUtils.GOODS_SPECIFICATIONS)){//当等于预定商品时
                holder.foodNumLinear.setVisibility(View.GONE);
            }else {
                holder.foodNumLinear.setVisibility(View.VISIBLE);
            }

            }
            // Badge visibility is set both ways on every bind, so a recycled row does not keep a
            // stale sold-out badge.
            if (list.get(position).isSellout()) {
                holder.goodSoldOut.setVisibility(View.VISIBLE);
            } else {
                holder.goodSoldOut.setVisibility(View.GONE);
            }
            // A tap on a GOODS_SPECIFICATIONS (reserved) row opens its choices with CLICK_CHOOSE.
            holder.itemView.setOnClickListener(view -> {
                // The sold-out flag and type are read from the list at tap time, not at bind time,
                // so a change in the list is seen on the next tap even before a refresh. The
                // position is still the one captured at bind.
                if (list.get(position).isSellout()) {
                    TipToast.show("商品已售罄");
                } else {
                    clickListener.onItemClickListener(position, list.get(position).getType().equals(UrlUtils.GOODS_SPECIFICATIONS) ? UrlUtils.CLICK_CHOOSE : UrlUtils.CLICK_ITEM);
                }
            });

            // The add and remove buttons repeat the sold-out check, so a sold-out good shows the
            // toast instead of changing its count.
            holder.ivFoodIncrement.setOnClickListener(view -> {
                if (list.get(position).isSellout()) {
                    TipToast.show("商品已售罄");
                } else {
                    clickListener.onItemClickListener(position, UrlUtils.CLICK_ADD);//点击加号
                }
            });
            holder.ivFoodDecrement.setOnClickListener(view -> {
                if (list.get(position).isSellout()) {
                    TipToast.show("商品已售罄");
                } else {
                    clickListener.onItemClickListener(position, UrlUtils.CLICK_REDUCE);//点击减号按钮
                }
            });
        }
        // A placeholder gets no row handler above, so this one replaces the one a recycled holder
        // still has; a placeholder with a null type ignores the tap.
        if (list.get(position).getGname().equals("-1")) {
            holder.itemView.setOnClickListener(view -> {//预定商品
                // Only a placeholder whose type equals GOODS_SPECIFICATIONS reaches the listener,
                // and it always sends CLICK_CHOOSE. Placeholders of any other type fall through
                // silently.
                if (list.get(position)!=null){
                    if (list.get(position).getType()!=null){
                        if (list.get(position).getType().equals(UrlUtils.GOODS_SPECIFICATIONS)){//当等于预定商品时
                            clickListener.onItemClickListener(position,UrlUtils.CLICK_CHOOSE);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public interface ClickListener {
        void onItemClickListener(int postion, int type);
    }

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
