/*
 * Music rows drawn by the assignment-side MusicAdapter, with the add button then removed.
 */
package com.elmetec.teacher.adapter.mine.music;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Music0;

import java.util.ArrayList;

/**
 * 我的曲库中的曲目列表：布置作业时的曲目列表，不带选择按钮
 */
public class MusicAdapter extends com.elmetec.teacher.adapter.create.MusicAdapter {

    public MusicAdapter(Context context, ArrayList<Music0> musics) {
        super(context, musics);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        // Runs after super.getView on every call, so each returned row has the button hidden
        // whatever the parent set.
        view.findViewById(R.id.ivAdd).setVisibility(View.GONE);
        return view;
    }
}
