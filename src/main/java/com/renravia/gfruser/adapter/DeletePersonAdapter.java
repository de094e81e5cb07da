/*
 * Lists group members with their avatar and nickname, plus a check box that marks each member for
 * deletion. The mark lives in each list element's isDel flag. A change of the box writes the flag
 * and rebinds the row, and binding sets the box from the flag, so the list itself carries the
 * selection.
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

import com.bumptech.glide.Glide;
import com.renravia.gfruser.R;
import com.renravia.gfruser.bean.GroupListBean;

import java.util.List;

public class DeletePersonAdapter extends RecyclerView.Adapter<DeletePersonAdapter.ViewHoder> {
    Context context;
    /**
     * Members in display order; the adapter writes isDel into these elements.
     */
    List<GroupListBean> list;

    public DeletePersonAdapter(Context context, List<GroupListBean> list) {
        this.context = context;
        this.list = list;
    }

    @NonNull
    @Override
    public DeletePersonAdapter.ViewHoder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.delete_persong_item, parent, false);
        return new ViewHoder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DeletePersonAdapter.ViewHoder holder, int position) {
        // The copy fixes the position for the listener below, which acts on the row as it was
        // bound.
        final int pos = position;
        holder.deletePersonName.setText(list.get(position).getNickname());
        Glide.with(context).load(list.get(position).getAvatar()).into(holder.deletePersonImage);

        if (list.get(position).isDel()) {
            list.get(position).setDel(true);
        } else {
            list.get(position).setDel(false);
        }
        // The box shows this member's isDel; the old listener is taken off first, so setting the
        // box does not write into the member the recycled row showed before.
        holder.isDeleteCheck.setOnCheckedChangeListener(null);
        holder.isDeleteCheck.setChecked(list.get(position).isDel());
        holder.isDeleteCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // notifyItemChanged rebinds the row. Because the bind removes the listener before
                // it sets the box, that rebind does not write to any member.
                list.get(pos).setDel(isChecked);
                notifyItemChanged(pos);
            }
        });

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Holds the check box, avatar and name views, which are looked up once when the row is
     * inflated.
     */
    public class ViewHoder extends RecyclerView.ViewHolder {
        private CheckBox isDeleteCheck;
        private ImageView deletePersonImage;
        private TextView deletePersonName;

        public ViewHoder(@NonNull View itemView) {
            super(itemView);
            isDeleteCheck = itemView.findViewById(R.id.is_delete_check);
            deletePersonImage = itemView.findViewById(R.id.delete_person_image);
            deletePersonName = itemView.findViewById(R.id.delete_person_name);
        }
    }
}
