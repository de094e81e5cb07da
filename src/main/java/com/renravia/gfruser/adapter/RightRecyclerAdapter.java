/*
 * Binds goods beans to item_right rows and reports user actions to one listener as a position plus
 * a UrlUtils click code. The list arrives through setData after construction, and getItemCount
 * reads it, so setData has to run before the RecyclerView asks for a count. Each bind sets every
 * visibility and background it touches in both directions, because holders are recycled between
 * placeholder, spec and plain goods. Row layout depends on the name "-1" for placeholders, on
 * getAmount() for what is in the cart, and on getType() compared with GOODS_SPECIFICATIONS.
 * isSellout() switches backgrounds, the overlay and click handling.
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
import androidx.emoji.widget.EmojiAppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.GoodsListData;
import com.renravia.gfruser.custom_view.RoundRectImageView;
import com.renravia.gfruser.utils.GlideImageManager;
import com.renravia.gfruser.utils.UrlUtils;

import java.util.List;

/**
 * Goods list for the right-hand pane, with spice marks, prices, cart controls, a sold-out overlay
 * and a spec chooser for GOODS_SPECIFICATIONS goods.
 */
public class RightRecyclerAdapter extends RecyclerView.Adapter<RightRecyclerAdapter.ViewHolder> {

    /**
     * Used for image loading and drawable lookup while binding.
     */
    Context context;

    List<GoodsListData.GoodsDTOSBean> list;

    public RightRecyclerAdapter(Context context) {
        this.context = context;
    }

    /**
     * Stores the reference only and makes no notify call, so the caller has to trigger the
     * refresh.
     */
    public void setData(List<GoodsListData.GoodsDTOSBean> list){
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_right,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {

        // A name of "-1" marks a placeholder row
        if (list.get(position).getGname().equals("-1")){
            // Placeholder rows hide the goods layout and show rightItemView; the goods branch
            // reverses both, so a recycled holder switches cleanly either way.
            holder.rightItemRelative.setVisibility(View.GONE);
            holder.rightItemView.setVisibility(View.VISIBLE);
        }else {
            holder.rightItemRelative.setVisibility(View.VISIBLE);
            holder.rightItemView.setVisibility(View.GONE);
            holder.foodName.setText(list.get(position).getGname());

            StringBuilder builder = new StringBuilder();
            // Example: a getPepper() of 3 appends the mark three times; 0 or less leaves the
            // builder empty, and the spice view is then hidden.
            for (int i = 0;i<list.get(position).getPepper();i++){
                builder.append("\uD83C\uDF36\uFE0F");
            }
            holder.spicy.setText(builder.toString());
            if (builder.length() == 0){
                holder.spicy.setVisibility(View.GONE);
            }else {
                holder.spicy.setVisibility(View.VISIBLE);
            }

            GlideImageManager.loadImage(context, list.get(position).getPic(), holder.goodItemImage);

            holder.foodPrice.setText("¥" + list.get(position).getPrice());
            holder.foodOriginPrice.setText("¥" + list.get(position).getOriginalPrice());
            holder.foodOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线

            // The count text is set even when the number view is hidden below, so it is already
            // current once shown.
            holder.foodNum.setText("" + list.get(position).getAmount());
            holder.forecastPrice.setText("¥"+list.get(position).getExpectedPrice());


            // With items in the cart, GOODS_SPECIFICATIONS goods show the spec chooser with a count badge, and
            // other goods show the minus button and the number.
            if (list.get(position).getAmount() > 0) {
                if (list.get(position).getType().equals(UrlUtils.GOODS_SPECIFICATIONS)) {
                    holder.chooseSpecLinear.setVisibility(View.VISIBLE);
                    holder.foodRedu.setVisibility(View.GONE);
                    holder.foodNum.setVisibility(View.GONE);
                    holder.foodNumLinear.setVisibility(View.GONE);
                    // Sold-out spec goods get the _not background on the chooser text; the same
                    // pair of drawables marks the sold-out state in all four cart and type
                    // branches.
                    if (list.get(position).isSellout()) {
                        holder.chooseSpecText.setBackground(context.getDrawable(R.drawable.add_and_redu_layout_back_not));
                    } else {
                        holder.chooseSpecText.setBackground(context.getDrawable(R.drawable.add_and_redu_layout_back));
                    }
                    // Always true inside the outer amount check, so the badge is shown for every
                    // GOODS_SPECIFICATIONS row that has an amount.
                    if (list.get(position).getAmount() > 0) {
                        holder.tvCartCount.setText("" + list.get(position).getAmount());
                        holder.tvCartCount.setVisibility(View.VISIBLE);
                    } else {
                        holder.tvCartCount.setVisibility(View.GONE);
                    }
                } else {
                    // Plain goods in the cart show the minus button, the number and their
                    // container, and hide the chooser; the container background follows the
                    // sold-out state.
                    holder.foodRedu.setVisibility(View.VISIBLE);
                    holder.foodNum.setVisibility(View.VISIBLE);
                    holder.foodNumLinear.setVisibility(View.VISIBLE);
                    holder.chooseSpecLinear.setVisibility(View.GONE);
                    if (list.get(position).isSellout()) {
                        holder.foodNumLinear.setBackground(context.getDrawable(R.drawable.add_and_redu_layout_back_not));
                    } else {
                        holder.foodNumLinear.setBackground(context.getDrawable(R.drawable.add_and_redu_layout_back));
                    }
                }
            } else {
                // With an empty cart, the badge, minus button and number are hidden for every
                // type; the type then decides whether the chooser or the number container stays
                // visible.
                holder.tvCartCount.setVisibility(View.GONE);
                holder.foodRedu.setVisibility(View.GONE);
                holder.foodNum.setVisibility(View.GONE);
                if (list.get(position).getType().equals(UrlUtils.GOODS_SPECIFICATIONS)) {
                    holder.chooseSpecLinear.setVisibility(View.VISIBLE);
                    holder.foodNumLinear.setVisibility(View.GONE);
                    if (list.get(position).isSellout()) {
                        holder.chooseSpecText.setBackground(context.getDrawable(R.drawable.add_and_redu_layout_back_not));
                    } else {
                        holder.chooseSpecText.setBackground(context.getDrawable(R.drawable.add_and_redu_layout_back));
                    }
                } else {
                    holder.chooseSpecLinear.setVisibility(View.GONE);
                    holder.foodNumLinear.setVisibility(View.VISIBLE);
                    if (list.get(position).isSellout()) {
                        holder.foodNumLinear.setBackground(context.getDrawable(R.drawable.add_and_redu_layout_back_not));
                    } else {
                        holder.foodNumLinear.setBackground(context.getDrawable(R.drawable.add_and_redu_layout_back));
                    }
                }
            }


            // The sold-out overlay follows isSellout() alone, whatever the cart state above.
            if (list.get(position).isSellout()) {
                holder.goodSoldOut.setVisibility(View.VISIBLE);
            } else {
                holder.goodSoldOut.setVisibility(View.GONE);
            }

            // Every action is blocked with a toast when sold out; otherwise CLICK_ITEM to CLICK_CHOOSE tell
            // the listener click, add, reduce or choose spec. A tap on a GOODS_SPECIFICATIONS row chooses spec.
            holder.itemView.setOnClickListener(view -> {
                // The sold-out flag is re-read at tap time from the list at the bound position, so
                // it reflects the data at that moment rather than at bind.
                if (list.get(position).isSellout()) {
                    TipToast.show("商品已售罄");
                } else {
                    clickListener.onItemClickListener(position, list.get(position).getType().equals(UrlUtils.GOODS_SPECIFICATIONS) ? UrlUtils.CLICK_CHOOSE : UrlUtils.CLICK_ITEM);
                }
            });

            // The add button always sends CLICK_ADD; the goods type is not checked here.
            holder.foodAdd.setOnClickListener(view -> {
                if (list.get(position).isSellout()) {
                    TipToast.show("商品已售罄");
                } else {
                    clickListener.onItemClickListener(position, UrlUtils.CLICK_ADD);
                }
            });

            // Reduce sends CLICK_REDUCE without checking the amount; the listener applies the
            // change to the data.
            holder.foodRedu.setOnClickListener(view -> {
                if (list.get(position).isSellout()) {
                    TipToast.show("商品已售罄");
                } else {
                    clickListener.onItemClickListener(position, UrlUtils.CLICK_REDUCE);
                }
            });

            // The chooser sends CLICK_CHOOSE, the same code a tap on the whole row of a spec item
            // sends.
            holder.chooseSpecLinear.setOnClickListener(view -> {
                if (list.get(position).isSellout()) {
                    TipToast.show("商品已售罄");
                } else {
                    clickListener.onItemClickListener(position, UrlUtils.CLICK_CHOOSE);
                }
            });

        }

        // A placeholder gets no row listener above, so this one replaces the one a recycled
        // holder still has; a placeholder with a null type ignores the tap.
        if (list.get(position).getGname().equals("-1")) {
            holder.itemView.setOnClickListener(view -> {
                // These checks read the list at tap time, and unlike goods rows no sold-out check
                // is made for placeholders.
                if (list.get(position) != null) {
                    if (list.get(position).getType() != null) {
                        if (list.get(position).getType().equals(UrlUtils.GOODS_SPECIFICATIONS)) {
                            clickListener.onItemClickListener(position, UrlUtils.CLICK_CHOOSE);
                        }
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // Counts the list last passed to setData.
        return list.size();
    }

    /**
     * Holds each row's views, found once per inflated layout; rightItemView and rightItemRelative
     * are the two alternatives swapped between placeholder and goods rows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        EmojiAppCompatTextView spicy;

        TextView foodName;

        TextView foodPrice;

        LinearLayout foodNumLinear;

        ImageView foodRedu;

        TextView foodNum;

        ImageView foodAdd;

        RoundRectImageView goodItemImage;

        RelativeLayout chooseSpecLinear;

        private final View rightItemView;

        private final RelativeLayout rightItemRelative;

        TextView tvCartCount;

        ImageView goodSoldOut;

        TextView chooseSpecText;

        TextView foodOriginPrice;

        TextView forecastPrice;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            spicy = itemView.findViewById(R.id.spicy);
            foodName = itemView.findViewById(R.id.food_name);
            foodPrice = itemView.findViewById(R.id.food_price);
            foodNumLinear = itemView.findViewById(R.id.food_num_linear);
            foodRedu = itemView.findViewById(R.id.food_redu);
            foodNum = itemView.findViewById(R.id.food_num);
            foodAdd = itemView.findViewById(R.id.food_add);
            goodItemImage = itemView.findViewById(R.id.good_item_image);
            chooseSpecLinear = itemView.findViewById(R.id.choose_spec_linear);
            rightItemView = itemView.findViewById(R.id.right_item_view);
            rightItemRelative = itemView.findViewById(R.id.right_item_relative);
            tvCartCount = itemView.findViewById(R.id.tv_cart_count);
            goodSoldOut = itemView.findViewById(R.id.good_sold_out);
            chooseSpecText = itemView.findViewById(R.id.choose_spec_text);
            foodOriginPrice = itemView.findViewById(R.id.food_origin_price);
            forecastPrice = itemView.findViewById(R.id.forecast_price);
        }
    }

    /**
     * Receives every action as a position and a click code; it is read at tap time, so it may be
     * set after binding.
     */
    private ClickListener clickListener;

    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * In this adapter, type is always one of UrlUtils.CLICK_ITEM, CLICK_ADD, CLICK_REDUCE or
     * CLICK_CHOOSE.
     */
    public interface ClickListener {
        void onItemClickListener(int position, int type);
    }

}
