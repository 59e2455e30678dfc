/*
 * Shows the stored play history as a list grouped under date headers, with an edit mode for
 * selecting and deleting entries. onCreateView queries every play-record row, newest first.
 * buildSections then maps each list position either to a date header string or to a cursor row.
 * RecordAdapter's getView and getCount use those two maps instead of the cursor's own positions.
 * Selected ids and their media/vid pairs are kept in selectIds and selectInfo, reported to a
 * RangeListener, and consumed by deleteSelected. That method deletes the rows through the content
 * provider and posts the removed videos to the server.
 */
package com.dalnefen.fragment;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.bean.PlayRecordInfo;
import com.dalnefen.bean.Userinfo;
import com.dalnefen.db.CollectionUris;
import com.dalnefen.db.dao.UserinfoDao;
import com.dalnefen.listener.Listeners;
import com.dalnefen.service.JsonRequestTask;
import com.dalnefen.util.ApiEndpoints;
import com.dalnefen.util.DateUtils;
import com.dalnefen.util.DownloadProgress;
import com.dalnefen.widget.NoDataGuideView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayRecordFragment extends Fragment {
    private ListView lv;
    public RecordAdapter adapter;
    private View view;
    private Cursor cursor;
    /**
     * Keys are list positions that show a header and values are the formatted day; because
     * buildSections checks containsValue, each day gets one header.
     */
    private Map<Integer, String> dateHeaders;
    /**
     * List position of a record row mapped to its cursor row index; header positions never appear
     * here.
     */
    private Map<Integer, Integer> positionMap;
    private UserinfoDao userInfoDao;
    private String colorBlack;
    private String colorOrange;
    private Listeners.RangeListener rangeListener;
    /**
     * Row _id values currently selected; selectInfo maps each such id to {media, vid as text},
     * which deleteSelected sends to the server.
     */
    private HashSet<Long> selectIds;
    private Map<Long, String[]> selectInfo;
    /**
     * Set by buildSections: true only when the cursor exists and has zero rows.
     */
    public boolean isEmpty;

    /**
     * Fixed column positions of the play-record query, which uses a null projection; index 10 is
     * not read here.
     */
    private final int columnId = 0;
    private final int columnVid = 1;
    private final int columnMedia = 2;
    private final int columnPlayUrl = 3;
    private final int columnPicUrl = 4;
    private final int columnTitle = 5;
    private final int columnActor = 6;
    private final int columnScore = 7;
    private final int columnPlayTime = 8;
    private final int columnDescription = 9;
    private final int columnLatest = 11;
    private final int columnItime = 12;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.userInfoDao = new UserinfoDao(getActivity().getApplicationContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.view = inflater.inflate(R.layout.lv_my_collected, container, false);
        this.lv = (ListView) this.view.findViewById(R.id.lv_center_collect_record_list);
        this.noDataView = (NoDataGuideView) this.view.findViewById(R.id.nodata_guide_lay);
        this.noDataView.setMessages(R.string.record_nodata_msg1, R.string.record_nodata_msg2, R.string.record_nodata_msg3);
        this.noDataView.getLinkView().setVisibility(View.GONE);
        this.noDataView.getDescriptionView().setVisibility(View.GONE);
        this.noDataView.setVisibility(View.GONE);
        this.colorBlack = getActivity().getResources().getString(R.string.search_result_black);
        this.colorOrange = getActivity().getResources().getString(R.string.search_result_orange);
        this.dateHeaders = new HashMap();
        this.positionMap = new HashMap();
        this.selectIds = new HashSet();
        this.selectInfo = new HashMap();
        // Closes a cursor left from an earlier view creation before a new one replaces it.
        if (this.cursor != null) {
            this.cursor.close();
        }
        // The descending playTime order is what makes grouping work, since all rows of one day
        // must be contiguous to sit under the single header buildSections creates for that day.
        this.cursor = getActivity().getContentResolver().query(CollectionUris.PLAYRECORD_URI, null, null, null, "playTime desc");
        buildSections(this.cursor);
        // autoRequery is true, so content changes reach onContentChanged, which rebuilds the
        // sections.
        this.adapter = new RecordAdapter(getActivity(), this.cursor, true);
        this.lv.setAdapter(this.adapter);
        // Row clicks have no effect; selection is driven through the public methods below.
        this.lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
        return view;
    }
    private NoDataGuideView noDataView;

    /**
     * Groups the cursor rows by play date: list positions holding a date header
     * go to dateHeaders, the others are mapped to their cursor row in positionMap.
     */
    private void buildSections(Cursor cursor) {
        // Any exception here is swallowed, leaving the maps filled only up to the failing row.
        try {
            int index = 0;
            if (this.dateHeaders != null) {
                this.dateHeaders.clear();
            }
            if (this.positionMap != null) {
                this.positionMap.clear();
            }
            // A null cursor falls to the else branch, so the list stays visible but empty.
            if (cursor != null && cursor.getCount() == 0) {
                this.noDataView.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
                this.isEmpty = true;
            } else {
                this.noDataView.setVisibility(View.GONE);
                lv.setVisibility(View.VISIBLE);
                this.isEmpty = false;
            }
            if (cursor != null && cursor.getCount() > 0) {
                // Example: rows 0 and 1 played on day A and row 2 on day B give dateHeaders {0:A,
                // 3:B} and positionMap {1:0, 2:1, 4:2}, a count of 5. The loop also stops once
                // onDestroy has nulled the maps.
                while (cursor.moveToNext() && dateHeaders != null && positionMap != null) {
                    // playTime is epoch milliseconds; the formatted day string is the grouping
                    // key.
                    String date = DateUtils.formatDate(new Date(cursor.getLong(columnPlayTime)));
                    if (!this.dateHeaders.containsValue(date)) {
                        this.dateHeaders.put(index, date);
                        index++;
                    }
                    this.positionMap.put(index, cursor.getPosition());
                    index++;
                }
                // Rewinds the cursor so later code that walks it with moveToNext starts at the
                // first row.
                cursor.moveToPosition(-1);
            }
        } catch (Exception e) {
        }
    }

    /**
     * CursorAdapter whose count and row views come from the section maps rather than the cursor,
     * so headers can be mixed in; holder always points at the last row holder created or bound.
     */
    private class RecordAdapter extends CursorAdapter {
        private ViewHolder holder;

        public RecordAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        public RecordAdapter(Context context, Cursor c) {
            super(context, c);
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            // Builds a record row and stores its child views in a ViewHolder tag so bindView can
            // avoid findViewById.
            this.holder = new ViewHolder();
            View recordView = View.inflate(PlayRecordFragment.this.getActivity(), R.layout.lv_my_cr_listview_item_2, null);
            this.holder.title = (TextView) recordView.findViewById(R.id.tv_video_title);
            this.holder.checkBox = (CheckBox) recordView.findViewById(R.id.cb_edit_delete);
            this.holder.lastPlay = (TextView) recordView.findViewById(R.id.tv_video_lastplay);
            this.holder.cover = (SimpleDraweeView) recordView.findViewById(R.id.record_iv);
            this.holder.lineDivider = (ImageView) recordView.findViewById(R.id.bline);
            this.holder.footer = (TextView) recordView.findViewById(R.id.footer);
            recordView.setTag(this.holder);
            return recordView;
        }

        @SuppressLint("SimpleDateFormat")
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            // Reads the row the cursor is currently on; getView moves the cursor to the mapped row
            // before calling this.
            this.holder = (ViewHolder) view.getTag();
            long _id = cursor.getLong(columnId);
            int vId = cursor.getInt(columnVid);
            String type = cursor.getString(columnMedia);
            String vPlayUrl = cursor.getString(columnPlayUrl);
            String vCover = cursor.getString(columnPicUrl);
            String vTitle = cursor.getString(columnTitle);
            long playTime = cursor.getLong(columnPlayTime);
            String description = cursor.getString(columnDescription);
            String vLastNum = cursor.getString(columnLatest);
            int duration = cursor.getInt(columnItime);
            PlayRecordInfo info = new PlayRecordInfo(Long.valueOf(_id), Integer.valueOf(vId), type, vPlayUrl, vCover, vTitle, Long.valueOf(playTime), description);
            StringBuffer title = new StringBuffer(info.getvTitle());
            Log.e("info", "info.getvTitle() = " + title);
            Log.e("info", "lastplay = " + vLastNum);
            // An episode suffix is added only for types tv, zy and dm when latest is neither null
            // nor "0". For example, tv with "5" gives "第5集". For zy, existing 第 and 期 are stripped
            // first, so "第12期" stays "第12期" and is not doubled.
            if (!(vLastNum == null || vLastNum.equals("0"))) {
                if (type.equals("tv")) {
                    title.append("第" + vLastNum + "集");
                } else if (type.equals("zy")) {
                    title.append("第" + vLastNum.replace("第", "").replace("期", "") + "期");
                } else if (type.equals("dm")) {
                    title.append("第" + vLastNum + "集");
                }
            }
            StringBuffer buffer = new StringBuffer();
            buffer.append("上次已经看到:");
            // itime drives the progress text: -1 means finished, 1 to 59 gives the under-a-minute
            // message, 0 shows the play date, and any other value (60 or more, or negative other
            // than -1) keeps the prefix plus formatDuration.
            if (duration == -1) {
                buffer.setLength(0);
                buffer.append("上次已经看完");
            } else if (duration < 60 && duration > 0) {
                buffer.setLength(0);
                buffer.append("您上次观看少于1分钟");
            } else if (duration == 0) {
                buffer.setLength(0);
                buffer.append(new SimpleDateFormat("yyyy-MM-dd").format(new Date(playTime)));
            } else {
                buffer.append(formatDuration(duration));
            }
            this.holder.lastPlay.setText(buffer);
            this.holder.title.setText(title);
            this.holder.title.setMaxLines(3);
            this.holder.cover.setImageURI(Uri.parse(vCover));
            // The checkbox shows only while the global edit mode is on; its checked state is
            // rebuilt from selectIds on every bind, so recycled rows stay correct.
            this.holder.checkBox.setVisibility(DownloadProgress.editMode ? View.VISIBLE : View.GONE);
            this.holder.checkBox.setChecked(PlayRecordFragment.this.selectIds.contains(_id));
        }

        /**
         * Splits seconds into h/m/s: 3725 gives 1, 2, 5 and "01:02:05"; below one hour the hour is
         * dropped, so 125 gives "02:05".
         */
        public String formatDuration(int duration) {
            int hour = duration / 3600;
            int min = (duration % 3600) / 60;
            int sec = (duration % 3600) % 60;
            String format = "%02d:%02d";
            Object[] args;
            if (duration >= 3600) {
                format = "%02d:%02d:%02d";
                args = new Object[3];
                args[0] = Integer.valueOf(hour);
                args[1] = Integer.valueOf(min);
                args[2] = Integer.valueOf(sec);
            } else {
                args = new Object[2];
                args[0] = Integer.valueOf(min);
                args[1] = Integer.valueOf(sec);
            }
            return String.format(format, args);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A position without a header key is a record row, found through positionMap.
            if (PlayRecordFragment.this.dateHeaders == null || !PlayRecordFragment.this.dateHeaders.containsKey(Integer.valueOf(position))) {
                Cursor realCursor = PlayRecordFragment.this.adapter.getCursor();
                realCursor.moveToPosition(PlayRecordFragment.this.positionMap.get(Integer.valueOf(position)).intValue());
                // A recycled view is reused only when it exists and is not a RelativeLayout; in
                // every other case a fresh record row is inflated.
                if (convertView == null || (convertView instanceof RelativeLayout)) {
                    convertView = newView(PlayRecordFragment.this.getActivity(), realCursor, parent);
                }
                bindView(convertView, PlayRecordFragment.this.getActivity(), realCursor);
                this.holder = (ViewHolder) convertView.getTag();
                // The divider shows only between two records; before a header both divider and
                // footer are hidden, and the very last position shows the footer instead.
                if (PlayRecordFragment.this.dateHeaders == null || !PlayRecordFragment.this.dateHeaders.containsKey(Integer.valueOf(position + 1))) {
                    if (position == getCount() - 1) {
                        this.holder.lineDivider.setVisibility(View.GONE);
                        this.holder.footer.setVisibility(View.VISIBLE);
                    } else {
                        this.holder.lineDivider.setVisibility(View.VISIBLE);
                        this.holder.footer.setVisibility(View.GONE);
                    }
                } else {
                    this.holder.lineDivider.setVisibility(View.GONE);
                    this.holder.footer.setVisibility(View.GONE);
                }
            } else {
                // Header rows are inflated fresh each time and carry no ViewHolder tag.
                convertView = View.inflate(PlayRecordFragment.this.getActivity(), R.layout.lv_collection_play_time, null);
                ((TextView) convertView.findViewById(R.id.tv_collect_time)).setText(PlayRecordFragment.this.dateHeaders.get(Integer.valueOf(position)));
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // The maps are null after onDestroy, which makes the list report no rows.
            if (dateHeaders == null || positionMap == null) {
                return 0;
            }
            return dateHeaders.size() + positionMap.size();
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // Rebuilds the maps before super swaps the cursor, so getCount matches the new data; a
            // null cursor leaves the old maps in place.
            if (cursor != null) {
                buildSections(cursor);
            }
            super.changeCursor(cursor);
        }

        @Override
        protected void onContentChanged() {
            // With autoRequery on, super refreshes the cursor first, then the mapping is rebuilt
            // and the list is told the new count.
            super.onContentChanged();
            // The adapter field is still null while the constructor runs and becomes null again
            // after onDestroy.
            if (PlayRecordFragment.this.adapter != null) {
                Cursor cursor = PlayRecordFragment.this.adapter.getCursor();
                if (cursor != null) {
                    cursor.moveToPosition(-1);
                    buildSections(cursor);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * newView fills cover, title, checkBox, lastPlay, lineDivider and footer; subTitle, info and
     * mark are not set there.
     */
    class ViewHolder {
        SimpleDraweeView cover;
        TextView title;
        TextView subTitle;
        TextView info;
        ImageView mark;
        CheckBox checkBox;
        TextView lastPlay;
        ImageView lineDivider;
        TextView footer;
    }

    /**
     * Redraws the rows without rebuilding sections, which is enough after edit mode or selection
     * changes.
     */
    public void notifyAdapterChanged() {
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
    }

    /**
     * Walks every cursor row, adding its _id and {media, vid} to the selection, then redraws and
     * reports the new state.
     */
    public void selectAll() {
        if (this.adapter != null) {
            Cursor cursor = this.adapter.getCursor();
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                long _id = cursor.getLong(columnId);
                this.selectIds.add(Long.valueOf(_id));
                String type = cursor.getString(columnMedia);
                Integer vid = Integer.valueOf(cursor.getInt(columnVid));
                this.selectInfo.put(Long.valueOf(_id), new String[]{type, "" + vid});
            }
            this.adapter.notifyDataSetChanged();
            updateSelectionState();
        }
    }

    /**
     * Empties both selection collections, redraws the checkboxes and reports the state, which will
     * be 0.
     */
    public void clearSelection() {
        if (this.selectIds != null) {
            this.selectIds.clear();
            this.selectInfo.clear();
        }
        if (this.adapter != null) {
            this.adapter.notifyDataSetChanged();
        }
        updateSelectionState();
    }

    /**
     * Deletes each selected row through the provider by appending its _id to the delete URI, and
     * collects {id: vid, media} objects for the server call.
     */
    public void deleteSelected() {
        if (this.selectIds != null) {
            Iterator<Long> it = this.selectIds.iterator();
            int deleteCount = 0;
            ContentResolver cr = getActivity().getContentResolver();
            JSONArray array = new JSONArray();
            while (it.hasNext()) {
                long id = it.next().longValue();
                String[] infoArray = this.selectInfo.get(Long.valueOf(id));
                deleteCount += cr.delete(ContentUris.withAppendedId(CollectionUris.PLAYRECORD_DELETE_ID_URI, id), null, null);
                JSONObject jo = new JSONObject();
                try {
                    jo.put("id", infoArray[1]);
                    jo.put("media", infoArray[0]);
                    array.put(jo);
                } catch (JSONException e) {
                }
            }
            // The server delete is posted only when at least one row was deleted and a stored user
            // record exists.
            if (deleteCount > 0 && array.length() > 0) {
                // The newest stored user supplies passid, token and type; with no user, only the
                // local delete happens.
                Userinfo info = this.userInfoDao.getLatest();
                if (info != null) {
                    LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();
                    params.put("act", "delFavMuli");
                    params.put("passid", info.getUpassid());
                    params.put("validate", info.getTokens());
                    params.put("is_third", info.getUtype());
                    params.put("channel", "history");
                    params.put("video_data", array.toString());
                    // The server request runs on a new thread and its result is not read here.
                    new Thread(new JsonRequestTask(getActivity().getApplicationContext(),
                            ApiEndpoints.favUrl).setParams(params)).start();
                }
            }
            // Clears the selected ids once all deletes have been issued.
            this.selectIds.clear();
        }
    }

    public void setSelectionListener(Listeners.RangeListener listener) {
        this.rangeListener = listener;
    }

    /**
     * Reports (0, 0) for no selection, (1, n) when n equals the number of record rows, and (2, n)
     * otherwise. For example, 3 of 5 records selected gives (2, 3).
     */
    private void updateSelectionState() {
        if (this.rangeListener != null && this.selectIds != null) {
            if (this.selectIds.size() == 0) {
                this.rangeListener.onRangeChanged(0, 0);
            } else if (this.selectIds.size() == this.positionMap.size()) {
                this.rangeListener.onRangeChanged(1, this.selectIds.size());
            } else {
                this.rangeListener.onRangeChanged(2, this.selectIds.size());
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Nulling the maps makes getCount return 0 and stops buildSections; the adapter's cursor is
     * closed before the adapter is dropped.
     */
    @Override
    public void onDestroy() {
        if (this.dateHeaders != null) {
            this.dateHeaders.clear();
            this.dateHeaders = null;
        }
        if (this.positionMap != null) {
            this.positionMap.clear();
            this.positionMap = null;
        }
        if (this.selectIds != null) {
            this.selectIds.clear();
            this.selectIds = null;
        }
        if (this.adapter != null) {
            if (this.adapter.getCursor() != null) {
                this.adapter.getCursor().close();
            }
            this.adapter = null;
        }
        super.onDestroy();
    }
}
