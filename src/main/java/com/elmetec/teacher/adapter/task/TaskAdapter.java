/*
 * Binds each StudentWithTask to a row showing the student's avatar, display name, the task
 * deadline, remaining days and a dot grid of completion. For each row getView reuses a tagged
 * ViewHolder, then builds a fresh ProgressAdapter from the student's completed count and the
 * task's total music count and sets it on the row's GridView. The list passed in or through
 * setStList is read directly by reference, so the owner must call notifyDataSetChanged after
 * replacing or changing it.
 */
package com.elmetec.teacher.adapter.task;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.bean.StudentWithTask;
import com.elmetec.teacher.bean.Task;
import com.elmetec.teacher.widget.CircleImageView;

import java.util.ArrayList;

public class TaskAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<StudentWithTask> stList = new ArrayList<>();

    public TaskAdapter(Context context, ArrayList<StudentWithTask> stList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.stList = stList;
    }

    /**
     * Swaps the backing list without notifying; the list view only redraws after
     * notifyDataSetChanged.
     */
    public void setStList(ArrayList<StudentWithTask> stList) {
        this.stList = stList;
    }

    @Override
    public int getCount() {
        return stList.size();
    }

    @Override
    public Object getItem(int position) {
        return stList.get(position);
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

            convertView = this.inflater.inflate(R.layout.task_item, null);
            viewHolder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvExpire = (TextView) convertView.findViewById(R.id.tvExpire);
            viewHolder.llLave = (LinearLayout) convertView.findViewById(R.id.llLave);
            viewHolder.tvLave = (TextView) convertView.findViewById(R.id.tvLave);
            viewHolder.gvProgress = (GridView) convertView.findViewById(R.id.gvProgress);
            viewHolder.foot = convertView.findViewById(R.id.foot);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The position indexes stList as it is now, so it must stay below the count last reported
        // by getCount.
        StudentWithTask sWithT = stList.get(position);

        // 显示头像
        Student student = sWithT.getStudent();
        String avatar = student.getAvatar();
        // Glide shows the info_avatar image while loading and on failure, and dontAnimate skips
        // the load animation.
        if (avatar != null) {
            RequestOptions options = new RequestOptions();
            options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);

            Glide.with(this.context).load(avatar).apply(options).into(viewHolder.ivAvatar);
        }

        // 显示昵称
        String remarkName = student.getRemarkName();
        String name = student.getName();
        // A non-empty remark name wins over the student's own name; a null or empty remark falls
        // back to name.
        if (remarkName != null && remarkName.length() > 0) {
            viewHolder.tvName.setText(remarkName);
        } else {
            viewHolder.tvName.setText(name);
        }

        // 显示任务截止日期
        Task task = sWithT.getTask();
        String date = task.getExpire();
        // A null deadline clears the recycled row's old text.
        if (date != null) {
            viewHolder.tvExpire.setText(date);
        } else {
            viewHolder.tvExpire.setText("");
        }

        // 状态为1时显示剩余天数，否则隐藏
        if (task.getStatus() == 1) {
            viewHolder.llLave.setVisibility(View.VISIBLE);
            viewHolder.tvLave.setText(String.valueOf(task.getLave()));
        } else {
            viewHolder.llLave.setVisibility(View.INVISIBLE);
        }

        // 显示任务完成进度
        ProgressAdapter adapter = new ProgressAdapter(this.context, student.getCompleted(), task.getTotalMusic());
        viewHolder.gvProgress.setAdapter(adapter);

        // 显示底部
        if (position == stList.size() -1) {
            viewHolder.foot.setVisibility(View.VISIBLE);
        } else {
            viewHolder.foot.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvExpire;
        private LinearLayout llLave;
        private TextView tvLave;
        private GridView gvProgress;

        private View foot;
    }
}
