/*
 * Binds clue records to list rows for ClueListActivity and routes row clicks back to that
 * activity. Each row shows the series and model name, the buyer's city and formatted phone, and an
 * obtain button that is disabled when the status is -1. A bonus badge appears only when the bonus
 * text parses to a positive number. The obtain button carries its row position as a tag, which is
 * used to look up the clue and pass it to onListItemClick. The bonus button asks the activity to
 * show the reward dialog.
 */
package cn.com.alravan.more;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.model.ClueListData.ClueBean;
import cn.com.alravan.model.ClueListData.SeriesBean;
import cn.com.alravan.model.ClueListData.UserExtBean;
import cn.com.alravan.model.ModelBean;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ClueListAdapter extends BaseAdapter implements View.OnClickListener {
	public static final String TAG = ClueListAdapter.class.getSimpleName();

	private ClueListActivity activity;
	/**
	 * Holds its own list: setData and addData copy the caller's elements into it. Neither method
	 * calls notifyDataSetChanged, so the caller must do that.
	 */
	private List<ClueBean> data = new ArrayList<ClueBean>();

	public ClueListAdapter(ClueListActivity activity, List<ClueBean> data) {
		this.activity = activity;
		setData(data);
	}

	/**
	 * Replaces the contents. Passing null leaves the list empty.
	 */
	public void setData(List<ClueBean> data) {
		clearData();
		addData(data);
	}

	/**
	 * Returns the live internal list, not a copy.
	 */
	public List<ClueBean> getData() {
		return data;
	}

	public void addData(List<ClueBean> data) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a new view and ViewHolder are made only when there is no convertView,
		// and the holder is stored as the view's tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.clue_list_item_layout, parent, false);
			holder = new ViewHolder();
			holder.modelText = (TextView) convertView
					.findViewById(R.id.clue_item_model_text);
			holder.cityText = (TextView) convertView
					.findViewById(R.id.clue_item_score_city);
			holder.phoneText = (TextView) convertView
					.findViewById(R.id.clue_item_phone_text);
			holder.obtainText = (TextView) convertView
					.findViewById(R.id.clue_item_obtain_text);

			holder.bonusLayout = (LinearLayout) convertView
					.findViewById(R.id.bonus_ll);
			holder.bonusText = (TextView) convertView
					.findViewById(R.id.bonus_txt);
			holder.bonusBtn = (ImageView) convertView
			        .findViewById(R.id.bonus_btn);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ClueBean data = (ClueBean) getItem(position);
		if (data != null) {
			UserExtBean userBean = data.getUserExtBean();
			SeriesBean seriesBean = data.getSeriesBean();
			ModelBean modelBean = data.getModelBean();

			try {
				Float.valueOf(data.getScore()).floatValue();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			// This line expects the series, model and user beans to be non-null.
			holder.modelText.setText(seriesBean.getName() + " "
					+ modelBean.getFullName());
			holder.cityText.setText("购车城市：" + userBean.getCity());
			holder.phoneText.setText(userBean.getPhoneFormat());

			if (data.getStatus() == -1) {
				holder.obtainText.setEnabled(false);
			} else {
				holder.obtainText.setEnabled(true);
			}

			// The badge is hidden first because a recycled row may still show the previous item's
			// bonus.
			holder.bonusLayout.setVisibility(View.GONE);
            if (StringUtils.isNotBlank(data.getBonus())) {
                double bonus = 0;
                // Text that cannot be parsed leaves bonus at 0, so the badge stays hidden. For
                // example, "abc" and "0.00" hide it, while "12.5" shows "12.5元".
                try {
                    bonus = Double.parseDouble(data.getBonus());
                } catch (Throwable e) {
                }

                if (bonus > 0) {
                    holder.bonusText.setText(data.getBonus() + "元");
                    holder.bonusLayout.setVisibility(View.VISIBLE);
                    holder.bonusBtn.setOnClickListener(this);
                }
            }

			// The position is set again on every bind because a recycled view may have been tagged
			// with another row's position.
			holder.obtainText.setTag(position);
			holder.obtainText.setOnClickListener(this);
		}
		return convertView;
	}

	private void onObtainTextClick(View view) {
		int position = (Integer) view.getTag();
		ClueBean data = (ClueBean) getItem(position);
		((ClueListActivity) activity).onListItemClick(data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.clue_item_obtain_text:
			onObtainTextClick(view);
			break;
		case R.id.bonus_btn:
			activity.showClueRewardDialog();
			break;
		default:
			break;
		}
	}

	public class ViewHolder {
		public TextView modelText;
		public TextView cityText;
		public TextView phoneText;
		public TextView obtainText;

		public LinearLayout bonusLayout;
		public TextView bonusText;
		public ImageView bonusBtn;
	}

}
