/*
 * Lists students with avatar and name, plus an accept button for students whose accept value is
 * not 2. A button tap disables the button, calls teacherBusiness.acceptStudent on a new thread,
 * and posts the outcome back to the UI thread. On status 0 the student is marked accepted and a
 * message to handler triggers notifyDataSetChanged, which rebinds the row with the button hidden.
 * The context must be an Activity because the result is posted with runOnUiThread.
 */
package com.elmetec.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Student;
import com.elmetec.teacher.business.TeacherBusiness;
import com.elmetec.teacher.business.businessImpl.TeacherBusinessImpl;
import com.elmetec.teacher.widget.CircleImageView;

import java.util.ArrayList;

public class MineStuAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private TeacherBusiness teacherBusiness;

    private ArrayList<Student> students = new ArrayList<Student>();

    private int teacherId;

    /**
     * Result of the latest acceptStudent call; only 0 is treated as success. It starts at -1, and
     * a single field is shared by every row's request, so it holds whatever the most recent
     * request wrote.
     */
    private int status = -1;

    public MineStuAdapter(Context context, ArrayList<Student> students, int teacherId) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        teacherBusiness = TeacherBusinessImpl.getInstance(context);
        this.students = students;
        this.teacherId = teacherId;
    }

    public void setStudents(ArrayList<Student> students) {
        this.students = students;
    }

    @Override
    public int getCount() {
        return students.size();
    }

    @Override
    public Object getItem(int position) {
        return students.get(position);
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
            convertView = inflater.inflate(R.layout.mine_gro_stu_item, null);
            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            holder.tvAccept = (TextView) convertView.findViewById(R.id.tvAccept);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final Student student = students.get(position);
        RequestOptions options = new RequestOptions();
        options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
        // The same image is used while loading and after a failed load, so rows never show an
        // empty avatar slot.
        Glide.with(context).load(student.getAvatar()).apply(options).into(holder.ivAvatar);
        holder.tvName.setText(student.getName());

        // An accept value of 2 hides the button. Any other value shows it and re-styles it fully,
        // so a recycled row from an accepted student gets a working button back.
        if (student.getAccept() == 2) {
            holder.tvAccept.setVisibility(View.GONE);
        } else {
            holder.tvAccept.setVisibility(View.VISIBLE);
            holder.tvAccept.setBackgroundResource(R.drawable._86af49_filling_24r_click);
            holder.tvAccept.setTextColor(context.getResources().getColor(R.color._ffffff));
            holder.tvAccept.setText("接受");
            // Final copy so the anonymous listener and the UI-thread callback can reach this row's
            // button.
            final ViewHolder holder1 = holder;
            holder.tvAccept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Disabling the button blocks repeat taps while the request runs. It is
                    // re-enabled only when the result is not 0.
                    holder1.tvAccept.setClickable(false);
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Runs off the UI thread. The student id and the value 2 are
                                // passed; a thrown exception is only printed.
                                status = teacherBusiness.acceptStudent(student.getId(), 2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                ((Activity) context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Success updates the bound Student object itself. The
                                        // next bind therefore sees accept 2 and hides the button.
                                        if (status == 0) {
                                            student.setAccept(2);
                                            // The refresh goes through handler; what 1 is the only
                                            // message it acts on.
                                            handler.sendEmptyMessage(1);
                                        } else {
                                            holder1.tvAccept.setClickable(true);
                                        }
                                    }
                                });
                            }
                        }
                    }).start();
                }
            });
        }

        return convertView;
    }


    /**
     * Created with the no-argument constructor, so it is bound to the looper of the thread that
     * builds the adapter. Message 1 redraws the list, and any other message is ignored.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:// 更新列表
                    MineStuAdapter.this.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
        }
    };

    private class ViewHolder {
        private CircleImageView ivAvatar;
        private TextView tvName;
        private TextView tvAccept;
    }
}
