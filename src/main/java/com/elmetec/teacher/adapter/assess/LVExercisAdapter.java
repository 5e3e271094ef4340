/*
 * Supplies a ListView with one row per Exercise, showing the avatar, the student's display name,
 * the music title, the book name, the date and a label for exercises with status 1. The display
 * name prefers the remark name, and only for status 1 are names longer than 4 characters
 * shortened. A footer view inside the row layout is shown only on the last row. Rows are recycled
 * through a ViewHolder in the view's tag, so each branch that hides or shows a view also has an
 * opposite branch that resets it.
 */
package com.elmetec.teacher.adapter.assess;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Exercise;
import com.elmetec.teacher.widget.CircleImageView;

import java.util.ArrayList;

public class LVExercisAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * The caller's list is held by reference, and the constructor always replaces this empty one.
     */
    private ArrayList<Exercise> exercises = new ArrayList<>();

    public LVExercisAdapter(Context context, ArrayList<Exercise> exercises) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.exercises = exercises;
    }

    public void setExercises(ArrayList<Exercise> exercises) {
        this.exercises = exercises;
    }

    @Override
    public int getCount() {
        return this.exercises.size();
    }

    @Override
    public Object getItem(int i) {
        return this.exercises.get(i);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.assess_exercis_item, null);
            holder.ivAvatar = convertView.findViewById(R.id.ivAvatar);
            holder.tvStudent = convertView.findViewById(R.id.tvStudent);
            holder.tvMusic = convertView.findViewById(R.id.tvMusic);
            holder.tvCatalog = convertView.findViewById(R.id.tvCatalog);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvEvaluate = convertView.findViewById(R.id.tvEvaluate);
            // A view inside every row that getView shows only on the last one.
            holder.foot = convertView.findViewById(R.id.foot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final Exercise exercise = exercises.get(position);
        /***** 图像 */
        String avatar = exercise.getStudent().getAvatar();
        // getAvatar must not return null here; an empty path falls back to the default avatar
        // image.
        if (avatar.length() > 0) {
            RequestOptions options = new RequestOptions();
            options.dontAnimate()
                    .placeholder(R.mipmap.info_avatar)
                    .error(R.mipmap.info_avatar);
            Glide.with(context).load(avatar).apply(options).into(holder.ivAvatar);
        } else {
            // a recycled row must not keep the previous student's avatar
            Glide.with(context).clear(holder.ivAvatar);
            holder.ivAvatar.setImageResource(R.mipmap.info_avatar);
        }
        /***** 姓名 */
        String student = exercise.getStudent().getName();
        String remarkName = exercise.getStudent().getRemarkName();
        // A non-empty remark name takes priority; a null or empty one falls back to the real name.
        if (remarkName != null && remarkName.length() > 0) {
            // Only rows with status 1 are shortened: a name longer than 4 characters keeps its
            // first 3 and gains "...". For example, "ABCDE" becomes "ABC...", while "ABCD" is
            // shown whole. Other statuses always show the full name.
            if (exercise.getStatus() == 1) {
                if (remarkName.length() > 4) {
                    holder.tvStudent.setText(remarkName.substring(0, 3) + "...");
                } else {
                    holder.tvStudent.setText(remarkName);
                }
            } else {
                holder.tvStudent.setText(remarkName);
            }

        } else {
            if (exercise.getStatus() == 1) {
                // The same shortening applies to the real name, which must be non-null whenever
                // status is 1.
                if (student.length() > 4) {
                    holder.tvStudent.setText(student.substring(0, 3) + "...");
                } else {
                    holder.tvStudent.setText(student);
                }
            } else {
                holder.tvStudent.setText(student);
            }
        }
        /***** 标题 */
        String music = exercise.getMusic().getTitle();
        holder.tvMusic.setText(music);
        /***** 曲谱 */
        String catalog = exercise.getMusic().getBookName();
        holder.tvCatalog.setText(catalog);
        /***** 日期 */
        String date = exercise.getDate();
        holder.tvDate.setText(date);
        /***** 类型 */
        if (exercise.getStatus() == 1) {
            holder.tvEvaluate.setText("点评");
            holder.tvEvaluate.setVisibility(View.VISIBLE);
        } else {
            holder.tvEvaluate.setVisibility(View.GONE);
        }

        // Only the final position shows the footer. The else branch hides it again when a view
        // that was last gets recycled for another position.
        if (position == exercises.size() - 1) {
            holder.foot.setVisibility(View.VISIBLE);
        } else {
            holder.foot.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches one row's child views, including the footer.
     */
    private class ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvStudent;
        private TextView tvMusic;
        private TextView tvCatalog;
        private TextView tvDate;
        private TextView tvEvaluate;
        private View foot;
    }
}
