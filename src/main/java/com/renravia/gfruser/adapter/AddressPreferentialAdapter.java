/*
 * Binds each promotion's activityName into its own address_preferential_item tag. Every entry
 * given is shown, whatever its status flag, so any filtering happens in the caller before the list
 * reaches the constructor. The adapter keeps the list reference passed in.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.AddressAreaListData;

import java.util.List;

/**
 * Horizontal row of an area's active promotions, one tag each.
 */
public class AddressPreferentialAdapter extends RecyclerView.Adapter<AddressPreferentialAdapter.ViewHolder> {
    Context context;
    List<AddressAreaListData.ActivityMsgDTOSBean> list;

    public AddressPreferentialAdapter(Context context, List<AddressAreaListData.ActivityMsgDTOSBean> list) {
        this.context = context;
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView preferentialText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            preferentialText = itemView.findViewById(R.id.preferential_text);
        }
    }

    @NonNull
    @Override
    public AddressPreferentialAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_preferential_item, parent, false);
        return new AddressPreferentialAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressPreferentialAdapter.ViewHolder holder, int position) {
        // Only the name is shown; activityMsg is not displayed.
        holder.preferentialText.setText(list.get(position).getActivityName());
    }

    @Override
    public int getItemCount() {
        // The list must not be null, because this calls size() on it.
        return list.size();
    }
}
