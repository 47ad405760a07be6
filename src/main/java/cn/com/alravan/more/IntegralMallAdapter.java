/*
 * Binds the activity's key/value rows to list item views showing the image, name, points needed,
 * stock left and an exchange button. The button's text and enabled state follow the row's status.
 * IntegralMallActivity sets the row list from outside and reads it back for caching. The exchange
 * button calls back into that activity for the address and starts the exchange screen for a
 * result, so the context must be an IntegralMallActivity.
 */
package cn.com.alravan.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class IntegralMallAdapter extends BaseAdapter {

    /**
     * Replaced as a whole by setData; the list object given by the caller is kept, not copied.
     */
    private List<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();

    private LayoutInflater mInflater;
    private Context context;

    public IntegralMallAdapter(Context context) {
        this.context = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final HashMap<String, Object> item = data.get(position);
        // Each call inflates a fresh view and ignores convertView, so no state from an earlier row
        // carries over.
        View view = mInflater.inflate(R.layout.integral_mall_item, null);
        ImageView goods_img = (ImageView) view.findViewById(R.id.goods_img);
        // The image loads asynchronously; with an empty or missing pic, the image view keeps its
        // layout default.
        if (StringUtils.isNotEmpty((String) item.get("pic"))) {
            loadImage((String) item.get("pic"), goods_img);
        }
        TextView goods_exchange_btn = (TextView) view
                .findViewById(R.id.goods_exchange_btn);
        // Status 1 enables the button, while -1 and 0 disable it with their own labels; any other
        // value leaves the layout defaults.
        switch ((Integer) item.get("status")) {
            case 1:// 可兑换
                goods_exchange_btn.setText("兑换");
                goods_exchange_btn.setEnabled(true);
                goods_exchange_btn
                        .setBackgroundResource(R.drawable.goods_exchange_btn_selector);
                break;
            case -1:// 积分不足
                goods_exchange_btn.setText("积分不足");
                goods_exchange_btn.setEnabled(false);
                goods_exchange_btn
                        .setBackgroundResource(R.drawable.goods_exchange_btn_selector);
                break;
            // Unlike the other cases, this one keeps the layout's background instead of the
            // selector.
            case 0:// 兑换结束
                goods_exchange_btn.setText("兑换结束");
                goods_exchange_btn.setEnabled(false);
                break;
        }
        // The listener is set for every status, but a disabled button does not deliver clicks, so
        // only status 1 opens the exchange screen.
        goods_exchange_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(context,
                        IntegralExchangeAddressActivity.class);
                it.putExtra("goods_id", (String) item.get("id"));
                // Request code 0 is used; the activity's onActivityResult reloads the first page
                // on an OK result.
                it.putExtra("addressMap",
                        ((IntegralMallActivity) context).getAddress());
                ((IntegralMallActivity) context).startActivityForResult(it, 0);
                ((GlobalVariable)context.getApplicationContext()).umengEvent(context, "SHOP_EXCHANGE");
            }
        });
        TextView goods_name = (TextView) view.findViewById(R.id.goods_name);
        if (StringUtils.isNotEmpty((String) item.get("name"))) {
            goods_name.setText((String) item.get("name"));
        }
        TextView goods_need_integral = (TextView) view
                .findViewById(R.id.goods_need_integral);
        goods_need_integral.setText("所需积分：" + (Integer) item.get("integral"));
        TextView goods_last_cnt = (TextView) view
                .findViewById(R.id.goods_last_cnt);
        goods_last_cnt.setText("剩余数量：" + (Integer) item.get("number"));
        return view;
    }

    /**
     * Returns the live list, which the activity's serializable writes to the cache file.
     */
    public List<HashMap<String, Object>> getData() {
        return data;
    }

    public void setData(List<HashMap<String, Object>> data) {
        this.data = data;
    }

    /**
     * 加载图片
     * **/
    private void loadImage(final String url, final ImageView imageView) {
        ((GlobalVariable) ((Activity) context).getApplication())
                .getAsyncImageLoader().loadDrawable(url,
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable) {
                        // The image view is made visible only once a drawable has arrived.
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageDrawable(imageDrawable);
                    }
                });
    }

}
