/*
 * Shows a two-sided message list whose two row layouts share one ViewHolder. Type 0 items use
 * message_tea_item and the teaavatar image, others use message_item, and both layouts must contain
 * the same view ids. Each row shows its creation date and either a voice clip, whose icon follows
 * the shared AudioPlayerUtil's playback, or decoded text content. Taps go to
 * OnAdapterListener.onClick, long presses on type 0 bubbles go to onBubble, and the last row also
 * reveals a footer view. setOnAdapterListener must be called before the user interacts with a row.
 */
package com.elmetec.teacher.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.MessageList;
import com.elmetec.teacher.util.AudioPlayerUtil;
import com.elmetec.teacher.util.DateUtil;
import com.elmetec.teacher.util.DensityUtils;
import com.elmetec.teacher.util.FileUtil;
import com.elmetec.teacher.util.ValueUtil;
import com.elmetec.teacher.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AppDetAssAdapter3 extends BaseAdapter {

    private final int TYPE1 = 0;
    private final int TYPE2 = 1;
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    private Context context;
    private LayoutInflater inflater;
    private DateUtil dateUtil;
    private MessageList.DataBean.ListBean appraisal;
    private List<MessageList.DataBean.ListBean> assesses = new ArrayList<>();
    private OnAdapterListener onAdapterListener;
    private String stuavatar;
    private String teaavatar;
    private AudioPlayerUtil audioPlayerUtil;

    public AppDetAssAdapter3(Context context, List<MessageList.DataBean.ListBean> assesses, String stuavatar, String teaavatar, AudioPlayerUtil audioPlayerUtil) {
        super();
        this.context = context;
        this.dateUtil = new DateUtil();
        this.inflater = LayoutInflater.from(context);
        this.assesses = assesses;
        this.stuavatar = stuavatar;
        this.teaavatar = teaavatar;
        this.audioPlayerUtil = audioPlayerUtil;
    }

    /**
     * Only swaps the list reference; the list view shows the new items after notifyDataSetChanged
     * is called.
     */
    public void setAssesses(List<MessageList.DataBean.ListBean> assesses) {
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
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Used by the list view to keep recycled views per layout; getView does not read the field
        // set here.
        appraisal = assesses.get(position);
        return appraisal.getType() == 0 ? TYPE1 : TYPE2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int i = position;
        ViewHolder holder;
        // This local copy hides the field that getItemViewType overwrites, so the click handlers
        // below capture this row's own item.
        MessageList.DataBean.ListBean appraisal = assesses.get(position);
        // A convertView is only reused for the same view type, so the layout chosen when inflating
        // here matches every later row that receives this view.
        if (convertView == null) {
            if (appraisal.getType() == 0) {
                convertView = this.inflater.inflate(R.layout.message_tea_item, null);
            } else {
                convertView = this.inflater.inflate(R.layout.message_item, null);
            }
            holder = new ViewHolder();
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
            holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
            holder.ivAudio = (ImageView) convertView.findViewById(R.id.ivAudio);
            holder.tvText = (TextView) convertView.findViewById(R.id.tvText);
            holder.ivAvatar = (CircleImageView) convertView.findViewById(R.id.ivAvatar);
            // All six ids are looked up whichever layout was inflated.
            holder.foot = convertView.findViewById(R.id.foot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        RequestOptions options = new RequestOptions();
        options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
        // Type 0 gets teaavatar and type 1 gets stuavatar; other types, or a null string, start no
        // load.
        switch (appraisal.getType()) {
            case 0:
                if (teaavatar != null) {
                    Glide.with(this.context).load(teaavatar).apply(options).into(holder.ivAvatar);
                }
                break;
            case 1:
                if (stuavatar != null) {
                    Glide.with(this.context).load(stuavatar).apply(options).into(holder.ivAvatar);
                }
                break;
        }
        holder.tvTime.setText(appraisal.getCreateDate());

        // Content passes through ValueUtil.decode first, so the text branch checks the decoded
        // value for emptiness.
        String content = new ValueUtil().decode(appraisal.getContent());
        if (appraisal.getAudio() != null && appraisal.getAudio().length() != 0) {

        // A row whose clip is the one the shared player is playing gets a running animation; type
        // 1 uses the _g_ drawables and every other type the _w_ ones, for both the animated and
        // the static icon.
        if (audioPlayerUtil.filePath != null &&
                audioPlayerUtil.filePath.equals(appraisal.getAudio()) && audioPlayerUtil.isPlaying()) {

            if (appraisal.getType() == 1) {
                holder.ivAudio.setImageResource(R.drawable.animation_g_speak);
            } else {
                holder.ivAudio.setImageResource(R.drawable.animation_w_speak);
            }
            AnimationDrawable animationDrawable = (AnimationDrawable) holder.ivAudio.getDrawable();
            animationDrawable.start();
        } else {
            if (appraisal.getType() == 1) {
                holder.ivAudio.setImageResource(R.drawable.speak_g_3);
            } else {
                holder.ivAudio.setImageResource(R.drawable.speak_w_3);
            }
        }
        holder.ivAudio.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
        // Voice bubbles have a fixed 120 dp width and text bubbles wrap their content; both
        // branches set it because rows are recycled.
        params.width = DensityUtils.dp2px(context, 120.0F);
        holder.rlContent.setLayoutParams(params);
        int duration = appraisal.getAudioTime();
        // A recorded time of 0 is shown as 1".
        if (duration == 0) duration = 1;
        holder.tvText.setText(duration + "\"");
        // The clip is requested on every bind of an audio row; the tap handlers below wait for
        // FileUtil.isExist.
        FileUtil.downloadfile(context, appraisal.getAudio());
    } else if (content != null && content.length() != 0) {
        holder.ivAudio.setVisibility(View.GONE);
        ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.rlContent.setLayoutParams(params);
        holder.tvText.setText(content);
    }

    final ViewHolder finalHolder = holder;
    holder.tvTime.

    setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick (View view){
            // Rows without audio always forward a tap; rows with audio forward only once the clip
            // exists locally.
            if (appraisal.getAudio() == null || appraisal.getAudio().length() == 0 || FileUtil.isExist(context, appraisal.getAudio())) {
                onAdapterListener.onClick(i, finalHolder.ivAudio);
            }
        }
    });

    holder.rlContent.

    setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick (View view){
            if (appraisal.getAudio() == null || appraisal.getAudio().length() == 0 || FileUtil.isExist(context, appraisal.getAudio())) {
                onAdapterListener.onClick(i, finalHolder.ivAudio);

            }
        }
    });

    holder.rlContent.

    setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick (View view){
            // Only type 0 bubbles report a long press, yet true is returned for every type, which
            // consumes the press so no tap follows it.
            if (appraisal.getType() == 0) {
                onAdapterListener.onBubble(i, finalHolder.rlContent);
            }
            return true;
        }
    });


    // The footer appears on the last row only (for example, position 4 of 5 items); other rows
    // hide it explicitly because a recycled view may have shown it.
    if (position == assesses.size() - 1) {
        holder.foot.setVisibility(View.VISIBLE);
    } else {
        holder.foot.setVisibility(View.GONE);
    }

    return convertView;
}

    private class ViewHolder {
        private View foot;
        private TextView tvTime;
        private RelativeLayout rlContent;
        private ImageView ivAudio;
        private TextView tvText;
        private CircleImageView ivAvatar;
    }

    public interface OnAdapterListener {
        void onClick(int position, ImageView imageView);
        /**
         * Called on a long press of a type 0 bubble, with the bubble view.
         */
        void onBubble(int position, View view);
    }
}
