/*
 * Backs a small picture picker. Each list entry is either an empty string, shown as a placeholder,
 * or an image path or URL that Glide loads and shows with a delete button. Only the first two
 * entries ever get a visible row. Pressing delete removes the entry from the list, calls the
 * OnDeleteListener and redraws. The list is held by reference, so the caller and the adapter work
 * on the same entries.
 */
package com.elmetec.teacher.adapter.mine.opinion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elmetec.teacher.R;

import java.util.ArrayList;

public class OpinionAdapter extends BaseAdapter {
    private ArrayList<String> pics = new ArrayList<>();

    private Context context;
    private LayoutInflater inflater;

    public OpinionAdapter(Context context, ArrayList<String> pics) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pics = pics;
    }

    /**
     * Swaps the list reference without notifying the view; the caller has to call
     * notifyDataSetChanged itself.
     */
    public void setPics(ArrayList<String> pics) {
        this.pics = pics;
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.mine_opinion_pic_item, null);
            holder.rlPicture = (RelativeLayout)convertView.findViewById(R.id.rlPicture);
            holder.ivPic0 = (ImageView) convertView.findViewById(R.id.ivPic0);
            holder.ivPic1 = (ImageView) convertView.findViewById(R.id.ivPic1);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows 0 and 1 are shown and every later row collapses to GONE. With three entries, for
        // example, the third row takes no space.
        if (position <= 1) {
            holder.rlPicture.setVisibility(View.VISIBLE);
            // An empty string marks a placeholder slot: ivPic0 is shown and there is nothing to
            // delete. With pics = ["", "a.jpg"], row 0 shows the placeholder and row 1 shows the
            // loaded image with its delete button.
            if(pics.get(position).length()==0){
                holder.ivPic0.setVisibility(View.VISIBLE);
                holder.ivPic1.setVisibility(View.GONE);
                holder.ivDelete.setVisibility(View.GONE);
            }else{
                holder.ivPic0.setVisibility(View.GONE);
                holder.ivPic1.setVisibility(View.VISIBLE);
                // Glide loads the image asynchronously into ivPic1, which is reused with the row.
                Glide.with(context).load(pics.get(position)).into(holder.ivPic1);
                holder.ivDelete.setVisibility(View.VISIBLE);
            }
        } else{
            holder.rlPicture.setVisibility(View.GONE);
        }

        //删除对应的图片
        // position is fixed at bind time. notifyDataSetChanged rebinds every row, so the positions
        // match the shortened list. The entry is removed from the list the caller passed in,
        // before the listener runs, so the listener already sees the shorter list.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pics.remove(position);
                if(mOnDeleteListener!=null){
                    mOnDeleteListener.delete();
                }
                notifyDataSetChanged();
            }
        });
        return convertView;
    }

    /**
     * Holds the four views of one row, found once when the row is inflated.
     */
    private class ViewHolder {
        private RelativeLayout rlPicture;
        private ImageView ivPic0;
        private ImageView ivPic1;
        private ImageView ivDelete;
    }

    /**
     * 删除图片的接口
     */
    private OnDeleteListener mOnDeleteListener;
    /**
     * delete carries no index, so the listener has to read the list to learn what changed.
     */
    public interface OnDeleteListener{
        void delete();
    }
    /**
     * May be left unset, because the click handler checks for null before calling it.
     */
    public void setOnDeleteListener(OnDeleteListener onDeleteListener){
        this.mOnDeleteListener = onDeleteListener;
    }
}
