/*
 * Shows drink goods as tappable cards, each with an image, a struck-through original price, a
 * current price and a selected look. onBindViewHolder reads each DrinkGoodsListData and picks the
 * background and check mark from its check flag. The row's click listener flips that flag on the
 * list entry and asks RecyclerView to rebind only that row. Selection therefore lives in the list
 * the caller passed in, not in the views, and the caller can read the chosen drinks straight from
 * that list.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.DrinkGoodsListData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class DrinkAdapter extends RecyclerView.Adapter<DrinkAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference, so check flags written by the click listener are seen by whoever owns
     * this list.
     */
    List<DrinkGoodsListData> listData;

    public DrinkAdapter(Context context, List<DrinkGoodsListData> listData) {
        this.context = context;
        this.listData = listData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.drink_item, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        GlideImageManager.loadImage(context, listData.get(i).getPic(), viewHolder.drinkItemImage);
        viewHolder.drinkBeforePrice.setText("\u00A5" + listData.get(i).getOriginalPrice());
        viewHolder.drinkNowPrice.setText("\u00A5" + listData.get(i).getPrice());
        // setFlags replaces every paint flag with strike-through alone, which clears
        // anti-aliasing; the next line turns it back on.
        viewHolder.drinkBeforePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        viewHolder.drinkBeforePrice.getPaint().setAntiAlias(true);//抗锯齿
        // Both branches set the background and the check mark, because a recycled holder still
        // shows the state of the row it last held.
        if (listData.get(i).isCheck()){
            viewHolder.drinkItemBack.setBackground(context.getResources().getDrawable(R.drawable.bg_ffcd47line_1_5while));
            viewHolder.checkImage.setVisibility(View.VISIBLE);
        }else {
            viewHolder.drinkItemBack.setBackground(context.getResources().getDrawable(R.drawable.add_and_ffffff_layout_back_4));
            viewHolder.checkImage.setVisibility(View.INVISIBLE);
        }
        // A final copy of the bind-time position is needed for the anonymous listener to capture.
        final int position = i;
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listData.get(position).isCheck()) {
                    listData.get(position).setCheck(false);
                } else {
                    listData.get(position).setCheck(true);
                }
                // Rebinding just this row runs the check branch above again, which redraws the
                // background and check mark for the new flag.
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return listData.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final ImageView checkImage;
        private final ImageView drinkItemImage;
        private final TextView drinkItemName;
        private final TextView drinkNowPrice;
        private final TextView drinkBeforePrice;
        private final LinearLayout drinkItemBack;

        public ViewHolder(View itemView) {
            super(itemView);
            checkImage = itemView.findViewById(R.id.check_image);
            drinkItemImage = itemView.findViewById(R.id.drink_item_image);
            drinkItemName = itemView.findViewById(R.id.drink_item_name);
            drinkNowPrice = itemView.findViewById(R.id.drink_now_price);
            drinkBeforePrice = itemView.findViewById(R.id.drink_before_price);
            drinkItemBack = itemView.findViewById(R.id.drink_item_back);
        }
    }
}
