/*
 * Records a deal price for one customer action by having the user choose a brand, series and model
 * and enter a price. On create it reads the intent extras, shows a progress dialog and posts a
 * request for the brand tree. A Handler on the UI thread takes result codes: 2000/2001 from the
 * brand request and 3000/3001 from the submit request. On 2000 it builds three cascading spinners
 * whose listeners keep select_model_id current. The confirm button posts action_id,
 * select_model_id and the price; on success the caller gets its position and a feed map through
 * setResult before the screen finishes.
 */
package cn.com.alravan.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.CustomerDetailActionBaseBean;
import cn.com.alravan.beans.CustomerDetailBrandBaseBean;
import cn.com.alravan.beans.CustomerDetailBrandBean;
import cn.com.alravan.beans.CustomerDetailBrandBean.ModelBean;
import cn.com.alravan.beans.CustomerDetailBrandBean.SeriesBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 
 * 类的作用：记录提车价界面
 * 
 * 类名称：ModifyDealPriceActivity
 * 
 * 
 */
public class ModifyDealPriceActivity extends SubPageFragmentActivity {
	/**
	 * Wrapper around the form; it stays GONE until the brand tree has loaded, so the user cannot
	 * pick from empty spinners.
	 */
	private LinearLayout modify_deal_price_view;
	/* 提车价列表信息 */
	private Spinner deal_brand;
	private Spinner deal_series;
	private Spinner deal_model;
	private TextView deal_price_confirm;
	private EditText deal_price_edit;
	private ArrayAdapter<String> brand_adapter;
	private ArrayAdapter<String> series_adapter;
	private ArrayAdapter<String> model_adapter;
	/**
	 * Brand, series and model tree from the server, replaced wholesale in getDataFromServer's
	 * response; spinner indexes map one-to-one onto this list and its nested lists.
	 */
	private List<CustomerDetailBrandBean> brands = new ArrayList<CustomerDetailBrandBean>();
	/**
	 * True when the caller passes existing brand, series, model and price to edit; it drives the
	 * one-time preselection in initView.
	 */
	private boolean isModifyFlag = false;
	/* 该条信息在调用方列表中的位置，随结果返回 */
	private int position;
	private String action_id;
	private String deal_price;
	/**
	 * Model id that will be submitted; brand and series changes null it and then reset it to the
	 * first model of the new selection.
	 */
	private String select_model_id;
	/*修改过该条信息后返回数据的Map集合*/
	private HashMap<String, Object> feedMap = new HashMap<String, Object>();

	/* 进度条 */
	private CustomProgressDialog progressDialog;
	/* 网络请求执行队列 */
	private RequestQueue mQueue;
	/* 消息处理 */
	private Handler handler;
	/* 列表的品牌、系列、款型的id、位置 */
	private String brand_id;
	/**
	 * Indexes found for the passed ids in modify mode. series_pos and model_pos are read once by
	 * the spinner listeners and reset to 0, so later user changes start at the first entry.
	 */
	private int brand_pos = 0;
	private String series_id;
	private int series_pos = 0;
	private String model_id;
	private int model_pos = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_deal_price_view);
		init();
	}

	private void init() {
		setTitle("记录提车价");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		LinearLayout main_content = (LinearLayout) findViewById(R.id.modify_deal_price_main);
		// Tapping the background hides the soft keyboard, but only when the input method is
		// active.
		main_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
						.isActive()) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(
									deal_price_edit.getApplicationWindowToken(), 0);
				}
			}
		});
		modify_deal_price_view = (LinearLayout) findViewById(R.id.modify_deal_price_view);
		modify_deal_price_view.setVisibility(View.GONE);

		deal_brand = (Spinner) findViewById(R.id.deal_brand);
		deal_series = (Spinner) findViewById(R.id.deal_series);
		deal_model = (Spinner) findViewById(R.id.deal_model);
		deal_price_edit = (EditText) findViewById(R.id.deal_price_edit);
		deal_price_confirm = (TextView) findViewById(R.id.deal_price_confirm);
		deal_price_confirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The price is re-read and trimmed on each tap; an empty price or a null model id
				// shows a message instead of submitting. The analytics event is sent on every tap,
				// valid or not.
				deal_price = deal_price_edit.getText().toString().trim();
				// 提交之前判断资料完整性，资料完整才提交
				if (StringUtils.isNotEmpty(select_model_id)
						&& StringUtils.isNotEmpty(deal_price)) {
					progressDialog.setTouchAble(false);
					progressDialog.show();
					modifyDealPrice();
				} else {
					messageDialog.showDialogMessage("资料不完整，无法提交！");
				}
				((GlobalVariable)getApplication()).umengEvent(ModifyDealPriceActivity.this, "RECORD_DEAL");
			}
		});
		progressDialog = new CustomProgressDialog(this);
		mQueue = Volley.newRequestQueue(this);

		// Each case dismisses the dialog only if it still exists and is showing. onDestroy nulls
		// the dialog, so a late message does not touch a dismissed dialog.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2000:// 请求的品牌系列类型数据成功
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// initView reads brands, so it can only run after the 2000 response has filled
					// that list; the form becomes visible afterwards. On 2001 the form stays
					// hidden.
					initView();
					modify_deal_price_view.setVisibility(View.VISIBLE);
					break;
				case 2001:// 请求的品牌系列类型数据失败
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				case 3000:// 提交的数据网络请求成功
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// setResult has already been called in the submit response, so finishing here
					// delivers the result to the caller.
					finish();
					break;
				case 3001:// 提交的数据网路请求失败
					if (null != progressDialog && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			}
		};
		// initData needs deal_price_edit to exist, because it writes the stored price into it, so
		// it runs after the views are found.
		initData();
		progressDialog.setTouchAble(true);
		progressDialog.show();
		getDataFromServer();
	}

	private void initData() {
		action_id = getIntent().getStringExtra("action_id");
		// Caller's list position, echoed back unchanged in the result intent; it defaults to 1
		// when the extra is missing.
		position = getIntent().getIntExtra("position", 1);
		isModifyFlag = getIntent().getBooleanExtra("isModifyFlag", false);
		if (isModifyFlag) {
			brand_id = getIntent().getStringExtra("brand_id");
			series_id = getIntent().getStringExtra("series_id");
			model_id = getIntent().getStringExtra("model_id");
			deal_price = getIntent().getStringExtra("price");

			deal_price_edit.setText(deal_price);
			// Preset so the passed model is the submission target until a spinner listener
			// replaces it.
			select_model_id = model_id;
		}
	}

	private void initView() {
		brand_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		brand_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		series_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		series_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		model_adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item);
		model_adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Brand names are added in list order, so a spinner position indexes brands directly.
		for (CustomerDetailBrandBean bean : brands) {
			brand_adapter.add(bean.getName());
		}
		deal_brand.setAdapter(brand_adapter);
		deal_series.setAdapter(series_adapter);
		deal_model.setAdapter(model_adapter);
		deal_brand.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Series come from the chosen brand and models from that brand's first series. The
				// get(0) calls require at least one series with at least one model.
				select_model_id = null;
				series_adapter.clear();
				model_adapter.clear();
				series_adapter.notifyDataSetChanged();
				model_adapter.notifyDataSetChanged();
				for (SeriesBean bean : brands.get(position).getSeries()) {
					series_adapter.add(bean.getName());
				}
				for (ModelBean bean : brands.get(position).getSeries().get(0)
						.getModels()) {
					model_adapter.add(bean.getFull_name());
				}
				series_adapter.notifyDataSetChanged();
				// Consumes the modify-mode series index once. Example: the stored series is at
				// index 2, so initView sets series_pos=2, this branch selects series 2 and zeroes
				// series_pos, and later brand changes start at series 0.
				if (series_pos > 0) {
					deal_series.setSelection(series_pos, true);
					series_pos = 0;
				} else {
					deal_series.setSelection(0, true);
				}
				model_adapter.notifyDataSetChanged();
				deal_model.setSelection(0, true);
				select_model_id = brands.get(position).getSeries().get(0)
						.getModels().get(0).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		deal_series.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				// Models are looked up through the current brand position, so nothing is done
				// while the brand spinner has no valid selection.
				if (deal_brand.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
					select_model_id = null;
					model_adapter.clear();
					model_adapter.notifyDataSetChanged();
					for (ModelBean bean : brands
							.get(deal_brand.getSelectedItemPosition())
							.getSeries().get(position).getModels()) {
						model_adapter.add(bean.getFull_name());
					}
					model_adapter.notifyDataSetChanged();
					// Same one-shot use as series_pos: the stored model index is applied once,
					// then manual series changes default to model 0.
					if (model_pos > 0) {
						deal_model.setSelection(model_pos, true);
						model_pos = 0;
					} else {
						deal_model.setSelection(0, true);
					}
					select_model_id = brands
							.get(deal_brand.getSelectedItemPosition())
							.getSeries().get(position).getModels().get(0).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});

		deal_model.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view,
					int position, long id) {
				if (deal_brand.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
					if (deal_series.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
						// Resolves the id through the three current positions; both parent
						// spinners must hold valid selections.
						select_model_id = brands
								.get(deal_brand.getSelectedItemPosition())
								.getSeries()
								.get(deal_series.getSelectedItemPosition())
								.getModels().get(position).getId();
					}
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView) {
			}
		});
		// Linear search for the passed ids. When an id is not found, the index stays 0 and the
		// first entry is used. brand_id, series_id and model_id must be non-null in modify mode
		// because equals is called on them.
		if (isModifyFlag) {
			for (int i = 0; i < brands.size(); i++) {
				if (brand_id.equals(brands.get(i).getId())) {
					brand_pos = i;
					break;
				}
			}
			for (int j = 0; j < brands.get(brand_pos).getSeries().size(); j++) {
				if (series_id
						.equals(brands.get(brand_pos).getSeries().get(j).getId())) {
					series_pos = j;
					break;
				}
			}
			for (int k = 0; k < brands.get(brand_pos).getSeries()
					.get(series_pos).getModels().size(); k++) {
				if (model_id.equals(brands.get(brand_pos).getSeries()
						.get(series_pos).getModels().get(k).getId())) {
					model_pos = k;
					break;
				}
			}
			// Selecting the brand fires the brand listener, which applies series_pos; that in turn
			// leads the series listener to apply model_pos.
			deal_brand.setSelection(brand_pos, true);
			brand_pos = 0;
		}
	}

	/**
	 * Posts with no parameters. The response replaces brands and signals 2000; the error listener
	 * signals 2001.
	 */
	private void getDataFromServer() {
		String url = ((GlobalVariable) getApplication())
				.getCustomerGetBrandsAPI();
		Class<CustomerDetailBrandBaseBean> baseBeanClass = CustomerDetailBrandBaseBean.class;
		HashMap<String, String> params = new HashMap<String, String>();
		GsonRequest<CustomerDetailBrandBaseBean> request = new GsonRequest<CustomerDetailBrandBaseBean>(
				this, Request.Method.POST, url, baseBeanClass,
				new Response.Listener<CustomerDetailBrandBaseBean>() {
					@Override
					public void onResponse(
							CustomerDetailBrandBaseBean customerDetailBrandBaseBean) {
						brands = customerDetailBrandBaseBean.getData();
						handler.sendEmptyMessage(2000);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						handler.sendEmptyMessage(2001);
					}
				}, params);
		mQueue.add(request);
	}

	private void modifyDealPrice() {
		String url = ((GlobalVariable) getApplication())
				.getCustomerModifyPriceAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// The three fields the server needs to record the price: the action being edited, the
		// chosen model and the entered price.
		params.put("action_id", action_id);
		params.put("model_id", select_model_id);
		params.put("price", deal_price);
		GsonRequest<CustomerDetailActionBaseBean> request = new GsonRequest<CustomerDetailActionBaseBean>(
				this, Request.Method.POST, url,
				CustomerDetailActionBaseBean.class,
				new Response.Listener<CustomerDetailActionBaseBean>() {
					@Override
					public void onResponse(
							CustomerDetailActionBaseBean customerDetailActionBaseBean) {
						// Only a true result builds the feed map. The model, series and brand
						// fields are added only when the returned block carries a non-empty price.
						if (customerDetailActionBaseBean.isResult()) {
							// 修改车价成功
							// 把相关的数据封装成Map
							feedMap.put("view_type", 7);// 该条推送的view类型
							feedMap.put("feed_type", "SalesCustomerAction_4");
							feedMap.put("feed_action_id", action_id);
							feedMap.put("feed_create_time", customerDetailActionBaseBean.getData().getCreate_time());
							feedMap.put("feed_content", customerDetailActionBaseBean.getData()
											.getBlock().getContent());
							feedMap.put("feed_price", customerDetailActionBaseBean.getData().getBlock().getPrice());
							if (StringUtils.isNotEmpty(customerDetailActionBaseBean.getData()
											.getBlock().getPrice())) {
								feedMap.put("feed_model_id",customerDetailActionBaseBean
												.getData().getBlock().getModel().getId());
								feedMap.put("feed_model_full_name",customerDetailActionBaseBean.getData().getBlock().getModel().getFull_name());
								feedMap.put("feed_series_id", customerDetailActionBaseBean.getData().getBlock().getModel().getSeries().getId());
								feedMap.put("feed_series_name",customerDetailActionBaseBean.getData().getBlock().getModel().getSeries().getName());
								feedMap.put("feed_brand_id", customerDetailActionBaseBean.getData().getBlock().getModel().getBrand().getId());
							}

							// The result carries the caller's position and the feed map. It is set
							// before message 3000 so that finish() returns it.
							Intent intent = new Intent();
							intent.putExtra("position", position);
							intent.putExtra("feed_map", feedMap);
							setResult(RESULT_OK, intent);
							handler.sendEmptyMessage(3000);
						} else {
							// The server's error text is shown; 3001 only dismisses the dialog,
							// leaving the form open for another attempt.
							messageDialog.showDialogMessage(customerDetailActionBaseBean.getErrmsg());
							handler.sendEmptyMessage(3001);
						}
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						handler.sendEmptyMessage(3001);
					}
				}, params);
		mQueue.add(request);
	}

	/**
	 * The analytics pause call is made before the framework's onPause.
	 */
	@Override
	protected void onPause() {
		((GlobalVariable) getApplication()).umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		((GlobalVariable) getApplication()).umengOnResume(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// The dialog is dismissed so its window is not left attached. mQueue.stop() halts the
		// queue's dispatchers before the activity goes away.
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		mQueue.stop();
		super.onDestroy();
	}

}
