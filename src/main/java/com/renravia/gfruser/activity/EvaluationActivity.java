/*
 * Collects an order evaluation and sends it in two phases. Each picked picture is uploaded through
 * CommentApi.uploadFile, one request at a time. Only after the last one returns 200 is
 * CommentApi.commentAdd called, with the uploaded paths joined by commas. The images list is
 * shared by the grid adapter, onActivityResult and the uploader, and keeps a footer entry at its
 * end that the uploader stops at. The submit button stays disabled from the tap until a failure or
 * the final comment reply re-enables it.
 */
package com.renravia.gfruser.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bu_ish.utils.TipToast;
import com.luck.picture.lib.entity.LocalMedia;
import com.renravia.gfruser.R;
import com.renravia.gfruser.adapter.CommenGoodsAdapter;
import com.renravia.gfruser.adapter.EvaImageAdapter;
import com.renravia.gfruser.api.ApiCallbackV2;
import com.renravia.gfruser.api.ApiResponseV2;
import com.renravia.gfruser.api.CommentApi;
import com.renravia.gfruser.base.BaseActivity;
import com.renravia.gfruser.bean.CommentAddBean;
import com.renravia.gfruser.bean.OrderListData;
import com.renravia.gfruser.manager.GsonManager;
import com.renravia.gfruser.manager.UserManager;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Evaluates an arrived order (extra "oid"): ratings for taste, packing, service and temperature,
 * like/dislike of the goods (extra "comment_data"), a text and pictures. Pictures are uploaded
 * first, then the comment is added; the screen closes on success.
 */
public class EvaluationActivity extends BaseActivity implements View.OnClickListener {

    /** File name EvaImageAdapter takes for its "add picture" footer. */
    private static final String FOOTER_FILE_NAME = "democeshji";

    private ImageView backClose;
    private RecyclerView goodsRecycler;
    private RecyclerView imageRecycler;
    private RatingBar ratingFlavor;
    private RatingBar ratingPacking;
    private RatingBar ratingService;
    private RatingBar ratingTemperature;
    private EditText etComment;
    private TextView tvSubmit;

    /**
     * May be null if the caller passed no "oid"; it is sent to commentAdd as it is.
     */
    private String oid;
    /**
     * Last like/dislike choice from the goods list; stays 0 until the user taps one, and is sent
     * as a string.
     */
    private int praise;
    /**
     * Picked pictures in pick order followed by the footer entry; the adapter, onActivityResult
     * and uploadPictures all work on this same list.
     */
    private final List<LocalMedia> images = new ArrayList<>();
    private EvaImageAdapter imageAdapter;

    @Override
    protected boolean shouldMakeStatusBarView() {
        return false;
    }

    @Override
    protected boolean shouldMakeStatusBarContentBlack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);
        initFind();
        oid = getIntent().getStringExtra("oid");
        initGoods();
        initImages();
    }

    private void initFind() {
        backClose = findViewById(R.id.back_close);
        goodsRecycler = findViewById(R.id.goods_recycler);
        imageRecycler = findViewById(R.id.image_recycler);
        ratingFlavor = findViewById(R.id.rating_flavor);
        ratingPacking = findViewById(R.id.rating_packing);
        ratingService = findViewById(R.id.rating_service);
        ratingTemperature = findViewById(R.id.rating_temperature);
        etComment = findViewById(R.id.et_comment);
        tvSubmit = findViewById(R.id.tv_submit);
        backClose.setOnClickListener(this);
        tvSubmit.setOnClickListener(this);
    }

    /**
     * The delivery order list sends OrderListData.CartDTOListBean items and the store order list
     * sends StoreOrderListData.CartDTOListBean items under the same key; both are copied into the
     * type CommenGoodsAdapter shows (same JSON fields).
     */
    private void initGoods() {
        ArrayList<OrderListData.CartDTOListBean> goods = new ArrayList<>();
        Serializable data = getIntent().getSerializableExtra("comment_data");
        // A missing extra, or one that is not a List, leaves the adapter with an empty goods list.
        if (data instanceof List) {
            // Null items are skipped; anything not already the target type goes through the Gson
            // round trip below.
            for (Object item : (List<?>) data) {
                if (item instanceof OrderListData.CartDTOListBean) {
                    goods.add((OrderListData.CartDTOListBean) item);
                } else if (item != null) {
                    // Serialises the item to JSON and parses it back as
                    // OrderListData.CartDTOListBean; fields with matching names carry over and
                    // others are dropped.
                    goods.add(GsonManager.getInstance().fromJson(GsonManager.getInstance().toJson(item),
                            OrderListData.CartDTOListBean.class));
                }
            }
        }
        CommenGoodsAdapter goodsAdapter = new CommenGoodsAdapter(this, goods);
        // 1 = like, 2 = dislike; nothing chosen is sent as 0.
        goodsAdapter.setOnItmeClickListener(type -> praise = type);
        goodsRecycler.setLayoutManager(new LinearLayoutManager(this));
        goodsRecycler.setNestedScrollingEnabled(false);
        goodsRecycler.setAdapter(goodsAdapter);
    }

    private void initImages() {
        // The footer has only the marker file name set and no path; uploadPictures recognises it
        // by that name.
        LocalMedia footer = new LocalMedia();
        footer.setFileName(FOOTER_FILE_NAME);
        images.add(footer);
        imageAdapter = new EvaImageAdapter(this, images);
        // Tapping the footer opens the picker; its result comes back in onActivityResult under
        // PickPictureTotalActivity.REQUEST_CODE.
        imageAdapter.setOnItmeClickListener2(() -> PickPictureTotalActivity.gotoActivity(this));
        imageAdapter.setOnItmeClickListener(position -> {
            // The position comes from the adapter; later pictures shift down one slot and
            // notifyDataSetChanged redraws the whole grid.
            images.remove(position);
            imageAdapter.notifyDataSetChanged();
        });
        // Four columns, so with the footer taking one cell, three pictures plus the footer fill
        // the first row.
        imageRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        imageRecycler.setNestedScrollingEnabled(false);
        imageRecycler.setAdapter(imageAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request, a cancelled pick or a reply without data leaves the list unchanged.
        if (requestCode == PickPictureTotalActivity.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String path = data.getStringExtra(PickPictureTotalActivity.EXTRA_PICTURE_PATH);
            if (path != null) {
                LocalMedia media = new LocalMedia();
                media.setPath(path);
                media.setFileName(new File(path).getName());
                // Picked pictures go before the footer, which stays last.
                images.add(images.size() - 1, media);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_close:
                finish();
                break;
            case R.id.tv_submit:
                // Re-enabled only by a failed upload or by the comment reply, so one tap runs the
                // whole upload-then-comment chain exactly once.
                tvSubmit.setEnabled(false);
                // Starts at index 0 with a fresh list, so a retry after a failure uploads every
                // picture again.
                uploadPictures(0, new ArrayList<>());
                break;
        }
    }

    /**
     * Uploads the picked pictures one after another, then adds the comment with their paths.
     */
    private void uploadPictures(int index, List<String> uploaded) {
        // Ends the chain at the list's end or at the footer. Example: two pictures plus the footer
        // upload indices 0 and 1, then index 2 is the footer and addComment gets "a,b". With no
        // pictures, index 0 is the footer and pic is an empty string.
        if (index >= images.size() || FOOTER_FILE_NAME.equals(images.get(index).getFileName())) {
            addComment(String.join(",", uploaded));
            return;
        }
        // The next upload starts only from this one's success callback, so the paths are collected
        // in the same order as the pictures.
        CommentApi.uploadFile(new File(images.get(index).getPath()), new ApiCallbackV2<String>() {
            @Override
            public void onFailure(IOException e) {
                tvSubmit.setEnabled(true);
                TipToast.show(e.getMessage());
            }

            @Override
            public void onResponse(ApiResponseV2<String> apiResponse) {
                // A non-200 reply stops the chain: the paths collected so far are not used and no
                // comment is sent.
                if (apiResponse.getCode() == 200) {
                    uploaded.add(apiResponse.getData());
                    uploadPictures(index + 1, uploaded);
                } else {
                    tvSubmit.setEnabled(true);
                    TipToast.show(apiResponse.getMsg());
                }
            }
        });
    }

    private void addComment(String pic) {
        // Arguments go in this order: text, taste rating, order id, packing rating, joined picture
        // paths, praise, service rating, temperature rating and the stored user's uid.
        CommentApi.commentAdd(etComment.getText().toString(),
                rating(ratingFlavor),
                oid,
                rating(ratingPacking),
                pic,
                String.valueOf(praise),
                rating(ratingService),
                rating(ratingTemperature),
                UserManager.getInstance().loadUser().getUid(),
                new ApiCallbackV2<CommentAddBean>() {
                    @Override
                    public void onFailure(IOException e) {
                        tvSubmit.setEnabled(true);
                        TipToast.show(e.getMessage());
                    }

                    @Override
                    public void onResponse(ApiResponseV2<CommentAddBean> apiResponse) {
                        // Re-enabled before the code check so a refused comment can be submitted
                        // again.
                        tvSubmit.setEnabled(true);
                        if (apiResponse.getCode() == 200) {
                            TipToast.show(getString(R.string.evaluation_success));
                            finish();
                        } else {
                            TipToast.show(apiResponse.getMsg());
                        }
                    }
                });
    }

    private static String rating(RatingBar ratingBar) {
        // getRating returns a float and the cast truncates, so 3.5 stars is sent as "3".
        return String.valueOf((int) ratingBar.getRating());
    }
}
