/*
 * Shows a grid of cities loaded from the server and, when one is tapped, opens TownListActivity
 * for it, passing that screen's successful result back to this activity's caller. Creation runs
 * initView, which hides the content, builds the adapter and calls executeInit to send a request
 * tagged with TAG. InitRequestHandler sends the reply to initSuccess, which fills the adapter and
 * shows the content, or to initError, which shows a toast. The selected position and view live in
 * the adapter, and onDestroy cancels every request still tagged with TAG.
 */
package cn.com.alravan.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.OpenCityListData;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;
import cn.com.alravan.widget.OpenCityTableGridView;

public class SelectCityActivity extends BaseSubPageFragmentActivity {

	/**
	 * Tag attached to the city request, so that onDestroy can cancel it by the same key.
	 */
	public static final String TAG = SelectCityActivity.class.getSimpleName();

	/**
	 * Request code that onActivityResult checks; results with any other code are ignored.
	 */
	public static final int REQUEST_CODE_TOWN_LIST = 0; // 区县列表

	private OpenCityListData openCityListData;

	private SelectCityAdapter adapter;

	private OpenCityTableGridView gridView;

	private View contentLayout;

	@Override
	protected void onBaseCreate() {
		setContentView(R.layout.select_city_layout);
		initData();
		initView();
	}

	/**
	 * Takes the same steps as the creation path above except that restoreData replaces initData,
	 * so the city list is fetched again after a restore.
	 */
	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		setContentView(R.layout.select_city_layout);
		restoreData(savedInstanceState);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	@Override
	protected void onDestroy() {
		// Cancelling first stops a late response from calling initSuccess or initError on a
		// destroyed activity.
		GlobalVariable.getInstance().cancelAllRequests(TAG);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CODE_TOWN_LIST:
			backFromTownListActivity(resultCode, data);
			break;
		}
	}

	private void initData() {

	}

	private void restoreData(Bundle savedInstanceState) {

	}

	private void saveData(Bundle outState) {

	}

	private void assignData(OpenCityListData data) {
		this.openCityListData = data;
	}

	private void initView() {
		setTitle("选择所在城市");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		contentLayout = findViewById(R.id.selectcity_content_layout);
		// Stays hidden until assignView has data to show.
		contentLayout.setVisibility(View.GONE);
		// The adapter starts with no data and gets it later through setData in assignView.
		adapter = new SelectCityAdapter(this, null);
		gridView = (OpenCityTableGridView) findViewById(R.id.selectcity_gridview);
		gridView.setOnItemClickListener(new OnItemClickListenerImpl());
		gridView.setAdapter(adapter);

		// Must run after the adapter exists, because the success path writes into it.
		executeInit();
	}

	private void assignView(OpenCityListData data) {
		adapter.setData(data);
		adapter.notifyDataSetChanged();
		contentLayout.setVisibility(View.VISIBLE);
	}

	private void executeInit() {
		showRequestWaitingDialog();
		// The parser is built for OpenCityListData, which is what makes the cast in initSuccess
		// hold.
		BaseGsonParser gsonParser = new BaseGsonParser(OpenCityListData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getOpenCityAPI());
		requestBuilder.addParams("client_secret", GlobalVariable.getInstance().getClient_secret());
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));
		BaseRequest request = requestBuilder.build();
		GlobalVariable.getInstance().addRequest(request, TAG);
	}

	private void initSuccess(final BaseBean result) {
		dismissRequestWaitingDialog();
		// The parsed body arrives wrapped in BaseBean and is unwrapped here.
		OpenCityListData data = (OpenCityListData) result.getBaseData();
		assignData(data);
		assignView(data);
	}

	private void initError(final VolleyError error) {
		dismissRequestWaitingDialog();
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	private void startTownListActivity(final String city) {
		Intent intent = new Intent(this, TownListActivity.class);
		// This key is the same string as TownListActivity.KEY_CITY, which is how the town screen
		// reads the city.
		intent.putExtra("city", city);
		startActivityForResult(intent, REQUEST_CODE_TOWN_LIST);
	}

	private void backFromTownListActivity(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// Forwards the town screen's intent unchanged, so the caller gets its "result" extra.
			setResult(RESULT_OK, data);
			finish();
			break;
		}
	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks with a negative id are ignored, and the id rather than the position argument
			// is used as the adapter index.
			if (id >= 0) {
				int currPosition = (int) id;
				// Restyling happens only when a different item is clicked: the old view goes back
				// to gray and hollow, the new one turns red with white text. Tapping the same city
				// again skips this but still opens the town list.
				if (currPosition != SelectCityActivity.this.adapter.getCurrPosition()) {
					if (SelectCityActivity.this.adapter.getCurrView() != null) {
						View currView = SelectCityActivity.this.adapter.getCurrView();
						SelectCityAdapter.ViewHolder currHolder = (SelectCityAdapter.ViewHolder) currView.getTag();
						currHolder.itemText.setTextColor(getResources().getColor(R.color.gray_color2));
						currHolder.itemText
								.setBackgroundResource(R.drawable.shared_button_hollow_gray6_selector);
					}
					SelectCityAdapter.ViewHolder holder = (SelectCityAdapter.ViewHolder) view.getTag();
					holder.itemText.setTextColor(getResources().getColor(R.color.white_color));
					holder.itemText.setBackgroundResource(R.drawable.shared_button_solid_red_selector);
				}
				// Saved after restyling so the next click can reset this view.
				SelectCityActivity.this.adapter.setCurrPosition(currPosition);
				SelectCityActivity.this.adapter.setCurrView(view);
				final String city = (String) adapter.getItem(currPosition);
				startTownListActivity(city);
			}
		}

	}

	private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean> {

		@Override
		public void onResponse(BaseBean result) {
			SelectCityActivity.this.initSuccess(result);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			SelectCityActivity.this.initError(error);
		}
	}

}
