/*
 * Hosts a horizontal RecyclerView that fills this FrameLayout and settles on one item at a time.
 * initBannerImageView asks the subclass for an adapter built from the URLs and the listener and
 * installs it, replacing any previous adapter.
 */
package com.elmetec.teacher.widget.Banner;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.List;

/**
 * 横向轮播：一页一张图的 RecyclerView，点击时告知第几张。子类给出每一页的 Adapter。
 */
public abstract class RecyclerViewBannerBase extends FrameLayout {

    public interface OnBannerItemClickListener {
        void onItemClick(int position);
    }

    protected final RecyclerView recyclerView;

    public RecyclerViewBannerBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // PagerSnapHelper settles each drag or fling on a single item, which gives the
        // page-by-page movement.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initBannerImageView(List<String> urls, OnBannerItemClickListener listener) {
        recyclerView.setAdapter(getAdapter(urls, listener));
    }

    /**
     * Called on each initBannerImageView; items should be as wide as the banner, so that snapping
     * lands on whole images.
     */
    protected abstract RecyclerView.Adapter getAdapter(List<String> urls, OnBannerItemClickListener listener);
}
