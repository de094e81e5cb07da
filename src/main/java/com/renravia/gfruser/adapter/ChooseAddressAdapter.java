/*
 * Lists pickup areas with their name, distance and pickup address, and nests a horizontal list of
 * each area's active offers inside the row. On every bind it keeps only the area's activity
 * messages whose status is true and gives them to a new AddressPreferentialAdapter. A row tap
 * passes the position to the callback set with setOnItmeClickListener.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.AddressAreaListData;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class ChooseAddressAdapter extends RecyclerView.Adapter<ChooseAddressAdapter.ViewHolder> {
    Context context;
    List<AddressAreaListData> list;
    private ChooseAddressAdapter.ClickListener clickListener;

    public ChooseAddressAdapter(Context context, List<AddressAreaListData> list) {
        this.context = context;
        this.list = list;

    }

    //重写了3个方法
    //创建内部类ViewHolder，获取item布局中的组件，可以加快组件查找速度
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView chooseAddressName;
        TextView chooseDistance;
        TextView pickGoodsAddress;
        RecyclerView preferentialRecycler;

        public ViewHolder(@NonNull View view) {
            super(view);
            chooseAddressName = view.findViewById(R.id.choose_address_name);
            chooseDistance = view.findViewById(R.id.choose_distance);
            pickGoodsAddress = view.findViewById(R.id.pick_goods_address);
            preferentialRecycler = view.findViewById(R.id.preferential_recycler);
        }
    }

    //加载item布局并将其传递给ViewHolder的构造函数。

    @NonNull
    @Override
    public ChooseAddressAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choose_address_item, parent, false);
        return new ChooseAddressAdapter.ViewHolder(view);
    }


    //onBindViewHolder:将position位置的数据绑定到holder的组件上。
    @Override
    public void onBindViewHolder(@NonNull ChooseAddressAdapter.ViewHolder holder, final int position) {
        //设置整个地址选择的布局
        //设置名称
        holder.chooseAddressName.setText(list.get(position).getAreaName());
        // The distance is shown after "位置", with no unit or rounding added here.
        holder.chooseDistance.setText("位置" + list.get(position).getDistance());
        // Concatenating with "" turns the value into its text form before it is set.
        holder.pickGoodsAddress.setText("" + list.get(position).getPickUpAddress());
        //设置横向声明
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(context);
        // A new horizontal layout manager and a new inner adapter are attached on each bind,
        // replacing whatever the recycled holder's inner list showed before.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        holder.preferentialRecycler.setLayoutManager(linearLayoutManager);
        List<AddressAreaListData.ActivityMsgDTOSBean> activityMsgDTOSList=list.get(position).getActivityMsgDTOS();
        List<AddressAreaListData.ActivityMsgDTOSBean> activityMsgDTOS=new ArrayList<>();
        //挑选需要的优惠信息
        for (int i=0;i<activityMsgDTOSList.size();i++){
            // Keeps only offers whose status is true: statuses true, false, true leave two offers,
            // and if none match the inner list is empty.
            if (activityMsgDTOSList.get(i).isStatus())
            {
                activityMsgDTOS.add(activityMsgDTOSList.get(i));
            }
        }
        AddressPreferentialAdapter addressPreferentialAdapter=new AddressPreferentialAdapter(context,activityMsgDTOS);
        holder.preferentialRecycler.setAdapter(addressPreferentialAdapter);
        // item点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured at bind time, so the callback gets the index this row had
                // when it was last bound.
                clickListener.onItmeClickListener(position);


            }
        });


    }


    /**
     * Rounds to two decimals by formatting with "#.00" and parsing the text back: 3.456 becomes
     * "3.46", then 3.46. The pattern drops the leading zero, so 0.5 formats as ".50", which
     * Double.valueOf still reads as 0.5.
     */
    private double getTwoDecimal(double num) {
        DecimalFormat dFormat = new DecimalFormat("#.00");
        String formatted = dFormat.format(num);
        return Double.valueOf(formatted);
    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    //点击回调接口
    public interface ClickListener {
        public void onItmeClickListener(int position);
    }

    public void setOnItmeClickListener(ChooseAddressAdapter.ClickListener clickListener) {
        this.clickListener = clickListener;
    }
}
