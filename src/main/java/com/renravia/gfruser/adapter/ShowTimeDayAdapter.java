/*
 * Shows a list of GetDeliveryTimeListBean entries as one-line rows, with each row's text taken
 * from the entry's label. A tap on a row reports its position to a ClickListener. The list given
 * to the constructor is kept by reference and read on each bind and count. setOnItmeClickListener
 * must be called before any row is tapped, because the handler calls the listener without a null
 * check.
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
import com.renravia.gfruser.bean.GetDeliveryTimeListBean;

import org.jetbrains.annotations.NotNull;

import java.util.List;

public class ShowTimeDayAdapter extends RecyclerView.Adapter<ShowTimeDayAdapter.ViewHodler>{
    private ClickListener clickListener;
    Context context;
    /**
     * This is the caller's list itself, with no copy made. If the caller adds or removes entries,
     * it must notify the adapter before the rows change.
     */
    List<GetDeliveryTimeListBean> list;
    public ShowTimeDayAdapter(Context context, List<GetDeliveryTimeListBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @NotNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull @NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.show_time_day_item, parent, false);
        return new ViewHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull @NotNull ViewHodler holder, final int position) {
        holder.timeDayText.setText(list.get(position).getLabel());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onItmeClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public  class ViewHodler extends RecyclerView.ViewHolder {

        private TextView timeDayText;
        public ViewHodler(@NonNull @NotNull View itemView) {
            super(itemView);
            timeDayText = itemView.findViewById(R.id.time_day_text);
        }
    }

    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ClickListener{
    public void onItmeClickListener(int postion);
   }

}
