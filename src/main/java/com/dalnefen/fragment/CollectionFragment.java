/*
 * Shows the user's saved items from a local content provider, grouped under date headers, with an
 * edit mode for selecting and deleting them. updateCursor walks the cursor, sorted newest first,
 * and builds two maps over one flat list: timeHeaders maps a list position to a formatted date,
 * and itemPositions maps a list position to a cursor row. The adapter's getCount and getView read
 * both maps. selectAll, clearSelection and deleteSelected maintain the selection and report its
 * size to a RangeListener. Deleting removes rows through the content resolver and, when a user
 * record exists, sends the removed ids to the server on a background thread.
 */
package com.dalnefen.fragment;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.bean.CollectionInfo;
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
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：个人中心——》 最近收藏
 */

public class CollectionFragment extends Fragment {

    /**
     * Column indexes into the collection cursor, as read in bindView: 0 row id, 1 cid, 2 media
     * source, 3 picture URL, 4 title, 5 actor, 6 score, 7 collection time, 8 description. The
     * query passes a null projection, so these follow the table's column order.
     */
    private final int columnId = 0;
    private final int columnVid = 1;
    private final int columnMedia = 2;
    private final int columnPicUrl = 3;
    private final int columnTitle = 4;
    private final int columnActor = 5;
    private final int columnScore = 6;
    private final int columnCollectionTime = 7;
    private final int columnDescription = 8;

    private View rootView;
    private Cursor cursor;
    private ListView listView;
    
    private NoDataGuideView noDataView;

    /**
     * Maps the list position of each header row to its formatted date. updateCursor builds it, and
     * onDestroy clears and nulls it.
     */
    private Map<Integer, String> timeHeaders;
    /**
     * Maps the list position of each item row to its cursor row. Its size is the number of items,
     * which updateSelectionState compares with the selection size.
     */
    private Map<Integer, Integer> itemPositions;

    private CollectionCursorAdapter adapter;
    private Listeners.RangeListener selectionListener;
    /**
     * Row ids checked in edit mode; bindView reads it to set each checkbox.
     */
    private HashSet<Long> selectedIds;
    /**
     * Maps a row id to {media source, cid as text}, which deleteSelected uses to build the server
     * delete request.
     */
    private Map<Long, String[]> selectedInfo;

    /**
     * True when the last updateCursor call saw a cursor with zero rows; a null cursor leaves it
     * false.
     */
    public boolean isEmpty;

    private UserinfoDao userDb;

    private String blackText;
    private String orangeText;


    /**
     * Reads with moveToNext from the cursor's current position and rewinds it to -1 at the end, so
     * callers pass a cursor positioned before the first row. For example, with three rows dated
     * D1, D1, D2: header D1 goes at 0, rows 0 and 1 at positions 1 and 2, header D2 at 3 and row 2
     * at 4, so getCount is 2 + 3 = 5.
     */
    private void updateCursor(Cursor cursor) {
        if(timeHeaders !=null){
            timeHeaders.clear();
        }
        if(itemPositions != null){
            itemPositions.clear();
        }
        // A null cursor falls to the else branch, which shows the list with nothing mapped.
        if (cursor != null && cursor.getCount() == 0){
            noDataView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            isEmpty = true;
        }else{
            noDataView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            isEmpty = false;
        }

        if(cursor != null && cursor.getCount()>0){
            int dataPoint = 0;

            while(cursor.moveToNext()){
                if(timeHeaders != null && itemPositions != null){

                    long collectionTime = cursor.getLong(columnCollectionTime);
                    Date date = new Date(collectionTime);
                    String content = DateUtils.formatDate(date);

                    // Each formatted date gets only one header, placed before the first row that
                    // has it. Later rows with the same date are mapped at the next free position,
                    // wherever that falls.
                    if(!timeHeaders.containsValue(content)){
                        timeHeaders.put(dataPoint,content);
                        dataPoint++;
                    }
                    itemPositions.put(dataPoint,cursor.getPosition());
                    dataPoint++;
                }
            }
            // Rewinds so that later passes and the adapter start from before the first row.
            cursor.moveToPosition(-1);
        }
    }

    /**
     * 取消收藏后刷新列表
     */
    public void refreshList() {
        // Only rebinds rows. timeHeaders and itemPositions are rebuilt when the cursor changes or
        // is requeried.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 全选所有Item
     */
    public void selectAll() {
        if (adapter != null) {// adapter是否为空
            // adapter的cursor游标
            Cursor c = adapter.getCursor();
            // Rewinds first because binding rows may have left the cursor anywhere.
            c.moveToPosition(-1);
            while (c.moveToNext()) {
                long id = c.getLong(columnId);

                String media = c.getString(columnMedia);
                Integer cid = c.getInt(columnVid);
                selectedIds.add(id);
                //每个value数组由影视源和剧集id组成
                selectedInfo.put(id,new String[]{media, cid + ""});
            }
            adapter.notifyDataSetChanged();
            // Reports range type 1 here, since the selection size now equals the item count.
            updateSelectionState();
        }
    }

    /**
     * 清空所有选中的Item
     */
    public void clearSelection() {
        System.out.println("fsddfdsf"+selectedIds);
        // selectedIds and selectedInfo are created together in onCreateView, so this single check
        // guards clearing both. updateSelectionState still runs to report the empty selection.
        if (selectedIds != null) {
            selectedIds.clear();
            selectedInfo.clear();
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        updateSelectionState();
    }

    /**
     * 删除所有选中的Item
     */
    public void deleteSelected() {
        if (selectedIds != null) {

            Iterator<Long> iterator = selectedIds.iterator();

            int rows = 0;
            // Needs the fragment to be attached, since getActivity() supplies the resolver and
            // later the application context.
            ContentResolver resolver = getActivity().getContentResolver();

            //拼接删除信息
            JSONArray array = new JSONArray();
            while (iterator.hasNext()) {
                Long id = iterator.next();
                String[] delInfo = selectedInfo.get(id);

                //本地数据库删除
                Uri itemUri = ContentUris.withAppendedId(CollectionUris.COLLECTION_DELETE_ID_URI, id);
                // Each selected id is deleted through its own item URI, and rows sums the counts
                // the provider reports.
                rows += resolver.delete(itemUri, null, null);

                try {
                    JSONObject json = new JSONObject();
                    // Index 1 of the stored pair is the cid, sent as id; index 0 is the media
                    // source.
                    json.put("id", delInfo[1]);
                    json.put("media", delInfo[0]);
                    array.put(json);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The server request goes out only if at least one local row was deleted and a user
            // record exists. Its params carry that user's passid, token and account type.
            if (rows > 0) {
                if (array.length() > 0) {

                    //拼接服务器删除参数
                    Userinfo userinfo = userDb.getLatest();
                    if (userinfo != null) {
                        Map<String, String> params = new HashMap<>();
                        params.put("act", "delFavMuli");
                        params.put("passid", userinfo.getUpassid());
                        params.put("validate", userinfo.getTokens());
                        params.put("is_third", userinfo.getUtype());
                        params.put("channel", "collect");
                        params.put("video_data", array.toString());
                        // Runs on a new thread so the network call stays off the main thread; its
                        // result is not read here.
                        new Thread(new JsonRequestTask(getActivity().getApplicationContext(),
                                ApiEndpoints.favUrl).setParams(params)).start();
                    }
                }
            }
            selectedIds.clear();
        }
    }

    /**
     * 设置选中状态变化的监听
     */
    public void setSelectionListener(Listeners.RangeListener listener) {
        selectionListener = listener;
    }

    private void updateSelectionState() {
        if (selectionListener != null && selectedIds != null) {
            // Reports (0, 0) for no selection, (1, n) when every item row is selected and (2, n)
            // for a partial selection. For example, 2 selected out of 5 rows gives (2, 2).
            if (selectedIds.size() == 0) {// selectedIds为空
                selectionListener.onRangeChanged(0, 0);
            } else if (selectedIds.size() == itemPositions.size()) {// 全选后
                selectionListener.onRangeChanged(1, selectedIds.size());
            } else {// 几个Item被选中后
                selectionListener.onRangeChanged(2, selectedIds.size());
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before onCreateView; deleteSelected uses it to read the latest user record.
        userDb = new UserinfoDao(getActivity().getApplicationContext());// 实例化Userifon
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         rootView = inflater.inflate(R.layout.lv_my_collected, container, false);// 导入布局文件
        listView= (ListView) rootView.findViewById(R.id.lv_center_collect_record_list);
        //查询收藏数据，按收藏时间倒序
        if (cursor != null) {
            cursor.close();
        }
        // Sorted newest first, so the headers appear in descending date order.
        cursor=getActivity().getContentResolver().query(CollectionUris.COLLECTION_URI,null,null,null,"collectionTime desc");
        noDataView = (NoDataGuideView) rootView.findViewById(R.id.nodata_guide_lay);
        noDataView.setMessages(R.string.collect_nodata_msg1, R.string.collect_nodata_msg2, R.string.collect_nodata_msg3);
        noDataView.getLinkView().setVisibility(View.GONE);//设置按钮隐藏
        noDataView.getDescriptionView().setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);//view 隐藏

        blackText = getActivity().getResources().getString(R.string.search_result_black);
        orangeText = getActivity().getResources().getString(R.string.search_result_orange);
        // These maps must exist before updateCursor runs; otherwise it builds nothing and getCount
        // returns 0.
        timeHeaders = new HashMap<>();
        itemPositions = new HashMap<>();
        selectedIds =new HashSet<>();
        selectedInfo = new HashMap<>();

        updateCursor(cursor);

        // With autoRequery set to true, the adapter requeries on content changes, which calls
        // onContentChanged and rebuilds the maps.
        adapter = new CollectionCursorAdapter(getActivity(),cursor,true);

        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            }
        });
        return rootView;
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

    @Override
    public void onDestroy() {
        // Nulling the maps makes getCount return 0 if the list asks again.
        if (timeHeaders != null) {
            timeHeaders.clear();
            timeHeaders = null;
        }

        if (itemPositions != null) {
            itemPositions.clear();
            itemPositions = null;
        }

        if (selectedIds != null) {
            selectedIds.clear();
            selectedIds = null;
        }

        if (adapter != null) {
            // Closes the cursor the adapter holds, which is the one queried in onCreateView unless
            // changeCursor replaced it.
            if (adapter.getCursor() != null) {
                adapter.getCursor().close();
            }
            adapter = null;
        }
        super.onDestroy();
    }

    /*自定义Adapter*/
    private class CollectionCursorAdapter extends CursorAdapter{

        /**
         * One holder shared by newView, bindView and getView; each reassigns it from a view's tag
         * before use.
         */
        private ViewHolder holder;

        public  CollectionCursorAdapter(Context context, Cursor c, boolean autoRequery) {
            super(context, c, autoRequery);
        }

        public CollectionCursorAdapter(Context context, Cursor c) {
            super(context, c);
        }

        //创建adapter的item的view
        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            holder = new ViewHolder();
            View v = View.inflate(getActivity(),R.layout.lv_my_cr_listview_item,null);
            holder.icon = (SimpleDraweeView) v.findViewById(R.id.iv_video_icon);
            holder.title = (TextView) v.findViewById(R.id.tv_video_title);
            holder.types = (TextView) v.findViewById(R.id.tv_video_types);
            holder.editCheck = (CheckBox) v.findViewById(R.id.cb_edit_delete);
            holder.lastPlay = (TextView) v.findViewById(R.id.tv_video_lastplay);
            holder.divider = (ImageView) v.findViewById(R.id.bline);
            holder.boxButton = (LinearLayout) v.findViewById(R.id.boxBtn);
            holder.footer = (TextView) v.findViewById(R.id.footer);
            v.setTag(holder);
            return v;
        }


        /**
         * 将cursor中的item绑定到View上
         * @param view
         * @param context
         * @param cursor
         */
        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            //把Cursor游标的数据封装Record对象
            holder = (ViewHolder) view.getTag();
            long id = cursor.getLong(columnId);
            String vTitle = cursor.getString(columnTitle);
            int cid = cursor.getInt(columnVid);
            String vMedia = cursor.getString(columnMedia);
            String picUrl = cursor.getString(columnPicUrl);
            String actor = cursor.getString(columnActor);
            double score = cursor.getDouble(columnScore);
            long collectTime = cursor.getLong(columnCollectionTime);
            String description = cursor.getString(columnDescription);

            CollectionInfo info = new CollectionInfo(id,cid,vMedia,picUrl,vTitle,actor,score,collectTime,description);

            //绑定数据到view上
            holder.icon.setImageURI(Uri.parse(info.getPicUrl()));
            holder.title.setText(info.getvTitle());
            holder.lastPlay.setVisibility(View.GONE);
            // Checkbox visibility follows the global edit-mode flag in DownloadProgress, and its
            // checked state follows selectedIds.
            holder.editCheck.setVisibility(DownloadProgress.editMode ? View.VISIBLE : View.GONE);
            holder.editCheck.setChecked(selectedIds.contains(id));
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Header positions get a freshly inflated date row every time, and convertView is not
            // reused for them.
            if(timeHeaders != null && timeHeaders.containsKey(position)){
                View v = View.inflate(getActivity(),R.layout.lv_collection_play_time,null);
                TextView tvTime = (TextView) v.findViewById(R.id.tv_collect_time);
                tvTime.setText(timeHeaders.get(position));
                convertView =v;
            }else{
                Cursor c = adapter.getCursor();
                // Maps the flat list position to a cursor row; in the three-row example from
                // updateCursor, position 4 maps to row 2.
                c.moveToPosition(itemPositions.get(position));

                //如果不是标题转未convertView，或者是来自时间的标题，则视为新view
                if(convertView == null || convertView instanceof RelativeLayout){
                    convertView = newView(getActivity(),c,parent);
                }

                bindView(convertView,getActivity(),c);

                holder = (ViewHolder) convertView.getTag();

                // The last item before a header and the very last item both hide the divider and
                // show boxButton; only the final item also shows the footer.
                if(timeHeaders != null && timeHeaders.containsKey(position+1)){
                    holder.divider.setVisibility(View.GONE);
                    holder.boxButton.setVisibility(View.VISIBLE);
                    holder.footer.setVisibility(View.GONE);
                }else if(position == getCount()-1){
                    holder.divider.setVisibility(View.GONE);
                    holder.boxButton.setVisibility(View.VISIBLE);
                    holder.footer.setVisibility(View.VISIBLE);
                }else{
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.boxButton.setVisibility(View.GONE);
                    holder.footer.setVisibility(View.GONE);
                }
            }
            return convertView;
        }

        @Override
        public int getCount() {
            // Counts headers plus items and ignores the cursor's own count; it returns 0 once
            // onDestroy has nulled the maps.
            return (timeHeaders!=null && itemPositions!=null)?timeHeaders.size() + itemPositions.size():0;
        }

        @Override
        public void changeCursor(Cursor cursor) {
            // A new non-null cursor has its maps rebuilt before the superclass swaps it in and
            // closes the old one. A null cursor leaves the old maps in place.
            if(cursor != null){
                updateCursor(cursor);
            }
            super.changeCursor(cursor);
        }

        @Override
        protected void onContentChanged() {
            super.onContentChanged();
            if (adapter != null) {
                Cursor c = adapter.getCursor();
                if (c != null) {
                    // updateCursor walks forward with moveToNext from the current position, so
                    // rewind after the requery. The requery already told the list the old count,
                    // so it is told again once the maps are rebuilt.
                    c.moveToPosition(-1);
                    updateCursor(c);
                    notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Holds one item row's child views; newView stores it as the row's tag.
     */
    class ViewHolder {
        SimpleDraweeView icon;
        TextView title;
        TextView types;
        CheckBox editCheck;
        TextView lastPlay;
        TextView footer;
        ImageView divider;
        LinearLayout boxButton;
    }



}
