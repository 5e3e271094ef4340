/*
 * Supplies the banner's adapter. Each page is a centre-cropped ImageView that fills the banner and
 * is created in code. Glide fills it from the URL at its position, and a click reports the adapter
 * position to the listener given to initBannerImageView.
 */
package com.elmetec.teacher.widget.Banner;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 普通轮播：每页一张铺满的网络图片。
 */
public class NormalRecyclerViewBanner extends RecyclerViewBannerBase {

    public NormalRecyclerViewBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView.Adapter getAdapter(final List<String> urls, final OnBannerItemClickListener listener) {
        return new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView image = new ImageView(parent.getContext());
                // MATCH_PARENT in both directions makes each page as wide as the banner, so with
                // the pager snap one image fills a page.
                image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // RecyclerView.ViewHolder is abstract, hence the empty anonymous subclass.
                return new RecyclerView.ViewHolder(image) {
                };
            }

            @Override
            public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                // into() on a view that already has a request clears that request first, so a
                // recycled page does not later show its old URL's image.
                Glide.with(holder.itemView.getContext()).load(urls.get(position)).into((ImageView) holder.itemView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read at click time, so it is still correct after items
                        // move; it is -1 (NO_POSITION) while the item is being removed. The
                        // listener must not be null, since it is called without a check.
                        listener.onItemClick(holder.getAdapterPosition());
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The list passed in is used as is, so the page count follows that list.
                return urls.size();
            }
        };
    }
}
