/*
 * Feeds a ViewPager banner carousel from a list of UniverSuperItemEntity items, inflating one
 * image page per position and wiring clicks that start playback. With two or more items the page
 * count is Integer.MAX_VALUE, and every position is mapped back to an item by position modulo list
 * size, which makes the carousel look endless. setItems must run before the pager asks for pages
 * and before setDots, since both read the list. setDots builds one indicator per item, and
 * selectDot highlights the indicator for the current page. A click checks connectivity first, then
 * picks a live-station player or a general player from the item's media.
 */
package com.dalnefen.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnefen.R;
import com.dalnefen.bean.UniverSuperItemEntity;
import com.dalnefen.util.DeviceInfo;
import com.dalnefen.util.NetworkUtils;
import com.dalnefen.util.PlayerLauncher;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BannerPagerAdapter extends PagerAdapter {

    /**
     * Must be an Activity, because the constructor casts it to read the screen width. It is also
     * used for inflating, toasts and launching players.
     */
    private Context context;
    /**
     * Shared by every page, so each banner fills the screen width at the same aspect ratio.
     */
    private ViewGroup.LayoutParams layoutParams;
    private List<UniverSuperItemEntity> items;
    private int screenWidth = 0;
    private int itemHeight = 0;

    private String channel;

    /**
     * Holds one indicator view per item, in item order. setDots rebuilds it and selectDot
     * recolours it.
     */
    private List<View> dots = new ArrayList<View>();
    /**
     * Stays null until setDots is called.
     */
    private LinearLayout dotContainer = null;

    public BannerPagerAdapter(Context context) {
        this.context = context;
        // Display width in pixels. A context that is not an Activity fails here with a
        // ClassCastException.
        screenWidth = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
        // Keeps a 2.28:1 banner ratio. For example, a width of 1080 gives 1080 / 2.28 = 473.68,
        // truncated to 473.
        itemHeight = (int) (screenWidth / 2.28);
        layoutParams = new ViewGroup.LayoutParams(screenWidth, itemHeight);
        channel = DeviceInfo.getChannelName(context.getApplicationContext());
    }

    // page count: a single banner is shown once, several loop endlessly
    @Override
    public int getCount() {
        // A null or empty list gives 0 pages, so instantiateItem is never asked for a page where
        // the modulo by list size would divide by zero.
        return items == null || items.size() == 0 ? 0 : items.size() == 1 ? items.size() : Integer.MAX_VALUE;
    }

    // whether the page view belongs to the given object
    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    // removes a page view
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        try {
            View view = (View) object;
            container.removeView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // creates the page view for a position
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater flater = LayoutInflater.from(context.getApplicationContext());
        // Inflated without a parent, so the layout params set below replace the ones from the XML
        // root.
        View itemView = flater.inflate(R.layout.lv_item_pager_image, null);
        SimpleDraweeView view = (SimpleDraweeView) itemView.findViewById(R.id.image);
        ImageView tagView = (ImageView) itemView.findViewById(R.id.tag);
        TextView bannerView = (TextView) itemView.findViewById(R.id.rec_banner_tv_title);
        TextView focusView = (TextView) itemView.findViewById(R.id.rec_focus_status);
        itemView.setLayoutParams(layoutParams);
        // Positions can reach Integer.MAX_VALUE, so the modulo maps them onto the list. For
        // example, position 7 with 3 items shows item 1.
        String url = this.items.get(position % this.items.size()).getPic();
        // An empty picture URL leaves the image view unset instead of parsing an empty Uri.
        if (!TextUtils.isEmpty(url)) {
            view.setImageURI(Uri.parse(url));
        }
        if (this.items.size() != 0) {
            UniverSuperItemEntity itemEntity = this.items.get(position % this.items.size());
            bannerView.setText(itemEntity.getTitle());
            bindClick(position, view, itemEntity);
            // The image tag is always hidden; only the text tag below can show.
            tagView.setVisibility(View.GONE);
            // A missing tag name hides the text label. Otherwise setTagStyle picks the colour and
            // text, and it also hides the label for unknown codes.
            if (itemEntity.getTag_name() == null) {
                focusView.setVisibility(View.GONE);
            } else {
                setTagStyle(focusView, itemEntity.getTag_name());
            }
        }
        // The page is inserted at index 0 of the pager. The container is cast to ViewPager, so
        // this adapter only works with one.
        if ((container != null) && (itemView != null)) {
            ((ViewPager) container).addView(itemView, 0);
        }
        // The returned view is also the key object, which matches the identity check in
        // isViewFromObject and the removeView in destroyItem.
        return itemView;
    }

    /**
     * Maps one of five tag codes (zbz, gq, rq, huik, xc) to a rounded background and a label
     * string. Any other code hides the label, and the null branch mirrors the caller's own null
     * check.
     */
    private void setTagStyle(TextView view, String tagCode) {
        if (tagCode == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setVisibility(View.VISIBLE);
            if (tagCode.equals("zbz")) {
                view.setBackgroundResource(R.drawable.lv_rounded_rectangle_fd5262);
                view.setText(R.string.pic_tag_zbz);
            } else if (tagCode.equals("gq")) {
                view.setBackgroundResource(R.drawable.lv_rounded_rectangle_21a7ea);
                view.setText(R.string.pic_tag_gq);
            } else if (tagCode.equals("rq")) {
                view.setBackgroundResource(R.drawable.lv_rounded_rectangle_fa66b3);
                view.setText(R.string.pic_tag_rq);
            } else if (tagCode.equals("huik")) {
                view.setBackgroundResource(R.drawable.lv_rounded_rectangle_ac56ee);
                view.setText(R.string.pic_tag_hk);
            } else if (tagCode.equals("xc")) {
                view.setBackgroundResource(R.drawable.lv_rounded_rectangle_f3a347);
                view.setText(R.string.pic_tag_xc);
            } else {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Puts the listener on the image only, not the whole page. The handler captures the entity
     * bound when the page was created.
     */
    private void bindClick(final int position, SimpleDraweeView view, final UniverSuperItemEntity item) {
        view.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                Log.i("info", "342..itemEntity.." + String.valueOf(item));
                String media = item.getMedia();

                // Without a network connection, only a toast is shown and nothing is launched.
                if (!NetworkUtils.isNetworkAvailable(context.getApplicationContext())) {
                    Toast.makeText(context, R.string.has_no_network, Toast.LENGTH_SHORT).show();

                } else {
                    // An entry with no media is not a station and opens the video player.
                    if ("station".equals(media)) {
                        String stid = item.getId();
                        String stationName = item.getStation_name();
                        Log.e("info", "cibn直播-->:id.." + stid + "..name.." + stationName);
                        // Station id and name must both be non-empty to launch the live player.
                        // Otherwise a toast with a fixed message is shown.
                        if (!TextUtils.isEmpty(stid) && !TextUtils.isEmpty(stationName))
                            PlayerLauncher.launchCibnPlayer(context, stid, stationName);
                        else
                            Toast.makeText(context, "信息不全", Toast.LENGTH_SHORT).show();
                    } else {
                        // Packs the item's fields under fixed keys for
                        // PlayerLauncher.launchPlayer. A getter that returns null is stored as a
                        // null entry, which HashMap allows.
                        HashMap<String, String> playData = new HashMap<String, String>();
                        playData.put("play_name", item.getTitle());
                        playData.put("play_source", item.getSource());
                        playData.put("play_url", item.getUrl());
                        playData.put("play_straight", item.getPlayer_url());
                        playData.put("play_tvid", item.getId());
                        playData.put("play_tvtype", item.getMedia());

                        PlayerLauncher.launchPlayer(context, playData);
                    }
                }
            }
        });
    }

    // item position: always "none" so pages are recreated on refresh
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    /**
     * Stores the list reference as given and rebuilds the pages. Because getItemPosition returns
     * POSITION_NONE, every existing page is recreated.
     */
    public void setItems(List<UniverSuperItemEntity> items) {
        this.items = items;
        notifyDataSetChanged();// 通知数据发生改变
    }

    /**
     * Clears the container and the dot list, then adds one indicator per current item with dot 0
     * selected. Call it after setItems, since it reads items.size().
     */
    public void setDots(LinearLayout dotContainer) {
        this.dotContainer = dotContainer;
        this.dotContainer.removeAllViews();
        this.dots.clear();

        for (int i = 0; i < items.size(); i++) {
            ImageView dotView = new ImageView(context.getApplicationContext());
            // These 3x3 params are replaced by the wrap-content params passed to addView below.
            dotView.setLayoutParams(new LinearLayout.LayoutParams(3, 3));
            dotView.setBackgroundResource(R.drawable.lv_dot_normal);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Gives 5 px on each side, and weight 1 spreads the dots evenly across the container.
            layoutParams.leftMargin = 5;
            layoutParams.rightMargin = 5;
            layoutParams.weight = 1;
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            dotContainer.addView(dotView, layoutParams);

            if (i == 0)
                dotView.setBackgroundResource(R.drawable.lv_dot_selected);
            dots.add(dotView);
        }
    }

    /**
     * Reduces the pager position with a modulo, then lets updateDots colour dots 1 to n-1 while
     * dot 0 is set here. For example, position 4 with 3 items selects dot 1 and resets dot 0. An
     * empty list changes nothing.
     */
    public void selectDot(int position) {
        if (items.size() != 0) {
            position %= items.size();
            updateDots(position);

            if (position != 0)
                dots.get(0).setBackgroundResource(R.drawable.lv_dot_normal);
            else
                dots.get(0).setBackgroundResource(R.drawable.lv_dot_selected);
        }
    }

    private void updateDots(int position) {
        // A position at or beyond the dot count leaves every dot from index 1 unchanged. This can
        // happen if setDots ran on an older, shorter list.
        if (position < dots.size()) {
            // Starts at 1 because selectDot sets dot 0 itself.
            for (int j = 1; j < dots.size(); j++) {
                if (position == j)
                    dots.get(j).setBackgroundResource(R.drawable.lv_dot_selected);
                else
                    dots.get(j).setBackgroundResource(R.drawable.lv_dot_normal);
            }
        }
        return;
    }
}
