/*
 * Minimal adapter over an ArrayList. Subclasses supply the rows through getRealView, and every
 * change method refreshes the list.
 */
package com.jalnorix.mengju.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 简单的Adapter基类（没有footer）：数据放在_data里，子类实现getRealView
 */
public abstract class MyBaseAdapter extends BaseAdapter {

    protected ArrayList _data = new ArrayList();

    protected abstract View getRealView(int position, View convertView, ViewGroup parent);

    @Override
    public int getCount() {
        return _data.size();
    }

    @Override
    public Object getItem(int position) {
        return _data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getRealView(position, convertView, parent);
    }

    public ArrayList getData() {
        return _data;
    }

    public void setData(ArrayList data) {
        // The caller's list is kept by reference, so later edits to it change the adapter's
        // contents without a refresh.
        _data = data;
        notifyDataSetChanged();
    }

    public void addData(List data) {
        // A null list adds nothing, but the refresh still runs.
        if (data != null) {
            _data.addAll(data);
        }
        notifyDataSetChanged();
    }

    public void removeByPosition(int position) {
        // Removes by index. An index outside the list throws.
        _data.remove(position);
        notifyDataSetChanged();
    }
}
