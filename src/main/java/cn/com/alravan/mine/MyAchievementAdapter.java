/*
 * Feeds the achievement ListView from one of two flattened row lists, chosen by type: 0 shows
 * customerClueList, 1 shows askPriceRateList, and any other value shows nothing. The activity
 * calls setAdapterData or setType, then notifyDataSetChanged, which makes the list re-read counts
 * and rows. Each row is drawn by its view_type: 0 gives a group header with its description, and 1
 * gives a ranked entry with avatar, name and dealer. Avatars are fetched through the application's
 * AsyncImageLoader, which requires the context to be an Activity.
 */
package cn.com.alravan.mine;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.beans.CustomerClueTypeBean;
import cn.com.alravan.util.AsyncImageLoader;

import java.util.List;

public class MyAchievementAdapter extends BaseAdapter {

    /**
     * Rows for type 0 and type 1. They are held as the given references, so the caller's lists are
     * read directly on each redraw.
     */
    private List<CustomerClueTypeBean> customerClueList;
    private List<CustomerClueTypeBean> askPriceRateList;
    private int type = 0;
    private LayoutInflater mInflater = null;
    private Context context;

    public MyAchievementAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    public void setAdapterData(List<CustomerClueTypeBean> customerClueList,
                               List<CustomerClueTypeBean> askPriceRateList) {
        this.customerClueList = customerClueList;
        this.askPriceRateList = askPriceRateList;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public int getCount() {
        // A list that hasn't been set yet counts as empty, so the ListView can draw its header
        // before the first response arrives.
        if ((type == 0 && customerClueList != null)) {
            return customerClueList.size();
        } else if (type == 1 && askPriceRateList != null) {
            return askPriceRateList.size();
        } else {
            return 0;
        }
    }

    @Override
    public Object getItem(int position) {
        if ((type == 0 && customerClueList != null)) {
            return customerClueList.get(position);
        } else if (type == 1 && askPriceRateList != null) {
            return askPriceRateList.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only reached for type 0 or 1, since getCount returns 0 otherwise. Each call inflates a
        // new view for the row's view_type, so the branches ignore convertView. A view_type other
        // than 0 or 1 returns convertView exactly as it was passed in.
        if (type == 0) {
            CustomerClueTypeBean bean = customerClueList.get(position);
            TextView desc_tv, name, rank, dealer_name, me_icon;
            ImageView avatar;
            switch (bean.getView_type()) {
                case 0:
                    convertView = mInflater.inflate(R.layout.my_achievement_list_item_type, null);
                    desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
                    desc_tv.setText(bean.getDesc());
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.my_achievement_list_item, null);
                    rank = (TextView) convertView.findViewById(R.id.rank);
                    rank.setText(bean.getRank());
                    avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    loadImage(bean.getAvatar(), avatar);
                    name = (TextView) convertView.findViewById(R.id.name);
                    name.setText(bean.getName());
                    me_icon = (TextView) convertView.findViewById(R.id.me_icon);
                    // Only a light value of 1 shows me_icon; any other value hides it.
                    if (bean.getLight() == 1) {
                        me_icon.setVisibility(View.VISIBLE);
                    } else {
                        me_icon.setVisibility(View.GONE);
                    }
                    dealer_name = (TextView) convertView.findViewById(R.id.dealer_name);
                    dealer_name.setText(bean.getDealer_name());
                    break;
                default:
                    break;
            }

        } else if (type == 1) {
            CustomerClueTypeBean bean = askPriceRateList.get(position);
            TextView desc_tv, name, rank, dealer_name, me_icon;
            ImageView avatar;
            switch (bean.getView_type()) {
                case 0:
                    convertView = mInflater.inflate(R.layout.my_achievement_list_item_type, null);
                    desc_tv = (TextView) convertView.findViewById(R.id.desc_tv);
                    desc_tv.setText(bean.getDesc());
                    break;
                case 1:
                    convertView = mInflater.inflate(R.layout.my_achievement_list_item, null);
                    rank = (TextView) convertView.findViewById(R.id.rank);
                    rank.setText(bean.getRank());
                    avatar = (ImageView) convertView.findViewById(R.id.avatar);
                    loadImage(bean.getAvatar(), avatar);
                    name = (TextView) convertView.findViewById(R.id.name);
                    name.setText(bean.getName());
                    me_icon = (TextView) convertView.findViewById(R.id.me_icon);
                    if (bean.getLight() == 1) {
                        me_icon.setVisibility(View.VISIBLE);
                    } else {
                        me_icon.setVisibility(View.GONE);
                    }
                    dealer_name = (TextView) convertView.findViewById(R.id.dealer_name);
                    dealer_name.setText(bean.getDealer_name());
                    break;
                default:
                    break;
            }

        }
        return convertView;
    }

    /**
     * Loads url through the loader held by the application. The cast needs context to be an
     * Activity, which holds here because the activity passes itself. When the drawable arrives,
     * the callback makes the image visible and sets the drawable.
     */
    private void loadImage(String url, final ImageView imageView) {
        AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader();
        asyncImageLoader.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });

    }

}
