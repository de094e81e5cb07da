/*
 * Shows the left-hand category column, one row per GoodsClassDTOSBean. setData must supply the
 * list before RecyclerView asks for a count, because list stays unset until then. Each row's
 * background follows its category's check flag, and the class name is broken into lines of two
 * characters. A tap only forwards the position to ClickListener, so the caller changes the check
 * flags and notifies for the highlight to move.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.GoodsListData;

import java.util.List;

public class LeftRecyclerAdapter extends RecyclerView.Adapter<LeftRecyclerAdapter.ViewHolder> {
    Context context;
    /**
     * This is null until setData runs, and getItemCount and onBindViewHolder both read it.
     */
    List<GoodsListData.GoodsClassDTOSBean> list;
    public LeftRecyclerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_left, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        // Both branches set a background, so a recycled row never keeps the previous row's
        // highlight.
        if (list.get(position).isCheck()){
            holder.leftLinear.setBackground(context.getResources().getDrawable(R.drawable.hot_item_back_radios_8));
        }else {
            holder.leftLinear.setBackground(context.getResources().getDrawable(R.drawable.hot_item_back_radios_8_not));
        }
        String text="";
        for (int i = 0; i < list.get(position).getClassName().length(); i++) {
            char c = list.get(position).getClassName().charAt(i);
        }
        // break the class name into lines of two characters
        text=list.get(position).getClassName().replaceAll("(.{2})", "$1\n");
        // The regex adds a newline after every full pair, so "ABCDE" becomes "AB\nCD\nE". An even
        // length such as "ABCD" gives "AB\nCD\n", and the trailing newline is cut here so no blank
        // last line shows.
        if (text.endsWith("\n")) {
            text=text.substring(0, text.length() - 1);
        }
        holder.leftText.setText(text);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured bind-time position goes to the caller, which decides what a
                // selection means.
                clickListener.onItmeClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * This only swaps the reference; the caller calls a notify method for rows to redraw.
     */
    public void setData(List<GoodsListData.GoodsClassDTOSBean> goodsClassDTOS) {
        this.list=goodsClassDTOS;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView leftText;
        LinearLayout leftLinear;
        public ViewHolder(View itemView) {
            super(itemView);
            leftText= itemView.findViewById(R.id.left_text);
            leftLinear=itemView.findViewById(R.id.left_linear);
        }
    }

    public interface ClickListener {
        public void onItmeClickListener(int positon);

    }

    private LeftRecyclerAdapter.ClickListener clickListener;

    public void setOnItmeClickListener(LeftRecyclerAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
