/*
 * Shows each ordered goods item as a row with its picture and name, and offers two mutually
 * exclusive check boxes, praise and step, on the first row only. Checking either box unchecks the
 * other and reports 1 for praise or 2 for step through the ClickListener. setOnItmeClickListener
 * must be called before a box can be checked, since both callbacks call the listener without a
 * null check.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.OrderListData;
import com.renravia.gfruser.utils.GlideImageManager;

import java.util.ArrayList;

public class CommenGoodsAdapter extends RecyclerView.Adapter<CommenGoodsAdapter.ViewHolder> {
    Context context;
    /**
     * Goods rows in display order; the adapter reads this list directly, so a caller that changes
     * it must notify the adapter.
     */
    ArrayList<OrderListData.CartDTOListBean> list;

    private ClickListener clickListener;

    public interface ClickListener {
        /**
         * Receives 1 when praise is checked and 2 when step is checked; unchecking a box sends
         * nothing.
         */
        void onItmeClickListener(int type);
    }


    public CommenGoodsAdapter(Context context, ArrayList<OrderListData.CartDTOListBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public CommenGoodsAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.commen_goods_recycler_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CommenGoodsAdapter.ViewHolder holder, int position) {
        GlideImageManager.loadImage(context, list.get(position).getPic(), holder.commentImage);
        holder.commentName.setText(list.get(position).getGname());
        // The boxes and their labels belong to the first row alone; both branches set all four
        // views because a recycled holder may still carry the other state.
        if (position != 0) {
            holder.praiseCheck.setVisibility(View.GONE);
            holder.stepCheck.setVisibility(View.GONE);
            holder.praiseCheckText.setVisibility(View.GONE);
            holder.stepCheckText.setVisibility(View.GONE);
        } else {
            holder.stepCheck.setVisibility(View.VISIBLE);
            holder.praiseCheck.setVisibility(View.VISIBLE);
            holder.praiseCheckText.setVisibility(View.VISIBLE);
            holder.stepCheckText.setVisibility(View.VISIBLE);
        }
        // Checking praise clears step; that setChecked(false) fires step's listener with false,
        // which the isChecked test ignores, so one tap sends only one callback.
        holder.praiseCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.stepCheck.setChecked(false);
                    clickListener.onItmeClickListener(1);
                }

            }
        });
        // Mirrors the praise listener: checking step clears praise and reports 2.
        holder.stepCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    holder.praiseCheck.setChecked(false);
                    clickListener.onItmeClickListener(2);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView commentImage;
        private TextView commentName;
        private CheckBox praiseCheck;
        private CheckBox stepCheck;
        TextView praiseCheckText;
        TextView stepCheckText;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            commentImage = itemView.findViewById(R.id.comment_image);
            commentName = itemView.findViewById(R.id.comment_name);
            praiseCheck = itemView.findViewById(R.id.praise_check);
            stepCheck = itemView.findViewById(R.id.step_check);
            praiseCheckText = itemView.findViewById(R.id.praise_check_text);
            stepCheckText = itemView.findViewById(R.id.step_check_text);
        }
    }

    /**
     * Replaces any earlier listener; one listener serves the whole adapter.
     */
    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
