/*
 * Backs an AbsListView with a list of items, turning each row into a view through a small ItemView
 * holder. A fresh row inflates the given layout, creates the holder by reflection from its
 * no-argument constructor, lets it find its views once and stores it in the view's tag; a recycled
 * row takes the holder back from that tag. Either way each call ends in bindItem with the row's
 * position and item.
 */
package cn.m4399.operate.support.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import java.lang.reflect.Constructor;
import java.util.List;

/**
 * A list adapter that makes one item view per row from its class, by reflection.
 */
public class AlAdapter<T> extends BaseAdapter {
    private final AbsListView listView;
    /**
     * The list is kept by reference, so changes to it show once the adapter is told the data
     * changed.
     */
    private final List<T> items;
    private final Class<? extends ItemView<T>> itemViewClass;
    private final int layout;

    public AlAdapter(AbsListView listView, List<T> items, Class<? extends ItemView<T>> itemViewClass, int layout) {
        this.listView = listView;
        this.items = items;
        this.itemViewClass = itemViewClass;
        this.layout = layout;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when it moves in the list.
        return position;
    }

    @Override
    @SuppressWarnings("unchecked")
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemView<T> itemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(listView.getContext()).inflate(layout, parent, false);
            try {
                Constructor<? extends ItemView<T>> ctor = itemViewClass.getDeclaredConstructor();
                // setAccessible lets a private constructor be used, but the class still needs a
                // declared no-argument constructor; a non-static inner class has none, and the row
                // then fails with IllegalStateException.
                ctor.setAccessible(true);
                itemView = ctor.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make " + itemViewClass, e);
            }
            itemView.initView(convertView);
            // The tag is what lets the else branch find this holder again when the row is
            // recycled.
            convertView.setTag(itemView);
        } else {
            itemView = (ItemView<T>) convertView.getTag();
        }
        itemView.bindItem(position, getItem(position));
        return convertView;
    }

    /**
     * The views of one row: found once in initView, filled in bindItem for each position.
     */
    public abstract static class ItemView<T> {
        protected abstract void initView(View convertView);

        protected abstract void bindItem(int position, T item);
    }
}
