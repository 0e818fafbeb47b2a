/*
 * Hosts one detail fragment chosen by the intent's display type, along with a title bar, a share
 * panel and a bottom input fragment. init picks the fragment and keeps it as currentFragment, and
 * the activity's OnSendClickListener methods forward to it. Painter and daily pages get a share
 * icon and the emoji fragment; every other page gets a rules button and the toolbar fragment. Taps
 * on rl_right and toolbar actions go either to handleShare or to methods of EventDetailFragment.
 * The isTui extra makes leaving this screen open the home activity first.
 */
package com.jalnorix.mengju.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseActivity;
import com.jalnorix.mengju.base.BaseFragment;
import com.jalnorix.mengju.fragment.detail.DailyDetailFragment;
import com.jalnorix.mengju.fragment.detail.EventDetailFragment;
import com.jalnorix.mengju.fragment.detail.PaintDetailFragment;
import com.jalnorix.mengju.input.KJEmojiFragment;
import com.jalnorix.mengju.input.OnSendClickListener;
import com.jalnorix.mengju.input.ToolBarFragment;
import com.jalnorix.mengju.share.ShareView;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.TagColorUtil;
import com.jalnorix.mengju.util.UiUtils;

import java.util.Map;

public class DetailActivity extends BaseActivity implements OnSendClickListener {

    /**
     * Intent extra key read in init; its value is one of the DISPLAY_* constants, and DISPLAY_NEWS
     * is used when the extra is absent.
     */
    public static final String BUNDLE_KEY_DISPLAY_TYPE = "BUNDLE_KEY_DISPLAY_TYPE";
    public static final int DISPLAY_NEWS = 0; // 快报
    public static final int DISPLAY_EVENT = 1; // 活动
    public static final int DISPLAY_PAINT = 2; // 画手
    public static final int DISPLAY_DAILY = 3; // 日签
    /**
     * init has cases only for EVENT, PAINT and DAILY; NEWS and PICTURES fall into its default
     * branch.
     */
    public static final int DISPLAY_PICTURES = 4; // 查图
    /**
     * Read from the "isTui" extra; when true, both back() and the back key open the home activity
     * before finishing.
     */
    private boolean isTui = false;

    @Bind(R.id.rl_back)
    RelativeLayout rl_back;
    @Bind(R.id.tv_title)
    TextView title;
    @Bind(R.id.tv_commit)
    TextView commit;
    @Bind(R.id.iv_commit)
    ImageView iv_commit;
    @Bind(R.id.rl_right)
    RelativeLayout rl_right;


    /**
     * Both input fragments are created up front; init attaches only one of them to emoji_keyboard,
     * but it always sets the listener on toolFragment.
     */
    public KJEmojiFragment emojiFragment = new KJEmojiFragment();
    public ToolBarFragment toolFragment = new ToolBarFragment();
    /**
     * 分享
     */
    @Bind(R.id.layout_shareView)
    ShareView mShareView;
    /**
     * Set in init and never null after it: either the hosted fragment, if that fragment implements
     * OnSendClickListener, or an empty implementation whose two getters return null.
     */
    private OnSendClickListener currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        isTui = getIntent().getBooleanExtra("isTui", false);
        // Must run before initView, which uses rl_right and mShareView.
        ButterKnife.bind(this);
        initView();
        init();

    }


    /**
     * Shared by rl_right and the share panel's content area. On rl_right it shares the single
     * picture when isShare is true; otherwise it casts currentFragment to EventDetailFragment and
     * calls goRule.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_right:
                    if (isShare) {
                        handleShare(true);
                    } else {
                        ((EventDetailFragment) currentFragment).goRule();
                    }
                    break;
                case R.id.layout_share_content://点击空白处，取消分享
                    mShareView.dismissShare();
                    break;
                default:
                    break;
            }
        }
    };

    private void initView() {
        // Replaces the listener set during binding, so rl_right taps now reach clickListener.
        rl_right.setOnClickListener(clickListener);
        // Gives the share view the screen height and the shared listener, then hides it so the
        // screen opens without the panel showing.
        mShareView.init(StringUtils.getDisplayMetrics().heightPixels, clickListener);
        mShareView.setBgColor(TagColorUtil.getBgColorType(context, ""));
        mShareView.dismissShare();
    }

    private void init() {
        // Stay 0 and null for any display type other than EVENT, PAINT or DAILY.
        int actionBarTitle = 0;
        BaseFragment fragment = null;
        int displayType = getIntent().getIntExtra(BUNDLE_KEY_DISPLAY_TYPE, DISPLAY_NEWS);
        switch (displayType) {
            case DISPLAY_EVENT:
                actionBarTitle = R.string.detail_event;
                EventDetailFragment fragment0 = new EventDetailFragment();

                fragment = fragment0;
                break;
            case DISPLAY_PAINT:
                actionBarTitle = R.string.detail_paint;
                fragment = new PaintDetailFragment();
                break;
            case DISPLAY_DAILY:
                actionBarTitle = R.string.detail_daily;
                fragment = new DailyDetailFragment();
                break;
            default:
                break;
        }
        title.setText(actionBarTitle);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        trans.replace(R.id.container, fragment);
        // commitAllowingStateLoss lets the replace go ahead even after state has been saved, at
        // the cost that it may not be restored.
        trans.commitAllowingStateLoss();
        if (fragment instanceof OnSendClickListener) {
            currentFragment = (OnSendClickListener) fragment;
        } else {
            currentFragment = new OnSendClickListener() {
                @Override
                public void onClickSendButton(Editable str) {

                }

                @Override
                public void onSelectImg() {

                }

                @Override
                public void onClickFlagButton() {

                }

                @Override
                public Map<String, String> getShareInfo() {
                    return null;
                }

                @Override
                public Bitmap getBitmap() {
                    return null;
                }


            };
        }

        // The test is on currentFragment, not on fragment, so a painter or daily fragment that
        // does not implement OnSendClickListener fails it and gets the rules layout.
        if (currentFragment instanceof PaintDetailFragment || currentFragment instanceof DailyDetailFragment) {//画手或者日签时，显示分享
            commit.setVisibility(View.GONE);
            isShare = true;
            iv_commit.setVisibility(View.VISIBLE);
            // In either branch the emoji_keyboard container is filled, here with a plain commit
            // rather than the state-loss-tolerant one used above.
            getSupportFragmentManager().beginTransaction().replace(R.id.emoji_keyboard, emojiFragment).commit();
        } else {//活动详情，显示规则
            commit.setVisibility(View.VISIBLE);
            commit.setText("活动与规则");
            isShare = false;
            iv_commit.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.emoji_keyboard, toolFragment).commit();
        }


        // The toolbar's share uses the link form of handleShare (title, url, pictureUrl), while
        // rl_right uses the single-picture form; the comment and favourite actions cast
        // currentFragment to EventDetailFragment.
        toolFragment.setOnActionClickListener(new ToolBarFragment.OnActionClickListener() {
            @Override
            public void onActionClick(ToolBarFragment.ToolAction action) {

                switch (action) {
                    case ACTION_SHARE:
                        handleShare(false);
                        break;
                    case ACTION_WRITE_COMMENT:
                        ((EventDetailFragment) currentFragment).onClickSendButton(toolFragment.getTextString());
                        break;
                    case ACTION_FAVORITE:
                        ((EventDetailFragment) currentFragment).handleFavoriteOrNot();

                        break;
                }
            }
        });

    }

    private boolean isShare;

    @OnClick(R.id.rl_back)
    public void back() {
        // Hides the keyboard before finishing; when isTui is set, the home activity is started
        // first.
        UiUtils.hideSoftInput(this, getCurrentFocus());
        if (isTui) {
            UiUtils.gotoHomeActivity(DetailActivity.this);
        }
        finish();
    }

    /**
     * rl_right taps reach clickListener instead of this method, because initView sets its own
     * listener after binding.
     */
    @OnClick(R.id.rl_right)
    public void Share() {

    }

    /**
     * 处理分享
     */
    private void handleShare(boolean isSingle) {

        // Checks in order for no share map, then a null or empty pictureUrl, then (in
        // single-picture form) no bitmap yet; each case shows a toast and the panel stays hidden.
        // Example: a map whose pictureUrl is "" shows the waiting toast even if title and url are
        // present.
        Map<String, String> map = getShareInfo();
        if (map == null) {
            UiUtils.toast(context, "数据为空");

        } else if (map.get("pictureUrl") == null || "".equals(map.get("pictureUrl"))) {
            UiUtils.toast(context, "正在拉取数据，请稍候！");
        } else {
            if (isSingle) {
                if (getBitmap() == null) {
                    UiUtils.toast(context, "正在拉取数据，请稍候！");
                    return;
                }
                // getBitmap is called a second time here, and each call forwards to
                // currentFragment again.
                mShareView.setShareInfo(map.get("nickname"), map.get("pictureUrl"), getBitmap(), true);
            } else {
                mShareView.setShareInfo(map.get("title"), map.get("url"), map.get("pictureUrl"));
            }
            mShareView.showShare();
        }
    }

    /**
     * Lets the hosted fragment replace the title that init set from a string resource.
     */
    public void setFragmentTitle(String titleText) {
        title.setText(titleText);
    }

    @Override
    public void onClickSendButton(Editable str) {
        currentFragment.onClickSendButton(str);
    }

    @Override
    public void onSelectImg() {
        currentFragment.onSelectImg();
    }

    /**
     * Unlike the other two callbacks, this one is not forwarded to currentFragment.
     */
    @Override
    public void onClickFlagButton() {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press first closes the share panel if it is open. Without isTui it then uses the
        // default handling. With isTui it opens home and finishes, then tries the edit-text reset
        // below; any NullPointerException there is caught, and the method falls through to the
        // default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {

            if(mShareView.isVisible()){
                mShareView.dismissShare();
                return true;
            }
            if (!isTui)
                return super.onKeyDown(keyCode, event);
            UiUtils.gotoHomeActivity(DetailActivity.this);
            finish();
            try {
                emojiFragment.hideAllKeyBoard();
                // A non-null tag is cleared, the hint is reset and the key is consumed; a null tag
                // moves on to the toolbar fragment's edit text.
                if (emojiFragment.getEditText().getTag() == null) {

                } else {
                    emojiFragment.getEditText().setTag(null);
                    emojiFragment.getEditText().setHint("说点什么吧");
                    return true;
                }
                toolFragment.hideAllKeyBoard();
                if (toolFragment.getEditText().getTag() == null) {

                } else {
                    toolFragment.getEditText().setTag(null);
                    toolFragment.getEditText().setHint("说点什么吧");
                    return true;
                }
            } catch (NullPointerException ex) {

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public Map<String, String> getShareInfo() {
        // Both getters return null when the hosted fragment did not implement OnSendClickListener,
        // and handleShare reports that as missing data.
        return currentFragment.getShareInfo();
    }

    @Override
    public Bitmap getBitmap() {
        return currentFragment.getBitmap();
    }
}
