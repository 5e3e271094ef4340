/*
 * Binds a list of music-with-book pairs to rows that show the music name, the book name and a
 * delete icon. The adapter keeps the caller's list by reference, from the constructor or from
 * setInventorys, so getCount, getItem and getView all read that same list. The caller must still
 * call notifyDataSetChanged after changing it. A tap on a delete icon passes the row position to
 * the registered listener, which handles the removal and the refresh.
 */
package com.elmetec.teacher.adapter.create;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elmetec.teacher.R;
import com.elmetec.teacher.bean.Book;
import com.elmetec.teacher.bean.Music0;
import com.elmetec.teacher.bean.MusicWithBook;

import java.util.ArrayList;

public class InventoryAdapter extends BaseAdapter {
    private ArrayList<MusicWithBook> inventorys = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Receives delete taps. It must be set before any delete icon is tapped, because the click
     * handler calls it directly.
     */
    private OnInverntoryListener onInverntoryListener;

    public InventoryAdapter(Context context, ArrayList<MusicWithBook> inventorys) {
        this.inflater = LayoutInflater.from(context);
        this.inventorys = inventorys;
    }

    /**
     * Swaps only the list reference. The rows stay as they are until the caller calls
     * notifyDataSetChanged.
     */
    public void setInventorys(ArrayList<MusicWithBook> inventorys) {
        this.inventorys = inventorys;
    }

    public void setOnInverntoryListener(OnInverntoryListener onInverntoryListener) {
        this.onInverntoryListener = onInverntoryListener;
    }

    @Override
    public int getCount() {
        return inventorys.size();
    }

    @Override
    public Object getItem(int position) {
        return inventorys.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so it moves with the item whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are looked up once, then cached in the view's tag.
        // Recycled rows reuse that holder instead of calling findViewById again.
        if(convertView==null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.create_librarym_inventory_item, null);
            holder.tvMusic = (TextView) convertView.findViewById(R.id.tvMusic);
            holder.tvBook = (TextView) convertView.findViewById(R.id.tvBook);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        // Every entry is expected to carry both a music and a book object. Only their names are
        // checked for null.
        MusicWithBook mWithB = inventorys.get(position);
        Music0 music = mWithB.getMusic();
        String mName = music.getName();
        if(mName != null) {
            holder.tvMusic.setText(mName);
        }

        Book book = mWithB.getBook();
        String bName = book.getName();
        if(bName != null) {
            holder.tvBook.setText(bName);
        }

        // The listener is attached again on every bind, so a recycled row reports the position it
        // shows now rather than the one it was first built for.
        holder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInverntoryListener.onDelete(position);
            }
        });


        return convertView;
    }

    private class ViewHolder{
        private TextView tvMusic;
        private TextView tvBook;
        private ImageView ivDelete;
    }

    public interface OnInverntoryListener{
        // 删除
        void onDelete(int index);
    }
}
