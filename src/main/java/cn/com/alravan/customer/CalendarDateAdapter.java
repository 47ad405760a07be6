/*
 * Builds the day grid for one month page of a calendar. The constructor takes a month offset from
 * the current month, stores 42 consecutive dates starting at the week that holds the 1st, and
 * decides whether five or six rows are shown. Each list row is one week of seven TextViews, filled
 * from that date list by row index. Tapping an in-month day restyles the previously tagged cell in
 * the same ListView, records the date in a static field, and reports it through
 * OnUpdateSelectedDate.
 */
package cn.com.alravan.customer;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alravan.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class CalendarDateAdapter extends BaseAdapter {
	private Context mContext;
	private DisplayMetrics display;
	private List<Date> mList;
	private int itemWidth;
	private int currentMonth;
	private OnUpdateSelectedDate onUpdateSelectedDate;
	private ListView mListView;
	/**
	 * Static, so a selection written by any instance, including the constructor's assignment, is
	 * the one every other instance reads.
	 */
	private static Date selectedDate;
	
	public CalendarDateAdapter(Context context,int month,ListView listview,Date selecetedDate){
		mContext = context;
		mListView = listview;
		display = mContext.getResources().getDisplayMetrics();
		// Cell width in pixels for seven columns across the screen; getView also uses it as each
		// row's height.
		itemWidth = Math.round(display.widthPixels / 7);
		Calendar calendar=Calendar.getInstance();		
		calendar.add(Calendar.MONTH, month);
		currentMonth = calendar.get(Calendar.MONTH);
		this.selectedDate = selecetedDate;		
		calendar.set(Calendar.DAY_OF_MONTH, 1);		
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);		
 	    // A month starting Friday with 31 days, or Saturday with at least 30, gets six rows. Every other
 	    // month gets five.
 	    if(dayOfWeek>=6){//周五 周六
	    	// With a Sunday week start, a Saturday (7) 1st with 30 days needs six leading cells
	    	// plus 30 days, which is 36 cells and more than the 35 that five rows hold.
	    	if(calendar.getActualMaximum(Calendar.DAY_OF_MONTH)>=(dayOfWeek==6?31:30)){
	    		weeks = 6;
	    	}else{
	    		weeks = 5;
	    	}
	    }else{
	    	weeks = 5;
	    }
 	    //计算面板第一个格子为日历的哪一天
	    calendar.add(Calendar.DAY_OF_MONTH, calendar.getFirstDayOfWeek() - dayOfWeek);
	    //初始化面板
	    mList = new ArrayList<Date>();
	    // With a Sunday week start and the 1st on a Wednesday (4), the step above moves back 3
	    // days to Sunday. All 42 dates are always stored, so position*7+i stays in range even for
	    // six rows.
	    for(int i=0;i<42;i++){
	    	mList.add(calendar.getTime());
	    	calendar.add(Calendar.DAY_OF_MONTH, 1);
	    }
	}
	/**
	 * Instance initializers run before the constructor body wherever they sit in the source, so
	 * the 5 or 6 set by the constructor survives this zero.
	 */
	private int weeks = 0;

	@Override
	public int getCount() {
		return weeks;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call, so tags and colors from an earlier week never carry
		// into this one.
		convertView=LayoutInflater.from(mContext).inflate(R.layout.calendar_view_item, null);
		int[] textViews = {R.id.textView1,R.id.textView2,R.id.textView3,R.id.textView4,
				R.id.textView5,R.id.textView6,R.id.textView7};
		for(int i=0;i<textViews.length;i++){
			TextView mTextView = (TextView) convertView.findViewById(textViews[i]);
			final Date date = mList.get(position*7+i);
			mTextView.setText(""+date.getDate());
			// Days spilling in from neighbouring months are grayed and disabled, and a disabled
			// view delivers no click.
			if(currentMonth!=date.getMonth()){
				mTextView.setTextColor(mContext.getResources().getColor(R.color.gray_color4));
				mTextView.setEnabled(false);
			}
			mTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//恢复上一个已选中元素状态
					TextView itemView = ((TextView) mListView.findViewWithTag(1));
					// findViewWithTag matches by equals, so the boxed 1 finds the cell marked as
					// selected, searching only this month's ListView.
					if(itemView!=null){						
						//恢复默认值
						itemView.setTextColor(mContext.getResources().getColor(R.color.gray_color2));
						// selectedDate still holds the previous pick at this point. When that pick
						// was today, the gold today style is restored instead of a transparent
						// background.
						if(StringUtils.equalsIgnoreCase("0xff", itemView.getTag()+"")
								||(selectedDate!=null&&DateUtils.isSameDay(selectedDate, new Date()))){//当天有底色但未选中之前
							itemView.setBackgroundColor(0xffd7b442);
							itemView.setTextColor(mContext.getResources().getColor(R.color.white_color));
						}else{
							itemView.setBackgroundColor(Color.TRANSPARENT);
						}						
						itemView.setTag(0);
					}
					//改变当前cell状态
					selectedDate=date;
					v.setTag(1);
					((TextView)v).setTextColor(mContext.getResources().getColor(R.color.white_color));
					v.setBackgroundColor(0xffcf3b1d);
					// CalendarDialog's callback stores the date and calls notifyDataSetChanged,
					// which rebuilds the month pages.
					if(onUpdateSelectedDate!=null){
						onUpdateSelectedDate.onUpdateSelected(selectedDate);
					}
			    }
			});
			//加载默认值
			Date currentDate = new Date();
			// The currentMonth check keeps the gold highlight off the spill-over copy of today
			// that appears on a neighbouring month's page.
			if(currentMonth==date.getMonth()
					&&date.getYear()==currentDate.getYear()
					&&date.getMonth()==currentDate.getMonth()
					&&date.getDate()==currentDate.getDate()){//当天
				mTextView.setBackgroundColor(0xffd7b442);
				mTextView.setTextColor(mContext.getResources().getColor(R.color.white_color));
				mTextView.setTag("0xff");
			}
			// Runs after the today check, so on the selected day the red style and tag 1 replace
			// the gold style and the "0xff" tag.
			if(selectedDate!=null
					&&currentMonth==selectedDate.getMonth()
					&&date.getYear()==selectedDate.getYear()
					&&date.getMonth()==selectedDate.getMonth()
					&&date.getDate()==selectedDate.getDate()){//选中某一天
			    mTextView.setTag(1);
				mTextView.setTextColor(mContext.getResources().getColor(R.color.white_color));
				mTextView.setBackgroundColor(0xffcf3b1d);
			}
		}
		convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemWidth));
		return convertView;
	}
	
	public static interface OnUpdateSelectedDate{
		void onUpdateSelected(Date date);
	}
	
	public Date getSelectedDate() {
		return selectedDate;
	}
	public void setOnUpdateSelectedDate(OnUpdateSelectedDate onUpdateSelectedDate) {
		this.onUpdateSelectedDate = onUpdateSelectedDate;
	}
}
