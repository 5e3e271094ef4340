/*
 * Shows one picture at a time from a list of image paths or URLs passed in the "pics" extra,
 * starting at the "position" extra. Horizontal swipes step through the list, a short tap toggles
 * the top bar, and the delete button removes the current picture. Entries holding an empty string
 * are never shown: swipes stop before them and deletion steps back off them. On leaving, the
 * shortened list is returned as the result, but only if something was deleted.
 */
package com.elmetec.teacher.activity.picture;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;

import java.util.ArrayList;

public class AlideActivity extends BaseActivity implements View.OnClickListener {

    private ArrayList<String> pics = new ArrayList<>();
    /**
     * Index of the picture in ivPicture; each change to it is followed by a Glide load of the new
     * entry.
     */
    private int position;

    private RelativeLayout rlTop;
    private ImageView ivPicture;

    /**
     * Set by the first deletion and never cleared; back() returns the list only when it is true.
     */
    private boolean delete;
    /**
     * x1 holds the X of the last ACTION_DOWN and x2 that of the following ACTION_UP; their
     * difference decides between a swipe and a tap.
     */
    private float x1 = 0;
    private float x2 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.picture_alide);
        getIntentData();
        initialWidget();
    }

    @Override
    protected void getIntentData() {
        super.getIntentData();
        pics = getIntent().getStringArrayListExtra("pics");
        position = getIntent().getIntExtra("position", 0);
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();
        rlTop = (RelativeLayout) findViewById(R.id.rlTop);
        ivPicture = (ImageView) findViewById(R.id.ivPicture);
        Glide.with(context).load(pics.get(position)).into(ivPicture);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvDelete:
                delete = true;
                // Removes the picture now shown; position then points at the following picture,
                // or at the trailing empty slot if the last picture was removed.
                pics.remove(position);
                // Example: deleting b from [a, b, ""] at position 1 gives [a, ""]; pics.get(1) is
                // empty, so position drops to 0 and a is shown. Once only one entry is left, the
                // viewer closes and returns the list.
                if (pics.size() == 1) {
                    back();
                } else {
                    if (pics.get(position).length() == 0) {
                        position--;
                    }
                    Glide.with(context).load(pics.get(position)).into(ivPicture);
                }
                break;
            case R.id.ivBack:
                back();
                break;
            default:
                break;
        }
    }

    private void back() {
        // Without a deletion no result is set, so the caller gets RESULT_CANCELED and no data.
        if (delete) {
            Intent intent = new Intent();
            intent.putExtra("pics", pics);
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                x1 = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                x2 = event.getX();
                // Swipe left shows the next picture, swipe right the previous one, a tap toggles the top bar
                if (x1 - x2 > 50) {
                    if (position < pics.size() - 1 && pics.get(position + 1).length() > 0) {
                        position++;
                        Glide.with(context).load(pics.get(position)).into(ivPicture);
                    }
                } else if (x2 - x1 > 50) {
                    if (position > 0) {
                        position--;
                        Glide.with(context).load(pics.get(position)).into(ivPicture);
                    }
                } else {
                    if (rlTop.getVisibility() == View.GONE) {
                        rlTop.setVisibility(View.VISIBLE);
                    } else {
                        rlTop.setVisibility(View.GONE);
                    }
                }
                break;
        }
        return super.onTouchEvent(event);
    }
}
