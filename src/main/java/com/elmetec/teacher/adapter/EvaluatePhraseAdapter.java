/*
 * Binds a list of Phrase items to numbered rows, one of which is drawn highlighted. getView reuses
 * a ViewHolder kept in the row tag. It then chooses the highlight or the plain styling by
 * comparing the row position with index, which a caller moves through setIndex. setIndex and
 * setPhrases only store their argument, so the caller must call notifyDataSetChanged afterwards
 * for the list to redraw.
 */
package com.elmetec.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Phrase;

import java.util.ArrayList;

public class EvaluatePhraseAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    private ArrayList<Phrase> phrases = new ArrayList<Phrase>();

    /**
     * Position of the highlighted row. It starts at 0, so the first row is highlighted until
     * setIndex is called; a value outside 0..getCount()-1 leaves every row plain.
     */
    private int index;

    public EvaluatePhraseAdapter(Context context, ArrayList<Phrase> phrases) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.phrases = phrases;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setPhrases(ArrayList<Phrase> phrases) {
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

        ViewHolder holder;
        // The first bind of a row inflates it and caches its child views in a holder stored as the
        // tag. Later binds of a recycled row read the holder back and skip the lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.evaluate_phrase_item, null);
            holder.rlTitle = (RelativeLayout) convertView.findViewById(R.id.rlTitle);
            holder.tv0 = (TextView) convertView.findViewById(R.id.tv0);
            holder.tv1 = (TextView) convertView.findViewById(R.id.tv1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Phrase phrase = phrases.get(position);

        // Both branches set the background and both text colours, so a recycled row that was
        // highlighted before is fully reset when it is reused at another position.
        if (position == index) {
            holder.rlTitle.setBackgroundResource(R.drawable._86af49_filling_10r);
            holder.tv0.setTextColor(context.getResources().getColor(R.color._ffffff));
            holder.tv1.setTextColor(context.getResources().getColor(R.color._ffffff));
        } else {
            holder.rlTitle.setBackgroundResource(R.drawable._86af49_stroke_5r);
            holder.tv0.setTextColor(context.getResources().getColor(R.color._86af49));
            holder.tv1.setTextColor(context.getResources().getColor(R.color._a0a0a0));
        }

        // Row numbers are 1-based: position 0 shows "1" and position 9 shows "10".
        holder.tv0.setText(String.valueOf(position + 1));
        // Shows the phrase's start and end values in brackets. For example, start 3 and end 8
        // gives "(3-8节)".
        String s1 = "(" + phrase.getStart() + "-" + phrase.getEnd() + "节)";
        holder.tv1.setText(s1);

        return convertView;
    }

    private class ViewHolder {

        private RelativeLayout rlTitle;
        private TextView tv0;
        private TextView tv1;

    }

}
