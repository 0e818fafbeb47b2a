/*
 * Extends MyBaseAdapter with an optional last row for paging status. getCount adds the row and
 * getView draws it whenever state is not STATE_LESS_ONE_PAGE. Every other position goes to the
 * subclass's getRealView. Callers change state with setState and then refresh the list so the
 * footer is redrawn.
 */
package com.jalnorix.mengju.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalnorix.mengju.R;

/**
 * 列表Adapter基类：在MyBaseAdapter之上，
 * 按state在最后多出一行footer（加载中/已全部加载/暂无数据/加载出错）。
 */
public abstract class BaseListAdapter extends MyBaseAdapter {

    public static final int STATE_EMPTY_ITEM = 0;       // 没有数据，footer显示“暂无数据”
    public static final int STATE_LOAD_MORE = 1;        // 还有下一页，footer显示“加载中...”
    public static final int STATE_NO_MORE = 2;          // 已是最后一页
    public static final int STATE_LESS_ONE_PAGE = 4;    // 不显示footer（首次加载前）
    public static final int STATE_NETWORK_ERROR = 5;    // 加载下一页出错

    /**
     * Before the first load there is no footer, so an empty list shows nothing.
     */
    protected int state = STATE_LESS_ONE_PAGE;
    private View mFooterView;

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Every state except STATE_LESS_ONE_PAGE adds the footer row.
     */
    private boolean hasFooter() {
        return state == STATE_EMPTY_ITEM || state == STATE_LOAD_MORE
                || state == STATE_NO_MORE || state == STATE_NETWORK_ERROR;
    }

    @Override
    public int getCount() {
        // With 10 items in STATE_LOAD_MORE, getCount is 11 and the footer sits at position 10.
        return hasFooter() ? getDataSize() + 1 : getDataSize();
    }

    public int getDataSize() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        // The footer position returns null instead of going out of range.
        return position >= 0 && position < _data.size() ? _data.get(position) : null;
    }

    public void addItem(int position, Object obj) {
        _data.add(position, obj);
        notifyDataSetChanged();
    }

    public void clear() {
        _data.clear();
        notifyDataSetChanged();
    }

    protected LayoutInflater getLayoutInflater(Context context) {
        return LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The footer is always the last row, right after the data.
        if (hasFooter() && position == getCount() - 1) {
            // footer没有tag，子类复用convertView时据此判断
            mFooterView = getLayoutInflater(parent.getContext()).inflate(R.layout.list_cell_footer, null);
            ProgressBar progress = (ProgressBar) mFooterView.findViewById(R.id.progressbar);
            TextView text = (TextView) mFooterView.findViewById(R.id.text);
            // STATE_LESS_ONE_PAGE never gets here because hasFooter is false for it.
            switch (state) {
                case STATE_LOAD_MORE:
                    // Works because mFooterView was just assigned above.
                    setFooterViewLoading();
                    break;
                case STATE_NO_MORE:
                    progress.setVisibility(View.GONE);
                    text.setText("已全部加载");
                    break;
                case STATE_EMPTY_ITEM:
                    progress.setVisibility(View.GONE);
                    text.setText("暂无数据");
                    break;
                case STATE_NETWORK_ERROR:
                    progress.setVisibility(View.GONE);
                    text.setText("加载出错了");
                    break;
            }
            // The footer is inflated again on every call. mFooterView always holds the latest one,
            // which is what getFooterView and setFooterViewLoading act on.
            return mFooterView;
        }
        return getRealView(position, convertView, parent);
    }

    public View getFooterView() {
        return mFooterView;
    }

    /** footer显示“加载中...” */
    public void setFooterViewLoading() {
        // Before any footer has been drawn there is nothing to update.
        if (mFooterView == null) {
            return;
        }
        mFooterView.findViewById(R.id.progressbar).setVisibility(View.VISIBLE);
        ((TextView) mFooterView.findViewById(R.id.text)).setText("加载中...");
    }
}
