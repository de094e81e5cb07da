/*
 * Shows StoreFetchTime entries as time rows, with a check mark only on entries flagged as
 * selected. Each tap is reported by its position. Data arrives through setData, which replaces the
 * list reference without a notify call, so the caller must refresh the adapter afterwards; until
 * then the list is empty and no rows show. A tap does not change selection here; the flags come
 * only from the entries.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.model.StoreFetchTime;
import com.renravia.gfruser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreFetchTimeRecyclerViewAdapter extends RecyclerView.Adapter<StoreFetchTimeRecyclerViewAdapter.ViewHolder> {



    private final Context context;
    private List<StoreFetchTime> list = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public StoreFetchTimeRecyclerViewAdapter(Context context) {
        this.context = context;
    }



    /**
     * Replaces the reference without notifying the adapter. The caller must refresh the adapter
     * afterwards before the new rows appear.
     */
    public void setData(List<StoreFetchTime> list) {
        this.list = list;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView tvTime;
        private final ImageView ivSelected;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = itemView.findViewById(R.id.tv_time);
            ivSelected = itemView.findViewById(R.id.iv_selected);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_fetch_time, parent, false);
        return new ViewHolder(view);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        StoreFetchTime storeFetchTime = list.get(position);
        holder.tvTime.setText(storeFetchTime.getText());
        // GONE is used rather than INVISIBLE, so the check mark takes no space on unselected rows.
        // Visibility is set on every bind, so recycled rows are reset.
        holder.ivSelected.setVisibility(storeFetchTime.isSelected() ? View.VISIBLE : View.GONE);
        // Every tap reports UrlUtils.CLICK_CHOOSE along with the position, and the listener must be set
        // first as it is called unchecked.
        holder.itemView.setOnClickListener(view -> onItemClickListener.click(position, UrlUtils.CLICK_CHOOSE));//点击选择时间
    }

    @Override
    public int getItemCount() {
        return list.size();
    }


    public interface OnItemClickListener {
        /**
         * Receives the position captured at bind time together with a UrlUtils click type.
         */
        void click(int position, int type);
    }
}
