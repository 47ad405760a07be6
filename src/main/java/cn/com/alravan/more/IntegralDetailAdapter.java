/*
 * Renders the activity's flat list of IntegralBean rows as two view types: title rows (type 1),
 * which PinnedSectionListView keeps pinned while scrolling, and detail rows (type 0). The adapter
 * reads the list reference it was given, so rows the owner adds or clears appear after
 * notifyDataSetChanged.
 */
package cn.com.alravan.more;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.beans.IntegralBean;
import cn.com.alravan.widget.PinnedSectionListView;

import java.util.List;

public class IntegralDetailAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
    private List<IntegralBean> list;

    private Context context;

    public IntegralDetailAdapter(Context context, List<IntegralBean> list) {
        this.list = list;
        this.context = context;
    }


    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Inflates a new view on every call and ignores convertView. Positive amounts get a plus sign,
     * so 5 shows as "+5", -3 as "-3" and 0 as "0". Detail rows are red for gains and green
     * otherwise, while title rows keep the layout's color.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IntegralBean bean =list.get(position);
        if( bean.isIs_title()){
            convertView= LayoutInflater.from(context).inflate(R.layout.integral_list_title_item,null);
            TextView name= (TextView) convertView.findViewById(R.id.name);
            name.setText(bean.getName());
            TextView cnt= (TextView) convertView.findViewById(R.id.cnt);
            if(bean.getCnt()>0){
                cnt.setText("+"+bean.getCnt());
            }else{
                cnt.setText(""+bean.getCnt());
            }
        }else {
            convertView= LayoutInflater.from(context).inflate(R.layout.integral_list_item,null);
            TextView name= (TextView) convertView.findViewById(R.id.name);
            name.setText(bean.getName());
            TextView cnt= (TextView) convertView.findViewById(R.id.cnt);
            if(bean.getCnt()>0){
                cnt.setText("+"+bean.getCnt());
                cnt.setTextColor(context.getResources().getColor(R.color.red_color));
            }else{
                cnt.setText(""+bean.getCnt());
                cnt.setTextColor(context.getResources().getColor(R.color.green_color));
            }
        }
        return convertView;
    }

    @Override
    public boolean isItemViewTypePinned(int viewType) {
        return viewType == 1;
    }

    @Override
    public int getItemViewType(int position) {
        IntegralBean bean =list.get(position);
        return bean.isIs_title()?1:0;
    }

    @Override
    public int getViewTypeCount() {
         return 2;
    }


}
