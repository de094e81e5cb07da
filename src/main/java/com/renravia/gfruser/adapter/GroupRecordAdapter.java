/*
 * Lists pickup records from GroupIndexBean, one row per record, showing its time string and
 * message. Both values are copied into the text views with no formatting or click handling.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.GroupIndexBean;

import java.util.List;

public class GroupRecordAdapter extends RecyclerView.Adapter<GroupRecordAdapter.ViewHolder> {
    Context context;
    /**
     * Held by reference; getItemCount reads its size on each call, so the caller notifies after
     * changing it.
     */
    List<GroupIndexBean.UserOrderPickListBean> userOrderPickList;


    public GroupRecordAdapter(Context context, List<GroupIndexBean.UserOrderPickListBean> userOrderPickList) {
        this.context = context;
        this.userOrderPickList = userOrderPickList;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.froup_record_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The ctime string is shown as given, so any date formatting has to happen before it
        // reaches this list.
        holder.getOrderTime.setText(userOrderPickList.get(position).getCtime());
        holder.getOrderText.setText(userOrderPickList.get(position).getMessage());
    }

    @Override
    public int getItemCount() {
        return userOrderPickList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView getOrderTime;
        private final TextView getOrderText;

        public ViewHolder(View itemView) {
            super(itemView);
            getOrderTime = itemView.findViewById(R.id.get_order_time);
            getOrderText = itemView.findViewById(R.id.get_order_text);
        }
    }

}
