/*
 * Binds a list of Appraisal2 items to rows of the app_det_ass_item layout. Each row shows a time
 * and either a voice clip or a text. For audio rows, the adapter reads the shared AudioPlayerUtil
 * to decide whether to show a running speaking animation, so the host must refresh the list when
 * playback starts or stops for the icon to follow. Taps on a row's time or content go to the
 * OnAdapterListener with the row position and its audio icon, and setOnAdapterListener must be
 * called before any tap.
 */
package com.elmetec.teacher.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Appraisal2;
import com.elmetec.teacher.util.AudioPlayerUtil;
import com.elmetec.teacher.util.DateUtil;
import com.elmetec.teacher.util.DensityUtils;
import com.elmetec.teacher.util.FileUtil;

import java.util.ArrayList;

public class AppDetAssAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private DateUtil dateUtil;
    private ArrayList<Appraisal2> assesses = new ArrayList<>();
    private OnAdapterListener onAdapterListener;
    AudioPlayerUtil audioPlayerUtil;

    public AppDetAssAdapter(Context context, ArrayList<Appraisal2> assesses, AudioPlayerUtil audioPlayerUtil) {
        super();
        this.context = context;
        this.dateUtil = new DateUtil();
        this.inflater = LayoutInflater.from(context);
        this.assesses = assesses;
        this.audioPlayerUtil = audioPlayerUtil;
    }

    /**
     * Only swaps the backing list reference; the list view shows the new items after
     * notifyDataSetChanged is called.
     */
    public void setAssesses(ArrayList<Appraisal2> assesses) {
        this.assesses = assesses;
    }

    public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
        this.onAdapterListener = onAdapterListener;
    }

    @Override
    public int getCount() {
        return this.assesses.size();
    }

    @Override
    public Object getItem(int position) {
        return this.assesses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not stay attached to an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int i = position;
        ViewHolder holder;
        final Appraisal2 appraisal = assesses.get(position);

        // A row is inflated only when no recycled view is given; its child views are found once
        // and kept in a ViewHolder stored as the view's tag, so recycled rows skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.app_det_ass_item, null);
            holder.tvTime       = (TextView)          convertView.findViewById(R.id.tvTime);
            holder.rlContent    = (RelativeLayout)    convertView.findViewById(R.id.rlContent);
            holder.ivAudio      = (ImageView)         convertView.findViewById(R.id.ivAudio);
            holder.tvText       = (TextView)          convertView.findViewById(R.id.tvText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final ViewHolder vh = holder;

        String time = dateUtil.millisecondToTime(appraisal.getTimeFrame());
        holder.tvTime.setText(time);

        // File type 0 is treated as a voice clip; every other value is shown as text.
        if (appraisal.getFileType() == 0) {
            // Compares against the clip the shared player has loaded; only a playing match gets
            // the animated drawable, and any other row, including a recycled one that was
            // animating, is reset to the static icon.
            if (audioPlayerUtil.filePath != null &&
                audioPlayerUtil.filePath.equals(appraisal.getAudioPath()) && audioPlayerUtil.isPlaying()) {
                holder.ivAudio.setImageResource(R.drawable.animation_w_speak);
                AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivAudio.getDrawable();
                animationDrawable.start();
            } else {
                holder.ivAudio.setImageResource(R.drawable.speak_w_3);
            }
            holder.ivAudio.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
            // Voice bubbles get a fixed width of 120 dp converted to pixels, while text bubbles
            // below wrap their content; both branches set the width because the row may be a
            // recycled one of the other kind.
            params.width = DensityUtils.dp2px(context, 120.0F);
            holder.rlContent.setLayoutParams(params);
            int duration = appraisal.getAudioTime();
            // A recorded time of 0 is shown as 1, so the label reads 1" rather than 0".
            if (duration == 0) duration = 1;
            holder.tvText.setText(duration + "\"");
            // The clip is requested on every bind of an audio row; the tap handlers below forward
            // a tap only once FileUtil.isExist reports the file.
            FileUtil.downloadfile(context, appraisal.getAudioPath());
        } else {
            holder.ivAudio.setVisibility(View.GONE);
            ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.rlContent.setLayoutParams(params);
            holder.tvText.setText(appraisal.getContent());
        }

        holder.tvTime.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Text rows forward every tap; voice rows forward only when FileUtil.isExist finds
                // the clip, so taps are ignored until it is present.
                if (appraisal.getFileType() != 0 || FileUtil.isExist(context, appraisal.getAudioPath())) {
                    onAdapterListener.onClick(i, vh.ivAudio);
                }
            }
        });

        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appraisal.getFileType() != 0 || FileUtil.isExist(context, appraisal.getAudioPath())) {
                    onAdapterListener.onClick(i, vh.ivAudio);
                }
            }
        });

        return convertView;
    }

    private class ViewHolder {
        private TextView tvTime;
        private RelativeLayout rlContent;
        private ImageView ivAudio;
        private TextView tvText;
    }

    /**
     * Receives the tapped position and that row's audio icon; the icon is passed even for text
     * rows, where it is hidden.
     */
    public interface OnAdapterListener {
        public void onClick(int position, ImageView imageView);
    }

}
