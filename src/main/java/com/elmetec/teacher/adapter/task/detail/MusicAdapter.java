/*
 * Binds each MusicWithBook to a row with the book cover and name, the music name, its submit
 * status, a strip of wrong-item counts and an action label. Rows reuse a tagged ViewHolder; the
 * wrong strip is rebuilt on each bind by inflating one small view per Wrong. The action label
 * depends on the music's submit and assess statuses and, for unsubmitted music, on the Task given
 * through setTask, so setTask must come before any unsubmitted row is bound.
 */
package com.elmetec.teacher.adapter.task.detail;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.MusicWithBook;
import com.elmetec.teacher.bean.Task;
import com.elmetec.teacher.bean.Wrong;
import com.elmetec.teacher.util.ValueUtil;

import java.util.ArrayList;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

public class MusicAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<MusicWithBook> mbList = new ArrayList<>();

    /**
     * Supplies status and remaining days for the action label of unsubmitted rows; stays null
     * until setTask is called.
     */
    private Task task;

    public MusicAdapter(Context context, ArrayList<MusicWithBook> mbList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.mbList = mbList;
    }

    public void setTask(Task task) {
        this.task = task;
    }

    /**
     * Replaces the list reference without notifying; call notifyDataSetChanged afterwards to
     * redraw.
     */
    public void setMbList(ArrayList<MusicWithBook> mbList) {
        this.mbList = mbList;
    }

    @Override
    public int getCount() {
        return mbList.size();
    }

    @Override
    public Object getItem(int position) {
        return mbList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.task_detail_music_item, null);
            viewHolder.ivCover = (ImageView) convertView.findViewById(R.id.ivCover);
            viewHolder.tvMusic = (TextView) convertView.findViewById(R.id.tvMusic);
            viewHolder.tvBook = (TextView) convertView.findViewById(R.id.tvBook);
            viewHolder.tvSubmitStatus = (TextView) convertView.findViewById(R.id.tvSubmitStatus);
            viewHolder.llWrong = (LinearLayout) convertView.findViewById(R.id.llWrong);
            viewHolder.tvAction = (TextView) convertView.findViewById(R.id.tvAction);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        MusicWithBook mWithB = mbList.get(position);

        // 显示封面
        String cover = mWithB.getBook().getCover();
        if (cover != null) {
            RequestOptions options = new RequestOptions();
            // The cover image stands in while loading and when loading fails.
            options.dontAnimate().placeholder(R.mipmap.cover).error(R.mipmap.cover);

            RequestOptions.bitmapTransform(new RoundedCornersTransformation(10, 10, RoundedCornersTransformation.CornerType.ALL));

            Glide.with(this.context).load(cover).apply(options).into(viewHolder.ivCover);
        }

        // 显示音乐名称
        String mName = mWithB.getMusic().getName();
        if (mName != null) {
            viewHolder.tvMusic.setText(mName);
        }

        // 显示教材名称
        String bName = mWithB.getBook().getName();
        if (bName != null) {
            viewHolder.tvBook.setText(bName);
        }

        // 显示提交状态
        if (mWithB.getMusic().getSubmitStatus() == 1) {
            // Submit status 1 means submitted and appends the submit date; any other value shows
            // the not-yet-submitted text.
            viewHolder.tvSubmitStatus.setText("提交于：" + mWithB.getMusic().getSubmitDate());
        } else {
            viewHolder.tvSubmitStatus.setText("尚未提交");
        }

        // 显示错误项
        if (mWithB.getMusic().getAssessStatus() == 1) {
            // Assess status 1 hides the wrong strip; any other status shows it.
            viewHolder.llWrong.setVisibility(View.GONE);
        } else {
            viewHolder.llWrong.setVisibility(View.VISIBLE);
            // Clearing first stops a recycled row from stacking the previous music's wrong views
            // ahead of the new ones.
            viewHolder.llWrong.removeAllViews();
            ArrayList<Wrong> wrongs = mWithB.getMusic().getWrongs();
            // An empty list leaves the strip visible but with no children.
            for (int i = 0; i < wrongs.size(); i++) {
                Wrong wrong = wrongs.get(i);

                View view = LayoutInflater.from(this.context).inflate(R.layout.task_detail_music_wrong, null);
                TextView tvName = (TextView) view.findViewById(R.id.tvName);
                TextView tvSize = (TextView) view.findViewById(R.id.tvSize);

                tvName.setText(wrong.getName());
                tvSize.setText(String.valueOf(wrong.getSize()));

                // Each count badge takes its background from ValueUtil, keyed by the wrong item's
                // name.
                tvSize.setBackgroundResource(new ValueUtil().getWrongColor(wrong.getName()));

                viewHolder.llWrong.addView(view);
            }
        }

        // 显示操作
        if (mWithB.getMusic().getSubmitStatus() == 1) {
            // 已提交作业
            if (mWithB.getMusic().getAssessStatus() == 2) {
                viewHolder.tvAction.setVisibility(View.GONE);
            } else {
                // Set VISIBLE again because a recycled row may have hidden the action.
                viewHolder.tvAction.setVisibility(View.VISIBLE);
                viewHolder.tvAction.setText("去点评");
                viewHolder.tvAction.setTextColor(ContextCompat.getColor(this.context, R.color._86af49));
                viewHolder.tvAction.setBackgroundResource(R.drawable.s_100r_86af49);
            }
        } else {
            // 未提交作业
            viewHolder.tvAction.setVisibility(View.VISIBLE);
            // Unsubmitted music: a task status of 1 shows the remaining days, so lave 3 gives 剩3天;
            // any other status shows the expired label with the _9b9b9b color and task_lines_grey
            // background.
            if (task.getStatus() == 1) {
                viewHolder.tvAction.setText("剩" + task.getLave() + "天");
                viewHolder.tvAction.setTextColor(ContextCompat.getColor(this.context, R.color._86af49));
                viewHolder.tvAction.setBackgroundResource(R.mipmap.task_lines_g);
            } else {
                viewHolder.tvAction.setText("已到期");
                viewHolder.tvAction.setTextColor(ContextCompat.getColor(this.context, R.color._9b9b9b));
                viewHolder.tvAction.setBackgroundResource(R.mipmap.task_lines_grey);
            }
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView ivCover;
        private TextView tvMusic;
        private TextView tvBook;
        private TextView tvSubmitStatus;
        private LinearLayout llWrong;
        private TextView tvAction;
    }
}
