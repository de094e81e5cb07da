/*
 * Builds the order list, one row per order, showing its message, its total, a nested list of its
 * cart items and a status area chosen by the order status string. A waiting-for-payment order with
 * time left runs a per-row CountDownTimer that writes the remaining seconds back into the order
 * and asks the listener to refresh when it ends. The holder keeps the timer so that rebinding or
 * recycling can cancel it. The action button dispatches on its own text to the payment or
 * evaluation screen, and a row tap opens order details. The cancel button goes to the listener and
 * the location picture to an image dialog.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renravia.gfruser.R;
import com.renravia.gfruser.activity.EvaluationActivity;
import com.renravia.gfruser.activity.OrderDetailsActivity;
import com.renravia.gfruser.activity.PayOrderActivity;
import com.renravia.gfruser.bean.OrderListData;
import com.renravia.gfruser.dialog.GetLocationImageDialog;
import com.renravia.gfruser.utils.TimeFenMUtils;
import com.renravia.gfruser.utils.UrlUtils;

import java.util.ArrayList;
import java.util.List;

public class CurrentAndAllAdapter extends RecyclerView.Adapter<CurrentAndAllAdapter.ViewHolder> {
    Context context;
    /**
     * Orders in display order; the ticks of a running countdown change the deadLine of these
     * elements.
     */
    List<OrderListData> list;
    private ClickListener clickListener;
    /**
     * Sent with the position when an order's pay countdown reaches zero.
     */
    public static final int ORDER_LIST_ORDER_OPT_REFRESH = 0;
    /**
     * Sent with the position when the cancel button is tapped.
     */
    public static final int ORDER_LIST_ORDER_OPT_CANCEL = 1;

    public interface ClickListener {
        /**
         * type is ORDER_LIST_ORDER_OPT_REFRESH or ORDER_LIST_ORDER_OPT_CANCEL; position is the one
         * the row was bound with.
         */
        void onItemClickListener(int type, int position);
    }


    public CurrentAndAllAdapter(Context context, List<OrderListData> list) {
        this.context = context;
        this.list = list;
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cerrent_and_all_item_layout, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.orderFood.setText(list.get(position).getOrderMsg());
        holder.orderPrice.setText("合计：" + list.get(position).getTotalPrice());
        // A new layout manager and a new CerrentAndAllItemAdapter are made on every bind, so the
        // nested list always shows the cart of the order now bound to this holder.
        holder.orderRecycler.setLayoutManager(new LinearLayoutManager(context));
        // A rebound holder's countdown belongs to the order it showed before.
        if (holder.myCountDownTimer != null) {
            holder.myCountDownTimer.cancel();
        }
        //购物车列表
        List<OrderListData.CartDTOListBean> cartDTOList = list.get(position).getCartDTOList();

        // Loads the location picture only when the path is non-null and non-empty; otherwise the
        // image a recycled row still shows is cleared.
        if (list.get(position).getAreaDTO().getAddressPic() != null && !list.get(position).getAreaDTO().getAddressPic().equals("")) {
            Glide.with(context).load(list.get(position).getAreaDTO().getAddressPic()).into(holder.getLocation);

        } else {
            Glide.with(context).clear(holder.getLocation);
        }


        // Besides the cart items, the item adapter receives the order id, status and status text.
        CerrentAndAllItemAdapter cerrentAndAllItemAdapter = new CerrentAndAllItemAdapter(context, cartDTOList, list.get(position).getId(), list.get(position).getOrderStatus(), list.get(position).getOrderStatusDesc());
        holder.orderRecycler.setAdapter(cerrentAndAllItemAdapter);

        // Only a payable order shows the cancel button.
        holder.cancelText.setVisibility(View.GONE);
        // Status strings are compared exactly, and an unknown status falls to the last branch,
        // which hides the action button and the countdown. getOrderStatus must not return null.
        if (list.get(position).getOrderStatus().equals("CANCELED")) {
            //已取消
            holder.evaluationText.setVisibility(View.GONE);
            holder.countdownTime.setVisibility(View.GONE);


        } else if (list.get(position).getOrderStatus().equals("WAIT_PAY")) {
            //待支付(倒计时支付)

            if (list.get(position).getDeadLine() > 0) {


                // The timer runs for getDeadLine seconds and ticks once a second; for example, a
                // deadLine of 90 starts the timer at 90000 ms, and it finishes about 90 seconds
                // later.
                holder.myCountDownTimer = new CountDownTimer(list.get(position).getDeadLine() * 1000, 1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The cast applies to millisUntilFinished before the division, so 59500 ms
                        // is stored as 59 seconds. Storing it means a later rebind or the pay
                        // screen starts from the time left, not from the original deadline.
                        list.get(position).setDeadLine((int) millisUntilFinished / 1000);
                        holder.countdownTime.setText(context.getString(R.string.order_remanent_pay_time, formatTime(millisUntilFinished)));
                    }

                    @Override
                    public void onFinish() {
                        // At zero the countdown is hidden and the listener is asked to refresh, so
                        // the listener must already be set.
                        holder.countdownTime.setVisibility(View.INVISIBLE);
                        if (null != holder.myCountDownTimer) {
                            holder.myCountDownTimer.cancel();
                        }
                        clickListener.onItemClickListener(ORDER_LIST_ORDER_OPT_REFRESH, position);
                    }
                }.start();


                holder.evaluationText.setVisibility(View.VISIBLE);
                holder.countdownTime.setVisibility(View.VISIBLE);


                // This text, built by TimeFenMUtils from the stored seconds, is shown until the
                // timer's first tick replaces it with the mm:ss form from formatTime.
                String timeCount = TimeFenMUtils.formatDateTime(list.get(position).getDeadLine());
                holder.countdownTime.setText("剩余支付时间" + timeCount);
                // The button's text is also its action: the click handler below compares it with
                // "立即支付" and "立即评价".
                holder.evaluationText.setText("立即支付");
                holder.orderState.setText("待付款");
                holder.cancelText.setVisibility(View.VISIBLE);


            } else {
                // A waiting order whose deadline has passed shows neither the countdown nor the
                // pay button.
                holder.countdownTime.setVisibility(View.GONE);
                holder.evaluationText.setVisibility(View.GONE);
            }


        } else if (list.get(position).getOrderStatus().equals("MAKING")) {
            //制作中
            holder.evaluationText.setVisibility(View.GONE);
            holder.orderState.setText("制作中");
            holder.countdownTime.setVisibility(View.GONE);

        } else if (list.get(position).getOrderStatus().equals("ON_THE_WAY")) {
            //配送中
            holder.evaluationText.setVisibility(View.GONE);
            holder.orderState.setText("配送中");
            holder.countdownTime.setVisibility(View.GONE);

        } else if (list.get(position).getOrderStatus().equals("ARRIVED")) {
            //已送达
            holder.evaluationText.setVisibility(View.VISIBLE);
            // Only an arrived order offers evaluation.
            holder.evaluationText.setText("立即评价");
            holder.orderState.setText("已送达");
            holder.countdownTime.setVisibility(View.GONE);
        } else if (list.get(position).getOrderStatus().equals("COMMENTED")) {
            //已评价
            holder.evaluationText.setVisibility(View.GONE);
            holder.countdownTime.setVisibility(View.GONE);
            holder.orderState.setText("已评价");
        } else {
            holder.evaluationText.setVisibility(View.GONE);
            holder.countdownTime.setVisibility(View.GONE);
        }

        // The row finally shows the order's own status description, which replaces whatever label
        // the branches above set.
        holder.orderState.setText(list.get(position).getOrderStatusDesc());
        // Any text other than "立即支付" or "立即评价" makes the tap do nothing.
        holder.evaluationText.setOnClickListener(view -> {

            if (holder.evaluationText.getText().toString().equals("立即支付")) {
                Intent intent = new Intent(context, PayOrderActivity.class);
                intent.putExtra("time", "Time");
                intent.putExtra("price", list.get(position).getTotalPrice());
                intent.putExtra("orderId", list.get(position).getId() + "");
                // deadLine is the value last written by the countdown, so the pay screen receives
                // the seconds remaining at the moment of the tap.
                intent.putExtra("deadLine", list.get(position).getDeadLine());
                intent.putExtra("orderType", "NormalOrder");
                context.startActivity(intent);
            } else if (holder.evaluationText.getText().toString().equals("立即评价")) {
                // The cart list must actually be an ArrayList, or this cast fails.
                ArrayList<OrderListData.CartDTOListBean> cartDTOList1 = (ArrayList<OrderListData.CartDTOListBean>) list.get(position).getCartDTOList();

                Intent intent = new Intent(context, EvaluationActivity.class);
                intent.putExtra("oid", String.valueOf(list.get(position).getId()));
                intent.putExtra("comment_data", cartDTOList1);
                context.startActivity(intent);
            }
        });
        // Order details receive the id and status as strings; appending "" turns each value into
        // text.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, OrderDetailsActivity.class);
            intent.putExtra("id", list.get(position).getId() + "");
            intent.putExtra("orderStatus", list.get(position).getOrderStatus() + "");
            intent.putExtra("orderStatusDesc", list.get(position).getOrderStatusDesc());

            context.startActivity(intent);
        });
        // Cancelling is left to the listener, which receives ORDER_LIST_ORDER_OPT_CANCEL and the
        // row position.
        holder.cancelText.setOnClickListener(view -> {

            clickListener.onItemClickListener(ORDER_LIST_ORDER_OPT_CANCEL, position);
        });
        holder.getLocation.setOnClickListener(view -> {

            // An order without a picture has nothing to show.
            if (list.get(position).getAreaDTO().getAddressPic() == null) {
                return;
            }
            // A path containing "http" anywhere is used as it is. Any other path is treated as
            // relative and appended to UrlUtils.IMAGE_API, so "pic/a.jpg" becomes
            // UrlUtils.IMAGE_API + "pic/a.jpg".
            if (list.get(position).getAreaDTO().getAddressPic().indexOf("https") == -1 && list.get(position).getAreaDTO().getAddressPic().indexOf("http") == -1) {
                showDialog(UrlUtils.IMAGE_API + list.get(position).getAreaDTO().getAddressPic());
            } else {
                showDialog( list.get(position).getAreaDTO().getAddressPic());
            }

        });
    }

    /**
     * Stops the countdown of a row leaving the screen, so it no longer writes into its order or
     * updates a view that is reused for another order.
     */
    @Override
    public void onViewRecycled(@NonNull ViewHolder holder) {
        if (holder.myCountDownTimer != null) {
            holder.myCountDownTimer.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderFood;
        TextView orderPrice;
        RecyclerView orderRecycler;
        TextView evaluationText;
        TextView orderState;
        TextView countdownTime;
        TextView cancelText;
        ImageView getLocation;
        /**
         * The pay countdown of the order this holder shows; cancelled when the holder is rebound
         * or recycled.
         */
        CountDownTimer myCountDownTimer;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            orderFood = itemView.findViewById(R.id.order_food);
            orderPrice = itemView.findViewById(R.id.order_price);
            orderRecycler = itemView.findViewById(R.id.order_recycler);
            evaluationText = itemView.findViewById(R.id.evaluation_text);
            orderState = itemView.findViewById(R.id.order_state);
            countdownTime = itemView.findViewById(R.id.countdown_time);
            cancelText = itemView.findViewById(R.id.cancel_text);
            getLocation = itemView.findViewById(R.id.get_location);
        }

    }

    // Formats the remaining time as mm:ss, ignoring whole days and hours
    private String formatTime(long ms) {

        long ss = 1000;
        long mi = ss * 60;
        long hh = mi * 60;
        long dd = hh * 24;

        // Each unit is taken from what the larger units leave over. For example, 125000 ms gives 0
        // days, 0 hours, 2 minutes and 5 seconds and returns "02:05"; 3725000 ms also returns
        // "02:05" because its hour is dropped.
        long day = ms / dd;
        long hour = (ms - day * dd) / hh;
        long minute = (ms - day * dd - hour * hh) / mi;
        long second = (ms - day * dd - hour * hh - minute * mi) / ss;

        // Values under 10 get a leading zero, and minutes never exceed 59 because hours are taken
        // out first.
        String strMinute = (minute < 10) ? "0" + minute : "" + minute;
        String strSecond = (second < 10) ? "0" + second : "" + second;
        return strMinute + ":" + strSecond;
    }

    /**
     * Must be set before a countdown can finish or the cancel button can be tapped, since both
     * call the listener without a null check.
     */
    public void setOnItemClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Shows the picture in a GetLocationImageDialog with the GetLocationDialog style; the dialog's
     * yes button only dismisses it.
     */
    private void showDialog(String  imageUrl){
        GetLocationImageDialog dialog=new GetLocationImageDialog(context,R.style.GetLocationDialog);

        dialog.setImagePic(imageUrl);
        dialog.setYesOnclickListener(() -> {
            dialog.dismiss();
        });
        dialog.show();
    }
}
