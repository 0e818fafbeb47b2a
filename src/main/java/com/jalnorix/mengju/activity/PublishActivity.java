/*
 * Lets the user apply for painter status by entering a description and a phone number and
 * attaching 4 to 9 images. Picked image paths live in the static mDataList, which
 * ImagePublishAdapter and ImageZoomActivity also receive. The list survives recreation and is
 * cleared only when the activity really finishes. Tapping the slot after the last image opens
 * SelectPictureActivity, which is told how many picks remain; results are appended in
 * onActivityResult and the grid refreshes in onResume. Submitting validates the input, fetches an
 * atk token from HttpClient, builds an ApplyPainter, passes it to ServerTaskUtils.pubApplyPainter
 * and closes the screen.
 */
package com.jalnorix.mengju.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.adapter.ImagePublishAdapter;
import com.jalnorix.mengju.base.ApplyPainter;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.service.ServerTaskUtils;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 113 keeps picker results apart from TAKE_PICTURE (0) in onActivityResult.
     */
    public final int REQUEST_CODE = 113;// 选择图片回调id
    private GridView mGridView;
    private static final int TAKE_PICTURE = 0x000000;
    private String path = "";
    /**
     * Static, so selections outlive a recreated activity; the same list instance is shared with
     * the adapter and the zoom screen.
     */
    public static List<String> mDataList = new ArrayList<String>();
    private ImagePublishAdapter mAdapter;

    private EditText mPublibContent, mPublibPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Android delivers onActivityResult before onResume, so refreshing here shows newly
        // appended images.
        notifyDataChanged();
    }

    public void initView() {

        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText("申请画师资格");
        final TextView sendTv = (TextView) findViewById(R.id.tv_commit);
        sendTv.setText("申请");
        findViewById(R.id.rl_back).setOnClickListener(this);
        sendTv.setOnClickListener(this);

        mPublibContent = (EditText) findViewById(R.id.et_content);
        mPublibPhone = (EditText) findViewById(R.id.et_phone);

        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImagePublishAdapter(this, mDataList);
        mGridView.setAdapter(mAdapter);
        mGridView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view,
                                            int position, long id) {
                        // For example, with 3 images the add slot is position 3, and the picker
                        // gets maxSize 6.
                        if (position == getDataSize()) {
                            Intent intent = new Intent(PublishActivity.this,
                                    SelectPictureActivity.class);
                            intent.putExtra("maxSize", getAvailableSize());
                            startActivityForResult(intent, REQUEST_CODE);
                        } else {
                            Intent intent = new Intent(PublishActivity.this,
                                    ImageZoomActivity.class);
                            // The list itself is passed; the cast works because ArrayList is
                            // Serializable.
                            intent.putExtra("image_list", (Serializable) mDataList);
                            intent.putExtra("current_img_position", position);
                            startActivity(intent);
                        }
                    }
                });
    }

    private int getDataSize() {
        return mDataList == null ? 0 : mDataList.size();
    }

    private int getAvailableSize() {
        // The cap is 9 images; for example 11 entries would give -2, which is clamped to 0.
        int availSize = 9 - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case TAKE_PICTURE:
                // Only a result of -1 (Activity.RESULT_OK) with a non-empty path adds an image,
                // and only while fewer than 9 are held.
                if (mDataList.size() < 9 && resultCode == -1) {
                    if (!TextUtils.isEmpty(path))
                        mDataList.add(path);
                }
                break;
            case REQUEST_CODE:
                if (data != null) {
                    String[] pics = data.getStringArrayExtra("pics");
                    if (pics != null && pics.length > 0) {
                        // Picks are appended as returned; the limit reaches the picker only
                        // through the maxSize extra.
                        List<String> photos = Arrays.asList(pics);
                        Logger.e("选择有：" + photos.size() + "张图片！");
                        if (photos != null) {
                            mDataList.addAll(photos);
                        }
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing is false during a configuration change, so selections survive a rotation but
        // a new application starts empty.
        if (isFinishing()) mDataList.clear();
    }

    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    private String[] fileImages;

    /**
     * 上传图片
     */
    private void publishImage() {
        final String content = mPublibContent.getText().toString();
        final String phone = mPublibPhone.getText().toString();
        // The paths are copied before validation because isVerify reads fileImages.length, and the
        // callback later uses the same copy.
        fileImages = new String[mDataList.size()];
        for (int i = 0; i < fileImages.length; i++) {
            fileImages[i] = mDataList.get(i);
        }
        if (isVerify(content, phone)) {
            showWaitDialog("正在上传图片中...");
            HttpClient.getInstance().getAtk(new com.jalnorix.mengju.connector.Callback<AtkInfo>() {
                @Override
                public void result(AtkInfo response) {
                    hideWaitDialog();
                    // Only code 1 counts as success; a null response or any other code shows a
                    // toast and keeps the screen open.
                    if (response == null || 1 != response.code) {
                        UiUtils.toast(MyApplication.getContext(), "网络出问题了，请重试！");
                        return;
                    }
                    final String atk = response.atk;
                    ApplyPainter painter = new ApplyPainter();
                    painter.setContent(content);
                    painter.setPhone(phone);
                    painter.setAtk(atk);
                    painter.setFileImages(fileImages);
                    // The screen finishes right after handing off the request, so the toast sends
                    // the user to the notification bar for the result.
                    UiUtils.toast(MyApplication.getContext(), "上传结果请查看通知栏！");
                    ServerTaskUtils.pubApplyPainter(MyApplication.getContext(), painter);
                    finish();
                }
            });
        }
    }

    /**
     * Checks run in order and the first failure shows its toast. For example, a 5-character
     * description, an 11-character phone and 3 images fail on the image count. The phone check
     * tests only length, not digits.
     */
    private boolean isVerify(String content, String phone) {
        boolean valid = false;
        if (TextUtils.isEmpty(content)) {
            UiUtils.toast(context, "请输入图集描述！");
        } else if (TextUtils.isEmpty(phone)) {
            UiUtils.toast(context, "请输入手机号码！");
        } else if (phone.length() < 11) {
            UiUtils.toast(context, "请输入正确的手机号码");
        } else if (content.length() < 5) {
            UiUtils.toast(context, "描述太短，不要少于5个字");
        } else if (fileImages.length < 4) {
            UiUtils.toast(context, "请挑选4到9张图片");
        } else {
            valid = true;
        }
        return valid;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                finish();
                break;
            case R.id.tv_commit:
                publishImage();
                break;
        }

    }
}
