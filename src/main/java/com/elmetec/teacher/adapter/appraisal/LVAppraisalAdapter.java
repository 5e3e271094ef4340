/*
 * Supplies a ListView with one row per Exercise, showing the student's avatar, the student's name,
 * the music title, the book name after a dash, the date and an action label. The adapter keeps the
 * caller's list by reference rather than copying it. getCount, getItem and getView all read that
 * same list, so setExercises only changes what later layout passes see. Row views are recycled
 * through a ViewHolder kept in each view's tag, so every getView call must set every field again.
 */
package com.elmetec.teacher.adapter.appraisal;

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

public class LVAppraisalAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * The empty list is always replaced in the constructor; passing null there makes getCount
     * throw.
     */
    private ArrayList<Exercise> exercises = new ArrayList<>();


    /**
     * The context is kept for the Glide calls in getView, and the inflater is built from the same
     * context.
     */
    public LVAppraisalAdapter(Context context, ArrayList<Exercise> exercises) {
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
        // The id is just the position, so ids are not stable when the list is replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflating with a null parent means the row root's layout_* attributes are not
            // applied from a parent.
            convertView = inflater.inflate(R.layout.assess_exercis_item, null);
            holder.ivAvatar = convertView.findViewById(R.id.ivAvatar);
            holder.tvStudent = convertView.findViewById(R.id.tvStudent);
            holder.tvMusic = convertView.findViewById(R.id.tvMusic);
            holder.tvCatalog = convertView.findViewById(R.id.tvCatalog);
            holder.tvDate = convertView.findViewById(R.id.tvDate);
            holder.tvEvaluate = convertView.findViewById(R.id.tvEvaluate);
            // Storing the holder in the tag lets recycled rows skip the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The student and music of each exercise must be non-null, because their getters are
        // called without checks.
        final Exercise exercise = exercises.get(position);
        /***** 图像 */
        String avatar = exercise.getStudent().getAvatar();
        // An empty avatar URL shows the default avatar; a null avatar throws here.
        if (avatar.length() > 0) {
            RequestOptions options = new RequestOptions();
            // Animation is disabled, and the default avatar is shown while the image loads and if
            // the load fails.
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
        holder.tvStudent.setText(student);
        /***** 标题 */
        String music = exercise.getMusic().getTitle();
        holder.tvMusic.setText(music);
        /***** 曲谱 */
        String catalog = exercise.getMusic().getBookName();
        // The dash is added by string concatenation, so it is shown even when the book name is
        // empty.
        holder.tvCatalog.setText("──" + catalog);
        /***** 日期 */
        String date = exercise.getDate();
        holder.tvDate.setText(date);
        /***** 类型 */
        String evaluateText = exercise.getStatus() == 1 ? "点评" : "查看";
        holder.tvEvaluate.setText(evaluateText);

        return convertView;
    }

    /**
     * Caches the child views of one inflated row for reuse.
     */
    private class ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvStudent;
        private TextView tvMusic;
        private TextView tvCatalog;
        private TextView tvDate;
        private TextView tvEvaluate;
    }
}
