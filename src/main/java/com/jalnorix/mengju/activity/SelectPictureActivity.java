/*
 * Shell activity whose whole UI is PicturePickFragment, placed in the window's root content frame.
 */
package com.jalnorix.mengju.activity;

import android.os.Bundle;

import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.fragment.PicturePickFragment;

/**
 * 从手机相册选图片。intent的"maxSize"是最多可选张数（PicturePickFragment读取），
 * 选好后以RESULT_OK返回，图片路径在"pics"（String[]）里。
 */
public class SelectPictureActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 重建时fragment由系统恢复
        if (savedInstanceState == null) {
            // Added only on first creation. On re-creation a second copy would otherwise stack on
            // the restored one.
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new PicturePickFragment())
                    .commit();
        }
    }
}
