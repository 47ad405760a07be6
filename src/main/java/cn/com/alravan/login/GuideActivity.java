/*
 * Shows a swipeable first-run guide and, when its last page is tapped, sends the user on to the
 * next screen. onCreate reads the apply_notice extra and builds the pager. initData inflates one
 * page per background drawable, and MyPagerAdapter serves those prebuilt views to the ViewPager.
 * The button on the final page stores the current version code in the application object and calls
 * startHome. startHome picks login or a setup screen from the stored token and user flags, then
 * finishes this activity.
 */
package cn.com.alravan.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.mine.OnSalesSeriesActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GuideActivity extends Activity{
	
	/**
	 * Copied from the launching intent and passed on to LoginActivity when no token is stored; may
	 * be null.
	 */
	private String apply_notice;
	
	/**
	 * Sets both the page count and the background of each page; the last entry gets the page
	 * layout that holds comeinBtn.
	 */
	private int[] bgId = { R.drawable.guide_one, 
			R.drawable.guide_two,
			R.drawable.guide_three };
	private ViewPager mPager = null;
	private List<View> items = null;
	private MyPagerAdapter adapter = null;
	
	/**
	 * Adapter over a fixed list of views made up front; pages are reused rather than rebuilt, so
	 * the adapter just adds and removes the same View objects.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		private List<View> mListViews;
		private Context mContext;

		public MyPagerAdapter(Context context, List<View> mListViews) {
			mContext = context;
			this.mListViews = mListViews;
		}

		/**
		 * Detaches the page's view from the pager but keeps it in mListViews, so instantiateItem
		 * can add the same object back later.
		 */
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		/**
		 * Attaches the prebuilt view for this position and returns that same view as the page key,
		 * which is what isViewFromObject compares against.
		 */
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			View view = mListViews.get(arg1);
			int count = mListViews.size()-1;
			// Only the final position (size - 1; for three drawables, index 2) has comeinBtn. Its
			// listener is set again each time that page is instantiated.
			if(arg1 == count){
				Button comeinBtn = (Button) view.findViewById(R.id.comeinBtn);
				comeinBtn.setOnClickListener(new View.OnClickListener() {
					
					// Records the application's current version code as the shared one before
					// leaving the guide.
					@Override
					public void onClick(View v) {
						((GlobalVariable)mContext.getApplicationContext()).setShareVersionCode(((GlobalVariable) getApplication()).getVersionCode());
						startHome();
					}
				});
			}
			((ViewPager) arg0).addView(view, 0);
			return mListViews.get(arg1);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Identity check works because instantiateItem returns the page view itself as the
			// key.
			return ( arg0 == arg1 );
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved; the pages are rebuilt from bgId in onCreate.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		
		apply_notice = getIntent().getStringExtra("apply_notice");
		
		// Must run after setContentView so that vPager can be found.
		initViewPaper();
	}
	
	private void initViewPaper(){
		mPager = (ViewPager) findViewById(R.id.vPager);
		initData(); 
		adapter = new MyPagerAdapter(GuideActivity.this, items);
		mPager.setAdapter(adapter);
		// Always starts on the first guide page.
		mPager.setCurrentItem(0);
	}
	
	/**
	 * Builds one page view per drawable, in bgId order, into items, which the adapter reads
	 * directly.
	 */
	private void initData() {
		items = new ArrayList<View>();

		LayoutInflater inflater = getLayoutInflater();
		// count is the index of the last page; with three drawables it is 2, so pages 0 and 1 use
		// the normal layout and page 2 the last layout.
		int count = bgId.length-1;
		for (int i = 0; i <= count; i++) {
			View view = null;
			if(i == count){
				view = inflater.inflate(R.layout.layout_guide_view_last, null);
			}else{
				view = inflater.inflate(R.layout.layout_guide_view_normal, null);
			}
			if(view != null){
				view.setBackgroundResource(bgId[i]);
				items.add(view);
			}
		}
	}
	
	/**
	 * Routes by login state: an empty or null token goes to LoginActivity with apply_notice.
	 * Otherwise the stored login data picks the first setup step still needed, in this order:
	 * password change, avatar upload, series setup, then home.
	 */
	private void startHome() {
		
		String token = ((GlobalVariable) GuideActivity.this.getApplication()).getToken();
		// StringUtils.isEmpty treats both null and "" as no login.
		if(StringUtils.isEmpty(token)){
			Intent it = new Intent(GuideActivity.this, LoginActivity.class);
			it.putExtra("apply_notice", apply_notice);
			startActivity(it);
		} else {
			// Assumes stored login data and its user exist whenever a token is present.
			LoginBean.LoginDataBean bean = ((GlobalVariable) GuideActivity.this.getApplication()).getLoginData();
			
			// 取出User数据
			if(bean.getUser().isNeed_change_password()){
				Intent it = new Intent(GuideActivity.this, SetPswActivity.class);
				startActivity(it);
			} else if(StringUtils.isEmpty(bean.getUser().getAvatar())){
				Intent it = new Intent(GuideActivity.this, UploadAvatorActivity.class);
				startActivity(it);
			} else if(bean.getUser().isNeed_set_series()){
				Intent it = new Intent(GuideActivity.this, OnSalesSeriesActivity.class);
				startActivity(it);
			}else{
				Intent it = new Intent(GuideActivity.this, HomeActivity.class);
				startActivity(it);
			}
		}
		// Runs on every branch, so the guide is removed from the back stack.
		finish();
	}
	
}
