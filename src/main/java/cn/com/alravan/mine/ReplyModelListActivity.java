/*
 * Shows the models of one series, whose id comes from the launching intent or from saved state,
 * and lets the user open a single-model or a batch detail screen. Creation sets the layout, fills
 * seriesId, builds the list with its header, then requests the model list at once. A successful
 * response fills the header and adapter and reveals the content. When either detail screen returns
 * RESULT_OK, a handler message reruns the same request and the OK result is passed on to this
 * screen's caller; requests carry TAG so onDestroy can cancel them together.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.model.ModelBean;
import cn.com.alravan.model.ReplyModelListData;
import cn.com.alravan.model.SeriesBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;

import java.lang.ref.WeakReference;
import java.util.List;

public class ReplyModelListActivity extends BaseSubPageFragmentActivity {
	public static final String TAG = ReplyModelListActivity.class.getSimpleName();

	public static final String KEY_SERIES_ID = "series_id";

	private static final int MENU_ITEM_BATCH = 0;

	/**
	 * Request codes that onActivityResult uses to tell which detail screen returned.
	 */
	private static final int REQUEST_CODE_SINGLE = 0;
	private static final int REQUEST_CODE_BATCH = 1;

	/**
	 * Message that HandlerExt turns into a call to executeInit; it is sent after a detail screen
	 * returns RESULT_OK.
	 */
	private static final int MESSAGE_EXECUTE_INIT = 1000;

	private TextView seriesText;
	private ReplyModelListAdapter adapter;
	private View headerView;
	private ListView listView;
	private View contentLayout;

	private Handler handler;

	private String seriesId;
	private ReplyModelListData modelListData;

	@Override
	protected void onBaseCreate() {
		// On a fresh start seriesId comes from the intent extra; setContentView must come before
		// initView because initView looks up views in this layout.
		handler = new HandlerExt(this);
		setContentView(R.layout.mine_reply_model_list_layout);
		initData();
		initView();
	}

	@Override
	protected void onBaseCreate(Bundle savedInstanceState) {
		// On recreation seriesId comes from the bundle written by saveData, not from the intent.
		handler = new HandlerExt(this);
		setContentView(R.layout.mine_reply_model_list_layout);
		restoreData(savedInstanceState);
		initView();
	}

	@Override
	protected void onBaseSaveInstanceState(Bundle outState) {
		saveData(outState);
	}

	@Override
	protected void onDestroy() {
		// Cancels requests added under TAG in executeInit and drops any queued reload message, so
		// neither a response nor a reload reaches a destroyed activity.
		GlobalVariable.getInstance().cancelAllRequests(TAG);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_ITEM_BATCH, Menu.NONE, "批量设置").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_ITEM_BATCH:
			GlobalVariable.getInstance().umengEvent(this, "CHOOSE_BATCH");
			// Opens the batch screen for the whole series; its result comes back under
			// REQUEST_CODE_BATCH.
			startReplyModelDetailBatchActivity(seriesId);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the two request codes started here are routed, other codes are ignored, and super
		// is not called.
		switch (requestCode) {
		case REQUEST_CODE_SINGLE:
			backFromSingleActivity(resultCode, data);
			break;
		case REQUEST_CODE_BATCH:
			backFromBatchActivity(resultCode, data);
			break;
		}
	}

	private void initData() {
		seriesId = getIntent().getStringExtra(KEY_SERIES_ID);
	}

	private void restoreData(Bundle savedInstanceState) {
		seriesId = savedInstanceState.getString(KEY_SERIES_ID);
	}

	private void saveData(Bundle outState) {
		outState.putString(KEY_SERIES_ID, seriesId);
	}

	private void assignData(ReplyModelListData modelListData) {
		this.modelListData = modelListData;
	}

	private void initView() {
		setTitle("选择车型");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		contentLayout = findViewById(R.id.reply_modellist_content_layout);
		// The content stays hidden until the first successful response; after an error it stays
		// hidden.
		contentLayout.setVisibility(View.GONE);

		headerView = LayoutInflater.from(this).inflate(R.layout.mine_reply_model_list_header_layout, null);
		seriesText = (TextView) headerView.findViewById(R.id.reply_modellist_series_text);

		adapter = new ReplyModelListAdapter(this, null);
		listView = (ListView) findViewById(R.id.reply_modellist_listview);
		// The header takes list position 0, so list positions run one ahead of adapter indexes.
		listView.addHeaderView(headerView);
		listView.setOnItemClickListener(new OnItemClickListenerImpl());
		listView.setAdapter(adapter);

		// The list is fetched at once, so every creation, including a restore, requests it again.
		executeInit();
	}

	private void assignView(ReplyModelListData modelListData) {
		SeriesBean seriesBean = modelListData.getSeriesBean();
		seriesText.setText(seriesBean.getName());

		List<ModelBean> modelList = modelListData.getModelList();
		// setData replaces the adapter's contents, and notifyDataSetChanged makes the ListView
		// redraw with them.
		adapter.setData(modelList);
		adapter.notifyDataSetChanged();

		contentLayout.setVisibility(View.VISIBLE);
	}

	private void startReplyModelDetailBatchActivity(String seriesId) {
		Intent intent = new Intent(this, ReplyModelDetailBatchActivity.class);
		intent.putExtra("series_id", seriesId);
		// Passes on this screen's from_clue flag, or false if it was absent.
		intent.putExtra("from_clue", getIntent().getBooleanExtra("from_clue", false));
		startActivityForResult(intent, REQUEST_CODE_BATCH);
	}

	private void startReplyModelDetailSingleActivity(String modelId) {
		Intent intent = new Intent(this, ReplyModelDetailSingleActivity.class);
		intent.putExtra("model_id", modelId);
		intent.putExtra("from_clue", getIntent().getBooleanExtra("from_clue", false));
		startActivityForResult(intent, REQUEST_CODE_SINGLE);
	}

	private void backFromBatchActivity(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			// The reload is posted to the handler instead of running here, and setResult passes
			// the OK result on to this screen's caller; any other result code does nothing.
			handler.sendEmptyMessage(MESSAGE_EXECUTE_INIT);
			setResult(RESULT_OK);
			break;
		}
	}

	private void backFromSingleActivity(int resultCode, Intent data) {
		switch (resultCode) {
		case RESULT_OK:
			handler.sendEmptyMessage(MESSAGE_EXECUTE_INIT);
			setResult(RESULT_OK);
			break;
		}
	}

	private void executeInit() {
		// Each call shows the waiting dialog; initSuccess and initError both dismiss it.
		showRequestWaitingDialog();

		// The parser is built for ReplyModelListData, which is why initSuccess can cast
		// getBaseData to that type.
		BaseGsonParser gsonParser = new BaseGsonParser(ReplyModelListData.class);
		RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
		requestBuilder.setUrl(GlobalVariable.getInstance().getReplyModelListAPI());
		requestBuilder.addParams("series_id", seriesId);
		requestBuilder.setRequestListener(new RequestListener<BaseBean>(new InitRequestHandler()));

		BaseRequest baseRequest = requestBuilder.build();
		// Tagged with TAG so that onDestroy can cancel it.
		GlobalVariable.getInstance().addRequest(baseRequest, TAG);
	}

	private void initSuccess(BaseBean baseBean) {
		dismissRequestWaitingDialog();

		ReplyModelListData modelListData = (ReplyModelListData) baseBean.getBaseData();
		assignData(modelListData);
		assignView(modelListData);
	}

	private void initError(VolleyError error) {
		dismissRequestWaitingDialog();

		// The header and list keep whatever they showed before, and only a short toast with the
		// error message appears.
		AppExtUtils.showToastShort(this, error.getMessage());
	}

	/**
	 * Holds the activity through a weak reference so queued messages do not keep it reachable; if
	 * the activity has been collected, the message is dropped.
	 */
	private static class HandlerExt extends Handler {
		private WeakReference<ReplyModelListActivity> activityWeakReference;

		public HandlerExt(ReplyModelListActivity activity) {
			activityWeakReference = new WeakReference<ReplyModelListActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			ReplyModelListActivity activity = activityWeakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MESSAGE_EXECUTE_INIT:
					activity.executeInit();
					break;
				}
			}
		}
	}

	/**
	 * Routes the request's success and failure to initSuccess and initError.
	 */
	private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean> {
		@Override
		public void onResponse(BaseBean baseBean) {
			initSuccess(baseBean);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			initError(error);
		}

	}

	private class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// the header view reports a negative id
			if (id >= 0) {
				GlobalVariable.getInstance().umengEvent(ReplyModelListActivity.this, "CHOOSE_LIST");
				// The id equals the adapter index because ReplyModelListAdapter.getItemId returns
				// the position it is given, and the header is counted out of that position; for
				// example, tapping list position 1 gives id 0, the first model.
				ModelBean modelBean = (ModelBean) adapter.getItem((int) id);
				startReplyModelDetailSingleActivity(modelBean.getId());
			}
		}
	}
}
