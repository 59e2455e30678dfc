/*
 * Feeds a list with three kinds of rows taken from UniverBean items: an auto-advancing banner
 * pager, a section title with a "more" link, and a row of two video tiles. getView either inflates
 * a layout and creates a holder for the row's type, or takes the holder from a recycled view's
 * tag. It then binds the bean. Only the latest holder of each type is kept in a field, so bindItem
 * binds whichever holder getView has just set. Tile clicks and "more" clicks go to listeners set
 * by the owner. A main-thread Handler drives the banner's four-second auto-scroll.
 */
package com.dalnefen.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalnefen.R;
import com.dalnefen.bean.UniverBean;
import com.dalnefen.bean.UniverPBBean;
import com.dalnefen.bean.UniverSuperItemEntity;
import com.dalnefen.bean.UniverTitleEntity;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;
import java.util.Map;

public class UniverListAdapter extends BaseAdapter {
	private static final int MSG_SWITCH_FOCUS = 2;
	private static final int FOCUS_INTERVAL_MS = 4000;
	
	private Context context;
	private LayoutInflater inflater;
	private List<UniverBean> items;
	
	private ItemClickListener itemClickListener;
	private TitleClickListener titleClickListener;
	private MoreTagListener moreTagListener;
	
	/**
	 * Holder of the row getView handled last for each type; bindItem depends on getView setting
	 * the matching field just before it.
	 */
	private FocusHolder focusHolder;
	private TitleHolder titleHolder;
	private Column2Holder column2Holder;
	
	/**
	 * When the delayed message arrives it advances the banner held in focusHolder at that moment.
	 * scheduleNext removes the old message first, so at most one switch is pending.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case MSG_SWITCH_FOCUS:
				if(focusHolder!=null)
					focusHolder.autoScroll();
				break;
			}
		};
	};
	
	public UniverListAdapter(Context context, List<UniverBean> items) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	public UniverListAdapter(Context context) {
		this(context, null);
	}

	@Override
	public int getCount() {
		// A null list shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int pos) {
		return items.get(pos);
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	@Override
	public int getItemViewType(int position) {
		// ListView recycles views by this value, so each bean's type must be in the range 0 to
		// VT_COUNT-1.
		return items.get(position).getViewType();
	}
	
	@Override
	public int getViewTypeCount() {
		return UniverBean.VT_COUNT;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int viewType = getItemViewType(position);
		if(convertView==null){
			switch(viewType){
			case UniverBean.VT_FOUCE:
				convertView = inflater.inflate(R.layout.lv_uni_item_foucus, parent, false);
				focusHolder = new FocusHolder(context, convertView);
				convertView.setTag(focusHolder);
				break;

			case UniverBean.VT_TITLE:
				convertView = inflater.inflate(R.layout.lv_uni_item_title, parent, false);
				titleHolder = new TitleHolder(context, convertView);
				convertView.setTag(titleHolder);
				break;

			case UniverBean.VT_COLUMN_2:
				convertView = inflater.inflate(R.layout.lv_uni_item_colum2, parent, false);
				column2Holder = new Column2Holder(context, convertView);
				convertView.setTag(column2Holder);
				break;
			}
		}else{
			// The recycled view's tag holds its holder; putting it back into the field makes
			// bindItem fill this row, not the row handled before.
			restoreHolder(viewType, convertView);
		}
		bindItem(viewType, items.get(position));
		return convertView;
	}
	
	private void bindItem(int viewType, UniverBean bean) {
		switch (viewType) {
		case UniverBean.VT_FOUCE:
			focusHolder.bind(bean.getVtFocus());
			break;
		case UniverBean.VT_TITLE:
			titleHolder.bind(bean.getVtTitle());
			break;
		case UniverBean.VT_COLUMN_2:
			column2Holder.bind(bean);
			break;
		}
	}
	
	private void restoreHolder(int viewType, View view) {
		switch(viewType) {
		case UniverBean.VT_FOUCE:
			focusHolder = (FocusHolder)view.getTag();
			break;
		case UniverBean.VT_TITLE:
			titleHolder = (TitleHolder)view.getTag();
			break;
		case UniverBean.VT_COLUMN_2:
			column2Holder = (Column2Holder)view.getTag();
			break;
		}
	}
	
	public void setItems(List<UniverBean> items) {
		this.items = items;
		
		notifyDataSetChanged();
	}
	
	/**
	 * Turns a tag code into a coloured label, for example "gq" shows pic_tag_gq on the
	 * lv_rounded_rectangle_21a7ea background. A null tag or any other code hides the label.
	 */
	private void applyTag(TextView tv, String tag) {
		if(tag==null) {
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			if(tag.equals("zbz")){
				tv.setBackgroundResource(R.drawable.lv_rounded_rectangle_fd5262);
				tv.setText(R.string.pic_tag_zbz);
			}else if(tag.equals("gq")){
				tv.setBackgroundResource(R.drawable.lv_rounded_rectangle_21a7ea);
				tv.setText(R.string.pic_tag_gq);
			}else if(tag.equals("rq")){
				tv.setBackgroundResource(R.drawable.lv_rounded_rectangle_fa66b3);
				tv.setText(R.string.pic_tag_rq);
			}else if(tag.equals("huik")){
				tv.setBackgroundResource(R.drawable.lv_rounded_rectangle_ac56ee);
				tv.setText(R.string.pic_tag_hk);
			}else if(tag.equals("xc")){
				tv.setBackgroundResource(R.drawable.lv_rounded_rectangle_f3a347);
				tv.setText(R.string.pic_tag_xc);
			}else {
				tv.setVisibility(View.GONE);
			}
		}
	}
	
	public ItemClickListener getItemClickListener() {
		return itemClickListener;
	}
	
	public void setItemClickListener(ItemClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}
	
	public TitleClickListener getTitleClickListener() {
		return titleClickListener;
	}
	
	public void setTitleClickListener(TitleClickListener titleClickListener) {
		this.titleClickListener = titleClickListener;
	}
	
	public void setMoreTagListener(MoreTagListener moreTagListener) {
		this.moreTagListener = moreTagListener;
	}
	
	class FocusHolder {
		ViewPager viewPager;
		LinearLayout dotLayout;
		BannerPagerAdapter pagerAdapter;
		private Context context;
		private int currentPos;
		
		public FocusHolder(Context context, View view) {
			this.context = context;
			dotLayout = (LinearLayout)view.findViewById(R.id.dot_linear);
			viewPager = (ViewPager)view.findViewById(R.id.focus_viewpager);
		}
		
		/**
		 * A new BannerPagerAdapter is created on each bind, so a recycled banner row starts again
		 * from page 0.
		 */
		public void bind(List<UniverSuperItemEntity> focusItems) {
			pagerAdapter = new BannerPagerAdapter(context);
			viewPager.setAdapter(pagerAdapter);
			viewPager.setOffscreenPageLimit(1);
			viewPager.setFocusable(true);
			
			pagerAdapter.setItems(focusItems);
			currentPos = 0;
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {
				}
				
				// Every call to onPageSelected(pos) records the page, moves the dot and restarts the
				// 4-second timer. A manual swipe therefore delays the next automatic switch.
				@Override
				public void onPageSelected(int pos) {
					currentPos = pos;
					if(pagerAdapter!=null)
						pagerAdapter.selectDot(pos);
					scheduleNext();
				}
				
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
			// Dots and auto-scroll appear only with two or more banner items; with fewer, the dots
			// are cleared and any pending switch is cancelled so it cannot move this pager.
			if(focusItems.size()>1){
				pagerAdapter.setDots(dotLayout);
				scheduleNext();
			}else{
				dotLayout.removeAllViews();
				
				if(handler!=null)
					handler.removeMessages(MSG_SWITCH_FOCUS);
			}
		}
		
		/**
		 * currentPos is advanced before queuing, so it holds the page the next autoScroll shows.
		 * With 3 pages, bind leaves it at 1, the timer shows page 1, and onPageSelected(1) sets it
		 * to 2.
		 */
		private void scheduleNext() {
			++currentPos;
			handler.removeMessages(MSG_SWITCH_FOCUS);
			handler.sendMessageDelayed(handler.obtainMessage(MSG_SWITCH_FOCUS),
					FOCUS_INTERVAL_MS);
		}
		
		public int getPageCount() {
			return pagerAdapter==null ? 0 : pagerAdapter.getCount();
		}
		
		/**
		 * False once currentPos reaches the page count, so auto-scroll stops on the last page and
		 * does not wrap. With 3 pages it shows 1, then 2, then stops. A swipe back to page 0 sets
		 * currentPos to 1 and restarts the timer.
		 */
		public boolean hasNext() {
			return pagerAdapter!=null && currentPos<pagerAdapter.getCount();
		}
		
		public void autoScroll() {
			if(hasNext())
				viewPager.setCurrentItem(currentPos, true);
		}
	}
	
	class TitleHolder {
		private TextView name;
		private RelativeLayout moreLayout;
		
		public TitleHolder(Context context, View view) {
			name = (TextView)view.findViewById(R.id.nav_name);
			moreLayout = (RelativeLayout)view.findViewById(R.id.more_layout);
		}
		
		/**
		 * The click listener is replaced on each bind so it always carries this row's py value to
		 * the MoreTagListener.
		 */
		public void bind(final UniverTitleEntity titleEntity) {
			name.setText(titleEntity.getName());
			moreLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					moreTagListener.onMoreTagClick(titleEntity.getPy());
				}
			});
		}
	}
	
	class Column2Holder {
		private SimpleDraweeView leftLogo;
		private SimpleDraweeView rightLogo;
		private TextView leftStatus;
		private TextView rightStatus;
		private TextView leftTitle;
		private TextView rightTitle;
		private TextView leftDesc;
		private TextView rightDesc;
		
		public Column2Holder(Context context, View view) {
			leftLogo = (SimpleDraweeView)view.findViewById(R.id.item_left_logo);
			rightLogo = (SimpleDraweeView)view.findViewById(R.id.item_right_logo);
			leftStatus = (TextView)view.findViewById(R.id.item_left_status);
			rightStatus = (TextView)view.findViewById(R.id.item_right_status);
			leftTitle = (TextView)view.findViewById(R.id.item_left_title);
			rightTitle = (TextView)view.findViewById(R.id.item_right_title);
			leftDesc = (TextView)view.findViewById(R.id.item_left_des);
			rightDesc = (TextView)view.findViewById(R.id.item_right_des);
		}
		
		/**
		 * Reads the "left" and "right" entries of the map. A row with no "right" entry hides its
		 * right column, so a recycled row does not show the video it held before.
		 */
		public void bind(UniverBean universBean) {
			final Map<String, UniverSuperItemEntity> map = universBean.getVtColumn2().getMap();
			final UniverSuperItemEntity leftEntity = map.get("left");
			final UniverSuperItemEntity rightEntity = map.get("right");
			String leftTitleStr;
			String leftDescStr;
			String rightTitleStr;
			String rightDescStr;
			// With no left entry the left views are not touched and keep what they last showed.
			if(leftEntity!=null) {
				Log.i("info", "342..entity..left"+universBean);
				leftLogo.setImageURI(Uri.parse(leftEntity.getPic()));
				UniverPBBean current = leftEntity.getCurrent();
				// A non-null current entry supplies the title in place of the entity's own title.
				if(current!=null) {
					leftTitleStr = current.getTitle();
				}else{
					leftTitleStr = leftEntity.getTitle();
				}
				leftDescStr = leftEntity.getDescription();
				leftTitle.setText(leftTitleStr);
				leftDesc.setText(leftDescStr);
				String tagStr = leftEntity.getTag_name();
				applyTag(leftStatus, tagStr);
				// The listener is replaced on each bind so a tap reports the entity now shown, not
				// the one from an earlier row.
				leftLogo.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(itemClickListener!=null)
							itemClickListener.onItemClick(leftEntity);
					}});
			}
			((View) rightLogo.getParent().getParent()).setVisibility(rightEntity!=null ? View.VISIBLE : View.INVISIBLE);
			if(rightEntity!=null) {
				Log.i("info", "342..entity..right"+universBean);
				rightLogo.setImageURI(Uri.parse(rightEntity.getPic()));
				UniverPBBean current = rightEntity.getCurrent();
				if(current!=null) {
					rightTitleStr = current.getTitle();
				}else{
					rightTitleStr = rightEntity.getTitle();
				}
				rightDescStr = rightEntity.getDescription();
				rightTitle.setText(rightTitleStr);
				rightDesc.setText(rightDescStr);
				String tagStr = rightEntity.getTag_name();
				applyTag(rightStatus, tagStr);
				rightLogo.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						if(itemClickListener!=null)
							itemClickListener.onItemClick(rightEntity);
					}});
			}
		}
	}
	
	/**
	 * Receives the entity of the tapped tile, left or right.
	 */
	public static interface ItemClickListener {
		public void onItemClick(UniverSuperItemEntity item);
	}
	
	public static interface TitleClickListener {
		public void onTitleClick(UniverTitleEntity item);
	}
	
	/**
	 * Receives the py value of the section whose "more" link was tapped.
	 */
	public static interface MoreTagListener {
		public void onMoreTagClick(String py);
	}
}
