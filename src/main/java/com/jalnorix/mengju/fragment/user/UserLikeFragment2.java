/*
 * Shows the user's liked image sets from the server, after first offering to upload likes kept in
 * the local UserLikeHelper database. When the view is created, it checks the saved flag and the
 * local rows to decide whether to show the sync bar and gather local ids into a JSON array.
 * Syncing fetches an atk value, then sends the ids with it. A successful upload, or the user
 * agreeing to discard, sets the flag, deletes local likes and reloads page 0. requestList does
 * nothing until isSynchro is true, and it pages with the lastId cursor.
 */
package com.jalnorix.mengju.fragment.user;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.ImageListActivity;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.CollectionAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.connector.Callback;
import com.jalnorix.mengju.connector.HttpClient;
import com.jalnorix.mengju.connector.response.UserLikeResponse;
import com.jalnorix.mengju.db.UserLikeHelper;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.AtkInfo;
import com.jalnorix.mengju.entity.BaseResponse;
import com.jalnorix.mengju.entity.CollectionInfo;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.SharedPreferencesUtils;
import com.jalnorix.mengju.util.UiUtils;
import com.jalnorix.mengju.widget.xlistview.ZrcListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class UserLikeFragment2 extends BaseListFragment2{

    /**
     * The cast means this fragment may only be hosted by UserInfoActivity; any other host throws
     * ClassCastException in onCreate.
     */
    private UserInfoActivity mActivity;
    private UserLikeHelper helper;
    private FrameLayout fl_syn;
    /**
     * Kept as a field so the retry button in showAsynDialog resends exactly the payload built in
     * onViewCreated.
     */
    private JSONArray jsonarray;
    /**
     * Gates requestList. It is seeded from the saved preference and set true once syncing
     * succeeds, is declined, or has nothing to upload.
     */
    private boolean isSynchro;
    /**
     * Paging cursor sent to getUserLike. It is empty for the first page and reset to empty
     * whenever page 0 is requested.
     */
    private String lastId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (UserInfoActivity) getActivity();
        // Read here, before onViewCreated, because that method uses the flag to decide whether the
        // sync bar appears.
        isSynchro = SharedPreferencesUtils.getBoolean(mActivity, "isSynUserLikeImage", false);
        mActivity.setFragmentTitle("Liked");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        helper = new UserLikeHelper(mActivity);
        List<String> ImageIds = new ArrayList<String>();
        fl_syn = (FrameLayout) view.findViewById(R.id.fl_syn);
        List<CollectionInfo> infos = helper.findDownload();
        // The bar is shown only when the sync was never marked done and at least one local like
        // exists.
        if (!isSynchro && infos != null && infos.size() > 0) {
            fl_syn.setVisibility(View.VISIBLE);
            Logger.d("infos.size" + infos.size());
            for (CollectionInfo info : infos) {
                Logger.d("info.id" + info.getId());
                // Ids are stored as strings, so local ids 12 and 40 become the JSON array
                // ["12","40"].
                ImageIds.add(info.getId() + "");
            }
            jsonarray = new JSONArray(ImageIds);
            view.findViewById(R.id.tv_syn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    synchrUserLike(jsonarray.toString());
                }
            });
        } else {
            fl_syn.setVisibility(View.GONE);
            // With nothing to upload, the list may load at once. The preference is not saved here,
            // so the local table is checked again next time.
            isSynchro = true;
        }

        // Called only after isSynchro is settled, so a list request made from the base class sees
        // the final flag.
        super.onViewCreated(view, savedInstanceState);

        mListView.setOnItemClickListener(new ZrcListView.OnItemClickListener() {
            @Override
            public void onItemClick(ZrcListView parent, View view, int position, long id) {
                Intent intent = new Intent(parent.getContext(), ImageListActivity.class);
                // Adapter items must be UserLikeResponse.UserLikeInfo; pid and title are passed on
                // to ImageListActivity.
                UserLikeResponse.UserLikeInfo info = (UserLikeResponse.UserLikeInfo) mAdapter.getItem(position);
                intent.putExtra("id", info.pid);
                intent.putExtra("title", info.title);
                parent.getContext().startActivity(intent);
            }
        });
    }


    /**
     * Two chained calls: getAtk first, then synchroImageIds with that atk and the JSON id list.
     * Every exit path hides the wait dialog. Each failure, whether the atk step or the upload,
     * opens the retry/cancel dialog.
     */
    private void synchrUserLike(final String ids) {
        Logger.d("ids" + ids.toString());
        showWaitDialog("正在同步图集！");
        HttpClient.getInstance().getAtk(new Callback<AtkInfo>() {
            @Override
            public void result(AtkInfo response) {
                if (response != null && 1 == response.code) {
                    HttpClient.getInstance().synchroImageIds(response.atk, ids, new Callback<BaseResponse>() {
                        @Override
                        public void result(BaseResponse response) {
                            if (response != null) {
                                if (1 == response.code) {
                                    SharedPreferencesUtils.saveBoolean(getActivity(), "isSynUserLikeImage", true);
                                    isSynchro = true;
                                    hideWaitDialog();
                                    fl_syn.setVisibility(View.GONE);
                                    UiUtils.toast(getActivity(), "数据同步成功！");
                                    // Local likes are deleted only after the server reports code
                                    // 1. requestList(0) then reloads from the server, now that
                                    // isSynchro is true.
                                    helper.deleteAllLiked();
                                    requestList(0);
                                } else {
                                    {
                                        hideWaitDialog();
                                        // A null or empty server message falls back to a generic
                                        // error text.
                                        if (response.msg == null || "".equals(response.msg)) {
                                            showAsynDialog("同步数据出错");
                                        } else {
                                            showAsynDialog(response.msg);
                                        }
                                    }
                                }
                            } else {
                                hideWaitDialog();
                                showAsynDialog("网络连接错误！");
                            }
                        }
                    });
                } else {
                    hideWaitDialog();
                    showAsynDialog("网络连接错误！");
                }
            }
        });
    }

    /**
     * Retry resends the same jsonarray. Cancel does not give up at once but asks for confirmation
     * in showConfirmDialog.
     */
    private void showAsynDialog(String msg) {
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
        dialog.setMessage(msg);
        dialog.setPositiveButton("再次同步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                synchrUserLike(jsonarray.toString());
            }
        });
        dialog.setNegativeButton("取消同步", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                showConfirmDialog();
            }
        });

        dialog.show();
    }

    /**
     * Confirming has the same effect as a successful sync, except nothing is uploaded. The flag is
     * saved, the bar hidden, local likes deleted and the list reloaded. The negative button only
     * closes the dialog, so the user stays unsynchronized.
     */
    private void showConfirmDialog() {
        CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(getActivity());
        dialog.setMessage("取消同步意味着，以前的图集点赞数据将会被清除！");
        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesUtils.saveBoolean(getActivity(), "isSynUserLikeImage", true);
                isSynchro = true;
                fl_syn.setVisibility(View.GONE);
                helper.deleteAllLiked();
                requestList(0);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.show();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_like;
    }

    @Override
    public BaseListAdapter getListAdapter() {
        return new CollectionAdapter();
    }

    @Override
    public void requestList(int page) {

        // the list is only loaded once the local likes have been synchronized or discarded
        if (isSynchro) {
            // Page 0 restarts paging from an empty cursor, so a refresh never continues from the
            // previous last id.
            if (page == 0) {
                lastId = "";
                super.setCurrrentPage();
            }
            HttpClient.getInstance().getUserLike(4, lastId, new Callback<UserLikeResponse>() {
                @Override
                public void result(UserLikeResponse response) {

                    // Ends the pull-to-refresh state before the response is inspected, so it stops
                    // on success, server error and network failure alike.
                    mListView.setRefreshSuccess("加载成功"); // 通知加载成功
                    if (response != null) {
                        if (1 == response.code) {
                            // The cursor moves to the id of the last returned item only when more
                            // than one item came back. With zero or one item, lastId keeps its
                            // previous value.
                            if (response.data.size() > 1) {
                                lastId = response.data.get(response.data.size() - 1).id;
                            }
                            executeOnLoadDataSuccess(response.data);
                        } else {
                            // A server-side error (code other than 1) shows the server's message,
                            // or a generic one if that is empty. A null response instead goes to
                            // executeOnLoadDataError.
                            mEmptyLayout.setErrorType(4);
                            if (response.msg != null && !"".equals(response.msg)) {
                                UiUtils.toast(mActivity, response.msg);
                            } else {
                                UiUtils.toast(mActivity, "获取数据失败！");
                            }
                        }
                    } else {
                        executeOnLoadDataError();
                    }
                }
            });
        }

    }
}
