/*
 * Shows a two-sided message list in which each item's type picks one of two row layouts. Type 0
 * uses message_tea_item with the teaavatar image, and any other type uses message_item2 with the
 * stuavatar image. getItemViewType both classifies a position and stores its item in the appraisal
 * field, and getView relies on this by calling it first and then reading the field to fill the
 * row. Each row shows its creation date and either a voice clip length or text content, with
 * avatars loaded through Glide. Taps on rows that carry audio go to the OnAdapterListener, which
 * must be set before such a tap.
 */
package com.elmetec.teacher.adapter;

import android.content.Context;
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
import com.elmetec.teacher.constant.IntegerConstant;
import com.elmetec.teacher.util.DateUtil;
import com.elmetec.teacher.widget.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class AppDetAssAdapter2 extends BaseAdapter {

    /**
     * View type codes; they must stay within 0 to getViewTypeCount() - 1, because the list view
     * uses them to index its pools of recycled views.
     */
    private final int TYPE1 = 0;
    private final int TYPE2 = 1;
    private Context context;
    private LayoutInflater inflater;
    private DateUtil dateUtil;
    /**
     * Holds the item of the position last passed to getItemViewType; the list view also calls that
     * method itself, so the value is only reliable right after getView's own call.
     */
    private MessageList.DataBean.ListBean appraisal;
    private List<MessageList.DataBean.ListBean> assesses = new ArrayList<>();
    private OnAdapterListener onAdapterListener;
    private String stuavatar;
    private String teaavatar;

    public AppDetAssAdapter2(Context context, List<MessageList.DataBean.ListBean> assesses, String stuavatar, String teaavatar) {
        super();
        this.context = context;
        this.dateUtil = new DateUtil();
        this.inflater = LayoutInflater.from(context);
        this.assesses = assesses;
        this.stuavatar = stuavatar;
        this.teaavatar = teaavatar;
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
        // With two layouts, the list view keeps separate recycled views per type, so a convertView
        // handed to getView always matches the type of its position.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        appraisal = assesses.get(position);
        // Only type 0 maps to TYPE1; for example, types 1 and 2 both map to TYPE2.
        return appraisal.getType() == 0 ? TYPE1 : TYPE2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final int i = position;

        // This call also sets the appraisal field to this position's item, which the binding code
        // below reads.
        int type = getItemViewType(position);
        ViewHolder holder = null;
        ViewHolder2 holder2 = null;
        // Inflates the layout for the row's type and keeps its views in the matching holder;
        // afterwards only one of holder and holder2 is non-null.
        if (convertView == null) {
            switch (type) {
                case TYPE1:
                    convertView = this.inflater.inflate(R.layout.message_tea_item, null);
                    holder = new ViewHolder();
                    holder.tvTime    = (TextView)       convertView.findViewById(R.id.tvTime);
                    holder.rlContent = (RelativeLayout) convertView.findViewById(R.id.rlContent);
                    holder.ivAudio   = (ImageView)      convertView.findViewById(R.id.ivAudio);
                    holder.tvText    = (TextView)       convertView.findViewById(R.id.tvText);
                    holder.ivAvatar  = (CircleImageView)       convertView.findViewById(R.id.ivAvatar);
                    convertView.setTag(holder);
                    break;
                case TYPE2:
                    convertView = this.inflater.inflate(R.layout.message_item2, null);
                    holder2 = new ViewHolder2();
                    holder2.tvTime2    = (TextView)       convertView.findViewById(R.id.tvTime2);
                    holder2.rlContent2 = (RelativeLayout) convertView.findViewById(R.id.rlContent2);
                    holder2.ivAudio2   = (ImageView)      convertView.findViewById(R.id.ivAudio2);
                    holder2.tvText2    = (TextView)       convertView.findViewById(R.id.tvText2);
                    holder2.ivAvatar2  = (CircleImageView)       convertView.findViewById(R.id.ivAvatar2);
                    convertView.setTag(holder2);
                    break;
            }
        } else {
            // Because recycled views are pooled by type, the holder class in the tag matches the
            // cast chosen for this type.
            switch (type) {
                case TYPE1:
                    holder = (ViewHolder) convertView.getTag();
                    break;
                case TYPE2:
                    holder2 = (ViewHolder2) convertView.getTag();
                    break;
            }
        }

        // the field is overwritten by every getItemViewType call, so keep this row's item
        final MessageList.DataBean.ListBean current = appraisal;

        final ViewHolder finalHolder = holder;
        switch (type) {
            case TYPE1:
                // Avatar loads skip animation and show info_avatar while loading and on failure;
                // when teaavatar is null, no load is started.
                if (teaavatar != null) {
                    RequestOptions options = new RequestOptions();
                    options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
                    Glide.with(this.context).load(teaavatar).apply(options).into(holder.ivAvatar);
                }
                holder.tvTime.setText(appraisal.getCreateDate());
                // Audio takes priority: an item with a non-empty audio value is shown as a voice
                // bubble even if it also has content.
                if (appraisal.getAudio() != null && appraisal.getAudio().length() != 0) {
                    holder.ivAudio.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
                    // Voice bubbles are a third of IntegerConstant.screenWidth (for example, 1080
                    // px gives 360 px); text bubbles wrap their content.
                    params.width = IntegerConstant.screenWidth / 3;
                    holder.rlContent.setLayoutParams(params);
                    int duration = appraisal.getAudioTime();
                    // A recorded time of 0 is shown as 1".
                    if (duration == 0) duration = 1;
                    holder.tvText.setText(duration + "\"");
                } else if (appraisal.getContent() != null && appraisal.getContent().length() != 0) {
                    holder.ivAudio.setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = holder.rlContent.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder.rlContent.setLayoutParams(params);
                    holder.tvText.setText(appraisal.getContent());
                }

                // Only items with audio forward a tap, judged on the captured current item;
                // text-only rows ignore taps. The holder's audio icon is passed, so the listener
                // gets this row's view.
                holder.tvTime.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (current.getAudio() != null && current.getAudio().length() != 0) {
                            onAdapterListener.onClick(i, finalHolder.ivAudio);
                        }
                    }
                });

                holder.rlContent.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (current.getAudio() != null && current.getAudio().length() != 0) {
                            onAdapterListener.onClick(i, finalHolder.ivAudio);
                        }
                    }
                });

                break;
            case TYPE2:
                // Uses the same avatar options as the other type, but with stuavatar and the
                // second holder.
                if (stuavatar != null) {
                    RequestOptions options = new RequestOptions();
                    options.dontAnimate().placeholder(R.mipmap.info_avatar).error(R.mipmap.info_avatar);
                    Glide.with(this.context).load(stuavatar).apply(options).into(holder2.ivAvatar2);
                }
                holder2.tvTime2.setText(appraisal.getCreateDate());
                // Mirrors the TYPE1 binding on the message_item2 views, with the same audio-first
                // rule and bubble widths.
                if (appraisal.getAudio() != null && appraisal.getAudio().length() != 0) {
                    holder2.ivAudio2.setVisibility(View.VISIBLE);
                    ViewGroup.LayoutParams params = holder2.rlContent2.getLayoutParams();
                    params.width = IntegerConstant.screenWidth / 3;
                    holder2.rlContent2.setLayoutParams(params);
                    int duration = appraisal.getAudioTime();
                    if (duration == 0) duration = 1;
                    holder2.tvText2.setText(duration + "\"");
                } else if (appraisal.getContent() != null && appraisal.getContent().length() != 0) {
                    holder2.ivAudio2.setVisibility(View.GONE);
                    ViewGroup.LayoutParams params = holder2.rlContent2.getLayoutParams();
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    holder2.rlContent2.setLayoutParams(params);
                    holder2.tvText2.setText(appraisal.getContent());
                }

                // Captured for the handlers below, which need an effectively final reference to
                // this row's holder.
                final ViewHolder2 final2Holder = holder2;
                holder2.tvTime2.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (current.getAudio() != null && current.getAudio().length() != 0) {
                            onAdapterListener.onClick(i, final2Holder.ivAudio2);
                        }
                    }
                });

                holder2.rlContent2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (current.getAudio() != null && current.getAudio().length() != 0) {
                            onAdapterListener.onClick(i, final2Holder.ivAudio2);
                        }
                    }
                });

                break;
        }

        return convertView;
    }

    private class ViewHolder {
        private TextView tvTime;
        private RelativeLayout rlContent;
        private ImageView ivAudio;
        private TextView tvText;
        private CircleImageView ivAvatar;
    }

    private class ViewHolder2 {
        private TextView tvTime2;
        private RelativeLayout rlContent2;
        private ImageView ivAudio2;
        private TextView tvText2;
        private CircleImageView ivAvatar2;
    }

    public interface OnAdapterListener {
        /**
         * Receives the position and audio icon of a tapped row that has audio.
         */
        void onClick(int position, ImageView imageView);
    }

}
