/*
 * Lists navigation filter names as text rows and highlights one selected position with a different
 * text colour. setSelected stores the index and redraws, and getView compares each position with
 * it. The index starts at 0, so the first row is highlighted until another one is chosen.
 */
package com.dalnefen.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.bean.NavItemEntity;

import java.util.List;

public class FilterAdapter extends BaseAdapter {

    private Context context;

    /**
     * Index of the highlighted row. It is not checked against the list size, so an out-of-range
     * value highlights no row.
     */
    private int selected;

    private LayoutInflater inflater;

    private List<NavItemEntity> items;

    public FilterAdapter(Context context) {

        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setItems(List<NavItemEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {

        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        FilterViewHolder filterViewHolder;
        // Inflates the row and caches its label view once. Recycled rows take the label from the
        // tag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.lv_item_filter, parent,
                    false);
            filterViewHolder = new FilterViewHolder();

            filterViewHolder.label = (TextView) convertView
                    .findViewById(R.id.item_filter_txt);

            convertView.setTag(filterViewHolder);
        } else {

            filterViewHolder = (FilterViewHolder) convertView.getTag();
        }

        NavItemEntity item = items.get(position);
        filterViewHolder.label.setText(item.getName());

        // Both branches set a colour, so a recycled row never keeps the highlight from its
        // previous position.
        if (position == selected) {
            filterViewHolder.label.setTextColor(context.getResources().getColor(R.color.color33bbff));
        } else {
            filterViewHolder.label.setTextColor(context.getResources().getColor(R.color.color99fff));
        }

        return convertView;
    }

    class FilterViewHolder {

        TextView label;
    }

    public int getSelected() {
        return selected;
    }

    /**
     * Triggers a full redraw, so both the old and the new row are recoloured.
     */
    public void setSelected(int selected) {
        this.selected = selected;
        this.notifyDataSetChanged();
    }

}
