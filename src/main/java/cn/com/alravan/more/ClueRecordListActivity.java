/*
 * Shows the user's claimed clue records for one month, loaded from the clue-record endpoint
 * through a Volley request that carries a month parameter. The first request sends an empty month.
 * The response payload is kept in mData, and the Handler message 1001 (success) or 1002 (failure)
 * dismisses the loading dialog; on success it also rebuilds the month labels and the record list.
 * Tapping the month bar opens a picker, and a pick re-requests that month by its timestamp.
 * Tapping a record opens the customer detail screen with its buyer id.
 */
package cn.com.alravan.more;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ClueRecordsBaseBean;
import cn.com.alravan.customer.ClueCustomerDetailActivity;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.utils.StringUtils;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.SharedDialogAdapter;

import java.util.ArrayList;
import java.util.HashMap;

public class ClueRecordListActivity extends SubPageFragmentActivity {

	private AlertDialog expiryDialog;
	private LinearLayout nodata_layout;
	private RelativeLayout select_month_rl;
	private TextView month_tv;
	private ListView listView;
	private RecordAdapter adapter;
	private Handler handler;
	/**
	 * This is the latest response payload and stays null until the first successful response.
	 */
	private ClueRecordsBaseBean.ClueRecordsBean mData;
	private CustomProgressDialog progressDialog;
	private ArrayList<ClueRecordsBaseBean.Month> months;
	/**
	 * The list is replaced, not changed in place, on each success. The adapter reads this field
	 * directly, so notifyDataSetChanged picks up the new list.
	 */
	private ArrayList<ClueRecordsBaseBean.Record> dataList;
	/**
	 * These are the picker labels, in the same order as months, so a picked index maps to
	 * months.get(which).
	 */
	private String[] dateStrArray;
	private RequestQueue requestQueue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.clue_record_list);
		setTitle("领取线索记录");

		select_month_rl = (RelativeLayout) findViewById(R.id.select_month_rl);
		month_tv = (TextView) findViewById(R.id.month_tv);
		nodata_layout = (LinearLayout) findViewById(R.id.nodata_layout);
		dataList = new ArrayList<ClueRecordsBaseBean.Record>();
		listView = (ListView) findViewById(R.id.list);
		adapter = new RecordAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent it = new Intent(ClueRecordListActivity.this,ClueCustomerDetailActivity.class);
				// The position indexes dataList directly because the adapter reads rows from that
				// same list.
				it.putExtra("buyer_id",dataList.get(position).getBuyer_id());
				startActivity(it);
			}
		});

		progressDialog = new CustomProgressDialog(this);
		// The Handler is created in onCreate, so handleMessage runs on the thread that created the
		// activity.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1001:
					dismissLoadingDialog();
					initViewsWithData();
					break;
				case 1002:
					dismissLoadingDialog();
					break;
				default:
					break;
				}
			}
		};

		select_month_rl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showExpiryDialog(true, true);
			}
		});

		showLoadingDialog();
		getDataFromServer("");

	}

	private void initViewsWithData() {
		// A null payload leaves every view as it was.
		if (mData != null) {
			// An empty or missing month list switches to the no-data view, hiding both the month
			// bar and the list whatever the records contain.
			if (null != mData.getMonths() && !mData.getMonths().isEmpty()) {
				select_month_rl.setVisibility(View.VISIBLE);
				listView.setVisibility(View.VISIBLE);
				nodata_layout.setVisibility(View.GONE);
				month_tv.setText(mData.getMonth());
				months = mData.getMonths();
				dateStrArray = new String[months.size()];
				int i = 0;
				for (ClueRecordsBaseBean.Month m : months) {
					dateStrArray[i] = m.getFormat();
					i++;
				}
				// A null record list is replaced with an empty one so that getView and the click
				// handler always index a real list.
				if (null == mData.getRecords()) {
					dataList = new ArrayList<ClueRecordsBaseBean.Record>();
				} else {
					dataList = mData.getRecords();
				}
				adapter.notifyDataSetChanged();
			} else {
				select_month_rl.setVisibility(View.GONE);
				listView.setVisibility(View.GONE);
				nodata_layout.setVisibility(View.VISIBLE);
			}
		}
	}

	public class RecordAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public RecordAdapter(Context context) {
			this.mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return (null != dataList && !dataList.isEmpty()) ? dataList.size()
					: 0;
		}

		@Override
		public Object getItem(int position) {
			return (null != dataList && !dataList.isEmpty()) ? dataList
					.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, and convertView is not reused.
			View view = mInflater.inflate(R.layout.clue_record_list_item, null);
			ClueRecordsBaseBean.Record bean = dataList.get(position);
			TextView fullname_tv = (TextView) view.findViewById(R.id.fullname_tv);
			TextView remark_tv = (TextView) view.findViewById(R.id.remark_tv);
			TextView taken_time_tv = (TextView) view.findViewById(R.id.taken_time_tv);
			TextView status_tv = (TextView) view.findViewById(R.id.status_tv);
			fullname_tv.setText(bean.getFull_name());
			// A blank remark shows a placeholder label instead.
			if (StringUtils.isBlank(bean.getRemark())) {
				remark_tv.setText("无称呼" + "  " + bean.getCity() + "  " + bean.getFormat_phone());
			}else {
				// Remarks longer than 8 characters are cut to their first 6 plus "…". For example,
				// a 10-character remark shows 6 characters and the ellipsis, while a 7- or
				// 8-character remark is shown whole.
				if (bean.getRemark().length() > 8) {
					remark_tv.setText(bean.getRemark().substring(0, 6) + "…" + "  " + bean.getCity() + "  " + bean.getFormat_phone());
				}else {
					remark_tv.setText(bean.getRemark() + "  " + bean.getCity() + "  " + bean.getFormat_phone());
				}
			}
			taken_time_tv.setText("领取时间：" + bean.getTaken_time());
			// A blank state hides the status view. Otherwise the view is shown, which matters for
			// any earlier state.
			if (StringUtils.isBlank(bean.getCurrent_state())) {
				status_tv.setVisibility(View.GONE);
			}else {
				status_tv.setText(bean.getCurrent_state());
				status_tv.setVisibility(View.VISIBLE);
			}
			
			return view;
		}

	}

	private void getDataFromServer(String month) {
		String url = ((GlobalVariable) getApplication()).getClueRecordAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("month", month);
		// method 1 = POST
		GsonRequest<ClueRecordsBaseBean> gsonRequest = new GsonRequest<ClueRecordsBaseBean>(
				this, 1, url, ClueRecordsBaseBean.class,
				new Response.Listener<ClueRecordsBaseBean>() {
					@Override
					public void onResponse(ClueRecordsBaseBean baseBean) {
						// Only the payload is stored here; the views are updated later, when the
						// Handler processes message 1001.
						mData = baseBean.getData();
						handler.sendEmptyMessage(1001);
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// On failure the loading dialog is dismissed and the previous list and
						// month stay on screen.
						handler.sendEmptyMessage(1002);
					}
				}, params);
		// The queue is created once, reused for every later month request, and stopped in
		// onDestroy.
		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(this);
		}
		requestQueue.add(gsonRequest);

	}

	private class ExpiryDialogClickListener implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			showLoadingDialog();
			// The loading dialog is shown again before the new month's request is sent.
			getDataFromServer(months.get(which).getTimestamp());
		}
	}

	private void showExpiryDialog(boolean touchable, boolean cancelable) {
		// The dialog is built only once, so its labels come from dateStrArray as it was on the
		// first open, while clicks index the current months list.
		if (expiryDialog == null) {
			SharedDialogAdapter adapter = new SharedDialogAdapter(this, dateStrArray);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setAdapter(adapter, new ExpiryDialogClickListener());
			expiryDialog = builder.create();
		}
		// Does nothing while the dialog is already open.
		if (!expiryDialog.isShowing()) {
			expiryDialog.setCanceledOnTouchOutside(touchable);
			expiryDialog.setCancelable(cancelable);
			expiryDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		if (null != progressDialog && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// Nulling the field makes showLoadingDialog and dismissLoadingDialog return early if a
		// Handler message arrives after destruction.
		progressDialog = null;
		if (requestQueue != null) {
			requestQueue.stop();
		}
		super.onDestroy();
	}

	private void showLoadingDialog() {
		// Guards against a destroyed dialog and against showing it twice.
		if (null == progressDialog || progressDialog.isShowing()) {
			return;
		}
		progressDialog.setTouchAble(true);
		progressDialog.show();
	}

	private void dismissLoadingDialog() {
		if (null == progressDialog || !progressDialog.isShowing()) {
			return;
		}
		progressDialog.dismiss();
	}
}
