/*
 * Shows a bottom list picker and reports the chosen position through OnPopupWindowLVListener. The
 * constructor builds the popup, the ListView and the adapter once, and later show() calls reuse
 * them. setItems only swaps the list reference; show() hands that list to the adapter, dims the
 * screen to 0.7 and shows the popup at the bottom. Any dismissal restores full brightness, and an
 * item click also reports its position.
 */
package com.elmetec.teacher.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.elmetec.teacher.R;
import com.elmetec.teacher.adapter.popupwindow.ItemAdapter;
import com.elmetec.teacher.util.ScreenUtil;

import java.util.ArrayList;

public class PopupWindowLV implements AdapterView.OnItemClickListener{

    private ScreenUtil screenUtil;
    private Context context;

    private PopupWindow popupWindow;
    private ItemAdapter itemAdapter;
    private ListView lvItem;

    /**
     * Starts empty, so a show() with no setItems shows an empty list.
     */
    private ArrayList<String> items = new ArrayList<String>();
    private OnPopupWindowLVListener onPopupWindowLVListener;

    public PopupWindowLV(Context context){
        this.context = context;
        screenUtil = new ScreenUtil(context);
        inital();
    }

    private void inital() {
        //init popupwindow
        View contentView= LayoutInflater.from(context).inflate(R.layout.popupwindow_lv, null);
        popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0xffffff));
        // Runs on every dismissal, including outside touches, so the dimming from show() is always
        // undone.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                screenUtil.darkenBackground(1f);
            }
        });

        lvItem = (ListView)contentView.findViewById(R.id.lvItems);
        lvItem.setOnItemClickListener(this);
        itemAdapter = new ItemAdapter(context, items);
        lvItem.setAdapter(itemAdapter);
    }

    /**
     * The caller's list is kept as is, and the adapter sees it only at the next show().
     */
    public void setItems(ArrayList<String> items){
        this.items = items;
    }

    public void setOnPopupWindowLVListener(OnPopupWindowLVListener onPopupWindowLVListener){
        this.onPopupWindowLVListener = onPopupWindowLVListener;
    }

    public void show(View view) {
        screenUtil.darkenBackground(0.7f);
        //update listview
        itemAdapter.setItems(items);
        // Refreshes the rows so a list swapped since the last show appears.
        itemAdapter.notifyDataSetChanged();

        popupWindow.showAtLocation(view, Gravity.BOTTOM,0,0);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only clicks from the lvItems list are handled; any other parent is ignored.
        switch (parent.getId()) {
            case R.id.lvItems:
                popupWindow.dismiss();
                // Position indexes the list given at the last show(); the listener is optional,
                // and with none set the click only closes the popup.
                if (onPopupWindowLVListener!=null) {onPopupWindowLVListener.onItemClick(position);}
                break;

            default:
                break;
        }
    }

    public interface OnPopupWindowLVListener{
        public void onItemClick(int position);
    }
}
