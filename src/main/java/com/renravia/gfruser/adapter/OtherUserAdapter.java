/*
 * Lists take-meal entries in other_user_item rows. Each row shows the address plus house number,
 * the contact name with a masked phone, and a message. The other_user_get button reports its row's
 * bound position to the listener set through setOnItmeClickListener. getStarMobile is a static
 * helper that does the masking here and can be called without an adapter instance.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.TakeMealBean;

import java.util.List;

public class OtherUserAdapter extends RecyclerView.Adapter<OtherUserAdapter.ViewHodler> {

    Context context;

    List<TakeMealBean> list;

    public OtherUserAdapter(Context context, List<TakeMealBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public ViewHodler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.other_user_item,parent,false);
        return new ViewHodler(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHodler holder, final int position) {
        // Address and house number are joined with no separator between them.
        holder.otherUserAddress.setText(list.get(position).getOrderAddressDTO().getAddress() + list.get(position).getOrderAddressDTO().getHouseNumber());
        // The phone is masked before display; an empty or null phone gives an empty string, so the
        // name line then ends with the two spaces.
        String starMobile = getStarMobile(list.get(position).getOrderAddressDTO().getPhone());
        holder.otherUserName.setText(list.get(position).getOrderAddressDTO().getContacts() + "  " + starMobile);
        holder.orderRelativeMsg.setText(list.get(position).getTakeMealMsg());
        holder.otherUserGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured at bind time, so the callback gets the index the
                // row had when it was last bound.
                clickListener.onItmeClickListener(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public class ViewHodler extends RecyclerView.ViewHolder {

        TextView otherUserAddress;

        TextView otherUserName;

        TextView otherUserGet;

        TextView orderRelativeMsg;

        public ViewHodler(@NonNull View itemView) {
            super(itemView);
            otherUserAddress = itemView.findViewById(R.id.other_user_address);
            otherUserName = itemView.findViewById(R.id.other_user_name);
            otherUserGet = itemView.findViewById(R.id.other_user_get);
            orderRelativeMsg = itemView.findViewById(R.id.order_relative_msg);
        }
    }

    private ClickListener clickListener;

    public void setOnItmeClickListener(ClickListener clickListener){
        this.clickListener = clickListener;
    }

    public interface ClickListener{
        void onItmeClickListener(int position);
    }

    // Masks digits 4-7 of a mobile number with asterisks
    public static String getStarMobile(String mobile) {
        if (TextUtils.isEmpty(mobile)) return "";
        // Example: "12345678901" gives "123" + "****" + "8901". Longer numbers keep every digit
        // from index 7 on, and numbers shorter than 11 are returned unmasked.
        if (mobile.length() >= 11) {
            return mobile.substring(0, 3) + "****" + mobile.substring(7,mobile.length());
        } else return mobile;
    }

}
