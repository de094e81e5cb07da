/*
 * Lists a user's coupons, choosing one of two row layouts by each coupon's status flag. Each row
 * shows either a discount rate with the unit "折" or a money amount with "¥". The type passed to
 * the constructor decides whether the coupons_user view is shown. A row's conditions text folds to
 * one ellipsized line and unfolds when couponsLinear is tapped, with couponsImage's enabled flag
 * recording the state. Tapping the whole row reports its position and discount text to the
 * ClickListener, which must be set first.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.UserCouponListData;
import com.renravia.gfruser.utils.UrlUtils;

import java.util.List;

public class CouponsAdapter extends RecyclerView.Adapter<CouponsAdapter.ViewhHolder> {
    Context context;
    List<UserCouponListData> list;
    /**
     * A value of 1 hides couponsUser and 2 shows it; any other value leaves its visibility as it
     * already is.
     */
    int type;

    private ClickListener clickListener;

    public interface ClickListener {
        /**
         * position is the position the row was bound with; fold is the digits after the dot of the
         * discount followed by "折", sent for money coupons as well.
         */
        void onItmeClickListener(int position, String fold);
    }


    public CouponsAdapter(Context context, List<UserCouponListData> list, int type) {
        this.context = context;
        this.list = list;
        this.type = type;
    }

    /**
     * Status true gives view type 0 and the coupons_recycler_item layout; false gives 1 and
     * coupons_recycler_item_not. Both layouts must contain every id the ViewhHolder looks up.
     */
    @Override
    public int getItemViewType(int position) {
        if (list.get(position).isStatus()) {
            return 0;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public CouponsAdapter.ViewhHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        CouponsAdapter.ViewhHolder viewhHolder = null;
        View view = null;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupons_recycler_item, parent, false);

            viewhHolder = new CouponsAdapter.ViewhHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.coupons_recycler_item_not, parent, false);
            viewhHolder = new CouponsAdapter.ViewhHolder(view);

        }
        return viewhHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull CouponsAdapter.ViewhHolder holder, int position) {
        // Shows only the digits after the first dot of the discount, e.g. a discount of 0.85 shows
        // "85" (八五折); a money coupon shows its whole amount below instead.
        String discountDigits = String.valueOf(list.get(position).getDiscount()).substring(String.valueOf(list.get(position).getDiscount()).indexOf(".") + 1);
        // If the discount text holds no dot, indexOf gives -1, so substring starts at 0 and the
        // whole text is kept.
        holder.couponsPrice.setText(discountDigits);
        holder.couponsName.setText(list.get(position).getDiscountRemark());
        holder.couponsInstructions.setText(list.get(position).getCouponName());
        holder.couponsTime.setText(list.get(position).getEndTime());
        //优惠券使用条件
        holder.couponsConditions.setText(list.get(position).getRemark());
        // Enabled false marks the conditions as folded, so every bind starts the row folded.
        holder.couponsImage.setEnabled(false);

        if (type == 1) {
            holder.couponsUser.setVisibility(View.GONE);

        } else if (type == 2) {
            holder.couponsUser.setVisibility(View.VISIBLE);
        }

        // Only a type equal to UrlUtils.DISCOUNT is shown as a rate; every other type is shown as
        // money. getType must not return null, because equals is called on it.
        if (list.get(position).getType().equals(UrlUtils.DISCOUNT)) {
            //优惠券折扣
            holder.couponsUnit.setText("折");
            holder.couponsUnit.setVisibility(View.VISIBLE);
            holder.couponsUnitMoney.setVisibility(View.GONE);

        } else {
            holder.couponsUnit.setVisibility(View.GONE);
            //优惠券金额
            holder.couponsUnitMoney.setVisibility(View.VISIBLE);
            holder.couponsUnitMoney.setText("¥");
            // A money coupon shows the full discount value, replacing the digits-only text set
            // above.
            holder.couponsPrice.setText(String.valueOf(list.get(position).getDiscount()));
        }

        holder.couponsConditions.getLineCount();
        // Enabled means unfolded. A tap on an unfolded row shows down_image and clamps the
        // conditions to one ellipsized line; a tap on a folded row shows up_image and lets the
        // text wrap over as many lines as it needs.
        holder.couponsLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder instanceof CouponsAdapter.ViewhHolder) {
                    if (holder.couponsImage.isEnabled()) {
                        holder.couponsImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.down_image));
                        holder.couponsImage.setEnabled(false);
                        holder.couponsConditions.setEllipsize(TextUtils.TruncateAt.END);
                        holder.couponsConditions.setSingleLine(true);
                    } else {
                        holder.couponsImage.setImageDrawable(context.getResources().getDrawable(R.mipmap.up_image));
                        holder.couponsImage.setEnabled(true);
                        holder.couponsConditions.setEllipsize(null);
                        holder.couponsConditions.setSingleLine(false);
                    }
                }

            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fold text is built the same way as the price digits, so a discount whose
                // text is "0.85" reports "85折".
                clickListener.onItmeClickListener(position, String.valueOf(list.get(position).getDiscount()).substring(String.valueOf(list.get(position).getDiscount()).indexOf(".") + 1) + "折");
            }
        });

        // The listener removes itself on its first pre-draw, so it runs once per bind; returning
        // false cancels that single drawing pass.
        holder.couponsConditions.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                holder.couponsConditions.getViewTreeObserver().removeOnPreDrawListener(this);
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public class ViewhHolder extends RecyclerView.ViewHolder {
        private TextView couponsPrice;
        private TextView couponsName;
        private TextView couponsInstructions;
        private TextView couponsTime;
        private TextView couponsUser;
        private TextView couponsConditions;
        private TextView couponsUnit;
        private TextView couponsUnitMoney;
        private LinearLayout couponsLinear;
        private ImageView couponsImage;

        public ViewhHolder(@NonNull View itemView) {
            super(itemView);
            couponsPrice = itemView.findViewById(R.id.coupons_price);
            couponsName = itemView.findViewById(R.id.coupons_name);
            couponsInstructions = itemView.findViewById(R.id.coupons_instructions);
            couponsTime = itemView.findViewById(R.id.coupons_time);
            couponsUser = itemView.findViewById(R.id.coupons_user);
            couponsConditions = itemView.findViewById(R.id.coupons_conditions);
            couponsUnit = itemView.findViewById(R.id.coupons_unit);
            couponsUnitMoney = itemView.findViewById(R.id.coupons_unit_money);
            couponsLinear = itemView.findViewById(R.id.coupons_linear);
            couponsImage = itemView.findViewById(R.id.coupons_image);
        }
    }

    /**
     * Holds a single listener; the row click set in onBindViewHolder calls it without a null
     * check.
     */
    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
