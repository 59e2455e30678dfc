/*
 * Backs a ListView of live channels. Each row shows a cover image, the channel name, and the
 * current and next programme times and titles from an LCListItemEntity. Rows are reused through a
 * view holder stored as the view's tag. A row click checks connectivity, then starts the live
 * player with the item's tv id and name.
 */
package com.dalnefen.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnefen.R;
import com.dalnefen.bean.LCListItemEntity;
import com.dalnefen.util.NetworkUtils;
import com.dalnefen.util.PlayerLauncher;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ChannelListAdapter extends BaseAdapter {

    private Context context;
    private List<LCListItemEntity> items;
    private LayoutInflater inflater;

    public ChannelListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Keeps the list reference and refreshes the rows. A null list gives zero rows.
     */
    public void setItems(List<LCListItemEntity> items) {
        this.items = items;
        notifyDataSetChanged();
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
        // The row id is the position, so ids do not follow items when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ChannelViewHolder holder;

        // A new row is inflated and its child views are looked up once. Recycled rows reuse the
        // holder from their tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lv_item_live_channel, parent, false);
            holder = new ChannelViewHolder();
            holder.cover = (SimpleDraweeView) convertView.findViewById(R.id.live_cut);
            holder.name = (TextView) convertView.findViewById(R.id.tv_name);
            holder.nowTime = (TextView) convertView.findViewById(R.id.tv_now);
            holder.nowTitle = (TextView) convertView.findViewById(R.id.tv_now_title);
            holder.nextTime = (TextView) convertView.findViewById(R.id.tv_next);
            holder.nextTitle = (TextView) convertView.findViewById(R.id.tv_next_title);
            convertView.setTag(holder);
        } else {
            holder = (ChannelViewHolder) convertView.getTag();
        }

        bindView(position, holder);
        // The listener is reset on every bind because a recycled row may still carry one for
        // another position.
        bindClick(convertView, position);

        return convertView;
    }

    private void bindView(int position, ChannelViewHolder holder) {
        LCListItemEntity item = items.get(position);
        // getCurrent and getNext must be non-null for every item, because their fields are read
        // without checks.
        holder.cover.setImageURI(Uri.parse(item.getPost_url()));
        holder.name.setText(item.getName());
        holder.nowTime.setText(item.getCurrent().getTime());
        holder.nowTitle.setText(item.getCurrent().getTitle());
        holder.nextTime.setText(item.getNext().getTime());
        holder.nextTitle.setText(item.getNext().getTitle());
    }

    private void bindClick(View convertView, final int position) {
        convertView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                if (NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                    // The item is read from the list at click time, so the click uses the list
                    // held then, not the one held when the row was bound.
                    LCListItemEntity item = items.get(position);
                    String tvId = item.getTvid();
                    String tvName = item.getTv_name();
                    // Both the id and the name must be non-empty. Otherwise only a toast with a
                    // fixed message is shown.
                    if (!TextUtils.isEmpty(tvId) && !TextUtils.isEmpty(tvName))
                        PlayerLauncher.launchCibnPlayer(context, tvId, tvName);
                    else
                        Toast.makeText(context, "信息不全", Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(context, R.string.has_no_network, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Caches a row's child views so recycled rows skip findViewById.
     */
    class ChannelViewHolder {
        SimpleDraweeView cover;
        TextView name;
        TextView nowTime;
        TextView nowTitle;
        TextView nextTime;
        TextView nextTitle;
    }

}
