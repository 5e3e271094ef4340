/*
 * Shows Wrong items as title views. The colour resources for each item come from its id, and its
 * look switches from the stroke drawable to the filling drawable when the item appears in the
 * selected list. Two lists drive the adapter: wrongs gives the rows and the count, and wrongs_sel
 * only decides which rows are drawn as selected. Both setters only replace references, so callers
 * must call notifyDataSetChanged after changing either list. getView reuses a ViewHolder kept in
 * the row tag.
 */
package com.elmetec.teacher.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Wrong;

import java.util.ArrayList;

public class EvaluateWrongAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Selected items, matched against rows by getId() rather than by object identity, so a
     * separate object with the same id still marks a row as selected. An empty list draws every
     * row unselected.
     */
    private ArrayList<Wrong> wrongs_sel = new ArrayList<Wrong>();

    /**
     * Backs getCount and getItem. The constructor's argument replaces this initial empty list.
     */
    private ArrayList<Wrong> wrongs = new ArrayList<Wrong>();

    public EvaluateWrongAdapter(Context context, ArrayList<Wrong> wrongs) {
        super();
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.wrongs = wrongs;
    }

    public void setWrongs(ArrayList<Wrong> wrongs) {
        this.wrongs = wrongs;
    }

    public void setWrongs_sel(ArrayList<Wrong> wrongs_sel) {
        this.wrongs_sel = wrongs_sel;
    }

    @Override
    public int getCount() {
        return wrongs.size();
    }

    @Override
    public Object getItem(int position) {
        return wrongs.get(position);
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
            convertView = inflater.inflate(R.layout.evaluate_wrong_item, null);
            holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The row shows the item's name. Every visual choice after this depends only on the id and
        // on the contents of wrongs_sel.
        Wrong wrong = wrongs.get(position);

        String title = wrong.getName();
        holder.tvTitle.setText(title);

        // Ids 1 to 5 each use their own stroke/filling drawable pair and colour. Any other id,
        // including 0 or a negative one, falls to the default pair. Each case first applies the
        // unselected stroke drawable and colour, then overrides them with the filling drawable and
        // the _ffffff text colour if wrongs_sel holds the same id. Because both are applied on
        // every bind, a recycled row never keeps a previous row's selection.
        switch (wrong.getId()) {
            case 1:
                holder.tvTitle.setBackgroundResource(R.drawable._fc9a9a_stroke_24r);
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color._fc9a9a));
                // The scan does not stop at the first match, so a duplicate id in wrongs_sel just
                // reapplies the same styling. The cost is one pass over wrongs_sel per bound row.
                for (Wrong wBean : wrongs_sel) {
                    if (wBean.getId() == wrong.getId()) {
                        holder.tvTitle.setBackgroundResource(R.drawable._fc9a9a_filling_24r);
                        holder.tvTitle.setTextColor(context.getResources().getColor(R.color._ffffff));
                    }
                }
                break;
            case 2:
                holder.tvTitle.setBackgroundResource(R.drawable._ffb366_stroke_24r);
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color._ffb366));
                for (Wrong wBean : wrongs_sel) {
                    if (wBean.getId() == wrong.getId()) {
                        holder.tvTitle.setBackgroundResource(R.drawable._ffb366_filling_24r);
                        holder.tvTitle.setTextColor(context.getResources().getColor(R.color._ffffff));
                    }
                }
                break;
            case 3:
                holder.tvTitle.setBackgroundResource(R.drawable._bfd158_stroke_24r);
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color._bfd158));
                for (Wrong wBean : wrongs_sel) {
                    if (wBean.getId() == wrong.getId()) {
                        holder.tvTitle.setBackgroundResource(R.drawable._bfd158_filling_24r);
                        holder.tvTitle.setTextColor(context.getResources().getColor(R.color._ffffff));
                    }
                }
                break;
            case 4:
                holder.tvTitle.setBackgroundResource(R.drawable._99dcff_stroke_24r);
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color._99dcff));
                for (Wrong wBean : wrongs_sel) {
                    if (wBean.getId() == wrong.getId()) {
                        holder.tvTitle.setBackgroundResource(R.drawable._99dcff_filling_24r);
                        holder.tvTitle.setTextColor(context.getResources().getColor(R.color._ffffff));
                    }
                }
                break;
            case 5:
                holder.tvTitle.setBackgroundResource(R.drawable._9aadfe_stroke_24r);
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color._9aadfe));
                for (Wrong wBean : wrongs_sel) {
                    if (wBean.getId() == wrong.getId()) {
                        holder.tvTitle.setBackgroundResource(R.drawable._9aadfe_filling_24r);
                        holder.tvTitle.setTextColor(context.getResources().getColor(R.color._ffffff));
                    }
                }
                break;
            // Ids other than 1 to 5 share this style. For example, ids 6 and 100 look the same and
            // differ only in their names and in whether each is selected.
            default:
                holder.tvTitle.setBackgroundResource(R.drawable._86af49_stroke_24r);
                holder.tvTitle.setTextColor(context.getResources().getColor(R.color._86af49));
                for (Wrong wBean : wrongs_sel) {
                    if (wBean.getId() == wrong.getId()) {
                        holder.tvTitle.setBackgroundResource(R.drawable._86af49_filling_24r);
                        holder.tvTitle.setTextColor(context.getResources().getColor(R.color._ffffff));
                    }
                }
                break;
        }

        return convertView;
    }

    private class ViewHolder {

        private TextView tvTitle;

    }

}
