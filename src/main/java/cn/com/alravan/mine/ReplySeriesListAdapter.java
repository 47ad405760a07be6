/*
 * Turns brand groups, each holding a brand and its series, into one flat list of rows for a
 * PinnedSectionListView: a section row for each brand, followed by one element row per series. The
 * data field keeps the raw groups and itemData keeps the flat rows, and setData, addData and
 * clearData change both together. The BaseAdapter methods read only itemData. getView chooses the
 * section or element layout from the row's class and reuses views through holders kept in the view
 * tag. Section rows are the ones the list pins, and element rows show reply and sale counts.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.model.BrandBean;
import cn.com.alravan.model.ReplySeriesListData;
import cn.com.alravan.model.SeriesBean;
import cn.com.alravan.widget.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class ReplySeriesListAdapter extends BaseAdapter implements PinnedSectionListView.PinnedSectionListAdapter {
	
	private Context context;
	/**
	 * Flat rows that getCount, getItem and getItemViewType index into; changed only through
	 * addItemData and clearItemData.
	 */
	private List<ListItem> itemData;
	/**
	 * Raw groups kept in step with itemData; getData hands out this live list.
	 */
	private List<ReplySeriesListData.BrandSeriesBean> data;
	
	/**
	 * Both lists must exist before setData runs, because clearData calls clear on them.
	 */
	public ReplySeriesListAdapter(Context context, List<ReplySeriesListData.BrandSeriesBean> data) {
		itemData = new ArrayList<ListItem>();
		this.data = new ArrayList<ReplySeriesListData.BrandSeriesBean>();
		this.context = context;
		setData(data);
	}

	/**
	 * Replaces the contents: both lists are emptied, then the new groups are appended. A null
	 * argument leaves the adapter empty.
	 */
	public void setData(List<ReplySeriesListData.BrandSeriesBean> data) {
		clearData();
		addData(data);
	}
	
	public List<ReplySeriesListData.BrandSeriesBean> getData() {
		return data;
	}
	
	/**
	 * Appends to both lists and ignores null. Example: one brand with two series adds 1 entry to
	 * data and 3 rows to itemData.
	 */
	public void addData(List<ReplySeriesListData.BrandSeriesBean> data) {
		if(data != null) {
			this.data.addAll(data);
			addItemData(convertToItemData(data));
		}
	}
	
	public void clearData() {
		data.clear();
		clearItemData();
	}
	
	private void addItemData(List<ListItem> itemData) {
		if(itemData != null) {
			this.itemData.addAll(itemData);
		}
	}
	
	private void clearItemData() {
		itemData.clear();
	}
	
	/**
	 * Each group must carry a brand bean, because its id and name are read without a null check. A
	 * group whose series list is null yields only its section row.
	 */
	private List<ListItem> convertToItemData(List<ReplySeriesListData.BrandSeriesBean> brandSeriesList) {
		if(brandSeriesList == null)
			return null;
		
		List<ListItem> itemData = new ArrayList<ReplySeriesListAdapter.ListItem>();
		
		BrandBean brandBean;
		List<SeriesBean> seriesList;
		String brandId, brandName, seriesId, seriesName;
		int replyCount, saleCount;
		boolean isLast;
		
		for(ReplySeriesListData.BrandSeriesBean bean : brandSeriesList) {
			brandBean = bean.getBrandBean();
			seriesList = bean.getSeriesList();
			brandId = brandBean.getId();
			brandName = brandBean.getName();
			
			itemData.add(new SectionListItem(brandId, brandName));
			if(seriesList != null) {
				for(SeriesBean sBean : seriesList) {
					seriesId = sBean.getId();
					seriesName = sBean.getName();
					replyCount = sBean.getReplyCount();
					saleCount = sBean.getSaleCount();
					// True when the series sits at the final index. With three series, only the
					// one at index 2 is marked, so getElementView hides its divider.
					isLast = seriesList.indexOf(sBean) == seriesList.size() - 1 ? true : false;
					itemData.add(new ElementListItem(seriesId, seriesName, replyCount, saleCount, isLast));
				}
			}
		}
		
		return itemData;
	}
	
	@Override
	public int getCount() {
		return itemData.size();
	}

	@Override
	public Object getItem(int position) {
		return itemData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Two view types, matching TYPE_SECTION 0 and TYPE_ELEMENT 1. Android requires each
	 * getItemViewType result to lie in the range from 0 up to, but not including, this count.
	 */
	@Override
	public int getViewTypeCount() {
		return ListItem.VIEW_TYPE_COUNT;
	}
	
	@Override
	public int getItemViewType(int position) {
		return itemData.get(position).getType();
	}

	/**
	 * Dispatches on the row's runtime class. Any other ListItem subclass gets an element layout
	 * with no data bound.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Object object = getItem(position);

		if (object instanceof SectionListItem) {
			return getSectionView(position, convertView, parent, (SectionListItem) object);
		}
		else if (object instanceof ElementListItem) {
			return getElementView(position, convertView, parent, (ElementListItem) object);
		}
		else {
			return getElementView(position, convertView, parent, null);
		}
	}

	/**
	 * Only section (brand) rows are pinned at the top while the list scrolls.
	 */
	@Override
	public boolean isItemViewTypePinned(int viewType) {
		if(viewType == ListItem.TYPE_SECTION) {
			return true;
		}
		else {
			return false;
		}
	}

	private View getSectionView(int position, View convertView, ViewGroup parent, SectionListItem item) {
		
		SectionViewHolder holder;
		
		// The tag check stops a recycled view of the other layout from being reused with the wrong
		// holder.
		if(convertView != null && convertView.getTag() instanceof SectionViewHolder) {
			
			holder = (SectionViewHolder) convertView.getTag();
			
		}
		else {
			
			// Inflated against parent without attaching, so the parent's layout params apply while
			// the list adds the view itself.
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_reply_series_list_section_layout, parent, false);
			
			holder = new SectionViewHolder();
			holder.sectionText = (TextView) convertView.findViewById(R.id.reply_serieslist_section_text);
			
			convertView.setTag(holder);
			
		}
		
		if(item != null) {
			holder.sectionText.setText(item.getName());
		}
		
		return convertView;
	}

	private View getElementView(int position, View convertView, ViewGroup parent, ElementListItem item) {

		ElementViewHolder holder;
		
		if(convertView != null && convertView.getTag() instanceof ElementViewHolder) {
			
			holder = (ElementViewHolder) convertView.getTag();
			
		}
		else {
			
			convertView = LayoutInflater.from(context).inflate(R.layout.mine_reply_series_list_element_layout, parent, false);
			
			holder = new ElementViewHolder();
			holder.nameText = (TextView) convertView.findViewById(R.id.reply_serieslist_element_name_text);
			holder.countText = (TextView) convertView.findViewById(R.id.reply_serieslist_element_count_text);
			holder.divider = (View) convertView.findViewById(R.id.reply_serieslist_element_divider);
			
			convertView.setTag(holder);
			
		}
		
		if(item != null) {
			holder.nameText.setText(item.getName());
			// Shown as reply count, a slash, then sale count; for example 12 replies and 30 sales
			// show "12/30".
			holder.countText.setText(item.getReplyCount()+"/"+item.getSaleCount());
			// Visibility is set both ways because a recycled view keeps whatever state its
			// previous row left.
			if(item.isLast()) {
				holder.divider.setVisibility(View.GONE);
			}
			else {
				holder.divider.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}
	
	private class SectionViewHolder {
		
		public TextView sectionText;
		
	}
	
	private class ElementViewHolder {
		
		public TextView nameText;
		public TextView countText;
		public View divider;
		
	}
	
	/**
	 * The type codes double as adapter view types; code and name hold the brand or series id and
	 * name, depending on the row.
	 */
	public static class ListItem {

		public static final int TYPE_SECTION = 0;
		public static final int TYPE_ELEMENT = 1;
		
		public static final int VIEW_TYPE_COUNT = 2;
		
		/**
		 * TYPE_SECTION -> Section
		 * TYPE_ELEMENT -> Element
		 */
		private int type;
		
		/**
		 * Section/Brand -> BrandId
		 * Element/Series -> SeriesId
		 */
		private String code;
		
		/**
		 * Section/Brand -> BrandName
		 * Element/Series -> SeriesName
		 */
		private String name;

		public ListItem(int type, String code, String name) {
			this.type = type;
			this.code = code;
			this.name = name;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}
	
	public static class SectionListItem extends ListItem {
		
		public SectionListItem(String brandId, String brandName) {
			super(ListItem.TYPE_SECTION, brandId, brandName);
		}

	}
	
	/**
	 * A series row; isLast marks the final series under its brand.
	 */
	public static class ElementListItem extends ListItem {
	
		private int replyCount;
		private int saleCount;
		private boolean isLast;
		
		public ElementListItem(String seriesId, String seriesName,
				int replyCount, int saleCount, boolean isLast) {
			super(ListItem.TYPE_ELEMENT, seriesId, seriesName);
			this.replyCount = replyCount;
			this.saleCount = saleCount;
			this.isLast = isLast;
		}

		public int getReplyCount() {
			return replyCount;
		}

		public void setReplyCount(int replyCount) {
			this.replyCount = replyCount;
		}

		public int getSaleCount() {
			return saleCount;
		}

		public void setSaleCount(int saleCount) {
			this.saleCount = saleCount;
		}

		public boolean isLast() {
			return isLast;
		}

		public void setLast(boolean isLast) {
			this.isLast = isLast;
		}
		
	}

}
