/*
 * Shows the goods inside one pickup order as rows with an image, a name and a quantity.
 * GetPackageAdapter builds one of these for each order row and passes in that order's cart list.
 * Nothing here reacts to clicks, and the list is only read. Each bind writes every shown field
 * again, so recycled rows never keep a previous item's values.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.TakeMealBean;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class GetPackageGoodsAdapter extends RecyclerView.Adapter<GetPackageGoodsAdapter.ViewHolder> {
    Context context;
    /**
     * The cart list of a single order, held by reference; getItemCount reads its size each time.
     */
    List<TakeMealBean.CartDTOListBean> list;


    public GetPackageGoodsAdapter(Context context, List<TakeMealBean.CartDTOListBean> data) {
        this.context = context;
        this.list = data;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_package_goods_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The picture reference is passed unchanged to GlideImageManager, which loads it into the
        // image view.
        GlideImageManager.loadImage(context,list.get(position).getPic(),holder.getPackageItemImage);
        holder.getPackageItemName.setText(list.get(position).getGname());
        // The amount gets a multiplication sign in front, so an amount of 2 shows as ×2.
        holder.getPackageItemNum.setText("×"+list.get(position).getAmount());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView getPackageItemImage;
        private final TextView getPackageItemName;
        private final TextView getPackageItemSide;
        private final TextView getPackageItemNum;

        public ViewHolder(View itemView) {
            super(itemView);
            getPackageItemImage = itemView.findViewById(R.id.get_package_item_image);
            getPackageItemName = itemView.findViewById(R.id.get_package_item_name);
            getPackageItemSide = itemView.findViewById(R.id.get_package_item_side);
            getPackageItemNum = itemView.findViewById(R.id.get_package_item_num);
        }
    }

}
