/*
 * Binds each area's name and pick-up address into an add_address_chose_item row. A tap on a row
 * reports its position to the one listener set through setOnItmeClickListener. The adapter keeps
 * the list reference passed to the constructor, so the rows follow that list whenever the adapter
 * is notified of changes.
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
 * Delivery areas near the user, picked as the area of a new or edited address.
 */
public class AddAddressChoseAdapter extends RecyclerView.Adapter<AddAddressChoseAdapter.ViewHolder> {
    Context context;
    List<AddressAreaListData> list;
    /**
     * Must be set before any row is tapped, because the click lambda calls it directly.
     */
    private AddAddressChoseAdapter.ClickListener clickListener;

    public AddAddressChoseAdapter(Context context, List<AddressAreaListData> list) {
        this.context = context;
        this.list = list;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView areaName;
        TextView areaAddress;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            areaName = itemView.findViewById(R.id.area_name);
            areaAddress = itemView.findViewById(R.id.area_address);
        }
    }

    @NonNull
    @Override
    public AddAddressChoseAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.add_address_chose_item, parent, false);
        return new AddAddressChoseAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddAddressChoseAdapter.ViewHolder holder, final int position) {
        holder.areaName.setText(list.get(position).getAreaName());
        // The "" prefix makes the argument a String, so a null pick-up address appears as the text
        // "null".
        holder.areaAddress.setText("" + list.get(position).getPickUpAddress());
        // Captures the position at bind time. If rows move without a rebind, the listener gets the
        // index from the last bind.
        holder.itemView.setOnClickListener(view -> clickListener.onItmeClickListener(position));
    }

    @Override
    public int getItemCount() {
        // The list passed to the constructor must not be null, because RecyclerView calls this to
        // size itself.
        return list.size();
    }

    //点击回调接口
    public interface ClickListener {
        void onItmeClickListener(int position);
    }

    public void setOnItmeClickListener(AddAddressChoseAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
