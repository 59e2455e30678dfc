/*
 * Feeds a ListView with one channel's playbill: each NPlayBillBean becomes a row with its title,
 * its start time as HH:mm and a state label whose text and colours depend on the bean's flag.
 * setPrograms can swap the list at any time and trigger a redraw. Rows are recycled through a
 * ProgramViewHolder kept in the view's tag, so getView must reset every view it writes.
 */
package com.dalnefen.cibn.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.bean.NPlayBillBean;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 当前频道节目列表适配器
 *
 */
public class ProgramListAdapter extends BaseAdapter {
    private static String finishedText = "已播完";
    private static String liveText = "直播中";
    private ArrayList<NPlayBillBean> programs;
    private Context context;

    public ProgramListAdapter(Context context, ArrayList<NPlayBillBean> programs) {
        this.context = context;
        this.programs = programs;
    }

    /**
     * Keeps the given list by reference and asks the attached list to rebuild its rows; a null
     * list makes getCount report 0.
     */
    public void setPrograms(ArrayList<NPlayBillBean> programs) {
        this.programs = programs;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return programs == null ? 0 : programs.size();
    }

    @Override
    public Object getItem(int i) {
        return programs.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Together with isEnabled returning false for every position, this makes all rows
        // non-selectable, so the list only displays the schedule.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ProgramViewHolder holder;
        // A row is inflated only when no recycled view is offered; inflating with a null parent
        // means the root layout parameters from the XML are not applied.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.lv_cibn_side_program_item, null);
            holder = new ProgramViewHolder();
            holder.item = (RelativeLayout) convertView.findViewById(R.id.cibn_program_item);
            holder.titleView = (TextView) convertView.findViewById(R.id.cibn_program_name);
            holder.timeView = (TextView) convertView.findViewById(R.id.cibn_program_time);
            holder.stateView = (TextView) convertView.findViewById(R.id.cibn_program_tv_state);
            holder.stateIcon = (ImageView) convertView.findViewById(R.id.cibn_program_iv_state);
            convertView.setTag(holder);
        }
        else {
            holder = (ProgramViewHolder) convertView.getTag();
        }

        NPlayBillBean bean = programs.get(position);
        holder.titleView.setText(bean.getTitle());
        holder.timeView.setText(formatTime(bean.getTimestamp()));
        // Flag 1 shows the finished label and 2 the live label in highlight colours; 3 and 4 clear
        // the label; 1, 3 and 4 dim all texts. Any other flag changes neither label nor colours,
        // so the row keeps whatever its recycled view last showed.
        switch (bean.getFlag()) {
            case 1:
                holder.stateView.setText(finishedText);
                holder.applyDimmed();
                holder.stateIcon.setVisibility(View.GONE);
                break;
            case 2:
                holder.stateView.setText(liveText);
                holder.applyHighlight();
                holder.stateIcon.setVisibility(View.GONE);
                break;
            case 3:
                holder.stateView.setText("");
                holder.applyDimmed();
                holder.stateIcon.setVisibility(View.GONE);
                break;
            case 4:
                holder.stateView.setText("");
                holder.applyDimmed();
                holder.stateIcon.setVisibility(View.GONE);
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * The timestamp is in seconds and is scaled to milliseconds; e.g. 3660 becomes 3,660,000 ms
     * and prints 01:01 when the default time zone is UTC. A new formatter is built on each call
     * and uses the device's default zone and locale.
     */
    private String formatTime(long timestamp) {
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");
        return df.format(new Date(timestamp * 1000));
    }

    static class ProgramViewHolder {
        RelativeLayout item;
        TextView titleView;
        TextView timeView;
        TextView stateView;
        ImageView stateIcon;

        /**
         * Recolours state, time and title together with the opaque colour #3097fd.
         */
        private void applyHighlight() {
            stateView.setTextColor(Color.parseColor("#3097fd"));
            timeView.setTextColor(Color.parseColor("#3097fd"));
            titleView.setTextColor(Color.parseColor("#3097fd"));
        }

        /**
         * #99ffffff is read as ARGB, so the dimmed text is white with alpha 0x99 and therefore
         * partly transparent.
         */
        private void applyDimmed() {
            stateView.setTextColor(Color.parseColor("#99ffffff"));
            timeView.setTextColor(Color.parseColor("#99ffffff"));
            titleView.setTextColor(Color.parseColor("#99ffffff"));
        }
    }
}
