/*
 * Binds each order of a list into a card showing its items, total, address picture and status, and
 * turns the card's buttons into navigation or callbacks. The order's status decides which action
 * button and countdown are shown. A payable order with time left gets a pay button, a cancel
 * button and a CountDownTimer that writes the remaining seconds back into the order and, when it
 * ends, asks the registered ClickListener to refresh. The timer is kept on the ViewHolder and
 * cancelled on rebind and on recycling, so a holder never runs two. Cancel taps go to the
 * listener, while pay, review, detail and picture taps open a screen or a dialog directly.
 */
package com.renravia.gfruser.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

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

public class CerrentAndAllAdapter extends RecyclerView.Adapter<CerrentAndAllAdapter.ViewHolder> {

    /**
     * Receives refresh and cancel requests by operation code. It must be set before a countdown
     * can finish or cancel can be tapped, because neither call checks it for null.
     */
    private ClickListener clickListener;
    Context context;
    /**
     * The orders are read by position, and countdown progress is written back into them, so the
     * caller and this adapter share the same list.
     */
    List<OrderListData> list;

    /**
     * Operation codes passed as the first argument of ClickListener.onItmeClickListener.
     */
    public static final int ORDER_LIST_ORDER_OPT_REFRESH = 0;
    public static final int ORDER_LIST_ORDER_OPT_CANCEL = 1;

    public CerrentAndAllAdapter(Context context, List<OrderListData> list) {
        this.context = context;
        this.list = list;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cerrent_and_all_item_layout, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.orderFood.setText(list.get(position).getOrderMsg());
        holder.orderPrice.setText("合计：" + list.get(position).getTotalPrice());
        // Each order gets its own nested list, laid out vertically with a fresh manager on every
        // bind.
        holder.orderRecycler.setLayoutManager(new LinearLayoutManager(context));
        // A rebound holder's countdown belongs to the order it showed before.
        if (holder.myCountDownTimer != null) {
            holder.myCountDownTimer.cancel();
        }
        List<OrderListData.CartDTOListBean> cartDTOList = list.get(position).getCartDTOList();
        // Empty or null picture paths skip loading and clear the image the recycled view still
        // held.
        if (list.get(position).getAreaDTO().getAddressPic() != null &&
                !list.get(position).getAreaDTO().getAddressPic().equals("")) {
            Glide.with(context).load(list.get(position).getAreaDTO().getAddressPic()).into(holder.getLocation);
        } else {
            Glide.with(context).clear(holder.getLocation);
        }
        // The nested adapter receives the order's cart lines together with its id, status code and
        // status text.
        CerrentAndAllItemAdapter adapter = new CerrentAndAllItemAdapter(context, cartDTOList, list.get(position).getId(), list.get(position).getOrderStatus(), list.get(position).getOrderStatusDesc());
        holder.orderRecycler.setAdapter(adapter);

        // Only a payable order shows the cancel button.
        holder.cancelText.setVisibility(View.GONE);
        if (list.get(position).getOrderStatus().equals("CANCELED")) {
            holder.evaluationText.setVisibility(View.GONE);
            holder.countdownTime.setVisibility(View.GONE);
        } else if (list.get(position).getOrderStatus().equals("WAIT_PAY")) {
            if (list.get(position).getDeadLine() > 0) {
                // The deadline is in seconds and the timer works in milliseconds, ticking once a
                // second; for example, a deadline of 90 runs 90000 ms.
                holder.myCountDownTimer = new CountDownTimer(list.get(position).getDeadLine() * 1000, 1000) {
                    @SuppressLint("StringFormatInvalid")
                    @Override
                    public void onTick(long millisUntilFinished) {
                        // The remaining whole seconds are stored back into the order, so a later
                        // rebind and the pay screen's deadLine extra both start from the time
                        // still left. For example, 30 seconds into a 90-second countdown, 60 is
                        // stored.
                        list.get(position).setDeadLine((int) millisUntilFinished / 1000);
                        holder.countdownTime.setText(context.getString(R.string.order_remanent_pay_time, formatTime(millisUntilFinished)));
                    }

                    @Override
                    public void onFinish() {
                        holder.countdownTime.setVisibility(View.INVISIBLE);
                        if (null != holder.myCountDownTimer) {
                            holder.myCountDownTimer.cancel();
                        }
                        // The listener gets a refresh request for this position once the pay time
                        // has run out.
                        clickListener.onItmeClickListener(ORDER_LIST_ORDER_OPT_REFRESH ,position);
                    }
                }.start();
                holder.evaluationText.setVisibility(View.VISIBLE);
                holder.countdownTime.setVisibility(View.VISIBLE);
                // This text only fills the gap before the first tick, which replaces it with the
                // formatTime form.
                String timeCount = TimeFenMUtils.formatDateTime(list.get(position).getDeadLine());
                holder.countdownTime.setText("剩余支付时间"+ timeCount);
                holder.evaluationText.setText("立即支付");
                holder.orderState.setText("待付款");
                // Only this branch makes cancel visible, undoing the reset applied before the
                // status checks.
                holder.cancelText.setVisibility(View.VISIBLE);
            } else {
                // A payable order whose deadline has already reached zero shows neither a
                // countdown nor a pay button.
                holder.countdownTime.setVisibility(View.GONE);
                holder.evaluationText.setVisibility(View.GONE);
            }
        } else if (list.get(position).getOrderStatus().equals("MAKING")) {
            holder.evaluationText.setVisibility(View.GONE);
            holder.orderState.setText("制作中");
            holder.countdownTime.setVisibility(View.GONE);
        } else if (list.get(position).getOrderStatus().equals("ON_THE_WAY")) {
            holder.evaluationText.setVisibility(View.GONE);
            holder.orderState.setText("配送中");
            holder.countdownTime.setVisibility(View.GONE);
        } else if (list.get(position).getOrderStatus().equals("ARRIVED")) {
            holder.evaluationText.setVisibility(View.VISIBLE);
            holder.evaluationText.setText("立即评价");
            holder.orderState.setText("已送达");
            holder.countdownTime.setVisibility(View.GONE);
        } else if (list.get(position).getOrderStatus().equals("COMMENTED")) {
            holder.evaluationText.setVisibility(View.GONE);
            holder.countdownTime.setVisibility(View.GONE);
            holder.orderState.setText("已评价");
        } else {
            holder.evaluationText.setVisibility(View.GONE);
            holder.countdownTime.setVisibility(View.GONE);
        }

        // The server's status description is written after the branches, so it is the state text
        // that stays on screen.
        holder.orderState.setText(list.get(position).getOrderStatusDesc());

        holder.evaluationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's action is chosen by its current text, which the status branches
                // set: the pay label appears only for a payable order with time left, and the
                // review label only for an arrived order.
                if (holder.evaluationText.getText().toString().equals("立即支付")) {
                    Intent intent1 = new Intent(context, PayOrderActivity.class);
                    intent1.putExtra("time", "Time");
                    intent1.putExtra("price", list.get(position).getTotalPrice());
                    intent1.putExtra("orderId", "" + list.get(position).getId());
                    intent1.putExtra("deadLine", list.get(position).getDeadLine());
                    context.startActivity(intent1);
                } else if (holder.evaluationText.getText().toString().equals("立即评价")) {
                    List<OrderListData.CartDTOListBean> cartDTOList1 = list.get(position).getCartDTOList();

                    // The cast requires the order's cart list to be an ArrayList at runtime; any
                    // other List type throws ClassCastException here.
                    ArrayList<OrderListData.CartDTOListBean> mylist = (ArrayList<OrderListData.CartDTOListBean>) cartDTOList1;
                    Intent intent = new Intent(context, EvaluationActivity.class);
                    intent.putExtra("oid", String.valueOf(list.get(position).getId()));
                    intent.putExtra("comment_data", mylist);
                    context.startActivity(intent);
                }
            }
        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, OrderDetailsActivity.class);
                intent.putExtra("id", "" + list.get(position).getId());
                intent.putExtra("orderStatus", "" + list.get(position).getOrderStatus());
                intent.putExtra("orderStatusDesc", list.get(position).getOrderStatusDesc());


                context.startActivity(intent);
            }
        });


        holder.cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickListener.onItmeClickListener(ORDER_LIST_ORDER_OPT_CANCEL ,position);
            }
        });

        holder.getLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An order without a picture has nothing to show.
                if (list.get(position).getAreaDTO().getAddressPic() == null) {
                    return;
                }
                // A path that contains no "http" is treated as relative and gets the image host
                // prefix from UrlUtils.IMAGE_API.
                if (list.get(position).getAreaDTO().getAddressPic().indexOf("https") == -1
                        && list.get(position).getAreaDTO().getAddressPic().indexOf("http") == -1) {
                    showDialog(UrlUtils.IMAGE_API + list.get(position).getAreaDTO().getAddressPic());
                } else {
                    showDialog(list.get(position).getAreaDTO().getAddressPic());
                }
            }
        });
    }

    /**
     * Stops the countdown so that its ticks and its refresh request cannot reach a holder that is
     * reused for another order.
     */
    @Override
    public void onViewRecycled(ViewHolder holder) {
        if (holder.myCountDownTimer != null) {
            holder.myCountDownTimer.cancel();
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Caches the card's views, looked up once per inflated layout, along with the countdown
     * running for the order the card currently shows.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        TextView orderFood;
        TextView orderPrice;
        RecyclerView orderRecycler;
        TextView evaluationText;
        TextView orderState;
        TextView countdownTime;
        ImageView getLocation;
        TextView cancelText;
        /**
         * The pay countdown of the order this holder shows; cancelled when the holder is rebound
         * or recycled.
         */
        CountDownTimer myCountDownTimer;


        public ViewHolder(View itemView) {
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

    /**
     * Splits milliseconds into days, hours, minutes and seconds by successive remainders, but
     * returns only zero-padded minutes and seconds. For example, 125000 ms gives 2 minutes 5
     * seconds, which becomes "02:05".
     */
    private String formatTime(long millisecond) {
        //毫秒向下取对应的天数
        long day = millisecond / (1000 * 60 * 60 * 24);
        //计算出day除去的毫秒数
        long millisecond1 = millisecond - day * (1000 * 60 * 60 * 24);
        //毫秒向下取对应的小时数 1000毫秒 * 60秒 * 60分钟
        long hour = millisecond1 / (1000 * 60 * 60);
        //计算出hour除去的毫秒数
        long millisecond2 = millisecond1 - (hour * 1000 * 60 * 60);
        //毫秒向下取对应的分钟数 1000毫秒 * 60秒
        long minutes = millisecond2 / (1000 * 60);
        //计算出minutes除去的毫秒数
        long millisecond3 = millisecond2 - (minutes * 1000 * 60);
        //毫秒向下取对应的秒数 1000毫秒
        long second = millisecond3 / (1000);

        String minutes_str = "";
        String second_str = "";

        if (minutes < 10) {
            minutes_str = "0" + minutes;
        } else {
            minutes_str = "" + minutes;
        }
        if (second < 10) {
            second_str = "0" + second;
        } else {
            second_str = "" + second;
        }

        return minutes_str + ":" + second_str;

    }

    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * The first argument is ORDER_LIST_ORDER_OPT_REFRESH or ORDER_LIST_ORDER_OPT_CANCEL, and the
     * second is the adapter position of the order.
     */
    public interface ClickListener {
        void onItmeClickListener(int order_opt_id, int position);
    }


    /**
     * Opens a dialog that shows the picture at the given address; its confirm button only closes
     * it.
     */
    private void showDialog(String url) {
        final GetLocationImageDialog dialog = new GetLocationImageDialog(context, R.style.GetLocationDialog);
        dialog.setImagePic(url);
        dialog.setYesOnclickListener(new GetLocationImageDialog.onYesOnclickListener() {
            @Override
            public void onYesOnclick() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
