package com.ralvavan.utils.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ralvavan.utils.observer.AFIObserver;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * List adapter over a live list of items. Each row is an instance of the given view class, built
 * through its (Context) constructor; a row view implementing {@link AFIObserver} is handed its
 * item through updateModel.
 */
public class AFGenAdapter<T> extends BaseAdapter {

    protected final Context _context;
    protected final List<T> _items;
    protected final Class<? extends View> _viewClass;

    public AFGenAdapter(Context context, List<T> items, Class<? extends View> viewClass) {
        _context = context;
        _items = items;
        _viewClass = viewClass;
    }

    @Override
    public int getCount() {
        return _items == null ? 0 : _items.size();
    }

    @Override
    public T getItem(int position) {
        return _items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = (convertView != null && _viewClass.isInstance(convertView)) ? convertView : createView();
        if (view instanceof AFIObserver) {
            ((AFIObserver<T>) view).updateModel(getItem(position));
        }
        return view;
    }

    protected View createView() {
        try {
            Constructor<? extends View> constructor = _viewClass.getConstructor(Context.class);
            return constructor.newInstance(_context);
        } catch (Exception e) {
            throw new IllegalStateException("Cannot build row view " + _viewClass.getName(), e);
        }
    }
}
