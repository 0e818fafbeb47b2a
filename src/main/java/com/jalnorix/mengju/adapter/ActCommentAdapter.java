/*
 * Shows comments in a list, binding avatar, nickname, floor, content and a relative time to each
 * comment_item row, and lets a tap open a popup with report and copy actions. The type chosen at
 * construction selects the behaviour: type 2 gets no popup and would report through the event
 * endpoint with aid, while other types report by comment id and type. Rows come from
 * BaseListAdapter's _data, cast to MyCommentFix. mPopupWindow holds the most recently opened
 * popup, which both the copy action and the shared reportCallBack dismiss.
 */
package com.jalnorix.mengju.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.jalnorix.mengju.FrescoHelper;
import com.jalnorix.mengju.MyApplication;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.MyCommentFix;
import com.jalnorix.mengju.util.DateUtil;
import com.jalnorix.mengju.util.HTMLUtil;
import com.jalnorix.mengju.util.StringUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.CustomPopupWindow;

/**
 * 评论adapter
 */
public class ActCommentAdapter extends BaseListAdapter {

    /**
     * Compared only against 2 here; any other value is passed on to reportComment unchanged.
     */
    private int type;
    /**
     * Read only by the type 2 report path; the two-argument constructor leaves it at 0.
     */
    private int aid;
    private Activity mActivity;
    private CustomPopupWindow mPopupWindow;

    public ActCommentAdapter() {
    }

    public ActCommentAdapter(Activity activity, int type) {
        this.mActivity = activity;
        this.type = type;
    }

    public ActCommentAdapter(Activity activity, int type, int aid) {
        this.mActivity = activity;
        this.type = type;
        this.aid = aid;
    }

    @Override
    public View getRealView(int position, View commentItem_view, final ViewGroup parent) {
        final ListViewItem viewItem;
        // A recycled row that has no holder tag is inflated again instead of being cast, so
        // viewItem is never null.
        if (commentItem_view == null || commentItem_view.getTag() == null) {
            commentItem_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item,null);
            viewItem = new ListViewItem(commentItem_view);
            commentItem_view.setTag(viewItem);
        } else
            viewItem = (ListViewItem) commentItem_view.getTag();

        final MyCommentFix info = (MyCommentFix) _data.get(position);

        String images = info.avatar;
        FrescoHelper.displayImage2Cir(viewItem.comment_img, images, null, parent.getContext().getResources(), true);

        viewItem.comment_username.setText(info.nickname);
        // A floor of 3 is shown as "3#".
        viewItem.comment_floor.setText(info.floor+"#");
        viewItem.comment_content.setText(info.content);
        String myDate = StringUtils.friendly_time(DateUtil.formatYMDHMSDate(info.createTime));
        viewItem.comment_time.setText(myDate);


        // A final copy lets the click listener read the row's height when it places the popup.
        final View view = commentItem_view;
        commentItem_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // no popup for type 2
                if(2 != type){
                    // A new popup is built on every tap and replaces the field, so later dismiss
                    // calls reach only the latest popup.
                    mPopupWindow = new CustomPopupWindow(parent.getContext(),R.layout.pop);
                    int width = mPopupWindow.getWidth();
                    mPopupWindow.setHeight(mPopupWindow.getHeight());
                    int mScreenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
                    
                    // Example: a 1080 px screen and a 600 px popup give xoff 240, which centres
                    // the popup when the row starts at the screen's left edge.
                    int xoff = (mScreenWidth - width)/2;
                    // showAsDropDown places the popup below the row, so shifting it up by its own
                    // height plus half the row's height puts its bottom edge at the row's middle;
                    // a 200 px popup and a 120 px row give -260.
                    int yoff = mPopupWindow.getHeight()+view.getHeight()/2;
                    mPopupWindow.showAsDropDown(view,xoff, -yoff);
                    View mView = mPopupWindow.getView();
                    
                    TextView report = (TextView) mView.findViewById(R.id.btn_report);
                    TextView mCopy = (TextView) mView.findViewById(R.id.btn_copy);
                    
                    report.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if(2 ==type){
                                handleReport(""+ info.id);
                            }else{
                                handleReport(info.cid);
                            }
                            
                        }

                    });

                    mCopy.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // HTML tags are stripped before copying, so the clipboard receives
                            // plain text.
                            UiUtils.copyTextToBoard(HTMLUtil.delHTMLTag(info.content));
                            if (mPopupWindow != null) {
                                mPopupWindow.dismiss();
                            }
                            
                        }
                    });
                }
            }
        });
        
        return commentItem_view;
    }

    
    /**
     * 举报评论
     * @param cid
     */
    protected void handleReport(String cid) {
        // Type 2 comments are reported through the event endpoint with the adapter's aid; every
        // other type sends the comment id together with its type.
        if(2 == type){
            HttpClient.getInstance().reportEventComment(aid,cid,reportCallBack);
        }else {
            HttpClient.getInstance().reportComment(cid,type,reportCallBack);
        }
    }

    Callback<BaseResponse> reportCallBack = new Callback<BaseResponse>() {

        @Override
        public void result(BaseResponse object) {
            // Success means a non-null response whose code is 1; anything else, including a null
            // response, shows the retry toast.
            if(object!=null && 1==object.code){
                UiUtils.toast(MyApplication.getContext(),"举报成功！");
            }else{
                UiUtils.toast(MyApplication.getContext(),"举报失败！请重试");
            }
            // Closes the popup that is current when the response arrives, after either toast.
            mPopupWindow.dismiss();
            
        }
    };

    public class ListViewItem {
        @InjectView(R.id.comment_img) SimpleDraweeView comment_img;
        @InjectView(R.id.comment_username) TextView comment_username;
        @InjectView(R.id.comment_floor) TextView comment_floor;
        @InjectView(R.id.comment_content) TextView comment_content;
        @InjectView(R.id.comment_time) TextView comment_time;

        ListViewItem(View view){
            // ButterKnife.inject sets each @InjectView field from the row by its id.
            ButterKnife.inject(this, view);
        }

    }
}
