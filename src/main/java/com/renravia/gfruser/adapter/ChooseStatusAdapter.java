/*
 * Lists activity offers, each row showing the activity's name and its message text in the
 * choose_status_item layout. A click callback taking a status string and a position can be stored
 * through setOnItmeClickListener.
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
import com.renravia.gfruser.bean.GoodsListData;

import java.util.List;

public class ChooseStatusAdapter extends RecyclerView.Adapter<ChooseStatusAdapter.ViewHolder> {

    // 用于回调的接口
    public interface ClickListener {
        /**
         * Takes a status string together with the row position.
         */
        public void onItmeClickListener(String status, int position);
    }

    //上下文
    Context context;
    //视图数据
    List<GoodsListData.ActivityMsgDTOSBean> list;

    //构造函数，在创建Adapter时进行传参
    public ChooseStatusAdapter(Context context, List<GoodsListData.ActivityMsgDTOSBean> list) {
        this.context = context;
        this.list = list;

    }
    //重写了3个方法
    //创建内部类ViewHolder，获取item布局中的组件，可以加快组件查找速度
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView chooseItemName;
        TextView chooseItemContext;

        public ViewHolder(@NonNull View view) {
            super(view);
            chooseItemName = view.findViewById(R.id.choose_item_name);
            chooseItemContext = view.findViewById(R.id.choose_item_context);

        }

    }

    //加载item布局并将其传递给ViewHolder的构造函数。

    @NonNull
    @Override
    public ChooseStatusAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_status_item, parent, false);
        return new ChooseStatusAdapter.ViewHolder(view);
    }

    //onBindViewHolder:将position位置的数据绑定到holder的组件上。

    @Override
    public void onBindViewHolder(@NonNull final ChooseStatusAdapter.ViewHolder holder, final int position) {
        //设置活动名称
        if (list.get(position).getActivityName()!=null){
        // Both texts are set only when the name is not null; for a null name the row's views stay
        // as they were.
        holder.chooseItemName.setText(list.get(position).getActivityName());
        //设置活动信息
        holder.chooseItemContext.setText(list.get(position).getActivityMsg());
        }


    }

    //getItemCount:列表中有多少项？
    //返回数据项的数量。

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Stays null until setOnItmeClickListener is called.
     */
    private ChooseStatusAdapter.ClickListener clickListener;

    public void setOnItmeClickListener(ChooseStatusAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
