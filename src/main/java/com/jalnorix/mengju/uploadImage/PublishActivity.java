/*
 * Form for applying for painter status: the user types a description and a phone number and picks
 * images into a grid. The picks live in the static mDataList, which is shared with the chooser and
 * zoom screens and cleared only when this activity truly finishes. Tapping the cell past the last
 * image opens the bucket chooser with the remaining slot count; tapping an image opens the zoom
 * view. Submitting collects image paths, validates the input, fetches an atk value and hands an
 * ApplyPainter to ServerTaskUtils, then closes, so the outcome is reported outside this screen.
 */
package com.jalnorix.mengju.uploadImage;

import android.content.Intent;
import android.content.SharedPreferences;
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
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.service.ApplyPainter;
import com.jalnorix.mengju.service.ServerTaskUtils;
import com.jalnorix.mengju.uploadImage.adapter.ImagePublishAdapter;
import com.jalnorix.mengju.uploadImage.util.ImageItem;
import com.jalnorix.mengju.util.DataBus;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.UiUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublishActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Static, so the picks outlive a single instance. They must be cleared on finish (see
     * onDestroy), or old picks would reappear on the next visit.
     */
    public static List<ImageItem> mDataList = new ArrayList<ImageItem>();
    private GridView mGridView;
    private EditText mPublibContent;
    private EditText mPublibPhone;
    private String[] fileImages;
    private ImagePublishAdapter mAdapter;
    private static final int TAKE_PICTURE = 0x000000;
    /**
     * Request code for the bucket chooser; onActivityResult switches on it.
     */
    public final int REQUEST_CODE = 113;
    private String path = "";
    private TextView sendTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish);
        initView();

    }

    private void removeTempFromPref() {
        SharedPreferences sp = this.getSharedPreferences("myApp", MODE_PRIVATE);
        sp.edit().remove("pref_temp_images").commit();
    }

    @Override
    protected void onResume() {
        super.onResume();
        notifyDataChanged();

    }


    public void initView() {
        ((TextView) findViewById(R.id.tv_title)).setText("申请画师资格");
        TextView commit=(TextView) findViewById(R.id.tv_commit);
        commit.setText("申请");
        findViewById(R.id.rl_back).setOnClickListener(this);
        commit.setOnClickListener(this);
        mPublibContent = (EditText) findViewById(R.id.et_content);
        mPublibPhone = (EditText) findViewById(R.id.et_phone);
        mGridView = (GridView) findViewById(R.id.gridview);
        mGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        mAdapter = new ImagePublishAdapter(this, mDataList);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A position equal to the image count is the cell just after the last image, which
                // starts picking more.
                if (position == getDataSize()) {
                    Intent intent = new Intent(PublishActivity.this, ImageBucketChooseActivity.class);
                    // Passes how many more images may be picked, so the chooser can cap the
                    // selection at the nine-image total.
                    intent.putExtra("can_add_image_size", getAvailableSize());
                    startActivityForResult(intent, REQUEST_CODE);
                } else {
                    Intent intent = new Intent(PublishActivity.this, ImageZoomActivity.class);
                    // The cast works because mDataList is created as an ArrayList, which is
                    // Serializable; each ImageItem must be serializable as well for the extra to
                    // be written.
                    intent.putExtra("image_list", (Serializable) mDataList);
                    intent.putExtra("current_img_position", position);
                    startActivity(intent);
                }
            }
        });
    }

    private int getDataSize() {
        // Returns 0 for a null list, so the click check above compares against 0.
        return mDataList == null ? 0 : mDataList.size();
    }

    private int getAvailableSize() {
        // Slots left out of nine, never negative: 6 picked gives 3, and 9 or more gives 0.
        int availSize = 9 - mDataList.size();
        if (availSize < 0) {
            availSize = 0;
        }
        return availSize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Android delivers this before onResume, so images added here are drawn by
        // notifyDataChanged in onResume.
        switch (requestCode) {
            case TAKE_PICTURE:
                System.out.println("TAKE_PICTURE");
                // -1 is Activity.RESULT_OK. The image is added only below the nine-image cap and
                // with a non-empty path.
                if (mDataList.size() < 9 && resultCode == -1 && !TextUtils.isEmpty(path)) {
                    ImageItem item = new ImageItem();
                    item.sourcePath = path;
                    mDataList.add(item);
                }

                break;
            case REQUEST_CODE:
                System.out.println("REQUEST_CODE");
                @SuppressWarnings("unchecked")
                ArrayList<ImageItem> photos = (ArrayList<ImageItem>) DataBus.get("photos_return");
                if (photos != null && photos.size() > 0) {
                    Logger.e("选择有：" + photos.size() + "张图片！");
                    if (photos != null) {
                        mDataList.addAll(photos);
                    }
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing separates a real exit from a configuration-change restart, so rotating the
        // screen keeps the picks.
        if (isFinishing()) mDataList.clear();
    }

    private void notifyDataChanged() {
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 上传图集
     */
    private void publishImage() {
        final String content = mPublibContent.getText().toString();
        final String phone = mPublibPhone.getText().toString();
        // fileImages must be filled before isVerify runs, because isVerify reads its length.
        fileImages = new String[mDataList.size()];
        for (int i = 0; i < fileImages.length; i++) {
            fileImages[i] = mDataList.get(i).sourcePath;
        }
        if (isVerify(content, phone)) {
            showWaitDialog("正在上传图片中...");
            HttpClient.getInstance().getAtk(new Callback<AtkInfo>() {

                @Override
                public void result(AtkInfo response) {
                    // Hidden before the result is checked, so the wait dialog closes on failure
                    // too.
                    hideWaitDialog();
                    if (response != null && 1 == response.code) {
                        String atk = response.atk;
                        ApplyPainter painter = new ApplyPainter();
                        painter.setContent(content);
                        painter.setPhone(phone);
                        painter.setAtk(atk);
                        painter.setFileImages(fileImages);
                        UiUtils.toast(MyApplication.getContext(), "上传结果请查看通知栏！");
                        // The application context is used because this activity finishes on the
                        // next line.
                        ServerTaskUtils.pubApplyPainter(MyApplication.getContext(), painter);
                        PublishActivity.this.finish();
                    } else {
                        UiUtils.toast(MyApplication.getContext(), "网络出问题了，请重试！");
                    }
                }
            });

        }

    }

    /**
     * 检查输入
     */
    private boolean isVerify(String content, String phone) {
        // Checks run in order and the first failure toasts and returns false. For example, a
        // four-character description with an 11-digit phone fails the five-character check before
        // the image count is looked at.
        boolean isVerify = false;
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
            isVerify = true;
        }
        return isVerify;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_back:
                // Back drops the "pref_temp_images" entry with a synchronous commit before
                // leaving.
                removeTempFromPref();
                finish();
                break;
            case R.id.tv_commit:
                publishImage();
                break;
            default:
                break;
        }
    }

}
