/*
 * Feeds a ListView with channel rows built from CIBNStationInfo.InfoEntity: a logo loaded from its
 * URI into a Fresco SimpleDraweeView, the channel name, and the title of the programme currently
 * on air. setStations replaces the list and redraws it. Child views are cached in a
 * StationViewHolder stored as each row's tag, so a recycled row is reused without new lookups.
 */
package com.dalnefen.cibn.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.cibn.bean.CIBNStationInfo;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * 频道列表适配器
 *
 */
public class StationListAdapter extends BaseAdapter {
    private Context context;
    private List<CIBNStationInfo.InfoEntity> stations;

    public StationListAdapter(Context context, List<CIBNStationInfo.InfoEntity> stations) {
        this.context = context;
        this.stations = stations;
    }

    /**
     * The list is kept by reference; getCount here calls size() without a null check, so both this
     * method and the constructor need a non-null list.
     */
    public void setStations(List<CIBNStationInfo.InfoEntity> stations) {
        this.stations = stations;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return stations.size();
    }

    @Override
    public Object getItem(int position) {
        return stations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        StationViewHolder holder;
        // A row is inflated with a null parent only when no recycled view is offered; otherwise
        // the holder comes back from the view's tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_cibn_side_station_item, null);
            holder = new StationViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.cibn_station_name);
            holder.logo = (SimpleDraweeView) convertView.findViewById(R.id.cibn_station_image);
            holder.currentView = (TextView) convertView.findViewById(R.id.cibn_station_current);
            convertView.setTag(holder);
        }
        else {
            holder = (StationViewHolder) convertView.getTag();
        }

        CIBNStationInfo.InfoEntity entity = stations.get(position);
        // A null entry is skipped, and the reused row keeps the text it had before. A null current
        // programme empties currentView.
        if (entity != null) {
            // The logo string goes to Uri.parse unchanged, and the drawee view then loads and
            // displays the image from that URI.
            holder.logo.setImageURI(Uri.parse(entity.getLogo()));
            holder.nameView.setText(entity.getName());
            if (entity.getCurrent() != null) {
                holder.currentView.setText(entity.getCurrent().getTitle());
            } else {
                holder.currentView.setText("");
            }
        }
        return convertView;
    }

    static class StationViewHolder {
        SimpleDraweeView logo;
        TextView nameView;
        TextView currentView;
    }
}
