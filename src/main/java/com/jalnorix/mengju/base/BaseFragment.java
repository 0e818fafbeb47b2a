/*
 * Base fragment over LasyFragment that gathers helpers for its subclasses. The startActivity
 * overloads each build an explicit Intent and launch it through the host activity. $ wraps
 * findViewById with a generic cast. The wait-dialog methods forward to the host activity when it
 * implements DialogControl; otherwise they do nothing or return null. onCreate records the
 * screen's pixel size for subclasses. lazyLoad, onClick and onBackPressed are empty defaults meant
 * to be overridden.
 */
package com.jalnorix.mengju.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;

import com.jalnorix.mengju.R;
import com.jalnorix.mengju.dialog.DialogControl;
import com.jalnorix.mengju.dialog.WaitDialog;

import java.util.HashMap;
import java.util.Set;

public class BaseFragment extends LasyFragment implements View.OnClickListener{
    protected void startActivity(Class<? extends FragmentActivity> c){
        Intent intent = new Intent(getActivity(),c);
        getActivity().startActivity(intent);
       
    }
    /**
     * Each map value is turned into a String by concatenation, so the target reads every extra as
     * a String and a null value arrives as "null"; a null map throws at keySet.
     */
    protected void startActivity(Class<? extends FragmentActivity> c,HashMap<String,Object> map){
        Intent intent = new Intent(getActivity(),c);
        Set<String> keys = map.keySet();
        for(String str:keys){
          intent.putExtra(str, map.get(str)+"");
        }
        getActivity().startActivity(intent);
       
    }
    protected void startActivity(Class<? extends FragmentActivity> c,int id){
        Intent intent = new Intent(getActivity(),c);
        // Sent under the key "id" as an int extra.
        intent.putExtra("id", id);
        getActivity().startActivity(intent);
       
    }
    protected void startActivity(Class<? extends FragmentActivity> c,String k,boolean b){
        Intent intent = new Intent(getActivity(),c);
        intent.putExtra(k, b);
        getActivity().startActivity(intent);
       
    }
    /**
     * Unchecked cast: asking for the wrong view type fails with ClassCastException where the
     * result is assigned.
     */
    protected  <T extends View> T $(View view,int ResId) {
    	return (T)view.findViewById(ResId);
    }
    @Override
    protected void lazyLoad() {
        
    }
    
    protected void hideWaitDialog() {
		FragmentActivity activity = getActivity();
		if(activity instanceof DialogControl) {
			((DialogControl) activity).hideWaitDialog();
		}
	}
	
	protected WaitDialog showWaitDialog() {
		return showWaitDialog(R.string.loading);
	}
	
	protected WaitDialog showWaitDialog(int res) {
		FragmentActivity activity = getActivity();
		if(activity instanceof DialogControl) {
			return ((DialogControl) activity).showWaitDialog(res);
		}
		// Null when the host is not a DialogControl, so callers must check before using the
		// dialog.
		return null;
	}
	
	protected WaitDialog showWaitDialog(String hint) {
		FragmentActivity activity = getActivity();
		if(activity instanceof DialogControl) {
			return ((DialogControl) activity).showWaitDialog(hint);
		}
		return null;
	}
    /**
     * 是否处理返回事件
     * @return  true->处理，false->采用默认处理
     */
    public boolean onBackPressed(){
        return false;
    }
    public static final int STATE_NONE = 0;
    public static final int STATE_REFRESH = 1;
    public static final int STATE_LOADMORE = 2;
    public static final int STATE_NOMORE = 3;
    public static final int STATE_PRESSNONE = 4;// 点击加载更多
    
    /**
     * Static and shared by all instances; subclasses that declare their own mState hide this one.
     */
    public static int mState = STATE_NONE;
    public int screenWidth;
    public int screenHeigh;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Reads the default display's size in pixels; getActivity is assumed non-null while
    	// onCreate runs.
    	DisplayMetrics dm =new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth= dm.widthPixels;
        screenHeigh = dm.heightPixels;
    }

	@Override
	public void onClick(View v) {
		
	}

}
