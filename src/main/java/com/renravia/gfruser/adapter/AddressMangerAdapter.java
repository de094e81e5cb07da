/*
 * Binds each saved address into an address_manger_item row showing the contact, address, phone and
 * a home/company label. Each row has two tap targets. A tap on the whole row reports its position
 * to the listener set through setOnItmeClickListener. The edit icon builds an intent carrying
 * every field of the row and starts the edit screen from the adapter's context. Both the list and
 * the context are the ones passed to the constructor.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.EditextAddressActivity;
import com.renravia.gfruser.bean.AddressListData;

import java.util.List;

/**
 * The user's saved addresses (address management). A row tap goes to the click listener; the edit
 * icon opens EditextAddressActivity prefilled with the row (type 1).
 */
public class AddressMangerAdapter extends RecyclerView.Adapter<AddressMangerAdapter.ViewHolder> {
    /**
     * Read only to start the edit screen from the edit icon.
     */
    Context context;
    List<AddressListData> list;
    private AddressMangerAdapter.ClickListener clickListener;

    public AddressMangerAdapter(Context context, List<AddressListData> list) {
        this.context = context;
        this.list = list;
    }

    //创建内部类ViewHolder，获取item布局中的组件
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView addressListIabel;
        TextView addressListAddress;
        TextView addressListName;
        TextView addressListPhone;
        ImageView addressListEditext;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            addressListIabel = itemView.findViewById(R.id.address_list_label);
            addressListAddress = itemView.findViewById(R.id.address_list_address);
            addressListName = itemView.findViewById(R.id.address_list_name);
            addressListPhone = itemView.findViewById(R.id.address_list_phone);
            addressListEditext = itemView.findViewById(R.id.address_list_editext);
        }
    }

    @NonNull
    @Override
    public AddressMangerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_manger_item, parent, false);
        return new AddressMangerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AddressMangerAdapter.ViewHolder holder, final int position) {
        // Read once, so the row text and the edit intent both use the same item.
        AddressListData data = list.get(position);
        holder.addressListName.setText(data.getContacts());
        holder.addressListAddress.setText(data.getAddress());
        // As in AddressMangerAreaAdapter: anything other than "公司" shows as "家".
        if ("公司".equals(data.getLabel())) {
            holder.addressListIabel.setText("公司");
        } else {
            holder.addressListIabel.setText("家");
        }
        holder.addressListPhone.setText(data.getPhone());

        // The extras are the ones EditextAddressActivity.initData reads for type 1.
        holder.addressListEditext.setOnClickListener(view -> {
            Intent intent = new Intent(context, EditextAddressActivity.class);
            intent.putExtra("name", data.getContacts());
            intent.putExtra("addresses", data.getAddress());
            intent.putExtra("label", data.getLabel());
            intent.putExtra("phone", data.getPhone());
            // The gender string is sent as it is, under the key "sex".
            intent.putExtra("sex", data.getGender());
            // The id goes as a String, so id 12 becomes "12", while areaId below stays an int.
            intent.putExtra("id", data.getId() + "");
            intent.putExtra("storied", data.getStoried());
            intent.putExtra("type", 1);
            intent.putExtra("longitude", data.getLongitude());
            intent.putExtra("latitude", data.getLatitude());
            intent.putExtra("areaId", data.getAreaId());
            intent.putExtra("houseNumber", data.getHouseNumber());
            context.startActivity(intent);
        });

        // The listener must be set before a tap. As with the edit icon, the position is the one
        // captured at bind time.
        holder.itemView.setOnClickListener(view -> clickListener.onItmeClickListener(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    //点击回调接口
    public interface ClickListener {
        void onItmeClickListener(int position);
    }

    public void setOnItmeClickListener(AddressMangerAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
