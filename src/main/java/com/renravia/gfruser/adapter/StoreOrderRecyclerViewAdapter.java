/*
 * Shows the user's store orders. Each row holds the store name, fetch type and time, status,
 * total, item count, serial number and a nested horizontal goods list from
 * StoreOrderGoodsRecyclerViewAdapter. For orders with status "WAIT_PAY" and a positive deadLine, a
 * per-holder CountDownTimer shows the time left to pay. It writes the remaining seconds back into
 * the order, and when it ends it asks the host to refresh. Tapping pay or review opens
 * PayOrderActivity or EvaluationActivity, and tapping the row opens StoreOrderDetailActivity.
 * Refresh and cancel go to the host through OnItemClickListener with one of the two
 * ORDER_LIST_ORDER_OPT_* codes.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.EvaluationActivity;
import com.renravia.gfruser.activity.PayOrderActivity;
import com.renravia.gfruser.activity.StoreOrderDetailActivity;
import com.renravia.gfruser.bean.StoreOrderListData;
import com.renravia.gfruser.utils.TimeFenMUtils;

import java.util.ArrayList;
import java.util.List;

public class StoreOrderRecyclerViewAdapter extends RecyclerView.Adapter<StoreOrderRecyclerViewAdapter.ViewHolder> {
    private final Context context;
    private final List<StoreOrderListData> list;
    /**
     * Passed as optType: REFRESH when a pay countdown finishes, CANCEL when the cancel text is
     * tapped.
     */
    public static final int ORDER_LIST_ORDER_OPT_REFRESH = 0;
    public static final int ORDER_LIST_ORDER_OPT_CANCEL = 1;
    /**
     * Called without a null check from onFinish and the cancel click, so the host must set it
     * before either can happen.
     */
    private OnItemClickListener onItemClickListener;


    public StoreOrderRecyclerViewAdapter(Context context, List<StoreOrderListData> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_store_order, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Every bind first resets evaluationText, countdownTime and cancelText to GONE and stops the
     * holder's old timer. Only after that does the WAIT_PAY branch turn them back on. A reused
     * holder therefore never shows another order's buttons or countdown.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int holderPosition) {
        //配送方式
        holder.tvStoreFetchType.setText(list.get(holderPosition).getFetchTypeDescription());
        //预计取单时间
        holder.tvStoreFetchTime.setText(list.get(holderPosition).getCtime());
        //厨房名称
        holder.orderFood.setText(list.get(holderPosition).getStore().getName());
        //订单状态
        holder.orderState.setText(list.get(holderPosition).getOrderStatusDesc());
        //订单价格
        holder.orderPrice.setText("￥" + list.get(holderPosition).getTotalPrice());
        //商品数量
        holder.tvOrderGoodsCount.setText("共" + list.get(holderPosition).getCartDTOList().size() + "件");
        //创建水平布局管理器
        holder.orderRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        //获取收获详细内容数据
        List<StoreOrderListData.CartDTOListBean> cartDTOList = list.get(holderPosition).getCartDTOList();
        //创建收获详情顺序的Adapter
        StoreOrderGoodsRecyclerViewAdapter orderGoodsRecyclerViewAdapter = new StoreOrderGoodsRecyclerViewAdapter(context, cartDTOList, list.get(holderPosition).getId(), list.get(holderPosition).getOrderStatus(), list.get(holderPosition).getOrderStatusDesc());
        //给收获详情recyclerView设置Adapter
        holder.orderRecycler.setAdapter(orderGoodsRecyclerViewAdapter);
        //默认不显示评价
        holder.evaluationText.setVisibility(View.GONE);
        //默认隐藏倒计时
        holder.countdownTime.setVisibility(View.GONE);
        //默认隐藏取消订单
        holder.cancelText.setVisibility(View.GONE);
        // A rebound holder's countdown belongs to the order it showed before.
        if (holder.myCountDownTimer != null) {
            // Without this, the old timer keeps firing into this holder: its ticks would overwrite
            // the new order's countdown text, and its onFinish would request a refresh for the old
            // position.
            holder.myCountDownTimer.cancel();
        }
        //如果订单需要支付显示倒计时
        if (list.get(holderPosition).getOrderStatus().equals("WAIT_PAY") && list.get(holderPosition).getDeadLine() > 0) {
            // deadLine is in seconds and is multiplied with a long to avoid int overflow; a
            // deadLine of 90 becomes a 90,000 ms timer that ticks once a second.
            holder.myCountDownTimer = new CountDownTimer((list.get(holderPosition).getDeadLine()) * 1000L, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Stores the remainder back into the order, so a later rebind restarts from
                    // the time left and the pay Intent's deadLine extra is current. The cast
                    // applies before the division: 89,500 ms becomes 89.
                    list.get(holderPosition).setDeadLine((int) millisUntilFinished / 1000);
                    // formatTime shows only minutes and seconds, e.g. 125,000 ms becomes "02:05".
                    holder.countdownTime.setText(context.getString(R.string.order_remanent_pay_time, formatTime(millisUntilFinished)));
                }

                @Override
                public void onFinish() {
                    // INVISIBLE keeps the text's space in the layout. The refresh callback then
                    // uses the position captured when this holder was bound.
                    holder.countdownTime.setVisibility(View.INVISIBLE);
                    if (holder.myCountDownTimer != null)
                        holder.myCountDownTimer.cancel();
                    onItemClickListener.onItemClickListener(ORDER_LIST_ORDER_OPT_REFRESH, holderPosition);
                }
            }.start();
            holder.evaluationText.setVisibility(View.VISIBLE);
            holder.countdownTime.setVisibility(View.VISIBLE);
            // Gives the row a time straight away, because CountDownTimer delivers its first onTick
            // through the main looper after start() returns. That tick then replaces this text
            // with the formatted string resource.
            String timeCount = TimeFenMUtils.formatDateTime(list.get(holderPosition).getDeadLine());
            holder.countdownTime.setText("剩余支付时间" + timeCount);
            holder.evaluationText.setText("立即支付");
            holder.cancelText.setVisibility(View.VISIBLE);
        }
        //立即支付或者评论点击事件
        holder.evaluationText.setOnClickListener(view -> {
            // The click action is chosen by the label currently shown, so the pay branch runs only
            // when the WAIT_PAY branch above set "立即支付".
            if (holder.evaluationText.getText().toString().equals("立即支付")) {
                Intent intent = new Intent(context, PayOrderActivity.class);
                intent.putExtra("time", "Time");
                intent.putExtra("price", list.get(holderPosition).getTotalPrice());
                intent.putExtra("orderId", list.get(holderPosition).getId() + "");
                // Sends the deadLine that onTick keeps updating, so the pay screen receives the
                // seconds still left rather than the original value.
                intent.putExtra("deadLine", list.get(holderPosition).getDeadLine());
                intent.putExtra("orderType", "StoreOrder");
                context.startActivity(intent);
            } else if (holder.evaluationText.getText().toString().equals("立即评价")) {
                // The cast lets the list go through putExtra as a Serializable; it holds only if
                // getCartDTOList returns an ArrayList.
                ArrayList<StoreOrderListData.CartDTOListBean> cartDTOList1 = (ArrayList<StoreOrderListData.CartDTOListBean>) list.get(holderPosition).getCartDTOList();
                Intent intent1 = new Intent(context, EvaluationActivity.class);
                intent1.putExtra("oid", String.valueOf(list.get(holderPosition).getId()));
                intent1.putExtra("comment_data", cartDTOList1);
                context.startActivity(intent1);
            }
        });
        // The id is sent as a String; the status is concatenated with "", so a null status arrives
        // as the text "null".
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, StoreOrderDetailActivity.class);
            intent.putExtra("id", list.get(holderPosition).getId() + "");
            intent.putExtra("orderStatus", list.get(holderPosition).getOrderStatus() + "");
            intent.putExtra("orderStatusDesc", list.get(holderPosition).getOrderStatusDesc());
            context.startActivity(intent);
        });

        holder.cancelText.setOnClickListener(view -> {
            // Cancelling is left to the host, which gets the CANCEL code and the bound position.
            onItemClickListener.onItemClickListener(ORDER_LIST_ORDER_OPT_CANCEL, holderPosition);
        });

        holder.tvStoreOrderSerialNo.setText(list.get(holderPosition).getSerialNumber());
    }

    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        // Stops the countdown of a holder leaving the screen, so its ticks no longer update the
        // recycled view or the data item.
        if (holder.myCountDownTimer != null) {
            holder.myCountDownTimer.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Converts milliseconds to "mm:ss". Days and hours are computed and subtracted but not
     * printed. Trace for 3,725,000 ms: day 0, hours 1, minutes (3,725,000 − 3,600,000) / 60,000 =
     * 2, seconds 5, giving "02:05".
     */
    private static String formatTime(long millis) {
        long day = millis / (1000 * 60 * 60 * 24);
        long hours = (millis - day * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
        long minutes = (millis - day * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60);
        long second = (millis - day * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60) - minutes * (1000 * 60)) / 1000;
        return ((minutes < 10 ? "0" : "") + minutes) + ":" + ((second < 10 ? "0" : "") + second);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tvStoreFetchType;
        private final TextView tvStoreFetchTime;
        private final TextView orderFood;
        private final TextView orderPrice;
        private final TextView tvOrderGoodsCount;
        private final RecyclerView orderRecycler;
        private final TextView evaluationText;
        private final TextView orderState;
        private final TextView countdownTime;
        private final TextView cancelText;
        private final TextView tvStoreOrderSerialNo;
        /**
         * The pay countdown of the order this holder shows; cancelled when the holder is rebound
         * or recycled.
         */
        private CountDownTimer myCountDownTimer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tvStoreFetchType = itemView.findViewById(R.id.tv_store_fetch_type);
            tvStoreFetchTime = itemView.findViewById(R.id.tv_store_fetch_time);
            orderFood = itemView.findViewById(R.id.order_food);
            orderPrice = itemView.findViewById(R.id.order_price);
            tvOrderGoodsCount = itemView.findViewById(R.id.tv_order_goods_count);
            orderRecycler = itemView.findViewById(R.id.order_recycler);
            evaluationText = itemView.findViewById(R.id.evaluation_text);
            orderState = itemView.findViewById(R.id.order_state);
            countdownTime = itemView.findViewById(R.id.countdown_time);
            cancelText = itemView.findViewById(R.id.cancel_text);
            tvStoreOrderSerialNo = itemView.findViewById(R.id.tv_store_order_serial_no);
        }
    }

    /**
     * optType is ORDER_LIST_ORDER_OPT_REFRESH or ORDER_LIST_ORDER_OPT_CANCEL; optPosition is the
     * adapter position the row had when bound.
     */
    public interface OnItemClickListener {
        void onItemClickListener(int optType, int optPosition);
    }
}
