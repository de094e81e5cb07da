/*
 * Builds menu rows for the user page, where each list entry is a key string from "0" to "4" mapped
 * to a fixed label and icon. Key "4" is the ad row, shown only while
 * AdvertisementApi.advertisementBean is non-null. The list order sets the row order, so the caller
 * chooses which keys appear and where. A tap forwards the row position to ClickListener, and the
 * caller maps that position back to a key.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.api.AdvertisementApi;

import java.util.List;

public class MineRecyclerAdapter extends RecyclerView.Adapter<MineRecyclerAdapter.ViewHolder> {
    Context context;
    List<String> list;
    public MineRecyclerAdapter(Context context, List<String> list) {
        this.context = context;
        this.list=list;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.mine_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Only the ad row below may hide itself; a holder it hid shows again for another key.
        holder.itemView.setVisibility(View.VISIBLE);
        // Keys are compared as strings, so "4" matches but an integer-looking value such as " 4"
        // with a space does not.
        if (list.get(position).equals("0")){
            holder.activityMainTMe.setText("地址管理");
            holder.activityMainIMe.setImageDrawable(context.getResources().getDrawable(R.mipmap.mine_location_image));
        }else if (list.get(position).equals("1")){
            holder.activityMainTMe.setText("优惠券");
            holder.activityMainIMe.setImageDrawable(context.getResources().getDrawable(R.mipmap.mine_coupons_image));
        }else if (list.get(position).equals("2")){
            holder.activityMainTMe.setText("设置");
            holder.activityMainIMe.setImageDrawable(context.getResources().getDrawable(R.mipmap.mine_help_image));
        }else if (list.get(position).equals("3")){
            holder.activityMainTMe.setText("咨询客服");
            holder.activityMainIMe.setImageDrawable(context.getResources().getDrawable(R.mipmap.mine_customer_image));
        }else if (list.get(position).equals("4")){
            holder.activityMainTMe.setText("广告");
            holder.activityMainIMe.setImageDrawable(context.getResources().getDrawable(R.mipmap.mine_coupons_image));
            // The static field is read only at bind time; if it is set later, the row stays hidden
            // until the caller notifies. INVISIBLE keeps the row's space, so the other rows do not
            // shift.
            if (AdvertisementApi.advertisementBean==null){
                holder.itemView.setVisibility(View.INVISIBLE);
            }else {
                holder.itemView.setVisibility(View.VISIBLE);
            }
        }


        // The bind-time position is captured by the lambda and passed to the listener.
        holder.itemView.setOnClickListener(view->clickListener.onItemClickListener(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout activityMainLMe;
        private final ImageView activityMainIMe;
        private final TextView activityMainTMe;

        public ViewHolder(View itemView) {
            super(itemView);
            activityMainLMe= itemView.findViewById(R.id.activity_main_LMe);
            activityMainIMe=itemView.findViewById(R.id.activity_main_IMe);
            activityMainTMe=itemView.findViewById(R.id.activity_main_TMe);
        }
    }

    public interface ClickListener {
        public void onItemClickListener(int position);
    }

    private ClickListener clickListener;

    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
