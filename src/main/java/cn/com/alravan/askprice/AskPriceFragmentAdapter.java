/*
 * Backs a list of price requests, each held as a map whose Integer "status" decides how the row's
 * chronometer looks. Statuses 0 and 2 count down to an end time in seconds, and statuses 1, 3, 4
 * and 5 show a fixed gray label. getView builds each row from its map; for a counting row it
 * attaches a tick listener that posts a timeout message when the count reaches zero. The handler
 * then moves that map to a later status and refreshes the list, and sendItemFinishMessage feeds
 * the same handler from outside. Row state lives in the shared maps, so the next getView after a
 * change draws the new state.
 */
package cn.com.alravan.askprice;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 询价列表适配器
 */
public class AskPriceFragmentAdapter extends BaseAdapter {

    public static final String TAG = AskPriceFragmentAdapter.class.getSimpleName();

    // 消息标签
    /** 询价完成 */
    private static final int ITEM_FINISH = 1000;
    /** 询价过期 */
    private static final int ITEM_TIMEOUT = 1001;

    // 消息数据Key
    /** 条目ID */
    private static final String KEY_POSITION = "position";

    private Context context;
    /**
     * The adapter keeps this one list and refills it in place, so a reference obtained from
     * getData stays the list the adapter reads.
     */
    private List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();

    public AskPriceFragmentAdapter(Context context, List<Map<String, Object>> data) {
        this.context = context;
        setData(data);
    }

    /**
     * 设置数据
     */
    public void setData(List<Map<String, Object>> data) {
        // Copies the entries into the owned list but does not call notifyDataSetChanged; a caller
        // that changes data after the list is shown must do so itself.
        clearData();
        addData(data);
    }

    /**
     * 获取数据集
     */
    public List<Map<String, Object>> getData() {
        return data;
    }

    /**
     * 添加数据
     */
    public void addData(List<Map<String, Object>> data) {
        // A null list adds nothing, so setData(null) just empties the adapter.
        if (data != null) {
            this.data.addAll(data);
        }
    }

    /**
     * 清除数据
     */
    public void clearData() {
        this.data.clear();
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws for a position outside the list; the callers below guard only against a null
        // entry.
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position, so they shift whenever rows ahead of an item are added or removed.
        return position;
    }

    /**
     * 发送询价完成消息
     */
    public void sendItemFinishMessage(int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);

        // Posting through the handler defers the status change to a later pass of the handler
        // thread's loop instead of running it inside the caller.
        Message message = handler.obtainMessage(ITEM_FINISH);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 发送询价超时消息
     */
    public void sendItemTimeoutMessage(int position) {

        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);

        Message message = handler.obtainMessage(ITEM_TIMEOUT);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Built without a Looper argument, so it runs on the thread that creates the adapter, where
     * notifyDataSetChanged is then called. Overriding dispatchMessage routes every message here,
     * and codes other than the two below are dropped.
     */
    private Handler handler = new Handler() {

        @Override
        public void dispatchMessage(Message message) {
            switch (message.what) {

            // 询完价
            case ITEM_FINISH:
                onItemFinish(message.getData());
                break;

            // 询价超时
            case ITEM_TIMEOUT:
                onItemTimeout(message.getData());
                break;
            }
        }
    };

    private void onItemFinish(Bundle bundle) {
        if (bundle != null) {
            // getInt gives 0 when the key is missing, which would update the first row.
            int position = bundle.getInt(KEY_POSITION);
            changeItemFinish(position);
        }
    }

    private void onItemTimeout(Bundle bundle) {
        if (bundle != null) {
            int position = bundle.getInt(KEY_POSITION);
            changeItemTimeout(position);
        }
    }

    private void changeItemFinish(int position) {
        // Both "status" and "automatic" must be present as Integers, or the unboxing below throws.
        Map<String, Object> bean = (Map<String, Object>) getItem(position);
        if (bean != null) {
            int status = (Integer) bean.get("status");
            int automatic = (Integer) bean.get("automatic");

            // Status 0 becomes 1 whatever automatic holds, and status 2 becomes 3. Any other
            // status is left as it is, though the list is still refreshed.
            switch (status) {

            // 客户没看
            case 0:
                // 第一次预约,变图标，并等待客户查看
                if (automatic == 2) {
                    bean.put("status", 1);
                } else {
                    bean.put("status", 1);
                }
                break;

            // 客户看了
            case 2:
                // 第二次预约,无论用户看没看变图标
                bean.put("status", 3);
                break;
            }
            notifyDataSetChanged();
        }
    }

    private void changeItemTimeout(int position) {
        Map<String, Object> bean = (Map<String, Object>) getItem(position);
        if (bean != null) {
            int status = (Integer) bean.get("status");
            int automatic = (Integer) bean.get("automatic");

            // Status 0 becomes 1 when automatic is 2 and 4 otherwise, and status 2 becomes 5. For
            // example, a first request with automatic 1 whose time runs out shows the missed label
            // of case 4.
            switch (status) {

            // 客户没看
            case 0:
                // 第一次预约,变图标，并等待客户查看
                if (automatic == 2) {
                    bean.put("status", 1);
                } else {
                    bean.put("status", 4);
                }
                break;

            // 客户看了
            case 2:
                // 第二次预约,无论用户看没看变图标
                bean.put("status", 5);
                break;
            }
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(context);
        // A new row is inflated on every call and convertView is never reused, so each row starts
        // with a fresh chronometer and no listener left over from another item.
        convertView = inflater.inflate(R.layout.askprice_list_item_t, parent, false);

        // 设置自定义视图
        ViewHolder holder = new ViewHolder();
        holder.seriesText = (TextView) convertView.findViewById(R.id.tv_seriesName);
        holder.modelText = (TextView) convertView.findViewById(R.id.tv_fullName);
        holder.chronometer = (Chronometer) convertView.findViewById(R.id.ch_time);

        Map<String, Object> bean = (Map<String, Object>) getItem(position);
        if (bean != null) {
            // status must be an Integer, and seriesName and fullName must be Strings or null.
            int status = (Integer) bean.get("status");
            String seriesName = (String) bean.get("seriesName");
            String modelName = (String) bean.get("fullName");

            holder.seriesText.setText(seriesName);
            holder.modelText.setText(modelName);

            switch (status) {

            // 等待查看
            case 0:
                // remainingSecond is treated as an end point on the elapsedRealtime clock in
                // seconds, not as a duration. With 1000 stored and 940000 ms since boot, 1000 -
                // 940 leaves 60 seconds.
                long endSecond0 = (Long) bean.get("remainingSecond");
                long surplusSecond0 = endSecond0 - SystemClock.elapsedRealtime() / 1000;

                // Setting the text before start shows the remaining time at once rather than after
                // the first tick.
                holder.chronometer.setText(Util.secToTime(surplusSecond0));
                holder.chronometer.setTextColor(context.getResources().getColor(R.color.red_color));
                holder.chronometer.setTextSize(20);
                // The listener keeps the position given here and reports that same position when
                // the time runs out.
                holder.chronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl(
                        position, endSecond0));
                holder.chronometer.start();
                break;

            // 排队中
            case 1:
                // Cases 1, 3, 4 and 5 stop counting and show a fixed label in gray at the smaller
                // size.
                holder.chronometer.stop();
                holder.chronometer.setText("等待客户查看");
                holder.chronometer.setTextColor(context.getResources().getColor(R.color.gray_color2));
                holder.chronometer.setTextSize(14);
                break;

            // 等待查看
            case 2:
                // The same countdown as case 0, drawn in yellow instead of red.
                long endSecond2 = (Long) bean.get("remainingSecond");
                long surplusSecond2 = endSecond2 - SystemClock.elapsedRealtime() / 1000;

                holder.chronometer.setText(Util.secToTime(surplusSecond2));
                holder.chronometer.setTextColor(context.getResources().getColor(R.color.yellow_color));
                holder.chronometer.setTextSize(20);
                holder.chronometer.setOnChronometerTickListener(new OnChronometerTickListenerImpl(
                        position, endSecond2));
                holder.chronometer.start();
                break;

            // 优惠
            case 3:
                holder.chronometer.stop();
                holder.chronometer.setText("已追加优惠");
                holder.chronometer.setTextColor(context.getResources().getColor(R.color.gray_color2));
                holder.chronometer.setTextSize(14);
                break;

            // 超时错过
            case 4:
                holder.chronometer.stop();
                holder.chronometer.setText("错过的询价");
                holder.chronometer.setTextColor(context.getResources().getColor(R.color.gray_color2));
                holder.chronometer.setTextSize(14);
                break;

            // 优惠错过
            case 5:
                holder.chronometer.stop();
                holder.chronometer.setText("已错过追加优惠");
                holder.chronometer.setTextColor(context.getResources().getColor(R.color.gray_color2));
                holder.chronometer.setTextSize(14);
                break;
            }
        }

        return convertView;
    }

    /**
     * Recomputes the remaining time from the clock on every tick instead of counting ticks, so
     * late ticks do not make the display drift.
     */
    private class OnChronometerTickListenerImpl implements Chronometer.OnChronometerTickListener {

        private int position;
        private long endSecond;

        public OnChronometerTickListenerImpl(int position, long endSecond) {
            this.position = position;
            this.endSecond = endSecond;
        }

        @Override
        public void onChronometerTick(Chronometer chronometer) {
            long surplusSecond = endSecond - SystemClock.elapsedRealtime() / 1000;
            // Replaces the chronometer's own elapsed-time text with the countdown.
            chronometer.setText(Util.secToTime(surplusSecond));
            // An end time that has already passed when the row is drawn times out on the first
            // tick. Stopping first keeps later ticks from posting the timeout again.
            if (surplusSecond <= 0) {
                chronometer.stop();
                sendItemTimeoutMessage(position);
            }

        }
    }

    /**
     * Filled in getView but not stored as a view tag, so each holder lives only for that one call.
     */
    public class ViewHolder {
        public TextView seriesText;
        public TextView modelText;
        public Chronometer chronometer;
    }

}
