/*
 * Shows a painter's profile header above a grid of that painter's paints, inside a
 * UserInfoActivity whose own title it hides. The painter id and the isTui and isList flags come
 * from the host activity's intent. Loading is chained: initHeaderData fetches the profile, and
 * only a successful reply fills the header and calls requestList, which fetches the grid page by
 * page with lastId as cursor. Tapping the EmptyLayout restarts that chain from the profile
 * request. When isTui is set, both the back button and the back key send the user to the home
 * activity.
 */
package com.jalnorix.mengju.fragment.paint;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.PainterAdapter;
import com.jalnorix.mengju.base.BaseGridFragment;
import com.jalnorix.mengju.base.MyBaseAdapter;
import com.jalnorix.mengju.entity.PainterDetail;
import com.jalnorix.mengju.entity.PainterDetailInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.EmptyLayout;
import com.jalnorix.mengju.widget.HeaderFooterGridView;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PainterDetailFragment extends BaseGridFragment {
    private UserInfoActivity mActivity;

    private HeaderFooterGridView mGridView;
    private EmptyLayout mEmptyLayout;
    private SimpleDraweeView comicer_img;
    private TextView comicer_name;
    private ImageView comicer_gender;
    private TextView user_likenum;
    private TextView guess_num;
    private TextView comic_num;
    public ArrayList<PainterDetail.PainterInfo> datas = null;

    private PainterAdapter mPainterAdapter;
    private String pid;
    private String lastId = "";
    /**
     * Read from the intent; when true, leaving this screen opens the home activity.
     */
    private boolean isTui;
    private boolean isList;

    /**
     * Stays 0 until the profile loads; onClick relies on this to block the daily action.
     */
    private int uid;

    private RelativeLayout rl_title;
    private int headerHeight;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if this fragment is hosted by any activity other than
        // UserInfoActivity.
        mActivity = (UserInfoActivity) activity;
        mActivity.setActivityTitleGone();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_comicer_detail, container, false);

        // Intent extras are read before initView, because initView passes isList to the
        // PainterAdapter it creates.
        pid = mActivity.getIntent().getStringExtra("painter_id");
        isTui = mActivity.getIntent().getBooleanExtra("isTui", false);
        isList = mActivity.getIntent().getBooleanExtra("isList", false);

        datas = new ArrayList<PainterDetail.PainterInfo>();
        initView(view);
        // Called after initView, so getGridView and getAdapter already return the new grid and
        // adapter.
        super.onCreateView(inflater, container, savedInstanceState);
        mEmptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);
        initHeaderData();
        return view;
    }

    @SuppressLint("NewApi")
    private void initView(View view) {
        mGridView = (HeaderFooterGridView)view. findViewById(R.id.list);
        mEmptyLayout = (EmptyLayout)view. findViewById(R.id.error_layout);
        mEmptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Retries the whole chain: profile first, then the grid.
                initHeaderData();
            }
        });
        // Both clicks go to this fragment's onClick.
        view.findViewById(R.id.rl_back).setOnClickListener(this);
        view.findViewById(R.id.tv_daily).setOnClickListener(this);
        rl_title = (RelativeLayout)view. findViewById(R.id.rl_title);
        View headerView = LayoutInflater.from(getActivity()).inflate(
                R.layout.header_painter_detail, null);
        initHeader(headerView);
        mGridView.addHeaderView(headerView);
        mPainterAdapter = new PainterAdapter(isList,mActivity);
    }

    @Override
    protected RelativeLayout getTitleLayout() {
        return rl_title;
    }

    @Override
    protected boolean getIsTitleTrans() {
        return true;
    }

    @Override
    protected int getPaintSize() {
        return 10;
    }

    private void initHeader(View view) {
        comicer_img = (SimpleDraweeView)view. findViewById(R.id.comicer_img);
        comicer_name = (TextView)view. findViewById(R.id.comicer_name);
        comicer_gender = (ImageView)view. findViewById(R.id.comicer_gender);
        user_likenum = (TextView)view. findViewById(R.id.tv_comic_like_num);
        guess_num = (TextView)view. findViewById(R.id.tv_comic_guess_num);
        comic_num = (TextView)view. findViewById(R.id.tv_comicer_num);
        LinearLayout ll_daily = (LinearLayout)view. findViewById(R.id.ll_daily);
        // The daily section and the painter view inside the header are hidden here.
        ll_daily.setVisibility(View.GONE);
        View v_painter =view. findViewById(R.id.v_painter);
        v_painter.setVisibility(View.GONE);
    }


    private void initHeaderData() {

        MainFactory.getInstance().getPainterUserInfo(pid, new Callback<PainterDetailInfo>() {
            @Override
            public void success(PainterDetailInfo painterDetailInfo, Response response) {
                if (painterDetailInfo != null && 1 == painterDetailInfo.code) {
                    // The grid is requested only after the profile succeeds. A failed profile
                    // shows NETWORK_ERROR, and tapping that runs initHeaderData again.
                    requestList(0);
                    loadHeaderFinish(painterDetailInfo);
                } else {
                    mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }

            @Override
            public void failure(RetrofitError error) {
                mEmptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            }
        });

    }


    /**
     * Counts are concatenated with an empty string because TextView.setText(int) would treat a
     * bare int as a string resource id. A gender of 1 picks the male drawable; any other value
     * picks the other one. Storing uid here makes tv_daily usable.
     */
    protected void loadHeaderFinish(PainterDetailInfo response) {
        user_likenum.setText(response.data.likedNum + "");
        guess_num.setText(response.data.guessPass + "");
        comic_num.setText(response.data.originalNum + "");
        comicer_name.setText(response.data.nickname);
        uid = response.data.id;
        if (1 == response.data.gender) {
            comicer_gender.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.male));
        } else {
            comicer_gender.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.famle));
        }
        FrescoHelper.displayImage2Cir(comicer_img, response.data.avatar, true);
        setFootState(1);
    }



    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.rl_back:
                // With isTui set, the home activity is started first and this activity still
                // finishes.
                if (isTui) {
                    UiUtils.gotoHomeActivity(mActivity);
                }
                mActivity.finish();
                break;
            case R.id.tv_daily:
                // A uid of 0 means the profile has not arrived yet, so a loading toast is shown
                // instead.
                if(uid == 0) {
                    UiUtils.toast(mActivity, "正在加载数据中！");
                }else {
                    UiUtils.showDailyUser2Param(mActivity, 19, uid + "", true);
                }
                break;

        }
    }

    @Override
    public boolean onBackPressed() {
        // Returning true reports the back key as handled once home is opened.
        if (isTui) {
            UiUtils.gotoHomeActivity(mActivity);
            return true;
        }
        return super.onBackPressed();
    }


    @Override
    public MyBaseAdapter getAdapter() {
        return mPainterAdapter;
    }

    @Override
    public HeaderFooterGridView getGridView() {
        return mGridView;
    }

    @Override
    public void requestList(int page) {
        setState(2);

        MainFactory.getInstance().getOtherPainterPaintList(pid, lastId, new Callback<PainterDetail>() {
            @Override
            public void success(PainterDetail painterDetail, Response response) {
                if (painterDetail != null && 1 == painterDetail.code) {
                    mEmptyLayout.setErrorType(EmptyLayout.HIDE_LAYOUT);

                    // Moves the cursor to the last item's id, so the next page continues after it.
                    if (painterDetail.data.size() > 1) {
                        lastId = painterDetail.data.get(painterDetail.data.size() - 1).id;
                    }
                    executeOnLoadFinish(true, painterDetail.data);
                    if (mPainterAdapter.getCount() == 0) {
                        // NODATA_ENABLE_CLICK lets a tap on the empty view rerun initHeaderData
                        // through the listener set in initView.
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
                    }
                } else {
                    if (mPainterAdapter.getCount() == 0) {
                        mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
                    }
                }
            }

            @Override
            public void failure(RetrofitError error) {
                // A failed page changes nothing when the grid already has items; only an empty
                // grid shows the clickable no-data view.
                if (mPainterAdapter.getCount() == 0) {
                    mEmptyLayout.setErrorType(EmptyLayout.NODATA_ENABLE_CLICK);
                }
            }
        });
    }
}
