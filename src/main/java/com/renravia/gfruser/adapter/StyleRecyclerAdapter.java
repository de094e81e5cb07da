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
import com.renravia.gfruser.bean.HomeIndexData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.List;

/**
 * Shows side-dish goods from the home data as items with picture, name and price. Each tap is
 * reported to a ClickListener as the bound position only; the host looks the item up in its own
 * list.
 */
public class StyleRecyclerAdapter extends RecyclerView.Adapter<StyleRecyclerAdapter.ViewHolder> {

    Context context;
    List<HomeIndexData.SideDishGoodsBean.GoodsDTOSBeanX> list;
    /**
     * Called without a null check on every tap, so setOnItmeClickListener must run before the user
     * can tap a row.
     */
    private ClickListener clickListener;

    public StyleRecyclerAdapter(Context context,List<HomeIndexData.SideDishGoodsBean.GoodsDTOSBeanX> list){
        this.context=context;
        this.list=list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.style_recycler_item,parent,false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder,final int position) {

        //名字
        holder.styleItemName.setText(list.get(position).getGname());
        //图片
        GlideImageManager.loadImage(context,list.get(position).getPic(),holder.styleItemImage);
        //价格
        holder.styleItemPrice.setText("¥"+list.get(position).getPrice());


        // A new listener is attached on every bind, so a recycled holder reports the position it
        // now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the position captured at bind time; if the list changes without a rebind,
                // the host may look up a different item.
                clickListener.onItmeClickListener(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        ImageView styleItemImage;
        TextView styleItemName;
        TextView styleItemPrice;
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            styleItemImage=itemView.findViewById(R.id.style_item_image);
            styleItemName=itemView.findViewById(R.id.style_item_name);
            styleItemPrice=itemView.findViewById(R.id.style_item_price);
        }
    }

    public interface ClickListener{
        void onItmeClickListener(int position);
    }

    /**
     * Replaces any earlier listener; rows bound before this call still invoke the field, so they
     * use the new one.
     */
    public void setOnItmeClickListener(ClickListener clickListener){
        this.clickListener=clickListener;
    }

}
