/*
 * Lists meal-pickup orders, and each row holds a nested RecyclerView of that order's goods driven
 * by GetPackageGoodsAdapter. The typeOrder given at construction decides the header. With 0, the
 * order number and pickup message are filled in and shown. With 1, both are hidden. Any other
 * value leaves their text and visibility as the layout or a recycled row left them.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.TakeMealBean;

import java.util.List;

public class GetPackageAdapter extends RecyclerView.Adapter<GetPackageAdapter.ViewHolder> {
    Context context;
    List<TakeMealBean> list;
    /**
     * Fixed for the adapter's lifetime, so every row uses the same header mode.
     */
    int typeOrder;


    public GetPackageAdapter(Context context, List<TakeMealBean> data, int typeOrder) {
        this.context = context;
        this.list = data;
        this.typeOrder = typeOrder;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.get_package_order_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        if (typeOrder == 0){
            // A fixed label is placed before the order's serial string.
            holder.getPackageOrderNumber.setText("订单编号：" + list.get(position).getOrderSn());
            holder.getPackageOrderTime.setText(list.get(position).getTakeMealMsg());
            holder.getPackageOrderNumber.setVisibility(View.VISIBLE);
            holder.getPackageOrderTime.setVisibility(View.VISIBLE);
        }else if (typeOrder == 1){
            // GONE rather than INVISIBLE, so the hidden header takes no space and the goods list
            // moves up.
            holder.getPackageOrderNumber.setVisibility(View.GONE);
            holder.getPackageOrderTime.setVisibility(View.GONE);
        }

        // Each bind makes a new layout manager and a new goods adapter, so a recycled row always
        // shows the cart list of the order now at this position.
        holder.getPackageOrderRecycler.setLayoutManager(new LinearLayoutManager(context));
        GetPackageGoodsAdapter getPackageGoodsAdapter = new GetPackageGoodsAdapter(context, list.get(position).getCartDTOList());
        holder.getPackageOrderRecycler.setAdapter(getPackageGoodsAdapter);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView getPackageOrderNumber;
        private final TextView getPackageOrderTime;
        private final RecyclerView getPackageOrderRecycler;

        public ViewHolder(View itemView) {
            super(itemView);
            getPackageOrderNumber = itemView.findViewById(R.id.get_package_order_number);
            getPackageOrderTime = itemView.findViewById(R.id.get_package_order_time);
            getPackageOrderRecycler = itemView.findViewById(R.id.get_package_order_recycler);
        }
    }

}
