/*
 * Shows a list of customers, each row built from a string-keyed map, and lets the user toggle a
 * customer's important flag from the row's star. The caller must supply the list through setData
 * before the list view asks for rows. It also passes in a Handler that is told when a star request
 * starts, succeeds or fails. Avatars load asynchronously through the application's shared image
 * loader. A successful star request updates the row's map in place, and refreshing the list is
 * left to the handler's owner.
 */
package cn.com.alravan.customer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;

public class CustomerMainAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private Context context;
    private RequestQueue mQueue;
    private Handler handler;
    /**
     * Rows are maps with keys such as important, user_id, user_avatar, user_name, create_time,
     * action_desc, show_bonus and unread; important must hold a non-null Boolean, while show_bonus
     * and unread may be absent.
     */
    private ArrayList<HashMap<String, Object>> data;

    public CustomerMainAdapter(Context context, RequestQueue mQueue, Handler handler) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.mQueue = mQueue;
        this.handler = handler;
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

    @Override
    public View getView(final int pos, View convertView, ViewGroup parent) {
        // A new row view is inflated on every call and convertView is not reused, so each row's
        // listeners and image callback bind to a fresh view.
        final View view = mInflater.inflate(R.layout.customer_list_item, null);
        final HashMap<String, Object> item = data.get(pos);

        ImageView customer_star = (ImageView) view.findViewById(R.id.customer_star);
        ImageView customer_avatar = (ImageView) view.findViewById(R.id.customer_avatar);
        TextView customer_name = (TextView) view.findViewById(R.id.customer_name);
        TextView create_time = (TextView) view.findViewById(R.id.create_time);
        TextView customer_desc = (TextView) view.findViewById(R.id.customer_desc);
        TextView custom_bonus_icon = (TextView) view.findViewById(R.id.custom_bonus_icon);
        View unread_view = (View) view.findViewById(R.id.unread_view);

        if ((Boolean) item.get("important"))
            customer_star.setImageDrawable(context.getResources().getDrawable(R.drawable.customer_star_p));
        else
            customer_star.setImageDrawable(context.getResources().getDrawable(R.drawable.customer_star_n));
        customer_star.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 设置/解除重要客户
                String important = (Boolean) item.get("important") ? "0" : "1";
                customerStar((String) item.get("user_id"), important, pos);
                ((GlobalVariable) context.getApplicationContext()).umengEvent(context, "CUSTOMER_STAR");
            }
        });

        // 显示用户头像
        if (StringUtils.isNotEmpty((String) item.get("user_avatar")))
            loadImage((String) item.get("user_avatar"), customer_avatar);

        if (StringUtils.isNotEmpty((String) item.get("user_name")))
            customer_name.setText((String) item.get("user_name"));
        if (StringUtils.isNotEmpty((String) item.get("create_time")))
            create_time.setText((String) item.get("create_time"));
        if (StringUtils.isNotEmpty((String) item.get("action_desc")))
            customer_desc.setText((String) item.get("action_desc"));
        // Missing show_bonus or unread keys count as false.
        if (item.get("show_bonus") != null && (Boolean) item.get("show_bonus")) {
            custom_bonus_icon.setVisibility(View.VISIBLE);
        } else {
            custom_bonus_icon.setVisibility(View.GONE);
        }
        if (item.get("unread") != null && (Boolean) item.get("unread")) {
            unread_view.setVisibility(View.VISIBLE);
        } else {
            unread_view.setVisibility(View.GONE);
        }
        return view;
    }

    public ArrayList<HashMap<String, Object>> getData() {
        return data;
    }

    public void setData(ArrayList<HashMap<String, Object>> data) {
        this.data = data;
    }

    private void loadImage(String imageUrl, final ImageView imageView) {
        // Requires context to be an Activity whose Application is GlobalVariable; the image view
        // is shown only once the drawable arrives.
        AsyncImageLoader asyncImageLoader = ((GlobalVariable) ((Activity) context).getApplication()).getAsyncImageLoader();
        asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {

            @Override
            public void imageLoaded(Drawable imageDrawable) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(imageDrawable);
            }
        });
    }

    private void customerStar(String buyer_id, final String important, final int pos) {
        // Message 1001 goes out before the request. Message 4000 follows a successful result after
        // the local flag is updated, and 4001 follows a rejected result or a network error.
        handler.sendEmptyMessage(1001);
        String url = ((GlobalVariable) context.getApplicationContext()).getCustomerFlagAPI();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("buyer_id", buyer_id);
        params.put("important", important);
        // Method 1 is POST in Volley's Request.Method constants.
        GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(context, 1, url, BaseJsonBean.class,
                new Response.Listener<BaseJsonBean>() {

                    @Override
                    public void onResponse(BaseJsonBean baseBean) {
                        if (baseBean.isResult()) {
                            // The update relies on pos still pointing at the same customer in data
                            // when the response arrives.
                            if ("1".equals(important))
                                data.get(pos).put("important", true);
                            else
                                data.get(pos).put("important", false);
                            handler.sendEmptyMessage(4000);
                        } else {
                            handler.sendEmptyMessage(4001);
                        }
                    }
                }, new GsonErrorListener(context) {

                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(4001);
                    }
                }, params);
        mQueue.add(gsonRequest);
    }
}
