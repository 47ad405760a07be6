/*
 * Backs the bonus entry list by keeping its own list of entries, which setData replaces and
 * addData extends. getView binds each entry to a row, reusing recycled rows through a ViewHolder.
 * Callers must call notifyDataSetChanged after changing the data for the list to redraw.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.model.AccountBonusData;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.utils.FormatUtils;

import java.util.ArrayList;
import java.util.List;

public class AccountBonusAdapter extends BaseAdapter {

    private Context context;

    /**
     * Owned by the adapter and never null; incoming lists are copied into it with addAll rather
     * than stored.
     */
    private List<AccountBonusData.AccountBonusItemBean> data;

    public AccountBonusAdapter(Context context, List<AccountBonusData.AccountBonusItemBean> data) {
        // Created before setData runs, because setData starts by clearing this list.
        this.data = new ArrayList<AccountBonusData.AccountBonusItemBean>();
        this.context = context;
        setData(data);
    }

    public void setData(List<AccountBonusData.AccountBonusItemBean> data) {
        clearData();
        addData(data);
    }

    public List<AccountBonusData.AccountBonusItemBean> getData() {
        return data;
    }

    /**
     * Null is ignored, so passing a null list to setData just empties the adapter.
     */
    public void addData(List<AccountBonusData.AccountBonusItemBean> data) {
        if (data != null) {
            this.data.addAll(data);
        }
    }

    public void clearData() {
        data.clear();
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
        // The position serves as the id, so ids shift whenever setData replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        // A row is inflated and its five TextViews cached in a ViewHolder only when no recycled
        // view is supplied; a recycled row reuses its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.mine_account_bonus_item_layout, parent, false);

            holder = new ViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.bonus_name_text);
            holder.timeText = (TextView) convertView.findViewById(R.id.bonus_time_text);
            holder.descText = (TextView) convertView.findViewById(R.id.bonus_desc_text);
            holder.moneyText = (TextView) convertView.findViewById(R.id.bonus_money_text);
            holder.tipsText = (TextView) convertView.findViewById(R.id.bonus_tips_text);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        AccountBonusData.AccountBonusItemBean itemBean = (AccountBonusData.AccountBonusItemBean) getItem(position);
        if (itemBean != null) {
            UserBean userBean = itemBean.getUserBean();
            holder.nameText.setText(userBean.getNickname());
            holder.timeText.setText(itemBean.getFormatTime());
            holder.descText.setText(itemBean.getDesc());
            String money = FormatUtils.formatPrice(Float.valueOf(itemBean.getMoney()));
            // Status "0" shows the amount in green with a minus sign; any other status, including
            // null, shows it in red with a plus sign. Colour is set in both branches because a
            // recycled row keeps its last colour.
            if ("0".equals(itemBean.getStatus())) {
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.green_color));
                holder.moneyText.setText("-" + money + "元");
            } else {
                holder.moneyText.setTextColor(context.getResources().getColor(R.color.red_color));
                holder.moneyText.setText("+" + money + "元");
            }
            holder.tipsText.setText(itemBean.getTips());
        }

        return convertView;
    }

    public class ViewHolder {
        public TextView nameText;
        public TextView timeText;
        public TextView descText;
        public TextView moneyText;
        public TextView tipsText;
    }

}
