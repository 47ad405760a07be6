/*
 * Lets the user pick a city: a list is parsed from a bundled JSON asset on a background thread,
 * and a letter side bar, a header with the device's located city, and a grid of cities fetched
 * from a server are added around it. init starts location updates and GetDataTask. The task posts
 * message 1000 to handler, which builds the letters, sets the list adapter, adds the side bar and
 * only then sends the server request. That request posts 1002 (fill the grid) or 1001 (error).
 * Picking from the header, a list row or the grid opens TownListActivity for a result; an OK
 * result is passed back to this activity's caller.
 */
package cn.com.alravan.widget;

import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.OpenCityBaseBean;
import cn.com.alravan.more.TownListActivity;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCityActivity extends SubPageFragmentActivity implements
		AdapterView.OnItemClickListener {
	private static final String LOGTAG = "SelectCityActivity:";
	private final static int REQUEST_CODE = 605;
	/**
	 * Holds a single space until initLetters replaces it with '#' followed by the letter of each
	 * group in the list.
	 */
	private char sBar[] = { ' ' };
	private ListView listView = null;
	private CityAdapter adapter = null;
	private TextView mDialogText = null;
	private TextView currentCityTv = null;
	private ProgressBar request_loc_progress = null;
	/**
	 * Filled on the background thread by initCityListFromJson before message 1000 sets the adapter
	 * that reads it.
	 */
	private List<CityBean> dataList = null;
	private LocationManagerProxy locationManager = null;
	private AMapLocationListener listener = null;
	/**
	 * Set by the location callback with its last character removed; the header click ignores it
	 * while null or empty.
	 */
	private String currentCity = null;
	private CustomProgressDialog customProgressDialog;
	private SideBar sideBar;
	/**
	 * Created in init with the no-argument constructor, so it runs on the main thread; it handles
	 * 1000 (asset parsed), 1001 (server error) and 1002 (server list ready).
	 */
	private Handler handler;
	private RelativeLayout flipperLayout;
	/**
	 * Stays null until a server response arrives; a response without data makes it an empty list
	 * rather than null.
	 */
	private ArrayList<String> openCityList;
	private OpenCityTableGridView openCityGridView;
	private LayoutInflater inflater;
	private LinearLayout openCityLayout;	
	private TextView tips1;
	private TextView tips2;
	private RequestQueue mQueue;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.selectcity);
		setTitle("选择所在地");
		init();
	}

	private void init() {
		inflater = LayoutInflater.from(this);
		openCityLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.open_city, null);
		openCityGridView = (OpenCityTableGridView)openCityLayout.findViewById(R.id.openCityGridView);		
		tips1 =  (TextView)openCityLayout.findViewById(R.id.tips1);
		tips2 =  (TextView)openCityLayout.findViewById(R.id.tips2);
		listView = (ListView) findViewById(R.id.citys_list);
		// listView item 点击事件响应
		listView.setOnItemClickListener(this);
		// 设置自定义的adapter
		adapter = new CityAdapter();
		// 添加HeaderView
		LinearLayout headerView = (LinearLayout)

		LayoutInflater.from(this).inflate(R.layout.selectcity_header, null);
		currentCityTv = (TextView) headerView.findViewById(R.id.currentCity);
		request_loc_progress = (ProgressBar) headerView
				.findViewById(R.id.request_loc_progress);
		// The grid header is added first, so it is list position 0 and the located-city header is
		// position 1; city rows start at position 2.
		listView.addHeaderView(openCityLayout);
		listView.addHeaderView(headerView);
		headerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (currentCity != null && !"".equals(currentCity)) {
					Intent intent = new Intent(SelectCityActivity.this,
							TownListActivity.class);
					intent.putExtra("city", currentCity);
					startActivityForResult(intent, REQUEST_CODE);
				}
			}
		});

		// Once the server list is non-empty, the side bar shows only while the list rests scrolled
		// past its first item (the grid header). Before that, or when the list is empty, the
		// visibility set by message 1002 is left alone.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			int firstVisibleItemIndex = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if(openCityList == null || openCityList.isEmpty())
						return;
					if (firstVisibleItemIndex != 0) {
						sideBar.setVisibility(View.VISIBLE);
					} else {
						sideBar.setVisibility(View.GONE);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Records the latest first visible position; onScrollStateChanged reads it when
				// scrolling stops.
				firstVisibleItemIndex = firstVisibleItem;
			}
		});
		mDialogText = (TextView) findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		flipperLayout = (RelativeLayout) findViewById(R.id.flipperLayout);
		sideBar = new SideBar(this);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1000:
					// 填充字母表

					initLetters();
					listView.setAdapter(adapter);
					// 字母侧边栏
					sideBar.setTextView(mDialogText);
					sideBar.setBar(sBar);
					sideBar.setListView(listView, adapter);
					// The side bar is 22dp wide with an 8dp right margin and is pinned to the
					// parent's right edge.
					ViewGroup.MarginLayoutParams mp = new ViewGroup.MarginLayoutParams(
							Util.dipTopx(
									22,
									SelectCityActivity.this.getResources()
											.getDisplayMetrics().density), ViewGroup.LayoutParams.WRAP_CONTENT);
					mp.setMargins(0, 0, Util.dipTopx(8,
							SelectCityActivity.this.getResources()
									.getDisplayMetrics().density), 0);
					RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
							mp);
					rp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					flipperLayout.addView(sideBar, rp);
					// The server request starts only here, so 1001 or 1002 always arrive after the
					// list adapter is set.
					getDataFromServer();
					break;
				case 1001:
					// On a server error only the dialog goes; the grid stays empty and the side
					// bar keeps its current visibility.
					dismissDialog();
					break;
				case 1002:
					dismissDialog();
					// With no open cities the side bar is shown. Otherwise the grid is filled, the
					// tips appear, and the side bar is hidden until the list scrolls.
					if(openCityList == null || openCityList.size() <= 0){
						sideBar.setVisibility(View.VISIBLE);							
						return;
					}
						tableAdapter = new OpenCityTableAdapter();
						openCityGridView.setAdapter(tableAdapter);
						tips1.setVisibility(View.VISIBLE);
						tips2.setVisibility(View.VISIBLE);						
						sideBar.setVisibility(View.GONE);							
					break;
				default:
					break;
				}

			}
		};
		//定位
		
		locationManager = LocationManagerProxy.getInstance(this);
		// Only the AMapLocation overload of onLocationChanged acts; the other callbacks are empty.
		listener = new AMapLocationListener() {

			@Override
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {

			}

			@Override
			public void onProviderDisabled(String provider) {
			}

			@Override
			public void onLocationChanged(Location location) {

			}

			@Override
			public void onLocationChanged(AMapLocation location) {
				if (location != null) {
					// Only a fix whose exception error code is 0 is used; other fixes are ignored
					// and updates continue.
					if (location != null
							&& location.getAMapException().getErrorCode() == 0) {
						currentCity = location.getCity();
						// Drops the final character of the city name, e.g. a three-character name
						// "ABC" becomes "AB"; an empty name is kept as is.
						if (currentCity.length() > 0) {
							currentCity = currentCity.substring(0,
									currentCity.length() - 1);
						}
						currentCityTv.setText(currentCity);
						// Swaps the spinner for the location icon. Stopping after the first good
						// fix means the city is set only once.
						request_loc_progress.setIndeterminateDrawable(null);
						request_loc_progress
								.setBackgroundResource(R.drawable.ic_loc);
						stopLocation();
					}
				}
			}
		};
		locationManager.setGpsEnable(false);
		// Network-based fixes with GPS off, at most every 3000 ms or 10 m of movement.
		locationManager.requestLocationData("lbs",
				3000, 10, listener);
		// The dialog stays up through the asset parse and the server request; only messages 1001
		// and 1002 dismiss it.
		showDialog();
		new GetDataTask().execute("");
	}

	/**
	 * POSTs the application's client_secret to the open-city URL and parses the reply into
	 * OpenCityBaseBean. The queue is created once, reused, and stopped in onDestroy.
	 */
	private void getDataFromServer() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("client_secret",
				((GlobalVariable) getApplication()).getClient_secret());
		String url = ((GlobalVariable) getApplication()).getOpenCityAPI();
		// 实例化RequestQueue
		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}
		// 实例化Request,获取返回结果,本例采用GsonRequest,并自定义了GsonRequest
		GsonRequest<OpenCityBaseBean> gosnRequest = new GsonRequest<OpenCityBaseBean>(
				this, Request.Method.POST, url, OpenCityBaseBean.class,
				new Response.Listener<OpenCityBaseBean>() {

					@Override
					public void onResponse(OpenCityBaseBean baseBean) {
						openCityList = baseBean.getData();
						if (openCityList == null) {
							openCityList = new ArrayList<String>();
						}
						// Results go through handler so all grid and side-bar changes happen in
						// handleMessage.
						handler.sendEmptyMessage(1002);
						FileUtil.saveLog("SelectCityActivity:getCityDataFromServer|onResponse");
					}
				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {

						FileUtil.saveLog("SelectCityActivity:getCityDataFromServer|onGsonErrorRespinse");
						handler.sendEmptyMessage(1001);
					}
				}, params);
		mQueue.add(gosnRequest);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// With headers added, the ListView passes -1 as the id for header rows and the adapter's
		// id, equal to the data index, for city rows. For example, position 2 gives id 0, the
		// first city.
		if (-1 != id) {
			CityBean bean = dataList.get((int) id);
			if (bean != null) {
				Intent intent = new Intent(this, TownListActivity.class);
				intent.putExtra("city", bean.getName());
				startActivityForResult(intent, REQUEST_CODE);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Location stops here and is not restarted in onResume, because stopLocation clears the
		// manager and listener.
		stopLocation();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopLocation();
		if (mQueue != null) {
			mQueue.stop();
			mQueue = null;
		}
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	/**
	 * Feeds the city rows and lets the side bar find where a letter starts. Each getView inflates
	 * a new row rather than reusing convertView.
	 */
	private class CityAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList == null ? null : dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			CityBean cityBean = dataList.get(position);
			LayoutInflater inflater = SelectCityActivity.this.inflater;
			View view = LayoutInflater.from(SelectCityActivity.this).inflate(
					R.layout.selectcity_item, null);
			TextView cityName = (TextView) view.findViewById(R.id.cityName);
			String city = cityBean.getName();
			cityName.setText(city);
			TextView tvCatalog = (TextView) view.findViewById(R.id.catalog);
			String currentStr = cityBean.getLetter();
			String previewStr;
			// Shows the letter and divider only on the first row of a run, comparing
			// case-insensitively with the previous row. Row 0 compares against a space, so it
			// always shows its letter.
			if ((position - 1) >= 0) {
				previewStr = dataList.get(position - 1).getLetter();
			} else {
				previewStr = " ";
			}

			// 同一个拼音字母的第一次出现,设置显示具体字母,第二次以上出现不显示
			if (!previewStr.equalsIgnoreCase(currentStr)) {
				tvCatalog.setText(currentStr);
				view.findViewById(R.id.divider).setVisibility(View.VISIBLE);
			} else {
				tvCatalog.setText("");
				view.findViewById(R.id.divider).setVisibility(View.GONE);
			}
			return view;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {

			for (int i = 0; i < dataList.size(); i++) {
				String l = dataList.get(i).getLetter();
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Sections are not modelled: every position maps to section 0 and getSections returns
			// null.
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

	}

	/**
	 * Gson fills name and letter from the asset's JSON objects by matching field names.
	 */
	public class CityBean {
		public CityBean(String name, String letter) {
			this.name = name;
			this.letter = letter;
		}

		private String name;
		private String letter;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLetter() {
			return letter;
		}

		public void setLetter(String letter) {
			this.letter = letter;
		}

	}

	/**
	 * Runs only the asset parse off the main thread; its result string is not used.
	 */
	private class GetDataTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			initCityListFromJson();
			return "";
		}
	}

	private void showDialog() {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}

	/**
	 * Clearing the reference makes a later showDialog create a new dialog.
	 */
	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	/**
	 * The asset's lines are joined without newlines and parsed as a list of CityBean. On any
	 * failure the error is logged and the list keeps its earlier contents. An empty asset makes
	 * Gson return null, which getCount treats as zero rows.
	 */
	private void initCityListFromJson() {
		if (dataList == null) {
			dataList = new ArrayList<CityBean>();
		}
		BufferedReader bufReader = null;
		try {
			InputStreamReader inputReader = new InputStreamReader(
					getResources().getAssets().open("areas.json"));
			bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			while ((line = bufReader.readLine()) != null)
				Result += line;

			// 使用gson框架解析数据，需要CityBean的属性名与json的字段名保持一致
			Gson gson = new Gson();
			dataList = gson.fromJson(Result, new TypeToken<List<CityBean>>() {
			}.getType());
		} catch (Throwable e) {
			Log.e("initCityListFromJson:", e.getMessage());
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
				}
			}
		}

		// Sent even after a parse failure, so the adapter, side bar and server request are still
		// set up.
		handler.sendEmptyMessage(1000);
	}

	/**
	 * Appends each row's letter when it differs from the previous row's. For example, letters
	 * A,A,B,C,C give "ABC", so sBar becomes {'#','A','B','C'}. An empty or null list leaves sBar
	 * unchanged.
	 */
	private void initLetters() {
		if (dataList != null && dataList.size() > 0) {
			String letters = "";
			for (int position = 0; position < dataList.size(); position++) {
				CityBean cityBean = dataList.get(position);
				String currentStr = cityBean.getLetter();
				String previewStr;
				if ((position - 1) >= 0) {
					previewStr = dataList.get(position - 1).getLetter();
				} else {
					previewStr = " ";
				}

				// 同一个拼音字母的第一次出现,设置显示具体字母,第二次以上出现不显示
				if (!previewStr.equalsIgnoreCase(currentStr)) {
					letters += currentStr;
				}
			}
			char[] t_bar = letters.toCharArray();
			sBar = new char[t_bar.length + 1];
			sBar[0] = '#';
			for (int i = 0; i < t_bar.length; i++) {
				sBar[i + 1] = t_bar[i];
			}
		}
	}

	private void stopLocation() {
		// Nulls both fields after removing updates, so later calls from onPause and onDestroy do
		// nothing.
		if (locationManager != null && listener != null) {
			locationManager.removeUpdates(listener);
			listener = null;
			locationManager = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the town list is forwarded; a cancelled pick leaves this screen
		// open.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQUEST_CODE) {
				setResult(RESULT_OK, data);
				finish();
			}
		}

	}

	private OpenCityTableAdapter tableAdapter; 
	/**
	 * Shows each open city as a RadioButton in the grid header. Checking one opens the town list
	 * and unchecks it straight away, so the same city can be tapped again. The unchecking call
	 * reaches the listener with false, which is ignored.
	 */
	private class OpenCityTableAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return openCityList != null ? openCityList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return openCityList != null ? openCityList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = inflater.inflate(R.layout.opencity_table_item, null);
			RadioButton contentCV = (RadioButton)view.findViewById(R.id.contentCB);
			contentCV.setText(openCityList.get(position));
			contentCV.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						Intent intent = new Intent(SelectCityActivity.this,
								TownListActivity.class);
						intent.putExtra("city", openCityList.get(position));
						startActivityForResult(intent, REQUEST_CODE);						
						buttonView.setChecked(false);
					}
				}
			});
			return view;
		}


	}

}
