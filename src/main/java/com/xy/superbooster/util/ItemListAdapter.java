/*
 * A BaseAdapter base class that keeps its own copy of the items and inflates rows from a single
 * layout id. getView is final: it recycles or creates a ViewHolder and hands that holder and the
 * position to the subclass's bindView. The ViewHolder caches child views by id, so repeated
 * findView calls on a recycled row skip findViewById.
 */
package com.xy.superbooster.util;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据的适配器父类
 * @param <T> 数据类参数
 */
public abstract class ItemListAdapter<T> extends BaseAdapter {

    /**
     * Items are copied in by setItems, so later changes to the caller's list do not reach the
     * adapter until setItems is called again.
     */
    private final List<T> mItems = new ArrayList<T>();
    private final int mLayoutId;

    /**
     * 构造添加layoutId
     * @param layoutId
     */
    public ItemListAdapter(int layoutId) {
        mLayoutId = layoutId;
    }

    /*
    * 抽象方法：子类必须实现
    * */
    protected abstract void bindView(ViewHolder holder, int position);

    /**
     * 替换各项
     * @param items
     */
    public void setItems(List<T> items) {
        setItems(items, true);
    }

    /**
     * 替换各项
     * @param items 可添加元素
     * @param force 是否强制
     */
    public void setItems(List<T> items, boolean force) {
        // With force false, an empty list leaves the current items untouched. With force true, an
        // empty list clears the adapter. A null list throws NullPointerException here.
        if (!items.isEmpty() || force) {
            mItems.clear();
            mItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    /**
     * getCount() 返回数据集元素的数量。
     * @return 数据集元素的个数
     */
    @Override
    public int getCount() {
       return  mItems.size();
    }

    /**
     * 用来获取数据集合中公共位置的数据项。其参数代表了这个数据项在集合中的索引位置，并通过该位置返回选定的数据项
     * @param position
     * @return
     */
    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    /**
     * 获取与某一位置关联的行 id，返回值是一个long型数值
     * @param position
     * @return
     */
    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when items move.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
       // Recycled rows reuse the holder stored in their tag. New rows inflate the layout and tag
       // themselves.
       final  ViewHolder viewHolder = ViewHolder.obtain(convertView, parent, this.mLayoutId);
        bindView(viewHolder, position);
        return viewHolder.itemView;
    }

    /**
     * 视图占有的相关内容
     */
    public static class ViewHolder {
        public final View itemView;
        private final SparseArray<View> views = new SparseArray<>();

        @SuppressWarnings("unchecked")
        public <V extends View> V findView(int id) {
            View view = views.get(id);
            if (view == null) {
                // A missing id is stored as null, so it is looked up again on each call.
                view = this.itemView.findViewById(id);
                views.put(id, view);
            }
            return (V) view;
        }

        private ViewHolder(ViewGroup parent, int layoutId) {
            // Inflating with attachToRoot false applies the parent's layout params while leaving
            // it to the list to add the row.
            itemView = LayoutInflater.from(parent.getContext())
                    .inflate(layoutId, parent, false);
            this.itemView.setTag(this);
        }

        static ViewHolder obtain(View convertView, ViewGroup parent,
                                 int layoutId) {
            // Assumes every convertView came from this adapter and shares its one layout, because
            // its tag is cast straight to ViewHolder.
            return convertView == null ? new ViewHolder(parent, layoutId)
                    : (ViewHolder) convertView.getTag();
        }


    }

}
