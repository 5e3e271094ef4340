/*
 * Renders a read-only preview list of students, each row showing an avatar and a display name.
 * When a student has an avatar URL, Glide loads it with the default avatar as both placeholder and
 * error image. Rows without a URL have their pending load cleared and show the default image. The
 * display name uses a non-empty remark name and otherwise falls back to the student's name.
 */
package com.elmetec.teacher.adapter.create;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.widget.CircleImageView;

import java.util.ArrayList;

public class PreviewSAdapter extends BaseAdapter{
    private ArrayList<Student> sInventories = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Passed to Glide.with, so image requests are scoped to this context.
     */
    private Context context;

    public PreviewSAdapter(Context context, ArrayList<Student> sInventories) {
        this.context=context;
        this.inflater = LayoutInflater.from(context);
        this.sInventories = sInventories;
    }

    @Override
    public int getCount() {
        return sInventories.size();
    }

    @Override
    public Object getItem(int position) {
        return sInventories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.create_preview_student_item, null);
            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Student student = sInventories.get(position);
        String avatar = student.getAvatar();
        if(avatar != null) {
            RequestOptions options = new RequestOptions();
            // The same default avatar shows while the image loads and if the load fails.
            // dontAnimate turns off Glide's transition when the image arrives.
            options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
            Glide.with(context).load(avatar).apply(options).into(holder.ivAvatar);
        }else{
            // a recycled row must not keep the previous student's avatar
            Glide.with(context).clear(holder.ivAvatar);
            holder.ivAvatar.setImageResource(R.mipmap.info_avatar);
        }
        // 备注优于昵称
        String remarkName = student.getRemarkName();
        String name =  student.getName();
        // TextUtils.isEmpty treats both null and "" as empty. A remark of "" with a name set
        // therefore shows the name.
        if(!TextUtils.isEmpty(remarkName)){
            holder.tvName.setText(remarkName);
        }else{
            holder.tvName.setText(name);
        }

        return convertView;
    }

    private class ViewHolder{
        private CircleImageView ivAvatar;
        private TextView tvName;
    }
}
