/*
 * Adapter listing a piece's phrases, numbered by position and showing their bar range. Rows are
 * inflated once and reused.
 */
package com.elmetec.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.MusicDetail;

import java.util.List;

/**
 * 曲目详情中的乐句列表：“第N乐句 (起-止节)”
 */
public class MusicDetPhrAdapter extends BaseAdapter {

    private Context context;
    private List<MusicDetail.DataBean.PhrasesBean> phrases;

    public MusicDetPhrAdapter(Context context, List<MusicDetail.DataBean.PhrasesBean> phrases) {
        this.context = context;
        this.phrases = phrases;
    }

    /**
     * Replaces the list without notifying; the caller must call notifyDataSetChanged.
     */
    public void setPhrases(List<MusicDetail.DataBean.PhrasesBean> phrases) {
        this.phrases = phrases;
    }

    @Override
    public int getCount() {
        return phrases.size();
    }

    @Override
    public Object getItem(int position) {
        return phrases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.music_detail_phrase_item, parent, false);
        }
        MusicDetail.DataBean.PhrasesBean phrase = phrases.get(position);
        ((TextView) convertView.findViewById(R.id.tvTitle)).setText("第" + (position + 1) + "乐句");
        ((TextView) convertView.findViewById(R.id.tvSection)).setText("(" + phrase.getStart() + "-" + phrase.getEnd() + "节)");
        return convertView;
    }
}
