/*
 * Shows picked evaluation images from a list of LocalMedia, plus an add tile. getItemViewType
 * gives type 2 to any entry whose file name equals the marker literal, and onCreateViewHolder
 * inflates that as the footer ViewHolder1. All other entries are photos with a delete button. Both
 * kinds of click are only forwarded: the add tile goes to ClickListener2, and delete goes to
 * ClickListener with the row position. The adapter never changes the list itself, so the caller
 * edits the list and notifies.
 */
package com.renravia.gfruser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.entity.LocalMedia;
import com.renravia.gfruser.R;

import java.util.List;

public class EvaImageAdapter extends RecyclerView.Adapter<EvaImageAdapter.ViewHolder> {
    Context mContext;
    List<LocalMedia> list;

    public EvaImageAdapter(Context context, List<LocalMedia> data) {
        this.mContext = context;
        this.list = data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only type 1 gets the photo layout; any other type, which here means 2, gets the footer
        // layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eva_image_item, parent, false);
            return new ViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.eva_image_item_footer, parent, false);
            return new ViewHolder1(view);
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // ViewHolder1 extends ViewHolder, so both kinds arrive through the same parameter and
        // instanceof picks the branch.
        if (holder instanceof ViewHolder1) {//最后一个
            ((ViewHolder1) holder).add_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    clickListener2.onItmeClickListener2();

                }
            });
        } else {
            Glide.with(mContext).load(list.get(position).getPath()).into(holder.image);
            holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // This is the position captured at bind time, so after the caller removes an
                    // entry, the later rows must be rebound for their indices to match.
                    clickListener.onItmeClickListener(position);
                }
            });
        }


    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The marker entry is found by exact file-name match, so the caller puts one such entry
        // wherever the add tile should appear.
        if (list.get(position).getFileName().equals("democeshji")) {
            return 2;
        }
        return 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView image;
        private ImageView deleteImage;

        public ViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            deleteImage = itemView.findViewById(R.id.delete_image);
        }
    }


    /**
     * Because it calls the parent constructor, the image and delete lookups also run on the footer
     * layout; add_image is the only extra view.
     */
    private class ViewHolder1 extends ViewHolder {
        private LinearLayout add_image;

        public ViewHolder1(View itemView) {
            super(itemView);
            add_image = itemView.findViewById(R.id.add_image);
        }
    }


    /**
     * 添加图片点击事件
     */
    public interface ClickListener2 {
        public void onItmeClickListener2();

    }

    private ClickListener2 clickListener2;

    public void setOnItmeClickListener2(ClickListener2 clickListener) {
        this.clickListener2 = clickListener;
    }

    /**
     * 删除图片点击事件
     */
    public interface ClickListener {
        public void onItmeClickListener(int positon);
    }

    private ClickListener clickListener;

    public void setOnItmeClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }


}
