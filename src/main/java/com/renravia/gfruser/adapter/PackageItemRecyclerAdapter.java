/*
 * Renders one group of package goods as selectable tiles with a name, an image and a background
 * that marks the checked item. Selection state is stored in each bean's is_checked flag, not in
 * the adapter, so it survives rebinding and is visible to whoever owns the list. A tap makes the
 * tapped tile the only checked one in this list, refreshes every tile, then notifies the listener
 * without arguments.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.GoodsDetailData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class PackageItemRecyclerAdapter extends RecyclerView.Adapter<PackageItemRecyclerAdapter.ViewHolder> {

    Context context;

    List<GoodsDetailData.GoodsListDTOSBean.GoodsDTOSBean> list;

    public PackageItemRecyclerAdapter(Context context, List<GoodsDetailData.GoodsListDTOSBean.GoodsDTOSBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_item_recycler_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.packageItemRecyclerName.setText(list.get(position).getGname());

        // Both backgrounds are set explicitly so a recycled holder never keeps the previous item's
        // checked look.
        if (list.get(position).isIs_checked()) {
            holder.packageItemBack.setBackground(context.getResources().getDrawable(R.drawable.goods_back_check));
        } else {
            holder.packageItemBack.setBackground(context.getResources().getDrawable(R.drawable.goods_back_notcheck));
        }

        // Image loading is delegated to GlideImageManager using the bean's pic value.
        GlideImageManager.loadImage(context, list.get(position).getPic(), holder.packageItemRecyclerImage);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single selection: check only the clicked item
                for (int i = 0;i<list.size();i++){
                    // Example with three goods and position 1: indices 0 and 2 are cleared and 1
                    // is set. This happens even when 1 was already checked, so a second tap keeps
                    // it checked rather than toggling it off.
                    if (i != position) {
                        list.get(i).setIs_checked(false);
                    }else {
                        list.get(i).setIs_checked(true);
                    }
                }
                // Redraws every tile, since the previously checked one may be anywhere in the
                // list.
                notifyDataSetChanged();
                // Called after the flags change, so the listener already sees the new selection in
                // the data.
                clickListener.onItmeClickListener();
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView packageItemRecyclerImage;

        private TextView packageItemRecyclerName;

        private LinearLayout packageItemBack;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            packageItemRecyclerImage = itemView.findViewById(R.id.package_item_recycler_image);
            packageItemRecyclerName = itemView.findViewById(R.id.package_item_recycler_name);
            packageItemBack = itemView.findViewById(R.id.package_item_back);
        }
    }

    private ClickListener clickListener;

    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener {
        void onItmeClickListener();
    }

}
