/*
 * Shows the saved addresses in three row layouts, picked from each entry's scope, and lets the
 * user edit an address or choose one. getItemViewType turns the scope into a view type.
 * onCreateViewHolder inflates the layout and holder for that type, and onBindViewHolder fills the
 * label, contact, address and phone for types 1 and 3. The edit icon starts EditextAddressActivity
 * with the entry's fields as extras. A tap on a type 1 row passes its position to the callback set
 * through setOnItmeClickListener, so that callback must be set before such a row is tapped.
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
import com.renravia.gfruser.bean.OrderAddressListData;

import java.util.List;

public class AddressMangerAreaAdapter extends RecyclerView.Adapter<AddressMangerAreaAdapter.ViewHolder> {
    Context context;
    List<OrderAddressListData> list;
    /**
     * Receives row taps; it stays null until setOnItmeClickListener is called.
     */
    private AddressMangerAreaAdapter.ClickListener clickListener;

    public AddressMangerAreaAdapter(Context context, List<OrderAddressListData> list) {
        this.context = context;
        this.list = list;
    }

    //重写了4个方法
    //创建内部类ViewHolder，获取item布局中的组件，可以加快组件查找速度
    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView addressListIabel;
        TextView addressListAddress;
        TextView addressListName;
        TextView addressListPhone;
        ImageView addressListEditext;

        /**
         * Looks up the five row views once, so binding does not search the view tree again; the
         * same ids are used whichever of the three layouts was inflated.
         */
        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            addressListIabel = itemView.findViewById(R.id.address_list_label);
            addressListAddress = itemView.findViewById(R.id.address_list_address);
            addressListName = itemView.findViewById(R.id.address_list_name);
            addressListPhone = itemView.findViewById(R.id.address_list_phone);
            addressListEditext = itemView.findViewById(R.id.address_list_editext);

        }
    }

    private class ViewHolder2 extends ViewHolder {
        public ViewHolder2(View view) {
            super(view);

        }
    }

    /**
     * These fields repeat the superclass names. Field initializers run after super(view), so
     * itemView is already set when they run. onBindViewHolder reads holder through the ViewHolder
     * type, so it uses the superclass fields, which the superclass constructor filled from the
     * same ids.
     */
    private class ViewHolder3 extends ViewHolder {
        TextView addressListIabel = itemView.findViewById(R.id.address_list_label);
        TextView addressListAddress = itemView.findViewById(R.id.address_list_address);
        TextView addressListName = itemView.findViewById(R.id.address_list_name);
        TextView addressListPhone = itemView.findViewById(R.id.address_list_phone);
        ImageView addressListEditext = itemView.findViewById(R.id.address_list_editext);

        public ViewHolder3(View view) {
            super(view);
        }
    }

    //加载item布局并将其传递给ViewHolder的构造函数。

    @NonNull
    @Override
    public AddressMangerAreaAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //设置地址管理布局
        if (viewType == 1) {
            // viewType is the value getItemViewType returned, so 1 here means an entry with scope
            // 1.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item_layout, parent, false);
            return new AddressMangerAreaAdapter.ViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item_layout2, parent, false);
            return new AddressMangerAreaAdapter.ViewHolder2(view);
        } else {
            // getItemViewType only ever returns 1, 2 or 3, so only type 3 reaches this branch.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.address_item_layout3, parent, false);
            return new AddressMangerAreaAdapter.ViewHolder3(view);

        }
    }

    //onBindViewHolder:将position位置的数据绑定到holder的组件上。

    @Override
    public void onBindViewHolder(@NonNull AddressMangerAreaAdapter.ViewHolder holder, final int position) {
        // This is the type the holder was created for, so it tells which layout's views the holder
        // contains.
        int type = holder.getItemViewType();
        if (type == 1) {
            holder.addressListName.setText(list.get(position).getContacts());
            holder.addressListAddress.setText(list.get(position).getAddress());
            // Only the exact label "公司" is shown as company; any other label, such as "学校", is
            // shown as "家".
            if (list.get(position).getLabel().equals("公司")) {
                holder.addressListIabel.setText("公司");
            } else {
                holder.addressListIabel.setText("家");

            }
            holder.addressListPhone.setText(list.get(position).getPhone());

            holder.addressListEditext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The extras carry every field of the entry; the id goes as a String through
                    // concatenation, so id 42 becomes "42", and type is always 1.
                    Intent intent = new Intent(context, EditextAddressActivity.class);
                    intent.putExtra("name", list.get(position).getContacts());
                    intent.putExtra("addresses", list.get(position).getAddress());
                    intent.putExtra("label", list.get(position).getLabel());
                    intent.putExtra("phone", list.get(position).getPhone());
                    intent.putExtra("sex", list.get(position).getGender());
                    intent.putExtra("id", list.get(position).getId() + "");
                    intent.putExtra("storied", list.get(position).getBuilding());
                    intent.putExtra("type", 1);
                    intent.putExtra("longitude", list.get(position).getLongitude());
                    intent.putExtra("latitude", list.get(position).getLatitude());
                    intent.putExtra("areaId", list.get(position).getAreaId());
                    intent.putExtra("houseNumber", list.get(position).getHouseNumber());
                    context.startActivity(intent);
                }
            });

            // position is captured at bind time, so the callback gets the index this row had when
            // it was last bound.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickListener.onItmeClickListener(position);


                }
            });


        }else if (type==3){
            holder.addressListName.setText(list.get(position).getContacts());
            holder.addressListAddress.setText(list.get(position).getAddress());
            // Here the default is reversed: only "家" is shown as home, so a label such as "学校" is
            // shown as "公司".
            if (list.get(position).getLabel().equals("家")) {
                holder.addressListIabel.setText("家");
            } else {
                holder.addressListIabel.setText("公司");
            }
            holder.addressListPhone.setText(list.get(position).getPhone());

            // Sends the same extras as the type 1 edit icon, only in a different order.
            holder.addressListEditext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, EditextAddressActivity.class);
                    intent.putExtra("id", list.get(position).getId() + "");
                    intent.putExtra("name", list.get(position).getContacts());
                    intent.putExtra("addresses", list.get(position).getAddress());
                    intent.putExtra("storied", list.get(position).getBuilding());
                    intent.putExtra("label", list.get(position).getLabel());
                    intent.putExtra("phone", list.get(position).getPhone());
                    intent.putExtra("sex", list.get(position).getGender());
                    intent.putExtra("type", 1);
                    intent.putExtra("longitude", list.get(position).getLongitude());
                    intent.putExtra("latitude", list.get(position).getLatitude());
                    intent.putExtra("areaId", list.get(position).getAreaId());
                    intent.putExtra("houseNumber", list.get(position).getHouseNumber());
                    context.startActivity(intent);
                }
            });


        }


    }

    @Override
    public int getItemViewType(int position) {
        // Scopes 1 and 2 get their own types; any other scope, such as 0 or 5, gets type 3.
        if (list.get(position).getScope() == 1) {
            return 1;
        } else if (list.get(position).getScope() == 2) {
            return 2;
        } else {
            return 3;
        }

    }
    @Override
    public int getItemCount() {
        return list.size();
    }

    //点击回调接口
    public interface ClickListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        public void onItmeClickListener(int position);
    }

    public void setOnItmeClickListener(AddressMangerAreaAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }

}
