/*
 * Shows goods categories (StoreGoodsListData.GoodsClassDTOSBean) as a side list. The checked
 * category gets a white background and a highlighted marker; the rest get a transparent background
 * and a plain marker. Taps report only the position, and which category is checked comes from
 * isCheck on the entries, which this adapter never changes. setData must be called before the
 * adapter is attached, because the list starts as null and getItemCount reads its size.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.StoreGoodsListData;

import java.util.List;

public class StoreGoodsCategoryRecyclerViewAdapter extends RecyclerView.Adapter<StoreGoodsCategoryRecyclerViewAdapter.ViewHolder> {


    /**
     * This stays null until setData is called, since no empty default is set.
     */
    private List<StoreGoodsListData.GoodsClassDTOSBean> list;
    private final Context context;
    private OnItemClickListener onItemClickListener;

    public StoreGoodsCategoryRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final RelativeLayout rlStoreCategory;
        private final TextView leftText;
        private final View leftLinear;

        public ViewHolder(View itemView) {
            super(itemView);
            rlStoreCategory = itemView.findViewById(R.id.rl_store_category);
            leftText = itemView.findViewById(R.id.left_text);
            leftLinear = itemView.findViewById(R.id.left_linear);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_goods_category, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {


        // Both states set the background and the marker, so a recycled row does not carry over the
        // look of a category that was checked before.
        if (list.get(position).isCheck()) {
            holder.rlStoreCategory.setBackgroundColor(Color.parseColor("#ffffffff"));
            holder.leftLinear.setBackground(ResourcesCompat.getDrawable(context.getResources(),R.drawable.hot_item_back_radios_8,null));
        } else {
            holder.rlStoreCategory.setBackgroundColor(Color.parseColor("#00ffffff"));
            holder.leftLinear.setBackground(ResourcesCompat.getDrawable(context.getResources(),R.drawable.hot_item_back_radios_8_not,null));
        }
        holder.leftText.setText(list.get(position).getClassName());
        // The listener is called without a null check, so setOnItemClickListener must come before
        // the first tap.
        holder.itemView.setOnClickListener(view -> onItemClickListener.click(position));//点击选择分类
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(List<StoreGoodsListData.GoodsClassDTOSBean> goodsClassDTOS) {
        this.list = goodsClassDTOS;
    }

    public interface OnItemClickListener {
        void click(int position);
    }

    /**
     * 点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
