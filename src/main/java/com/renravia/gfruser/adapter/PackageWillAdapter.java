/*
 * Displays a package's required goods as name-and-image rows in package_will_item, with no click
 * handling. The list is kept by reference from the constructor, so changes to it need a notify
 * call from its owner.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.GoodsDetailData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

public class PackageWillAdapter extends RecyclerView.Adapter<PackageWillAdapter.ViewHolder> {

    Context context;

    List<GoodsDetailData.MastChoiceGoodsDTOSBean> list;

    public PackageWillAdapter(Context context, List<GoodsDetailData.MastChoiceGoodsDTOSBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.package_will_item,parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.packageName.setText(list.get(position).getGname());
        // Image loading goes through GlideImageManager with the adapter's context, using the
        // bean's pic value.
        GlideImageManager.loadImage(context,list.get(position).getPic(),holder.packageImage);
    }

    /**
     * The row count follows the list size directly, so an empty list shows no rows.
     */
    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView packageImage;

        private TextView packageName;

        private TextView packageNum;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            packageImage = itemView.findViewById(R.id.package_image);
            packageName = itemView.findViewById(R.id.package_name);
            packageNum = itemView.findViewById(R.id.package_num);
        }
    }

}
