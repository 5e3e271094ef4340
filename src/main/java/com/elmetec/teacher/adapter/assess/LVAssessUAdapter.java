/*
 * Builds the rows for a list of Assess notes, each placed at a time point and holding either audio
 * (fileType 0) or text. Each row shows the formatted time, then either an audio icon with its
 * duration or the text content, and one of two markers depending on whether the note's phrase has
 * parts. Every tap is passed to the OnAdapterListener with the row's position. Tapping the time or
 * the content calls onSeek, a long press calls onBubble, the add icons call onAssociate and the
 * label icons call onReset. The shared AudioPlayerUtil is read in getView so that only the row
 * whose audio is currently playing shows the animated icon.
 */
package com.elmetec.teacher.adapter.assess;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Assess;
import com.elmetec.teacher.util.AudioPlayerUtil;
import com.elmetec.teacher.util.DateUtil;
import com.elmetec.teacher.util.DensityUtils;

import java.util.ArrayList;

public class LVAssessUAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private DateUtil dateUtil;
    private SharedPreferences spu;

    private ArrayList<Assess> assesses = new ArrayList<>();
    /**
     * This stays null until setOnAdapterListener is called. Each click handler calls it without a
     * check, so it must be set before rows can be tapped.
     */
    private OnAdapterListener onAdapterListener;
    /**
     * This is shared with the caller. getView reads its filePath and isPlaying to choose between
     * the animated and the static audio icon.
     */
    AudioPlayerUtil audioPlayerUtil;

    public interface OnAdapterListener {
        /**
         * Receives the row's audio icon together with the position.
         */
        void onSeek(int position, ImageView view);

        void onBubble(int position, View view);

        void onAssociate(int position);

        void onReset(int position);
    }

    public LVAssessUAdapter(Context context, ArrayList<Assess> assesses, SharedPreferences spu, AudioPlayerUtil audioPlayerUtil) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Used only to turn each note's time frame in milliseconds into the displayed time text.
        dateUtil = new DateUtil();
        this.spu = spu;
        this.assesses = assesses;
        this.audioPlayerUtil = audioPlayerUtil;
    }

    /**
     * Only the reference is swapped; rows change only when the list is next laid out.
     */
    public void setAssesses(ArrayList<Assess> assesses) {
        this.assesses = assesses;
    }

    public void setOnAdapterListener(OnAdapterListener onAdapterListener) {
        this.onAdapterListener = onAdapterListener;
    }

    @Override
    public int getCount() {
        return assesses.size();
    }

    @Override
    public Object getItem(int position) {
        return assesses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // The layout is inflated without a parent, so the root's layout_* attributes are not
            // applied from a parent.
            convertView = inflater.inflate(R.layout.assess_u_item2, null);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);                   /* *** 时间点 */
            holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);       /* *** 内容 */
            holder.ivAudio = (ImageView) convertView.findViewById(R.id.ivAudio);                /* ┝ 音频图 */
            holder.tvAudioTime = (TextView) convertView.findViewById(R.id.tvAudioTime);         /* ┝ 音频时长 */
            holder.ivLabelA = (ImageView) convertView.findViewById(R.id.ivLabelA);              /* ┝ 音频点评（有） */
            holder.ivAddA = (ImageView) convertView.findViewById(R.id.ivAddA);                  /* └ 音频点评（无） */
            holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);             /* ┝ 曲谱内容 */
            holder.ivLabelT = (ImageView) convertView.findViewById(R.id.ivLabelT);              /* ┝ 曲谱点评（有） */
            holder.ivAddT = (ImageView) convertView.findViewById(R.id.ivAddT);                  /* └ 曲谱点评（无） */
            holder.tvToast = (TextView) convertView.findViewById(R.id.tvToast);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Assess assess = assesses.get(position);
        /***** 时间点 */
        String time = dateUtil.millisecondToTime(assess.getTimeFrame());
        holder.tvTime.setText(time);
        /***** 内容 */

        /* 图标隐藏 */
        holder.ivAudio.setVisibility(View.GONE);
        holder.tvAudioTime.setVisibility(View.GONE);
        holder.ivLabelA.setVisibility(View.GONE);
        holder.ivAddA.setVisibility(View.GONE);
        holder.tvContent.setVisibility(View.GONE);
        holder.ivLabelT.setVisibility(View.GONE);
        holder.ivAddT.setVisibility(View.GONE);

        // A fileType of 0 means audio; any other value is rendered as text.
        if (assess.getFileType() == 0) {
            /***** 类型 = 音频 */
            /* ┝ 音频图 */
            //如果当前正在播放就显示动画
            if(audioPlayerUtil.filePath!=null&&audioPlayerUtil.filePath.equals(assess.getAudioPath())&&audioPlayerUtil.isPlaying()) {
                holder.ivAudio.setImageResource(R.drawable.animation_w_speak);
                // The cast relies on animation_w_speak being an animation-list drawable.
                AnimationDrawable anim=(AnimationDrawable)holder.ivAudio.getDrawable();
                anim.start();
            }else{
                holder.ivAudio.setImageResource(R.drawable.speak_w_3);
            }
            holder.ivAudio.setVisibility(View.VISIBLE);
            /* ┝ 音频时长 */
            holder.tvAudioTime.setVisibility(View.VISIBLE);
            /* 设置内容框宽度 */
            ViewGroup.LayoutParams lpRlContent = holder.rlContent.getLayoutParams();
            // Audio rows use a fixed 120dp width, converted to pixels. Text rows reset the width
            // to wrap_content, because a recycled row keeps whatever width it last had.
            lpRlContent.width = DensityUtils.dp2px(context, 120f);
            holder.rlContent.setLayoutParams(lpRlContent);
            int duration = assess.getDuration();
            // A zero duration is shown as 1, so 0 is displayed as 1" and no row shows a zero
            // length.
            if (duration == 0) {
                duration = 1;
            }
            holder.tvAudioTime.setText(duration + "\"");
            /* └ 音频点评（有） */
            if (assess.getPhrase().getParts().size() > 0) {
                holder.ivLabelA.setVisibility(View.VISIBLE);
            } else {
                holder.ivAddA.setVisibility(View.VISIBLE);
            }
        } else {
            /***** 类型 = 文字 */
            /* ┝ 文字内容 */
            holder.tvContent.setVisibility(View.VISIBLE);
            /* 设置内容框宽度 */
            ViewGroup.LayoutParams lpRlContent = holder.rlContent.getLayoutParams();
            lpRlContent.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            holder.rlContent.setLayoutParams(lpRlContent);

            String content = assess.getContent();
            // Text shorter than 5 characters is padded with spaces up to 6. For example, "ab" gets
            // 4 spaces and "abcd" gets 2, while a 5-character text is left unchanged.
            if (content.length() < 5) {
                for (int i = content.length(); i < 6; i++) {
                    content += " ";
                }
            }
            holder.tvContent.setText(content);
            /* └ 文字点评（有） */
            if (assess.getPhrase().getParts().size() > 0) {
                holder.ivLabelT.setVisibility(View.VISIBLE);
            } else {
                holder.ivAddT.setVisibility(View.VISIBLE);/* 区分点评按钮 */
            }
        }

        // The anonymous listeners need a final reference. All listeners are set again on every
        // call, so a recycled view always reports its current position rather than the one it was
        // created for.
        final ViewHolder finalHolder = holder;
        /***** 时间点点击 */
        holder.tvTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdapterListener.onSeek(position, finalHolder.ivAudio);
            }
        });
        /***** 内容点击 */
        holder.rlContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the content bubble does the same as tapping the time.
                onAdapterListener.onSeek(position, finalHolder.ivAudio);
            }
        });
        /***** 内容长按 */
        holder.rlContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onAdapterListener.onBubble(position, finalHolder.rlContent);
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
        /***** 关联曲谱 */
        holder.ivAddA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only one of the two add icons is visible at a time, chosen by file type, and
                // both lead to onAssociate.
                onAdapterListener.onAssociate(position);
            }
        });


        /***** 关联曲谱 */
        holder.ivAddT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdapterListener.onAssociate(position);
            }
        });
        holder.ivLabelA.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both label icons lead to onReset, again with only the one matching the file type
                // visible.
                onAdapterListener.onReset(position);
            }
        });
        holder.ivLabelT.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAdapterListener.onReset(position);
            }
        });
        return convertView;
    }

    /**
     * Caches one row's child views; the fields keep their layout ids' names.
     */
    private class ViewHolder {
        private TextView tvTime;                    /* *** 时间点 */
        private RelativeLayout rlContent;           /* *** 内容 */
        private ImageView ivAudio;                  /* ┝ 音频图 */
        private TextView tvAudioTime;               /* ┝ 音频时长 */
        private ImageView ivLabelA;                 /* ┝ 音频点评（有） */
        private ImageView ivAddA;                   /* └ 音频点评（无） */

        private TextView tvContent;                 /* ┝ 曲谱内容 */
        private ImageView ivLabelT;                 /* ┝ 曲谱点评（有） */
        private ImageView ivAddT;                   /* └ 曲谱点评（无） */
        private TextView tvToast;                   /* 提示 */
    }
}
