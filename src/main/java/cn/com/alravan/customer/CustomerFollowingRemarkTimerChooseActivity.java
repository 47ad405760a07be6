/*
 * Lets the user pick a follow-up date on a swipeable month calendar and a time of day, then
 * returns both to the caller. The incoming timestamp seeds the selected day and the hour and
 * minute. The pager's middle page is the current month, and each page away from it is one month
 * earlier or later. A day tap in any page updates the selection shared through MonthAdapter, which
 * rebuilds the pages. The done menu item rejects a combined date and time earlier than now, and
 * otherwise finishes with the result extras.
 */
package cn.com.alravan.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.MessageDialog;
import cn.com.alravan.util.Util;
import cn.com.alravan.widget.pick.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomerFollowingRemarkTimerChooseActivity extends SubPageFragmentActivity {
	
	public final static String KEY_TIME_STAMP = "timestamp";
	public final static String KEY_DATE = "date";
	public final static String KEY_TIME_HOUR = "time_hour";
	public final static String KEY_TIME_MINUTE = "time_minute";
	private Context context;
	private MonthAdapter monthAdapter;
	private TextView mTopdate;
	private ViewPager mViewPager;
	private LinearLayout left_arrow;
	private LinearLayout right_arrow;
	/**
	 * Virtual page count; page pageCount/2 (6000) is the current month, so about 500 years of
	 * months are reachable either way.
	 */
	private int pageCount = 12000;
	/**
	 * Height of one calendar row, a seventh of the screen width; the pager height is this times
	 * the number of weeks shown.
	 */
	private int item_height = 0;
	private RelativeLayout rl_timer;
	private TextView tv_timer;
	private String mDate;
	/**
	 * Hour and minute are kept as formatted strings and parsed back to ints when the time picker
	 * reopens.
	 */
	private String mTimeHour;
	private String mTimeMinute;
	private MessageDialog messageDialog = null;
	private long mTimeStamp ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.customer_following_remark_timer_layout);
		setTitle("跟进时间");
		context = this;
		item_height = Math.round(this.getResources().getDisplayMetrics().widthPixels/7);
		// The extra is in seconds and is scaled to milliseconds; a missing extra gives 0, which
		// makes setSelectedDate leave the calendar on today.
		mTimeStamp= getIntent().getLongExtra(KEY_TIME_STAMP, 0)*1000;
		mTimeHour = Util.changeDate(mTimeStamp/1000, "HH");
		mTimeMinute = Util.changeDate(mTimeStamp/1000, "mm");
		messageDialog = new MessageDialog(this);
		initViews();
		initAppintCalendar();
		getSlidingMenu().addIgnoredView(mViewPager);
	}
	
	private void initViews(){
		rl_timer = (RelativeLayout)findViewById(R.id.rl_timer);
		rl_timer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showTimePicker();
			}
		});
		tv_timer = (TextView)findViewById(R.id.tv_timer);
	}
	
	private void initAppintCalendar(){
		monthAdapter = new MonthAdapter();
		mTopdate=(TextView)findViewById(R.id.top_date);
		left_arrow = (LinearLayout)findViewById(R.id.left_arrow);
		right_arrow = (LinearLayout)findViewById(R.id.right_arrow);
		
		String month =monthFormat(Calendar.getInstance());
		mTopdate.setText(month);
		
		initViewPager();
		left_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Arrows move one month at a time; left stops at page 1 and right at pageCount.
				if (mViewPager.getCurrentItem() > 1) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() - 1, true);
				}
			}
		});
		
		right_arrow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mViewPager.getCurrentItem() < pageCount) {
					mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1, true);
				}
			}
		});
		// Jumps the pager to the month of the incoming date, after the title and pager exist.
		setSelectedDate(mTimeStamp);
		tv_timer.setText(mTimeHour+":"+mTimeMinute);

	}
	
	@SuppressWarnings("deprecation")
	private void initViewPager(){
		mViewPager = (ViewPager) findViewById(R.id.monthViewPager);
		mViewPager.setAdapter(monthAdapter);
		mViewPager.setCurrentItem(pageCount / 2);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			public void onPageSelected(int arg0) {
				Calendar calendar = Calendar.getInstance();
				// Page position minus the middle gives the month offset from today, e.g. page 5998
				// is two months back.
				int num = arg0 - pageCount / 2;
				calendar.add(Calendar.MONTH, num);
				
				String monthStr = monthFormat(calendar);
				mTopdate.setText(monthStr);
             
				// getMonthWeek reads the title just set, so the title must be updated first.
				resetViewPagerHeight(getMonthWeek(0));
			}

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
		resetViewPagerHeight(getMonthWeek(0));
	}
	
	private void initViewPagerHeight(){
		Calendar calendar = Calendar.getInstance();
		int num = 5;
		if(calendar.get(Calendar.DAY_OF_WEEK)>= 6){
			if(calendar.getActualMaximum(Calendar.DAY_OF_MONTH )>= 30){
				num = 6;
			}
		}
		
		mViewPager.getLayoutParams().height = item_height*num;
	}
	
	private void resetViewPagerHeight(int num){
		mViewPager.getLayoutParams().height = item_height*num;
	}
	
	/**
	 * Parses the title back into a month, shifts it by addOrMinus months and returns its week
	 * count with Sunday first, usually 4 to 6; if parsing fails it falls back to 6 rows.
	 */
	private int getMonthWeek(int addOrMinus){
		int i = 6;
		String date = mTopdate.getText().toString();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
			Date s = sdf.parse(date);
			Calendar ca = Calendar.getInstance();
			ca.setTime(s);
			ca.setFirstDayOfWeek(Calendar.SUNDAY);
			ca.add(Calendar.MONTH, addOrMinus);
            i = ca.getActualMaximum(Calendar.WEEK_OF_MONTH);
			
		} catch (Throwable e) {

		}	
		return i;
	}
	
	/**
	 * Formats as year年month月 with the month's leading zero dropped, e.g. "03" becomes "3" while
	 * "11" is kept; getMonthWeek parses this text back.
	 */
	private String monthFormat(Calendar calendar){
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM");
		String[] strs = dateFormat.format(calendar.getTime()).split("-");
		char[] charArray = strs[1].toCharArray();
		if((""+charArray[0]).equals("0")){
			strs[1]=""+charArray[1];
		}
		String monthStr = strs[0]+ "年" +strs[1]+ "月";
		return monthStr;
	}

	
	/**
	 * Returns seconds: the adapter holds milliseconds, and the current time is used before the
	 * adapter exists.
	 */
	public long getSelectedDate() {
		return (monthAdapter!=null)?monthAdapter.getSelectedDate() / 1000:new Date().getTime()/1000;
	}

	/**
	 * Takes milliseconds; 0 changes nothing. The target page is the middle page shifted by the
	 * month difference, e.g. today in March and a date in the previous November give 12 + (2 - 10)
	 * = 4 months back, page 5996.
	 */
	public void setSelectedDate(long selectedDate) {
		if (selectedDate!=0) {
			monthAdapter.setSelectedDate(selectedDate);
			// Re-setting the adapter rebuilds pages with the new selection and returns to the
			// middle before the jump.
			initViewPager();
			long now =new Date().getTime();
			if(now >=selectedDate){
				Calendar c1= Calendar.getInstance();
				Calendar c2= Calendar.getInstance();
				c1.setTimeInMillis(now);
				c2.setTimeInMillis(selectedDate);
				int left_cnt = (c1.get(Calendar.YEAR)- c2.get(Calendar.YEAR))*12+(c1.get(Calendar.MONTH)-c2.get(Calendar.MONTH));
				mViewPager.setCurrentItem(pageCount / 2-left_cnt);
				
			}else{
				Calendar c1= Calendar.getInstance();
				Calendar c2= Calendar.getInstance();
				c1.setTimeInMillis(now);
				c2.setTimeInMillis(selectedDate);
				int right_cnt = (c2.get(Calendar.YEAR)- c1.get(Calendar.YEAR))*12+(c2.get(Calendar.MONTH)-c1.get(Calendar.MONTH));
				mViewPager.setCurrentItem(pageCount / 2+right_cnt);
			}
		}
	}
	
	
	/**
	 * Supplies one month page per position; all pages share selectedDate in milliseconds, which
	 * defaults to now.
	 */
	private class MonthAdapter extends PagerAdapter {
		
		long selectedDate;
		CalendarDateAdapter adapter;
		
		public MonthAdapter() {
			super();
			selectedDate=new Date().getTime();
		}

		@Override
		public int getCount() {
			return pageCount;
		}
		
		//重载此方法，解决页面不能及时刷新的问题
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		/**
		 * Each page builds a fresh day list for its month offset and the current selection. On a
		 * day tap the new date is stored and notifyDataSetChanged, together with POSITION_NONE,
		 * rebuilds every live page so the old highlight disappears.
		 */
		public Object instantiateItem(ViewGroup container, int position) {
			View v = LayoutInflater.from(context).inflate(
					R.layout.calendar_view_list, null);
			ListView listView = (ListView) v.findViewById(R.id.listView1);
			
			int num = position - pageCount / 2;
			adapter=new CalendarDateAdapter(context, num, listView, new Date(selectedDate));
			
			adapter.setOnUpdateSelectedDate(new CalendarDateAdapter.OnUpdateSelectedDate() {
				
				@Override
				public void onUpdateSelected(Date date) {
					selectedDate=date.getTime();
					MonthAdapter.this.notifyDataSetChanged();
				}
			});
			listView.setAdapter(adapter);
			v.setTag(Integer.valueOf(position));
			container.addView(v);
			return v;
		}

		public void destroyItem(ViewGroup container, int position, Object arg2) {
			// findViewWithTag compares with equals, so the autoboxed position matches the Integer
			// tag set in instantiateItem.
			View v = container.findViewWithTag(position);
			container.removeView(v);
		}
		
		public void setSelectedDate(long selectedDate) {
			this.selectedDate = selectedDate;
		}
		
		public long getSelectedDate() {
			return selectedDate;
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// 在Actionbar 右侧加入“完成”按钮
		menu.add(0, 1, 0, "完成").setShowAsAction(
				MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			doCommint();
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void doCommint(){
		Intent it = new Intent();
		mDate = Util.changeDate(getSelectedDate(), "yyyy-MM-dd");
		it.putExtra(KEY_DATE, mDate);
		it.putExtra(KEY_TIME_HOUR, mTimeHour);
		it.putExtra(KEY_TIME_MINUTE, mTimeMinute);
		// Combines the selected day with the chosen hour and minute into one timestamp. A time
		// earlier than now shows a warning and keeps the screen open; otherwise the date, hour,
		// minute and timestamp are returned with RESULT_OK.
		long timestamp = Util.changeDate2TimeStamp(Util.changeDate(getSelectedDate(), "yyyy-MM-dd")+" "+mTimeHour+":"+mTimeMinute, "yyyy-MM-dd HH:mm");
		if(Util.getCurrentTimeMillis()>timestamp){
			messageDialog.showDialogMessage("选择时间已过期");
		}else{
			FileUtil.saveLog("选择跟进时间完成");
			it.putExtra(KEY_TIME_STAMP, timestamp);
			setResult(RESULT_OK, it);
			finish();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	
	protected void onPause() {
		GlobalVariable.getInstance().umengOnPause(this);
		super.onPause();
	}

	protected void onResume() {
		super.onResume();
		GlobalVariable.getInstance().umengOnResume(this);
	}
	
	private void showTimePicker(){
		TimePicker picker = new TimePicker(this, 0);
		picker.setTitleText("跟进时间");
        picker.setCancelTextColor(getResources().getColor(R.color.gray_color3));
        picker.setSubmitTextColor(getResources().getColor(R.color.orange_color));
		picker.setTopLineVisible(false);
		// Hour and minute must be numeric strings; they seed the picker's wheels.
		picker.setSelectedItem(Integer.parseInt(mTimeHour), Integer.parseInt(mTimeMinute));
		picker.setOnTimePickListener(new TimePicker.OnTimePickListener() {
			
			@Override
			public void onTimePicked(String hour, String minute) {
				// Only the fields and label change here; the result is built from them when done
				// is pressed.
				mTimeHour = hour;
				mTimeMinute = minute;
				tv_timer.setText(mTimeHour+":"+mTimeMinute);
			}
		});
		picker.show();
		
	}
}
