/*
 * Shows hot-selling goods for the home screen as rows with a name, a current price, a
 * struck-through original price and an image. Each bind reads one GoodsDTOSBean by position and
 * writes every field again, so recycled rows are fully refreshed. A ClickListener that takes a row
 * position can be registered through setOnItmeClickListener and is kept in a field.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.HomeIndexData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class HotRecyclerAdapter extends RecyclerView.Adapter<HotRecyclerAdapter.ViewHolder> {
    Context context;
    List<HomeIndexData.HotSoldGoodsBean.GoodsDTOSBean> list;

    public HotRecyclerAdapter(Context context, List<HomeIndexData.HotSoldGoodsBean.GoodsDTOSBean> data) {
        this.context = context;
        this.list = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hot_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

       holder.hotItemName.setText(list.get(position).getGname());
       holder.hotItemPrice.setText("\u00A5"+list.get(position).getPrice());
       holder.hotItemOriginPrice.setText("\u00A5"+list.get(position).getOriginalPrice());
        // The paint flags are replaced by strike-through alone on every bind, so the original
        // price always appears crossed out.
        holder.hotItemOriginPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        // The picture reference is handed to GlideImageManager together with the adapter's
        // context.
        GlideImageManager.loadImage(context,list.get(position).getPic(),holder.hotItemIcon);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView hotItemName;
        TextView hotItemPrice;
        ImageView hotItemIcon;
        TextView hotItemOriginPrice;
        public ViewHolder(View itemView) {
            super(itemView);
            hotItemName =  itemView.findViewById(R.id.hot_item_name);
            hotItemPrice =  itemView.findViewById(R.id.hot_item_price);
            hotItemIcon=itemView.findViewById(R.id.hot_item_icon);
            hotItemOriginPrice = itemView.findViewById(R.id.hot_item_origin_price);
        }
    }

    /**
     * Callbacks receive the adapter position of the tapped row.
     */
    public interface ClickListener {
        public void onItmeClickListener(int positon);

    }

    private HotRecyclerAdapter.ClickListener clickListener;

    public void setOnItmeClickListener(HotRecyclerAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
