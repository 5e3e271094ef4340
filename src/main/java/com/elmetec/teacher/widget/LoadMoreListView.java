/*
 * A ListView that tracks whether it rests at the top, the bottom or the middle, and drives a
 * load-more footer. The list registers itself for framework scroll events in init, and onScroll
 * records item counts and updates scrollStatus. onScrollStateChanged starts a load on idle at the
 * bottom when setMoreView enabled more, then forwards the raw scroll state to the caller's
 * listener. The caller shows or removes the footer with setMoreView and blocks repeat loads
 * through setLoading.
 */
package com.elmetec.teacher.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elmetec.teacher.R;

/**
 * 带底部“加载更多”视图的ListView，并回调滚动状态
 */
public class LoadMoreListView extends ListView implements View.OnClickListener,AbsListView.OnScrollListener {

    private Context context;
    private LayoutInflater inflater;

    private View view;
    private LinearLayout llMore;
    private ProgressBar pbMore;
    private TextView tvMore;

    private OnScrollListener onScrollListener;

    /**
     * Only changed through setLoading; loading() reads it but never sets it, so the caller must
     * raise it to block repeat triggers.
     */
    private boolean isLoading = false;
    /**
     * Set only by setMoreView, which also adds or removes the footer; it decides whether an idle
     * stop at the bottom loads.
     */
    private boolean more;

    public static final int SCROLL_STATUS_CENTER = 0;
    public static final int SCROLL_STATUS_TOP = 1;
    public static final int SCROLL_STATUS_BOTTOM = 2;

    private int totalItem;
    private int lastItem;
    private int scrollStatus;

    public LoadMoreListView(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.base_loadmore, null, false);
        llMore = (LinearLayout) view.findViewById(R.id.llMore);
        llMore.setOnClickListener(this);
        pbMore = (ProgressBar) view.findViewById(R.id.pbMore);
        tvMore = (TextView) view.findViewById(R.id.tvMore);

        // this is not the inner OnScrollListener, so this call resolves to the inherited
        // AbsListView method and registers the list for its own scroll events.
        setOnScrollListener(this);
    }

    public int getScrollStatus() {
        return scrollStatus;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    /**
     * Overload, not override: it takes the inner interface and only stores the caller's listener,
     * leaving the framework registration from init in place.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMore:// 加载更多
                loading();
                break;
            default:
                break;
        }
    }

    private void loading() {
        if (!isLoading) {// 正在加载时不重复触发
            pbMore.setVisibility(View.VISIBLE);
            // The footer switches to its progress state and returns to the idle label only when
            // setMoreView is called again.
            tvMore.setText(context.getResources().getString(R.string.loading));
            if (onScrollListener != null)
                onScrollListener.onLoadMore();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滚动状态改变，闲置状态
                // The scrollStatus checked here comes from the most recent onScroll.
                if (scrollStatus == SCROLL_STATUS_BOTTOM && more) {
                    loading();
                }
                // The caller receives the AbsListView scroll-state constant, not one of the
                // SCROLL_STATUS values; those are read with getScrollStatus.
                if (onScrollListener != null)
                    onScrollListener.onScroll(AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动状态改变，触摸滚动状态
                if (onScrollListener != null)
                    onScrollListener.onScroll(AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:// 滚动状态改变，飞速滚动状态
                if (onScrollListener != null)
                    onScrollListener.onScroll(AbsListView.OnScrollListener.SCROLL_STATE_FLING);
                break;
            default:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        totalItem = totalItemCount;
        // totalItemCount includes the footer, so the bottom counts only when the footer is in
        // view. Example: 20 rows plus the footer give 21, and a first position of 13 with 8
        // visible makes lastItem 21.
        lastItem = firstVisibleItem + visibleItemCount;
        setStatus(view);
    }

    private void setStatus(AbsListView view) {
        // Top and bottom need the edge child flush with the list. If the first position is 0 but
        // its top is not at 0, or the last child does not end at the list's height, scrollStatus
        // keeps its previous value.
        if (view.getFirstVisiblePosition() == 0) {// 滚动到顶部
            View firstVisibleItemView = view.getChildAt(0);
            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                scrollStatus = SCROLL_STATUS_TOP;
            }
        } else if (lastItem == totalItem) {// 滚动到底部
            View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
            if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == view.getHeight()) {
                scrollStatus = SCROLL_STATUS_BOTTOM;
            }
        } else {// 滚动到中间
            scrollStatus = SCROLL_STATUS_CENTER;
        }
    }

    public void setMoreView(boolean isMore) {
        this.more = isMore;

        // Removing first keeps a second copy from being added; with isMore false the footer simply
        // stays removed.
        removeFooterView(view);
        if (more) {
            llMore.setVisibility(View.VISIBLE);
            pbMore.setVisibility(View.GONE);
            tvMore.setText(context.getResources().getString(R.string.loadMore));
            addFooterView(view);
        }
    }

    public interface OnScrollListener {
        void onScroll(int status);

        void onLoadMore();
    }

}
