/*
 * Backs the brand and series ExpandableListView: brands are groups and their series are children,
 * read straight from the list given to setData. It holds that list by reference, so onClickGroupCk
 * and onClickChildCk change the caller's beans and then call notifyDataSetChanged to redraw. Each
 * brand's checked flag is kept in step with its series: a group tap sets all its series to match,
 * and a child tap recomputes the brand from whether any series has status 1. canModify only
 * changes backgrounds and the checked icon, not whether taps take effect.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.beans.OnSalesSeriesListBaseBean;

import java.util.List;

/**
 * 车系列表适配器
 */
public class OnSalesSeriesAdapter extends BaseExpandableListAdapter {

    /**
     * Shared with the activity; null until setData is first called.
     */
    private List<OnSalesSeriesListBaseBean.OnSalesSeriesListBean> dataList = null; //车系原始数据
    private Context context = null; //上下文
    private LayoutInflater inflater = null; //转布局
    /**
     * Stays true until setData; used only for styling.
     */
    private boolean canModify = true; //是否可以设置车系

    public OnSalesSeriesAdapter(Context context) {
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Stores the list without copying or notifying; the caller must call notifyDataSetChanged
     * afterwards.
     */
    public void setData(List<OnSalesSeriesListBaseBean.OnSalesSeriesListBean> dataList, boolean canModify) {
        this.dataList = dataList;
        this.canModify = canModify;
    }

    public List<OnSalesSeriesListBaseBean.OnSalesSeriesListBean> getData() {
        return this.dataList;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns null on a null or empty list; a position out of range on a non-empty list still
        // throws from get.
        if (dataList != null && dataList.size() > 0) {
            return dataList.get(groupPosition).getSeries().get(childPosition);
        } else {
            return null;
        }
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (dataList != null && dataList.size() > 0) {
            // Positions past the last brand give 0 children rather than throwing.
            if (groupPosition <= dataList.size() - 1) {
                return dataList.get(groupPosition).getSeries().size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }

    }

    @Override
    public Object getGroup(int groupPosition) {
        if (dataList != null && dataList.size() > 0) {
            return dataList.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public int getGroupCount() {
        // A null list shows as zero groups, which is the state before the first load.
        if (dataList != null) {
            return dataList.size();
        } else {
            return 0;
        }

    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * 子项显示刷新调用
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        //获取要展示的车系信息
        OnSalesSeriesListBaseBean.CarSeriesBean bean = dataList.get(groupPosition).getSeries().get(childPosition);
        View view = inflater.inflate(R.layout.on_sales_series_child, null);
        // Editable rows get a selector background that reacts to presses; read-only rows get a
        // flat color.
        if (canModify) { //如果可以设置车系
            view.setBackgroundResource(R.drawable.layout_default_bg_selector);
        } else { //如果不可以设置车系
            view.setBackgroundColor(context.getResources().getColor(R.color.layout_default_color));
        }
        TextView nameTv = (TextView) view.findViewById(R.id.seriesNameTv);
        nameTv.setText(bean.getName());
        TextView ck = (TextView) view.findViewById(R.id.ck);
        // Only status 1 counts as selected; a selected series shows the disabled check icon when
        // changes are not allowed, while unselected series use the same empty icon either way.
        if (bean.getStatus() == 1) { //如果车系被选中
            if (canModify) { //如果可以修改
                ck.setBackgroundResource(R.drawable.ic_ck_checked); //按钮效果：选中
            } else {
                ck.setBackgroundResource(R.drawable.ic_ck_checked_disable);
            }
        } else { //如果车系没有被选中
            ck.setBackgroundResource(R.drawable.ic_ck_n); //按钮效果：未被选中
        }
        return view;
    }

    /**
     * 父项显示刷新调用
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        OnSalesSeriesListBaseBean.OnSalesSeriesListBean bean = dataList.get(groupPosition);
        View view = inflater.inflate(R.layout.on_sales_series_group, null);
        if (canModify) { //如果可以修改品牌
            view.setBackgroundResource(R.drawable.white_bg_selector); //设置背景为选中样式背景
        } else {//如果不可以设置修改品牌
            view.setBackgroundColor(context.getResources().getColor(R.color.white_color)); //设置背景为默认样式背景
        }
        TextView nameTv = (TextView) view.findViewById(R.id.brandNameTv);
        nameTv.setText(bean.getName()); //给list分组header显示品牌名称
        TextView ck = (TextView) view.findViewById(R.id.ck);
        // Same rule as child rows, driven by the brand's checked flag instead of a status.
        if (bean.isChecked()) { //如果品牌被选中
            if (canModify) { //如果可以修改品牌
                ck.setBackgroundResource(R.drawable.ic_ck_checked); //按钮效果：选中
            } else {
                ck.setBackgroundResource(R.drawable.ic_ck_checked_disable);
            }
        } else { //如果品牌没有被选中
            ck.setBackgroundResource(R.drawable.ic_ck_n); //按钮效果：未被选中
        }
        return view;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * 处理点击分组的动作
     */
    public void onClickGroupCk(int groupPosition) {
        OnSalesSeriesListBaseBean.OnSalesSeriesListBean bean = dataList.get(groupPosition);
        // The whole brand flips together, e.g. a checked brand with statuses 1,0,0 becomes
        // unchecked with 0,0,0, and an unchecked brand with 0,0 becomes checked with 1,1.
        if (bean.isChecked()) { //如果品牌是被选中的，则将改品牌及以下的车系状态置为未被选中
            bean.setChecked(false);
            //遍历品牌车系，将其置为未被选中
            for (OnSalesSeriesListBaseBean.CarSeriesBean item : bean.getSeries()) {
                item.setStatus(0);
            }
        } else { //如果品牌未被选中，则选中该品牌
            bean.setChecked(true);
            //并且将该品牌下所有的车系置为被选中状态
            for (OnSalesSeriesListBaseBean.CarSeriesBean item : bean.getSeries()) {
                item.setStatus(1);
            }
        }
        // Redraws every row so the brand and its series icons show the new state.
        notifyDataSetChanged(); //通知更新
    }

    /**
     * 点击车系事件
     */
    public void onClickChildCk(int groupPosition, int childPosition) {
        OnSalesSeriesListBaseBean.OnSalesSeriesListBean bean = dataList.get(groupPosition);
        // Any status other than 1 counts as unselected and becomes 1.
        if (bean.getSeries().get(childPosition).getStatus() == 1) { //如果车系是被选中状态
            //则将该车系置为未被选中状态
            bean.getSeries().get(childPosition).setStatus(0);
        } else { //如果车系是未被选中状态
            //则将该车系置为被选中状态
            bean.getSeries().get(childPosition).setStatus(1);
        }
        // The brand stays checked only if at least one series is still selected after the toggle,
        // e.g. turning off a brand's last selected series unchecks it.
        bean.setChecked(false);
        //如果该品牌下面有一个车系是被选中的，则将该品牌置为被选中状态
        for (OnSalesSeriesListBaseBean.CarSeriesBean item : bean.getSeries()) {
            if (item.getStatus() == 1) {
                bean.setChecked(true);
                break;
            }
        }
        notifyDataSetChanged(); //通知更新
    }
}
