/*
 * Backs a list of bid solutions with two row layouts: a live countdown row for solutions still
 * under bargaining, and a static summary row for every other case. getView picks the layout for
 * each item. Each layout's builder reuses a recycled row only when the row's tag holds its own
 * holder type, then fills the holder's views from the bean. The countdown row gets a tick listener
 * that recomputes the remaining seconds from a fixed end point. When that reaches zero, the
 * adapter asks the owning activity to refresh, either at once or after it resumes.
 */
package cn.com.alravan.bids;

import android.content.Context;
import android.os.SystemClock;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.model.BidSolutionBean;
import cn.com.alravan.util.Util;
import cn.com.alravan.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class BidSolutionListAdapter extends BaseAdapter {
	public static final String TAG = BidSolutionListAdapter.class
			.getSimpleName();

	/**
	 * Application context taken from the activity; used to inflate rows and resolve colour
	 * resources.
	 */
	private Context context;
	/**
	 * Kept so that an ended countdown can trigger a refresh; see onChronometerStop.
	 */
	private BidSolutionListActivity solutionListActivity;
	/**
	 * The adapter owns this list. setData and addData copy elements into it, so later changes to a
	 * caller's list are not seen until one of them runs again.
	 */
	private List<BidSolutionBean> data = new ArrayList<BidSolutionBean>();
	/**
	 * Fixed at construction; when false, no row uses the countdown layout.
	 */
	private boolean isBargaining;

	public BidSolutionListAdapter(
			BidSolutionListActivity solutionListActivity,
			List<BidSolutionBean> data, boolean isBargaining) {
		this.solutionListActivity = solutionListActivity;
		this.context = solutionListActivity.getApplicationContext();
		this.setData(data);
		this.isBargaining = isBargaining;
	}

	/**
	 * Replaces the contents by clearing and then appending, so a null argument leaves the adapter
	 * empty. It does not call notifyDataSetChanged itself.
	 */
	public void setData(List<BidSolutionBean> data) {
		clearData();
		addData(data);
	}

	public List<BidSolutionBean> getData() {
		return data;
	}

	/**
	 * Appends in order, keeps duplicates and ignores null.
	 */
	public void addData(List<BidSolutionBean> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}

	public void clearData() {
		this.data.clear();
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	/**
	 * The id is only the position, so an id does not follow its item when the data changes.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BidSolutionBean solutionBean = (BidSolutionBean) getItem(position);

		// The countdown layout is used only when all three hold: status 1, not expired, and
		// bargaining mode. For example, status 1 and not expired with isBargaining true gives the
		// primary view; the same bean with isBargaining false, a bean that is expired, or a null
		// bean gives the summary view.
		if (solutionBean != null && 1 == solutionBean.getStatus()
				&& !solutionBean.isExpired() && isBargaining) {
			return getPrimaryView(position, convertView, parent, solutionBean);
		} else {
			return getSecondaryView(position, convertView, parent, solutionBean);
		}
	}

	/**
	 * Caches the countdown row's child views; stored as the row's tag so rebinding skips
	 * findViewById.
	 */
	public class PrimaryViewHolder {
		public TextView descText;
		public TextView nameText;
		public Chronometer chronometer;
		public TextView priceText;
		public TextView dateText;
	}

	private View getPrimaryView(int position, View convertView,
			ViewGroup parent, BidSolutionBean solutionBean) {
		PrimaryViewHolder viewHolder = null;

		// The instanceof check rejects a recycled summary row, whose tag is a SecondaryViewHolder,
		// and inflates a fresh countdown row instead.
		if (convertView != null
				&& convertView.getTag() instanceof PrimaryViewHolder) {
			viewHolder = (PrimaryViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.bid_solution_list_item2_layout, parent, false);

			viewHolder = new PrimaryViewHolder();
			viewHolder.chronometer = (Chronometer) convertView
					.findViewById(R.id.solution_list_item_chronometer);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.solution_list_item_name_text);
			viewHolder.descText = (TextView) convertView
					.findViewById(R.id.solution_list_item_desc_text);
			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.solution_list_item_price_text);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.solution_list_item_date_text);
			convertView.setTag(viewHolder);
		}

		if (solutionBean != null) {
			BidSolutionBean.BidSolutionExtBean solutionExtBean = solutionBean
					.getSolutionExtBean();

			// End point in seconds: surplus time added to start time. It is compared with
			// elapsedRealtime in seconds, so both values must be on that since-boot clock.
			long endSecond = solutionBean.getSurplusTime()
					+ solutionBean.getStartTime();
			// Division binds before subtraction, so elapsedRealtime becomes whole seconds first.
			// Example: start 5000 and surplus 600 give end 5600; elapsedRealtime 5,100,000 ms is
			// 5100 s, which leaves 500 seconds.
			long surplusSecond = endSecond - SystemClock.elapsedRealtime()
					/ DateUtils.SECOND_IN_MILLIS;

			// Sets the text at once, so the row shows the remaining time before the first tick.
			viewHolder.chronometer.setText(Util.secToTime(surplusSecond));
			// A recycled chronometer gets a new listener bound to this row's end point, replacing
			// the one from its previous item; start() runs on every bind.
			viewHolder.chronometer
					.setOnChronometerTickListener(new OnChronometerTickListenerImpl(
							endSecond));
			viewHolder.chronometer.start();

			viewHolder.nameText.setText(solutionExtBean.getName());
			viewHolder.descText.setText(solutionBean.getStatusDesc() + "：");
			viewHolder.priceText.setText(solutionBean.getPrice());
			viewHolder.dateText.setText(solutionBean.getDate());
		}

		return convertView;
	}

	/**
	 * Caches the summary row's views, including the price group and the reason group, one of which
	 * the status switch shows.
	 */
	public class SecondaryViewHolder {
		public ImageView readStateImage;
		public TextView nameText;
		public TextView isExpiredText;
		public TextView dateText;

		public View priceLayout;
		public TextView priceLabelText;
		public TextView priceText;
		public TextView unitText;

		public View reasonLayout;
		public TextView reasonLabelText;
		public TextView reasonText;

		public FlowLayout tagLayout;
	}

	private View getSecondaryView(int position, View convertView,
			ViewGroup parent, BidSolutionBean solutionBean) {
		SecondaryViewHolder viewHolder = null;

		// Same type check as for the countdown row: a recycled countdown row is not reused here.
		if (convertView != null
				&& convertView.getTag() instanceof SecondaryViewHolder) {
			viewHolder = (SecondaryViewHolder) convertView.getTag();
		} else {
			LayoutInflater inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(
					R.layout.bid_solution_list_item3_layout, parent, false);
			viewHolder = new SecondaryViewHolder();
			viewHolder.readStateImage = (ImageView) convertView
					.findViewById(R.id.solution_list_item_readstate_image);
			viewHolder.nameText = (TextView) convertView
					.findViewById(R.id.solution_list_item_name_text);
			viewHolder.isExpiredText = (TextView) convertView
					.findViewById(R.id.solution_list_item_isexpired_text);
			viewHolder.dateText = (TextView) convertView
					.findViewById(R.id.solution_list_item_date_text);
			viewHolder.priceLayout = (View) convertView
					.findViewById(R.id.solution_list_item_price_layout);
			viewHolder.priceLabelText = (TextView) convertView
					.findViewById(R.id.solution_list_item_price_label_text);
			viewHolder.priceText = (TextView) convertView
					.findViewById(R.id.solution_list_item_price_text);
			viewHolder.unitText = (TextView) convertView
					.findViewById(R.id.solution_list_item_unit_text);
			viewHolder.reasonLayout = (View) convertView
					.findViewById(R.id.solution_list_item_reason_layout);
			viewHolder.reasonLabelText = (TextView) convertView
					.findViewById(R.id.solution_list_item_reason_label_text);
			viewHolder.reasonText = (TextView) convertView
					.findViewById(R.id.solution_list_item_reason_text);
			viewHolder.tagLayout = (FlowLayout) convertView
					.findViewById(R.id.solution_list_item_tag_layout);
			convertView.setTag(viewHolder);
		}

		if (solutionBean != null) {
			BidSolutionBean.BidSolutionExtBean solutionExtBean = solutionBean
					.getSolutionExtBean();
			List<String> tagList = solutionBean.getTagList();

			// Read state 0 shows the marker. INVISIBLE rather than GONE keeps the marker's space
			// reserved.
			if (solutionExtBean.getReadState() == 0) {
				viewHolder.readStateImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder.readStateImage.setVisibility(View.INVISIBLE);
			}
			viewHolder.nameText.setText(solutionExtBean.getName());
			viewHolder.dateText.setText(solutionBean.getDate());

			// Statuses 1, 4/6 and 5 show the price group in different colours, and 2, 3 and 7 show
			// the reject reason. For any other status, neither group's visibility or text is set
			// here.
			switch (solutionBean.getStatus()) {
			case 1:
				viewHolder.priceLayout.setVisibility(View.VISIBLE);
				viewHolder.reasonLayout.setVisibility(View.GONE);
				viewHolder.priceLabelText
						.setText(solutionBean.getStatusDesc() + "：");
				viewHolder.priceText.setText(solutionBean.getPrice());
				viewHolder.priceText.setTextColor(context.getResources()
						.getColor(R.color.gray_color3));
				viewHolder.unitText.setTextColor(context.getResources()
						.getColor(R.color.gray_color3));
				break;
			case 2:
				viewHolder.priceLayout.setVisibility(View.GONE);
				viewHolder.reasonLayout.setVisibility(View.VISIBLE);
				viewHolder.reasonLabelText
						.setText(solutionBean.getStatusDesc() + "：");
				viewHolder.reasonText.setText(solutionBean.getRejectReason());
				viewHolder.reasonText.setTextColor(context.getResources()
						.getColor(R.color.red_color2));
				break;
			case 3:
				viewHolder.priceLayout.setVisibility(View.GONE);
				viewHolder.reasonLayout.setVisibility(View.VISIBLE);
				viewHolder.reasonLabelText
						.setText(solutionBean.getStatusDesc() + "：");
				viewHolder.reasonText.setText(solutionBean.getRejectReason());
				viewHolder.reasonText.setTextColor(context.getResources()
						.getColor(R.color.gray_color1));
				break;
			case 4:
			case 6:
				viewHolder.priceLayout.setVisibility(View.VISIBLE);
				viewHolder.reasonLayout.setVisibility(View.GONE);
				viewHolder.priceLabelText
						.setText(solutionBean.getStatusDesc() + "：");
				viewHolder.priceText.setText(solutionBean.getPrice());
				viewHolder.priceText.setTextColor(context.getResources()
						.getColor(R.color.red_color));
				viewHolder.unitText.setTextColor(context.getResources()
						.getColor(R.color.red_color));
				break;
			case 5:
				viewHolder.priceLayout.setVisibility(View.VISIBLE);
				viewHolder.reasonLayout.setVisibility(View.GONE);
				viewHolder.priceLabelText
						.setText(solutionBean.getStatusDesc() + "：");
				viewHolder.priceText.setText(solutionBean.getPrice());
				viewHolder.priceText.setTextColor(context.getResources()
						.getColor(R.color.gray_color1));
				viewHolder.unitText.setTextColor(context.getResources()
						.getColor(R.color.gray_color1));
				break;
			// Case 7 has no break and falls into default, which only breaks, so it ends like the
			// other cases.
			case 7:
				viewHolder.priceLayout.setVisibility(View.GONE);
				viewHolder.reasonLayout.setVisibility(View.VISIBLE);
				viewHolder.reasonLabelText
						.setText(solutionBean.getStatusDesc() + "：");
				viewHolder.reasonText.setText(solutionBean.getRejectReason());
				viewHolder.reasonText.setTextColor(context.getResources()
						.getColor(R.color.red_color2));
			default:
				break;

			}

			// Runs after the switch, so grey overrides whatever colour the status set; on an
			// expired row the price, unit and reason text all end up grey.
			if (solutionBean.isExpired()) {
				viewHolder.isExpiredText.setVisibility(View.VISIBLE);
				viewHolder.priceText.setTextColor(context.getResources()
						.getColor(R.color.gray_color3));
				viewHolder.unitText.setTextColor(context.getResources()
						.getColor(R.color.gray_color3));
				viewHolder.reasonText.setTextColor(context.getResources()
						.getColor(R.color.gray_color3));
			} else {
				viewHolder.isExpiredText.setVisibility(View.GONE);
			}

			// Old tags are removed only when new tags exist. With a null or empty list, the layout
			// is hidden instead, and its previous children stay in it unseen.
			if (tagList != null && !tagList.isEmpty()) {
				viewHolder.tagLayout.removeAllViews();

				for (String tag : tagList) {
					// With no parent passed, the inflated view gets no layout params from its XML
					// root; addView then gives it the FlowLayout's default params.
					TextView tagText = (TextView) LayoutInflater.from(context)
							.inflate(
									R.layout.bid_solution_list_item_tag_layout,
									null);
					tagText.setText(tag);
					viewHolder.tagLayout.addView(tagText);
				}

				viewHolder.tagLayout.setVisibility(View.VISIBLE);
			} else {
				viewHolder.tagLayout.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/**
	 * Holds one row's end point. Each tick recomputes from it with the current clock rather than
	 * counting down, so late or missed ticks cause no drift.
	 */
	private class OnChronometerTickListenerImpl implements
			Chronometer.OnChronometerTickListener {
		private long endSecond;

		public OnChronometerTickListenerImpl(long endSecond) {
			this.endSecond = endSecond;
		}

		@Override
		public void onChronometerTick(Chronometer chronometer) {
			long surplusSecond = endSecond - SystemClock.elapsedRealtime()
					/ DateUtils.SECOND_IN_MILLIS;
			chronometer.setText(Util.secToTime(surplusSecond));

			// At zero or below, the chronometer stops, so onChronometerStop runs once per started
			// countdown.
			if (surplusSecond <= 0) {
				chronometer.stop();
				onChronometerStop();
			}
		}
	}

	/**
	 * When the activity is paused, only a flag is set so that it refreshes on resume; otherwise a
	 * refresh message is sent now. Several rows expiring together each call this.
	 */
	private void onChronometerStop() {
		if (solutionListActivity.isPaused()) {
			solutionListActivity.setResumeRefresh(true);
		} else {
			solutionListActivity.sendExecuteRefreshMessage();
		}
	}
}
