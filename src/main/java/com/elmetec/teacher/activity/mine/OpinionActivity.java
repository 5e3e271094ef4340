/*
 * Collects a feedback form of free text, a category choice and pictures, and posts it as one
 * multipart request. The widgets are bound in initialWidget before initialInstance builds the
 * picture adapter, because the adapter's delete callback and the result handling write to tvLimit.
 * The shared pics list starts with a single empty-string entry that the grid treats as the add
 * tile. Camera and album results are inserted ahead of it, and the picture viewer's result
 * replaces the list wholesale. Submitting runs submit on a worker thread, and the network callback
 * reports back through the main-looper handler, which hides the loading overlay and then finishes
 * or shows a failure toast.
 */
package com.elmetec.teacher.activity.mine;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elmetec.teacher.R;
import com.elmetec.teacher.activity.base.BaseActivity;
import com.elmetec.teacher.activity.picture.AlideActivity;
import com.elmetec.teacher.adapter.mine.opinion.OpinionAdapter;
import com.elmetec.teacher.util.BitmapUtil;
import com.elmetec.teacher.util.CheckPermissionUtils;
import com.elmetec.teacher.util.ClientUtil;
import com.elmetec.teacher.util.FileUtil;
import com.elmetec.teacher.util.NetworkUtil;
import com.elmetec.teacher.util.PermissionUtil;
import com.elmetec.teacher.util.SoftInputUtil;
import com.elmetec.teacher.util.SystemUtil;
import com.elmetec.teacher.util.ValueUtil;
import com.elmetec.teacher.widget.MyToast;
import com.elmetec.teacher.widget.PopupWindowLV;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OpinionActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, TextWatcher, PopupWindowLV.OnPopupWindowLVListener{
    private static final String TITLE = "意见反馈";
    private static final String SUCCESS = "提交成功";
    private ImageView ivBack, ivGoods, ivQuestion;
    private TextView tvTitle, tvLimit, tvSize;
    private LinearLayout llSubmit;
    private EditText etContent;
    private GridView gvPicture;
    private OpinionAdapter opinionAdapter;
    private String content;
    /**
     * Category sent as the "type" form field: 0 or 1. The default of 0 matches ivGoods being the
     * checked option.
     */
    private int type;
    private ArrayList<String> pics = new ArrayList<>();
    private ArrayList<String> permissions = new ArrayList<>();
    private RelativeLayout rlLoading;
    private FileUtil fileUtil;
    private PermissionUtil permissionUtil;
    private SystemUtil systemUtil;
    private BitmapUtil bitmapUtil;
    private NetworkUtil networkUtil;
    private PopupWindowLV popupWindowLV;
    private MyToast toast;
    private SoftInputUtil softInputUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_opinion);

        initialWidget();
        initialInstance();
    }

    @Override
    protected void initialWidget() {
        super.initialWidget();

        ivBack = (ImageView) findViewById(R.id.ivLeft);
        ivBack.setVisibility(View.VISIBLE);
        ivBack.setImageResource(R.mipmap.back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(TITLE);
        tvLimit = (TextView) findViewById(R.id.tvLimit);
        // Counter of attached pictures out of two, kept as pics size minus the placeholder entry.
        tvLimit.setText("(0/2)");
        ivGoods = (ImageView) findViewById(R.id.ivGoods);
        ivQuestion = (ImageView) findViewById(R.id.ivQuestion);
        etContent = (EditText) findViewById(R.id.etContent);
        SpannableString ss = new SpannableString(getResources().getString(R.string.opinion_hint));
        // Sizes only the hint at 14 dip (the second argument makes the unit dip), so the hint text
        // is sized independently of what the user types.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
        ss.setSpan(ass, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        etContent.setHint(new SpannedString(ss));
        etContent.addTextChangedListener(this);
        tvSize = (TextView) findViewById(R.id.tvSize);
        gvPicture = (GridView) findViewById(R.id.gvPicture);
        gvPicture.setOnItemClickListener(this);
        llSubmit = (LinearLayout) findViewById(R.id.llSubmit);
        llSubmit.setOnClickListener(this);
        // Submit stays disabled until afterTextChanged sees non-empty text.
        llSubmit.setClickable(false);
        popupWindowLV = new PopupWindowLV(this);
        popupWindowLV.setOnPopupWindowLVListener(this);
        rlLoading = (RelativeLayout) findViewById(R.id.rlLoading);
        toast = new MyToast(this);
    }

    @Override
    protected void initialInstance() {
        super.initialInstance();

        // Placeholder entry: its zero length is how onItemClick tells the add tile from a real
        // picture. With two photos the list has size 3, so the counter shows "(2/2)".
        pics.add("");
        opinionAdapter = new OpinionAdapter(this, pics);
        opinionAdapter.setOnDeleteListener(new OpinionAdapter.OnDeleteListener() {
            @Override
            public void delete() {
                // Recomputes the counter after the adapter removes a picture, again subtracting
                // the placeholder.
                tvLimit.setText("(" + (pics.size() - 1) + "/2)");
            }
        });
        gvPicture.setAdapter(opinionAdapter);

        fileUtil = new FileUtil();
        permissionUtil = new PermissionUtil(this);
        systemUtil = new SystemUtil(this);
        bitmapUtil = new BitmapUtil();
        networkUtil = new NetworkUtil(this);
        softInputUtil = new SoftInputUtil(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ivLeft:
                finish();
                break;
            case R.id.llSubmit:
                // Type 0 is handled as no connection and never reaches submit, which labels -1 as
                // mobile data and 1 as WiFi.
                if (networkUtil.getType() == 0){
                    toast.showToast(getString(R.string.network_0));
                }else {
                    // The overlay is shown here and hidden only by the handler, so every request
                    // outcome must post a message.
                    rlLoading.setVisibility(View.VISIBLE);
                    // submit checks, compresses and reads files before building the request, so it
                    // runs off the main thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            submit();
                        }
                    }).start();
                }
                break;
            case R.id.llGoods:
                // Tapping the already selected category does nothing. Otherwise the check image
                // moves and the other icon gets the plain circle background.
                if (type != 0) {
                    type = 0;
                    ivGoods.setImageResource(R.mipmap.check);
                    ivQuestion.setBackgroundResource(R.drawable.s_100r_9b9b9b);
                    ivQuestion.setImageResource(0);
                }
                break;
            case R.id.llQuestion:
                if (type != 1) {
                    type = 1;
                    ivGoods.setBackgroundResource(R.drawable.s_100r_9b9b9b);
                    ivGoods.setImageResource(0);
                    ivQuestion.setImageResource(R.mipmap.check);
                }
                break;
        }
    }

    /**
     * Bound to the main looper because the network callbacks run on a background thread but must
     * touch views. msg.what is the server's status, or -1 on failure. Any other status, such as 2,
     * only hides the overlay with no toast.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            rlLoading.setVisibility(View.GONE);
            switch (msg.what){
                case 0:
                    Toast.makeText(context, SUCCESS, Toast.LENGTH_SHORT).show();
                    finish();
                    break;
                case -1:
                    toast.showToast(getString(R.string.submitFailed));
                    break;
            }
        }
    };

    private void submit(){
        // Stays empty for any network type other than -1 or 1.
        String network = "";
        if (networkUtil.getType() == -1){
            network = "移动流量";
        }else if (networkUtil.getType() == 1){
            network = "WiFi";
        }
        String currentapiVersion = "Android  " + Build.VERSION.RELEASE;
        MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
        body.addFormDataPart("resource", "1");
        body.addFormDataPart("model", Build.MODEL);
        body.addFormDataPart("detail", new ValueUtil().convert(content));
        body.addFormDataPart("type", String.valueOf(type));
        body.addFormDataPart("network", network);
        body.addFormDataPart("sysVersion", currentapiVersion);
        // The placeholder path "" names no existing file, so it is skipped. Each real picture is
        // added under the same part name "fileName", replaced first by its compressed copy when
        // one was made.
        for (int i=0; i<pics.size(); i++){
            File file = new File(pics.get(i));
            if (file.exists()){
                // compresspath is written here on the worker thread and read back immediately;
                // null means the original file is sent.
                compresspath = compress(file);
                if (compresspath != null) {
                    file = new File(compresspath);
                }
                body.addFormDataPart("fileName", file.getName(), RequestBody.create(MediaType.parse("application/octet-stream"), file));
            }
        }
        RequestBody requestBody = body.build();
        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url("https://m.service-host.example/v1.1/phone/common/feedBack.json");
        requestBuilder.post(requestBody);
        Request request = requestBuilder.build();
        OkHttpClient client = new ClientUtil(context).getClient();
        // enqueue returns at once, so the worker thread ends here and the result arrives later in
        // one of the two callbacks.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(-1);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String result = response.body().string();
                // Defaults to -1 so that a body without a readable integer status is reported as a
                // failure.
                int status = -1;
                try {
                    status = new JSONObject(result).getInt("status");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(status);
            }
        });
    }

    String compresspath;
    /**
     * Returns null for files of 1 MB (1048576 bytes) or less, so the caller keeps the original. A
     * larger file is recompressed into a UUID-named .jpg under the "opinion" cache folder, and
     * compressImage's returned path is passed back.
     */
    private String compress(File file){
        String path = null;
        if (file.length() > 1024 * 1024){
            String imgName = UUID.randomUUID().toString() + ".jpg";
            String imgFolder = fileUtil.getDiskCacheDir(context, "opinion").getAbsolutePath();
            String newPath = imgFolder + File.separator + imgName;
            fileUtil.existsFile(newPath);
            path = bitmapUtil.compressImage(file.getAbsolutePath(), newPath, 800);
        }
        return path;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Hides the keyboard before any grid tap, so the popup or viewer is not covered by it.
        softInputUtil.close(etContent);
        switch (parent.getId()){
            case R.id.gvPicture:
                // A real picture opens the viewer with the whole list and the tapped index under
                // request code 3. The add tile opens a popup instead, listing the R.array.avatar
                // items.
                if (pics.get(position).length() > 0){
                    Intent intent = new Intent(this, AlideActivity.class);
                    intent.putStringArrayListExtra("pics", pics);
                    intent.putExtra("position", position);
                    startActivityForResult(intent, 3);
                }else {
                    String[] items = getResources().getStringArray(R.array.avatar);
                    ArrayList<String> list = new ArrayList<>();
                    for (int i=0; i<items.length; i++){
                        list.add(items[i]);
                    }
                    popupWindowLV.setItems(list);
                    popupWindowLV.show(view);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Re-reads the whole field on every edit. content is also what submit sends as "detail".
        content = etContent.getText().toString();
        tvSize.setText("(" + content.length() + "/200)");
        // Submit is enabled only while there is at least one character. Clearing the field
        // disables it again.
        if (content.length() > 0){
            llSubmit.setBackgroundResource(R.drawable.c_100r_bfd158);
            llSubmit.setClickable(true);
        }else {
            llSubmit.setBackgroundResource(R.drawable.f_100r_d8d8d8);
            llSubmit.setClickable(false);
        }
    }

    /**
     * Set by camera before launching the capture, and by the album branch of onActivityResult.
     * addPic reads it, so it must still hold the path when the result returns.
     */
    private String imgPath;
    @Override
    public void onItemClick(int position) {
        // Popup row 0 takes a photo, which needs camera and storage permissions. Any other row
        // opens the album, which needs only storage. A refused permission simply leaves the list
        // unchanged.
        if (position == 0) {
            CheckPermissionUtils.checkPermission(OpinionActivity.this, new CheckPermissionUtils.CheckListener() {
                @Override
                public void success() {
                    camera();
                }

                @Override
                public void failed() {

                }
            }, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            CheckPermissionUtils.checkPermission(OpinionActivity.this, new CheckPermissionUtils.CheckListener() {
                @Override
                public void success() {
                    systemUtil.album(2);
                }

                @Override
                public void failed() {

                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
    }

    /**
     * Chooses the output file before launching the camera under request code 1, so the result
     * handler can add that path.
     */
    private void camera() {
        String imgName  = UUID.randomUUID().toString() + ".jpg";
        String imgFolder = fileUtil.getDiskCacheDir(OpinionActivity.this, "avatar").getAbsolutePath();
        imgPath = imgFolder + File.separator + imgName;
        systemUtil.camera(imgPath, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // The camera result carries no path; addPic uses the imgPath chosen in camera.
                case 1:
                    addPic();
                    break;
                case 2:
                    if (data != null) {
                        // Resolves the picked content URI to a file path through the DATA column,
                        // so that submit can open it as a File; a picture without one is not added.
                        imgPath = systemUtil.path(data.getData());
                        if (imgPath != null) {
                            addPic();
                        }
                    }
                    break;
                // The viewer returns the full list, placeholder included, which replaces pics.
                case 3:
                    if (data != null) {
                        pics.clear();
                        pics.addAll(data.getStringArrayListExtra("pics"));
                        opinionAdapter.setPics(pics);
                        tvLimit.setText("(" + (pics.size() - 1) + "/2)");
                        opinionAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    }

    private void addPic() {
        // Inserting at index 0 keeps the placeholder last. After the first photo the list is
        // ["path", ""], so the counter reads "(1/2)".
        pics.add(0, imgPath);
        opinionAdapter.setPics(pics);
        tvLimit.setText("(" + (pics.size() - 1) + "/2)");
        opinionAdapter.notifyDataSetChanged();
    }

}
