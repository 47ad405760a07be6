/*
 * Lets the user choose a brand, series and model from three linked spinners, enter a deal price,
 * and post them with a voucher to the server. init reads origin_id and voucher from the intent,
 * shows a progress dialog and calls getDataFromServer. Its response stores the list in brands and
 * posts message 2000, and the handler then calls initView to fill the spinners and reveal the
 * form. The confirm button calls modifyOrderModel only when a model id and a non-blank price
 * exist. Its response sets the activity result to the returned status and posts 3000, which
 * finishes the screen, after a blocking dialog when the status is 3.
 */
package cn.com.alravan.more;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.CustomerDetailBrandBaseBean;
import cn.com.alravan.beans.CustomerDetailBrandBean;
import cn.com.alravan.beans.ModifyOrderModelBaseBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

// 填写成交车型
public class ModifyOrderModelActivity extends SubPageFragmentActivity {
	/**
	 * Runs on the main thread and reacts to the codes posted by the request callbacks: 2000 and
	 * 2001 for loading brand data, 3000 and 3001 for submitting.
	 */
	private Handler handler;
	private LinearLayout modify_deal_price_view;
	private Spinner deal_brand, deal_series, deal_model;
	private EditText deal_price_edit;
	private TextView deal_price_confirm;
	private ArrayAdapter<String> model_adapter, series_adapter, brand_adapter;

	private CustomProgressDialog progressDialog;
	private CustomDialog resultDialog;

	private String deal_price;

	/**
	 * Id of the model currently chosen in the spinners. It is set to null while the spinners
	 * rebuild, and the confirm button refuses to submit while it is empty.
	 */
	private String select_model_id;

	private RequestQueue mQueue;
	/**
	 * Both come from the launching intent. voucher is sent with the submit, and origin_id is
	 * compared with the chosen model to set the origin flag.
	 */
	private String origin_id, voucher;

	/**
	 * Replaced as a whole by the server data. Spinner positions index into it: the brand position
	 * selects a brand, the series position selects from its getSeries(), and the model position
	 * selects from that series' getModels().
	 */
	private List<CustomerDetailBrandBean> brands = new ArrayList<>();
	/**
	 * Status from the submit response. The 3000 handler treats 3 as a cancelled deal.
	 */
	private int result_status = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_order_model_view);
		init();
	}

	private void init() {
		setTitle("填写成交车型");
		getActionBar().setDisplayHomeAsUpEnabled(true);// 设置左边的箭头显示
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		origin_id = getIntent().getStringExtra("origin_id");
		voucher = getIntent().getStringExtra("voucher");

		((LinearLayout) findViewById(R.id.modify_deal_price_main)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
					((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(deal_price_edit.getApplicationWindowToken(), 0);
				}
			}
		});

		modify_deal_price_view = (LinearLayout) findViewById(R.id.modify_deal_price_view);
		// The form stays hidden until message 2000 confirms that brand data arrived and initView
		// has filled the spinners.
		modify_deal_price_view.setVisibility(View.GONE);

		deal_brand = (Spinner) findViewById(R.id.deal_brand);
		deal_series = (Spinner) findViewById(R.id.deal_series);
		deal_model = (Spinner) findViewById(R.id.deal_model);
		deal_price_edit = (EditText) findViewById(R.id.deal_price_edit);
		deal_price_confirm = (TextView) findViewById(R.id.deal_price_confirm);
		deal_price_confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deal_price = deal_price_edit.getText().toString().trim();
				// The price is trimmed first, so a price of only spaces is rejected the same way
				// as an empty one.
				if (StringUtils.isNotEmpty(select_model_id) && StringUtils.isNotBlank(deal_price)) {
					progressDialog.setTouchAble(false);
					progressDialog.show();
					modifyOrderModel();
				} else {
					messageDialog.showDialogMessage("资料不完整，无法提交！");
				}
			}
		});

		progressDialog = new CustomProgressDialog(ModifyOrderModelActivity.this);

		mQueue = Volley.newRequestQueue(this);
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// 获取车型数据成功
				case 2000:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					initView();
					modify_deal_price_view.setVisibility(View.VISIBLE);
					break;
				// 获取车型数据失败
				case 2001:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				// 发送数据成功
				case 3000:
					// Status 3 shows a dialog that cannot be cancelled by touching outside it or
					// pressing back. Its confirm button closes the activity. Any other status
					// closes it at once. In both cases the result intent was already set in
					// onResponse.
					if (result_status == 3) {
						resultDialog = new CustomDialog.Builder(ModifyOrderModelActivity.this, "交易失败", "确定").positiveColorRes(R.color.red_color).content("客户已取消交易，请重新扫描支付凭证。").contentColorRes(R.color.gray_color2).build();
						resultDialog.setClickListener(new CustomDialog.ClickListener() {

							@Override
							public void onConfirmClick() {
								resultDialog.dismiss();
								finish();
							}

							@Override
							public void onCancelClick() {

							}
						});
						resultDialog.setCanceledOnTouchOutside(false);
						resultDialog.setCancelable(false);
						resultDialog.show();
					} else {
						finish();
					}
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				// 发送数据失败
				case 3001:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
				}
			};
		};

		// Loading brand data is the first network call. The form can only be submitted after it
		// succeeds.
		progressDialog.setTouchAble(true);
		progressDialog.show();
		getDataFromServer();
	}

	private void initView() {
		// Series and model adapters start empty. The brand listener fills them from brands once a
		// brand is selected.
		brand_adapter = new ArrayAdapter<String>(ModifyOrderModelActivity.this, android.R.layout.simple_spinner_item);
		brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		series_adapter = new ArrayAdapter<String>(ModifyOrderModelActivity.this, android.R.layout.simple_spinner_item);
		series_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		model_adapter = new ArrayAdapter<String>(ModifyOrderModelActivity.this, android.R.layout.simple_spinner_item);
		model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (CustomerDetailBrandBean brandBean : brands) {
			brand_adapter.add(brandBean.getName());
		}

		deal_brand.setAdapter(brand_adapter);
		deal_series.setAdapter(series_adapter);
		deal_model.setAdapter(model_adapter);

		// A brand choice rebuilds both lower spinners: the series of that brand, then the models
		// of its first series, with the first model selected. Each brand must have at least one
		// series, and its first series at least one model, because index 0 is read directly.
		// Example: a brand whose first series has models "a" and "b" shows both, and
		// select_model_id becomes the id of "a".
		deal_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				select_model_id = null;
				series_adapter.clear();
				model_adapter.clear();
				series_adapter.notifyDataSetChanged();
				model_adapter.notifyDataSetChanged();
				for (CustomerDetailBrandBean.SeriesBean seriesBean : brands.get(position).getSeries()) {
					series_adapter.add(seriesBean.getName());
				}
				for (CustomerDetailBrandBean.ModelBean modelBean : brands.get(position).getSeries().get(0).getModels()) {
					model_adapter.add(modelBean.getFull_name());
				}
				series_adapter.notifyDataSetChanged();
				deal_series.setSelection(0, true);
				model_adapter.notifyDataSetChanged();
				deal_model.setSelection(0, true);
				// Set explicitly after the spinners are reset, so a valid id exists even if no
				// model-selection callback follows.
				select_model_id = brands.get(position).getSeries().get(0).getModels().get(0).getId();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		deal_series.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The brand position is needed to index brands, so nothing is done while no brand
				// is selected.
				if (deal_brand.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
					select_model_id = null;
					model_adapter.clear();
					model_adapter.notifyDataSetChanged();
					for (CustomerDetailBrandBean.ModelBean modelBean : brands.get(deal_brand.getSelectedItemPosition()).getSeries().get(position).getModels()) {
						model_adapter.add(modelBean.getFull_name());
					}
					model_adapter.notifyDataSetChanged();
					deal_model.setSelection(0, true);
					// The model list is rebuilt for the chosen series, and its first model becomes
					// the selection. The series must have at least one model.
					select_model_id = brands.get(deal_brand.getSelectedItemPosition()).getSeries().get(position).getModels().get(0).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		deal_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Maps the model position through the current brand and series positions to get
				// the id that will be submitted.
				if (deal_brand.getSelectedItemPosition() != AdapterView.INVALID_POSITION && deal_series.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
					select_model_id = brands.get(deal_brand.getSelectedItemPosition()).getSeries().get(deal_series.getSelectedItemPosition()).getModels().get(position).getId();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});
	}

	// 从服务器获取各品牌、车系、车型信息
	private void getDataFromServer() {
		// POSTs with an empty parameter map. The response only stores the data and signals the
		// handler, which does the UI work.
		String url = ((GlobalVariable) getApplication()).getModifyCarsAPI();
		Class<CustomerDetailBrandBaseBean> beanClass = CustomerDetailBrandBaseBean.class;
		Map<String, String> params = new HashMap<String, String>();

		// 1 = POST
		GsonRequest<CustomerDetailBrandBaseBean> gsonRequest = new GsonRequest<CustomerDetailBrandBaseBean>(this, 1, url, beanClass, new Response.Listener<CustomerDetailBrandBaseBean>() {
			@Override
			public void onResponse(CustomerDetailBrandBaseBean baseBean) {
				brands = baseBean.getData();
				handler.sendEmptyMessage(2000);
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(2001);
			}
		}, params);

		mQueue.add(gsonRequest);
	}

	// 提交订单修改车型
	private void modifyOrderModel() {
		String url = ((GlobalVariable) getApplication()).getOrderModifyCarAPI();
		Map<String, String> params = new HashMap<String, String>();
		params.put("voucher", voucher);
		params.put("model_id", select_model_id);
		params.put("price", deal_price);
		// origin is "1" when the chosen model is the one passed in as origin_id, and "0"
		// otherwise. StringUtils.equals also compares null values without throwing.
		if (StringUtils.equals(select_model_id, origin_id)) {
			params.put("origin", "1");
		} else {
			params.put("origin", "0");
		}

		GsonRequest<ModifyOrderModelBaseBean> gsonRequest = new GsonRequest<ModifyOrderModelBaseBean>(this, 1, url, ModifyOrderModelBaseBean.class, new Response.Listener<ModifyOrderModelBaseBean>() {
			@Override
			public void onResponse(ModifyOrderModelBaseBean baseBean) {
				// The result intent carries the status and is set before the handler finishes the
				// activity, so the caller receives it.
				result_status = baseBean.getData().getStatus();
				Intent intent = new Intent();
				intent.putExtra("status", result_status);
				setResult(RESULT_OK, intent);
				handler.sendEmptyMessage(3000);
			}
		}, new GsonErrorListener(this) {
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(3001);
			}
		}, params);

		mQueue.add(gsonRequest);

	}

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
		// Dismisses the dialog, cancels every queued request (the filter accepts all), stops the
		// queue and drops pending handler messages, so no late callback runs against this
		// destroyed activity.
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (mQueue != null) {
			mQueue.cancelAll(new RequestQueue.RequestFilter() {
				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			mQueue.stop();
		}
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
