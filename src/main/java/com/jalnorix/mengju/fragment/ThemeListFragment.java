/*
 * Shows a paged list of photo posts for a theme or a tag search inside a UserInfoActivity, and
 * takes its mode from the host activity's intent extras. When isThemeSearch is true, it lists the
 * theme's posts and adds a search header. Pressing Enter there with non-empty text opens a new
 * UserInfoActivity in search-result mode. requestList picks one of three server calls, and the
 * shared callback advances the lastId/lastTime cursor or, on code 2003, offers a purchase dialog.
 * A broadcast receiver registered in onCreate and released in onDestroy makes the handler open a
 * display-type-9 UserInfoActivity 500 ms after the broadcast.
 */
package com.jalnorix.mengju.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalnorix.mengju.AppConfig;
import com.jalnorix.mengju.R;
import com.jalnorix.mengju.activity.UserInfoActivity;
import com.jalnorix.mengju.adapter.ThemeListAdapter;
import com.jalnorix.mengju.base.BaseListAdapter;
import com.jalnorix.mengju.base.BaseListFragment2;
import com.jalnorix.mengju.dialog.CommonDialog;
import com.jalnorix.mengju.dialog.DialogHelper;
import com.jalnorix.mengju.entity.PhotosInfo;
import com.jalnorix.mengju.retrofit.MainFactory;
import com.jalnorix.mengju.retrofit.MainFactory2;
import com.jalnorix.mengju.util.BroadcastReceiverCallback;
import com.jalnorix.mengju.util.Logger;
import com.jalnorix.mengju.util.UiUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ThemeListFragment extends BaseListFragment2{
	private UserInfoActivity mActivity;
	/**
	 * lastId and lastTime form the paging cursor sent with every request; both return to 0 when
	 * page 0 is requested and are taken from the last item of each successful page.
	 */
	private int lastId = 0;
	private long lastTime=0;
	private EditText edit_search;
	private ImageView iv_clear;
	private String searchTag;
	private int themeId;
	private boolean isThemeId,isThemeSearch; //isThemeId:true is search by themeId;false is search by all.
    private BroadcastReceiver buyThemeRecciver;
    /**
     * Message code used both to post the delayed message and to recognise it in handler.
     */
    private int buyTheme= 1200;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// onCreate depends on this field being set, which holds because onAttach runs first; a
		// host that is not a UserInfoActivity fails here with ClassCastException.
		mActivity = (UserInfoActivity) activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // requestList calls replace on searchTag, so the host intent must carry this extra.
        searchTag=mActivity.getIntent().getStringExtra("searchTag");
        themeId=mActivity.getIntent().getIntExtra("themeId", 0);
        isThemeId=mActivity.getIntent().getBooleanExtra("isThemeID", false);
        //isThemeSearch=true: show the search bar and all posts of the theme; false: show search results
        isThemeSearch=mActivity.getIntent().getBooleanExtra("isThemeSearch", true);
		mActivity.setFragmentTitle("#"+searchTag+"#");
		Logger.d("searchTag="+searchTag);
        initReceiver();
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
        LayoutInflater _inflater = LayoutInflater.from(getActivity());
		// The header is inflated in every mode, so edit_search and iv_clear exist and get their
		// listeners even when the header is not added.
		View headerView = _inflater.inflate(R.layout.layout_search_header, null);
		edit_search=(EditText) headerView.findViewById(R.id.search_edittext);
		Logger.d("searchTag"+searchTag);
		edit_search.setHint("搜索"+searchTag);
		iv_clear=(ImageView) headerView.findViewById(R.id.iv_clear);
        //the search bar is only shown while displaying all images of the theme
        if(isThemeSearch)
            mListView.addHeaderView(headerView);
		edit_search.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the clear icon visible exactly while the field holds text.
				if(s.length()==0){
					iv_clear.setVisibility(View.GONE);
				}else{
					iv_clear.setVisibility(View.VISIBLE);
				}
			}
		});
		iv_clear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				edit_search.setText("");
			}
		});
		edit_search.setOnKeyListener(onKeyListener);
	}
	
	
	
	private void getSearchPhotosData(String tagName) {
		Intent intent=new Intent(mActivity, UserInfoActivity.class);
		intent.putExtra("USER_INFO_DISPLAY_TYPE", 2);
        intent.putExtra("searchTag",tagName);
        intent.putExtra("themeId",themeId);
        // The result screen searches within this themeId rather than across all themes.
        intent.putExtra("isThemeID",true);
        //must be isThemeSearch is false ,will be display search info
        intent.putExtra("isThemeSearch",false);
		startActivity(intent);
	}
	
    /**
     * Returns true for any non-empty text, including whitespace only, such as a single space.
     */
    public boolean checkEdittext(){
        String tag = edit_search.getText().toString();
        if (tag != null && !tag.equals(""))
            return true;
        else
            return false;
    }
    
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acting only on key-up makes one Enter press start one search; returning true
			// consumes it, while other keys pass through.
			if(keyCode == KeyEvent.KEYCODE_ENTER && KeyEvent.ACTION_UP == event.getAction() && checkEdittext()){
				UiUtils.hideSoftInput(mActivity, v);
				getSearchPhotosData(edit_search.getText().toString());
				return true;
			}
			return false;
		}
	};

    
	private void initReceiver() {
		buyThemeRecciver = UiUtils.registerReceiver(mActivity,
				AppConfig.APP_BUYTHEME_WITH_NORMAL_BROADCAST,
				new BroadcastReceiverCallback() {
					@Override
					public void receiver(Context context, Intent intent) {
						// Waits 500 ms before the handler opens the purchase screen.
						handler.sendEmptyMessageDelayed(buyTheme, 500);
					}
				});
	}

	@Override
	public BaseListAdapter getListAdapter() {
		return new ThemeListAdapter();
	}

	@Override
	public void requestList(int page) {
		// Page 0 is a refresh: the cursor is zeroed so the server answers from the start.
		if(page==0){
			lastId=0;
			lastTime=0;
			super.setCurrrentPage();
		}
	    // Only the two search branches use tagName; e.g. "cat, dog" becomes "cat,//%20dog", then
	    // loses the comma, and the "/" removal strips the slashes, giving "cat%20dog".
	    String tagName=searchTag.replace(" ", "//%20").replace("，", "").replace("~", "").replace(",", "").replace("/", "").replace(";", "").replace("。", "");
		
		// Theme-list mode ignores the tag and queries by themeId alone.
		if(isThemeSearch){
			Logger.d("!isThemeSearch");
			MainFactory.getInstance().getThemeList(""+themeId, ""+lastId,""+lastTime, callBack);
		}else{
			if(isThemeId){
                Logger.d("isThemeSearch  true=isThemeId");
				MainFactory2.getInstance().getThemeSearchList(tagName,""+themeId, ""+lastId,""+lastTime, callBack);
			}else{
                Logger.d("isThemeSearch  false=isThemeId");
				MainFactory2.getInstance().getThemeAllSearchList(tagName, ""+lastId, ""+lastTime, callBack);
			}
		}
	}

	retrofit.Callback<PhotosInfo> callBack=new retrofit.Callback<PhotosInfo>() {

		@Override
		public void success(PhotosInfo list, Response response) {
			mListView.setRefreshSuccess("加载成功");
			if(list!=null){
				// On code 2003 the purchase dialog is shown and no data is loaded.
				if(2003 == list.code){
					showExamCode(mActivity);
					mEmptyLayout.setErrorType(4);
				}else if (1 == list.code) {
					mEmptyLayout.setErrorType(4);
					// The cursor moves only when a page holds more than one item, so a one-item
					// page leaves lastId as it was.
					if (list.data.size() > 1){
						lastId = list.data.get(list.data.size() - 1).getId();
						// lastTime is only tracked when isThemeId is true; otherwise it stays 0 in
						// every request.
						if(isThemeId)
							lastTime=list.data.get(list.data.size() - 1).getPostTime();
					}
					executeOnLoadDataSuccess(list.data);
				} else {
					executeOnLoadDataError();
				}
			}else{
				executeOnLoadDataError();
			}
		}
		@Override
		public void failure(RetrofitError error) {
			executeOnLoadDataError();
		}
	};
    /**
     * Confirming broadcasts APP_BUYTHEME_BROADCAST and finishes the host activity; cancel only
     * closes the dialog.
     */
    private void showExamCode(final Context context) {
        final CommonDialog dialog = DialogHelper.getPinterestDialogCancelable(context);
        dialog.setTitle("购买");
        dialog.setMessage(R.string.buy_theme);
        dialog.setNegativeButton(R.string.cancle, null);
        dialog.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
                UiUtils.sendReceiver(context,AppConfig.APP_BUYTHEME_BROADCAST);
                mActivity.finish();
            }
        });
        dialog.show();
    }
    public Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Other message codes are ignored.
			if(buyTheme == msg.what) {
                Intent intent = new Intent(mActivity, UserInfoActivity.class);
                intent.putExtra("USER_INFO_DISPLAY_TYPE", 9);
                mActivity.startActivity(intent);
                mActivity.overridePendingTransition(R.anim.umeng_socialize_slide_in_from_bottom, R.anim.umeng_socialize_fade_out);
            }
		}
	};
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the receiver registered in onCreate so that it does not outlive the fragment.
        UiUtils.destroyReceiver(mActivity,buyThemeRecciver);
    }
}
