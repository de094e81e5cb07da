/*
 * Lists stores the user can pick from, with at most one marked as selected. Each row shows the
 * area name, optional distance, pick-up address, opening hours and a horizontal strip of active
 * promotions from StoreTagRecyclerViewAdapter. Tapping a row clears the selected flag on every
 * StoreItem, sets it on the tapped one, rebinds the rows and reports the pick. Separate optional
 * callbacks handle the place-order button and the phone icon.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.AddressAreaListData;
import com.renravia.gfruser.bean.StoreItem;

import java.util.ArrayList;
import java.util.List;

public class StoreRecyclerViewAdapter extends RecyclerView.Adapter<StoreRecyclerViewAdapter.ViewHolder> {
    private final Context context;
    private final List<StoreItem> list;
    /**
     * The three listeners are checked during onBindViewHolder, so one set after a row is bound
     * takes effect only when that row is bound again.
     */
    private OnItemClickListener onItemClickListener;
    private OnPlaceOrderClickListener onPlaceOrderClickListener;
    private OnDialPhoneListener onDialPhoneListener;

    public StoreRecyclerViewAdapter(Context context, List<StoreItem> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // The background comes from each item's selected flag, which the row click below keeps
        // true for at most one item.
        holder.itemView.setBackground(ContextCompat.getDrawable(context, list.get(position).isSelected() ? R.drawable.store_item_bg_selected : R.drawable.store_item_bg_unselected));
        holder.chooseAddressName.setText(list.get(position).getAreaName());
        // With no distance the view is removed from the layout (GONE) instead of showing an empty
        // "距您" label.
        if (list.get(position).getDistance() != null) {
            holder.chooseDistance.setText(String.format("距您%s", list.get(position).getDistance()));
            holder.chooseDistance.setVisibility(View.VISIBLE);
        } else {
            holder.chooseDistance.setVisibility(View.GONE);
        }
        holder.pickGoodsAddress.setText(list.get(position).getPickUpAddress());
        // Start and end times are joined with a dash after the "营业时间" prefix, in whatever text
        // form the item returns.
        holder.tvOpenTime.setText(String.format("营业时间 %s-%s", list.get(position).getStartTime(), list.get(position).getEndTime()));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        holder.preferentialRecycler.setLayoutManager(linearLayoutManager);
        // Only promotions whose status is true are shown. A null list yields an empty tag strip
        // instead of a crash.
        List<AddressAreaListData.ActivityMsgDTOSBean> activityMsgDTOS = list.get(position).getActivityMsgDTOS();
        ArrayList<AddressAreaListData.ActivityMsgDTOSBean> myActivityMsgDTOS = new ArrayList<>();
        if (activityMsgDTOS != null) {
            for (int i = 0; i < activityMsgDTOS.size(); i++) {
                if (activityMsgDTOS.get(i).isStatus())
                    myActivityMsgDTOS.add(activityMsgDTOS.get(i));
            }
        }
        // A new tag adapter is made on every bind, so a recycled holder never shows another
        // store's promotions.
        StoreTagRecyclerViewAdapter storeTagRecyclerViewAdapter = new StoreTagRecyclerViewAdapter(myActivityMsgDTOS);
        holder.preferentialRecycler.setAdapter(storeTagRecyclerViewAdapter);

        if (this.onItemClickListener != null) {
            holder.itemView.setOnClickListener(view -> {
                // Clears the flag on every item and notifies each index first, then sets this one.
                // This keeps a single selection even if the list was left with several selected.
                for (int i = 0; i < list.size(); i++) {
                    list.get(i).setSelected(false);
                    notifyItemChanged(i);
                }
                // Uses the position captured at bind time to pick the item that gets selected and
                // passed to the callback.
                StoreItem storeItem = list.get(position);
                storeItem.setSelected(true);
                notifyItemChanged(position);
                onItemClickListener.click(storeItem);
            });
        }
        if (onPlaceOrderClickListener != null) {
            holder.tvPlaceOrder.setOnClickListener(view -> onPlaceOrderClickListener.placeOrder(list.get(position)));
        }
        if (onDialPhoneListener != null) {
            // Passes the kitchen's phone from getKitchen(); the host does the dialing.
            holder.ivPhone.setOnClickListener(view -> onDialPhoneListener.dialPhone(list.get(position).getKitchen().getPhone()));
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView chooseAddressName;
        private final TextView chooseDistance;
        private final TextView pickGoodsAddress;
        private final RecyclerView preferentialRecycler;
        private final TextView tvPlaceOrder;
        private final ImageView ivPhone;
        private final TextView tvOpenTime;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            chooseAddressName = itemView.findViewById(R.id.choose_address_name);
            chooseDistance = itemView.findViewById(R.id.choose_distance);
            pickGoodsAddress = itemView.findViewById(R.id.pick_goods_address);
            preferentialRecycler = itemView.findViewById(R.id.preferential_recycler);
            tvPlaceOrder = itemView.findViewById(R.id.tv_place_order);
            ivPhone = itemView.findViewById(R.id.iv_phone);
            tvOpenTime = itemView.findViewById(R.id.tv_open_time);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void click(StoreItem item);
    }

    public void setOnPlaceOrderClickListener(OnPlaceOrderClickListener onPlaceOrderClickListener) {
        this.onPlaceOrderClickListener = onPlaceOrderClickListener;
    }

    public interface OnPlaceOrderClickListener {
        void placeOrder(StoreItem item);
    }

    public void setOnDialPhoneListener(OnDialPhoneListener onDialPhoneListener) {
        this.onDialPhoneListener = onDialPhoneListener;
    }

    public interface OnDialPhoneListener {
        void dialPhone(String phone);
    }
}
