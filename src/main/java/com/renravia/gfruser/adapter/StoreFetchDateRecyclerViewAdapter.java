/*
 * Lists StoreFetchDate entries as selectable date rows. The selected entry gets a white row
 * background and the highlighted marker drawable; the others get a transparent background and the
 * plain marker. A tap only reports its position to OnItemClickListener, and the adapter never
 * changes selection itself, so the isSelected flags come only from the entries.
 * getSelectedStoreFetchDate reads those same flags back.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.model.StoreFetchDate;

import java.util.ArrayList;
import java.util.List;

public class StoreFetchDateRecyclerViewAdapter extends RecyclerView.Adapter<StoreFetchDateRecyclerViewAdapter.ViewHolder> {


    private final Context context;
    /**
     * The list starts empty, so getItemCount returns 0 before setData. setData swaps in the
     * caller's list without notifying the adapter.
     */
    private List<StoreFetchDate> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public StoreFetchDateRecyclerViewAdapter(Context context) {
        this.context = context;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvDate;
        private final View viewSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            tvDate = itemView.findViewById(R.id.tv_date);
            viewSelected = itemView.findViewById(R.id.view_selected);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_fetch_date, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // Both branches set the row background and the marker background, so a recycled row never
        // keeps the previous item's selection look.
        if (list.get(position).isSelected()){
            holder.itemView.setBackgroundColor(Color.parseColor("#ffffffff"));

            holder.viewSelected.setBackground(ResourcesCompat.getDrawable(context.getResources(),R.drawable.hot_item_back_radios_8,null));
        }else {
            holder.itemView.setBackgroundColor(Color.parseColor("#00ffffff"));
            holder.viewSelected.setBackground(ResourcesCompat.getDrawable(context.getResources(),R.drawable.hot_item_back_radios_8_not,null));

        }
        holder.tvDate.setText(list.get(position).getText());
        holder.itemView.setOnClickListener(view -> onItemClickListener.click(position));//点击选择日期
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setData(List<StoreFetchDate> list) {
        this.list = list;
    }

    /**
     * 返回选择的日期
     */
    public StoreFetchDate getSelectedStoreFetchDate() {
        // Scans from index 0 and returns the first entry flagged as selected, so if several are
        // flagged the earliest one wins. Returns null when none is selected or the list is empty.
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isSelected()) {
                return list.get(i);
            }
        }
        return null;
    }


    public interface OnItemClickListener {
        void click(int position);
    }

    /**
     * 点击事件
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }
}
