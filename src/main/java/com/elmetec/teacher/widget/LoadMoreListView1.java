/*
 * A ListView with a built-in footer for loading more pages. init adds the footer and an internal
 * scroll listener, and each scroll-state change forwards the state plus a top or bottom code to
 * the caller. An idle stop with the last item visible calls loading, which sets isLoading and asks
 * the caller for data. The caller ends the load with setLoadMoreEnable, which clears isLoading and
 * shows or removes the footer.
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

public class LoadMoreListView1 extends ListView {

    private LayoutInflater inflater;

    private View view;
    private LinearLayout llMore;
    private ProgressBar progressBar;
    private TextView textView;

    private OnLoadMoreListener onLoadMoreListener;

    private boolean more = true;// 是否加载更多
    private boolean isLoading;// 是否正在加载
    private int totalItem;// 项目总数
    private int lastItem;// 最后的项目

    public LoadMoreListView1(Context context) {
        super(context);
        init(context);
    }

    public LoadMoreListView1(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public LoadMoreListView1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * init runs in the constructor body, after field initializers, so onClickListener and
     * onScrollListener are already set when registered here.
     */
    private void init(Context context) {
        inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.base_loadmore, null, false);
        llMore = (LinearLayout) view.findViewById(R.id.llMore);
        llMore.setOnClickListener(onClickListener);
        progressBar = (ProgressBar) view.findViewById(R.id.pbMore);
        textView = (TextView) view.findViewById(R.id.tvMore);

        addFooterView(view);// 添加底部视图

        setOnScrollListener(onScrollListener);// 设置滚动监听器
    }

    public interface OnLoadMoreListener {
        void onScroll(int status, int position);

        void onLoadMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
        // Only the first listener is kept; later calls are ignored.
        if (this.onLoadMoreListener == null)
            this.onLoadMoreListener = onLoadMoreListener;
    }

    /**
     * 加载更多，监听
     */
    private OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            loading();
        }
    };

    /**
     * 加载更多，底部滚动处理
     */
    private OnScrollListener onScrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView absListView, int scrollState) {
            switch (scrollState) {
                case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 滚动状态改变，触摸滚动状态
                case OnScrollListener.SCROLL_STATE_FLING:// 滚动状态改变，飞速滚动状态
                case OnScrollListener.SCROLL_STATE_IDLE:// 滚动状态改变，闲置状态
                    // The second argument comes from itemView: 1 at the top, 2 at the bottom, 0
                    // otherwise.
                    if (onLoadMoreListener != null)
                        onLoadMoreListener.onScroll(scrollState, itemView(absListView));
                    break;
                default:
                    break;
            }

            // The counts include the footer and no pixel check is made. A short list whose rows
            // and footer all fit, for example first 0, visible 6, total 6, gives lastItem equal to
            // totalItem, so every idle stop there calls loading.
            if (totalItem == lastItem && scrollState == OnScrollListener.SCROLL_STATE_IDLE) {// 滚动到底部且停止滚动，开始加载更多
                loading();
            }
        }

        @Override
        public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            lastItem = firstVisibleItem + visibleItemCount;
            totalItem = totalItemCount;
        }
    };

    /**
     * 加载中
     */
    private void loading() {
        // Stays blocked after a load until setLoadMoreEnable resets isLoading, and for good once
        // more is false.
        if (!isLoading && more) {// 正在加载时不重复触发
            isLoading = true;
            // 动画展示
            progressBar.setVisibility(VISIBLE);
            textView.setText("正在加载");
            onLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 滚动的时候的状态
     */
    private int itemView(AbsListView view) {
        int status = 0;
        // Returns 0 when the edge child is not flush, so 0 stands both for the middle and for not
        // quite at an edge.
        if (view.getFirstVisiblePosition() == 0) {// 滚动到顶部
            View firstVisibleItemView = view.getChildAt(0);
            if (firstVisibleItemView != null && firstVisibleItemView.getTop() == 0) {
                status = 1;
            }
        } else if (lastItem == totalItem) {// 滚动到底部
            View lastVisibleItemView = view.getChildAt(view.getChildCount() - 1);
            if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == view.getHeight()) {
                status = 2;
            }
        }
        return status;
    }

    /**
     * 设置是否需要加载更多
     *
     * @param continues 是否设置加载更多
     */
    public void setLoadMoreEnable(boolean continues) {
        isLoading = false;
        more = continues;

        // Removing and re-adding keeps exactly one footer. Passing false leaves none, and loading
        // is then refused because more is false.
        removeFooterView(view);
        if (more) {
            progressBar.setVisibility(GONE);
            textView.setText("加载更多");
            addFooterView(view);
            setOnScrollListener(onScrollListener);
        }
    }

}
