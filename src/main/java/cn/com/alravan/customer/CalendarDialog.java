/*
 * Shows a month calendar inside an AlertDialog: a ViewPager of pageCount pages whose middle page,
 * pageCount/2, is the current month, each page offset from it by position minus pageCount/2
 * months. Every page is a ListView driven by a new CalendarDateAdapter seeded with MonthAdapter's
 * selectedDate. Picking a day writes the date back to MonthAdapter and calls notifyDataSetChanged,
 * and because getItemPosition returns POSITION_NONE the pager rebuilds its pages with the new
 * selection. The header follows the selected page. getSelectedDate reports seconds, while
 * setSelectedDate takes milliseconds and jumps to that month; onCreate must run first, since it
 * creates monthAdapter and mViewPager.
 */
package cn.com.alravan.customer;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CalendarDialog extends AlertDialog {

	private ViewPager mViewPager;
	private MonthAdapter monthAdapter;
	private Context context;
	private LinearLayout left_arrow;
	private LinearLayout right_arrow;
	private TextView mTopdate;
	/**
	 * The default of 12000 leaves 6000 months on either side of the current month.
	 */
	private int pageCount = 12000;
	private TextView confirm_btn;
	private TextView cancle_btn;
	public CalendarDialog(Context context) {
		super(context);
		this.context = context;
	}
	public CalendarDialog(Context context,int pageCount) {
		super(context);
		this.context = context;
		this.pageCount = pageCount;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.calendar_view);
		monthAdapter = new MonthAdapter();
		mTopdate = (TextView) findViewById(R.id.top_date);
		left_arrow = (LinearLayout) this.findViewById(R.id.left_arrow);
		right_arrow = (LinearLayout) this.findViewById(R.id.right_arrow);	
		confirm_btn = (TextView) this.findViewById(R.id.confirm_btn);
		cancle_btn = (TextView) this.findViewById(R.id.cancle_btn);		
		String month = monthFormat(Calendar.getInstance());
		mTopdate.setText(month);
		initViewPager();
		
		left_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//跳转到上一个月
                if(mViewPager.getCurrentItem()>1)
					mViewPager.setCurrentItem(mViewPager.getCurrentItem()-1, true);
			}
		});
		right_arrow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mViewPager.getCurrentItem()<pageCount)
					mViewPager.setCurrentItem(mViewPager.getCurrentItem()+1, true);
			}
		});
		// These bind whatever the two fields hold at this moment, so setConfirmListener and
		// setCancleListener only take effect when called before the dialog is created.
		cancle_btn.setOnClickListener(cancle_listener);
		confirm_btn.setOnClickListener(confirm_listener);
	}
	private View.OnClickListener confirm_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Calendar c = Calendar.getInstance();
			// getSelectedDate returns seconds, so the value is scaled back to milliseconds;
			// Calendar.MONTH is zero-based, hence the +1 in the text.
			c.setTimeInMillis(getSelectedDate()*1000L); 
			String formatDate = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH)+1) + "-" + c.get(Calendar.DAY_OF_MONTH);
			Toast.makeText(context, formatDate, Toast.LENGTH_SHORT).show();
		}
	};
	private View.OnClickListener cancle_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			CalendarDialog.this.dismiss();
		}
	};
	public void setConfirmListener(View.OnClickListener listener){
		confirm_listener = listener;
	}
	public void setCancleListener(View.OnClickListener listener){
		cancle_listener = listener;
	}
	private void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.monthViewPager);
		mViewPager.setAdapter(monthAdapter);		
		// Opening on the middle page shows the current month, because every page's offset is
		// measured from pageCount/2.
		mViewPager.setCurrentItem(pageCount/2);   
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				Calendar calendar = Calendar.getInstance();
				// With pageCount 12000, position 6001 gives num 1, the month after the current
				// one.
				int num = position - pageCount / 2;
                calendar.add(Calendar.MONTH, num);
				String month = monthFormat(calendar);
				mTopdate.setText(month);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}

	private String monthFormat(Calendar calendar) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
		// Splits the "yyyy-MM" text into the year and a two-digit month.
		String[] mmdd = sdf.format(calendar.getTime()).split("-");
		char[] nums = mmdd[1].toCharArray();
		// A leading zero is dropped, so month "03" becomes "3" before the year and month
		// characters are appended.
		if(("" + nums[0]).equals("0")){
			mmdd[1] = "" + nums[1];
		}
		String month = mmdd[0]+"年"+mmdd[1]+"月";
		return month;
	}
	
	private class MonthAdapter extends PagerAdapter{
		
		/**
		 * Milliseconds since the epoch, starting at the time the adapter is built; every page
		 * built later is seeded from it.
		 */
		long selectedDate = new Date().getTime();
		CalendarDateAdapter adapter;
		@Override
		public int getCount() {
			return pageCount;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes notifyDataSetChanged discard and reinstantiate every live page,
			// which is how a new selection reaches pages already on screen.
			return POSITION_NONE;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View convertView = LayoutInflater.from(context).inflate(R.layout.calendar_view_list, null);
			ListView listView = (ListView) convertView.findViewById(R.id.listView1);
			int num = position-pageCount/2;
			adapter = new CalendarDateAdapter(context, num,listView,new Date(selectedDate));
			adapter.setOnUpdateSelectedDate(new CalendarDateAdapter.OnUpdateSelectedDate() {//更新选中时期
				@Override
				public void onUpdateSelected(Date date) {
					selectedDate = date.getTime();
					notifyDataSetChanged();
				}
			});
			listView.setAdapter(adapter);			
			// destroyItem finds this page again by looking up this position tag in the container.
			convertView.setTag(position);
			container.addView(convertView);
			return convertView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(container.findViewWithTag(position));
		}
		
		public void setSelectedDate(long selectedDate) {
			this.selectedDate = selectedDate;
		}
		public long getSelectedDate() {
			return this.selectedDate;
		}
	}
	/**
	 * Returns seconds. Before onCreate there is no adapter, and the current time is returned
	 * instead.
	 */
	public long getSelectedDate() {
		if(monthAdapter!=null)
		    return monthAdapter.getSelectedDate()/1000L; 
		else 
			return new Date().getTime()/1000L;
	}

    /**
     * 
     * @param timeStamp 选中日期的毫秒时间戳
     */
	public void setSelectedDate(long timeStamp) {
		// Zero is ignored and leaves the selection unchanged; any other value is taken as
		// milliseconds, unlike the seconds that getSelectedDate returns.
		if(timeStamp!=0){
			monthAdapter.setSelectedDate(timeStamp);
			//必须要调用该方法 不然view不会更新
			initViewPager();
			long todayTimeStamp = new Date().getTime();
			if(todayTimeStamp>=timeStamp){		    
			     Calendar orign = Calendar.getInstance();//today
			     Calendar dist = Calendar.getInstance();
			     orign.setTimeInMillis(todayTimeStamp);
			     dist.setTimeInMillis(timeStamp);
			     // Counts whole calendar months between today and the target, ignoring the day.
			     // With today in March and the target in the previous November, 1*12 + (2-10) = 4,
			     // so the pager moves to pageCount/2-4.
			     int dist_num= (orign.get(Calendar.YEAR)-dist.get(Calendar.YEAR))*12
			    		       +(orign.get(Calendar.MONTH)-dist.get(Calendar.MONTH));
			     mViewPager.setCurrentItem(pageCount/2-dist_num);
			}else{		     
			     Calendar orign = Calendar.getInstance();//today
			     Calendar dist = Calendar.getInstance();
			     orign.setTimeInMillis(todayTimeStamp);
			     dist.setTimeInMillis(timeStamp);
			     // The future case mirrors it: a target two months ahead gives dist_num 2 and page
			     // pageCount/2+2.
			     int dist_num= (dist.get(Calendar.YEAR)-orign.get(Calendar.YEAR))*12
		    		           +(dist.get(Calendar.MONTH)-orign.get(Calendar.MONTH));
			     mViewPager.setCurrentItem(pageCount/2+dist_num);
			}		    
		}
	}
}
