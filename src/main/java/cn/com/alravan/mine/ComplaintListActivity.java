/*
 * Shows the list of complaint records: onCreate first restores the last saved list from a private
 * file and refreshes the ListView with it, then shows a progress dialog and sends a network
 * request. A successful response replaces dataList, rewrites the file when the list is non-empty,
 * and posts INITVIEW to the handler. That case broadcasts a count update, toggles the empty-state
 * text and refreshes the adapter, while a failure posts HTTP_ERROR, which only closes the dialog.
 * The inner adapter reads dataList directly, so every reassignment of that field must be followed
 * by notifyDataSetChanged. Tapping a row opens the detail screen with that row's id.
 */
package cn.com.alravan.mine;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ComplaintListBaseBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ComplaintListActivity extends SubPageFragmentActivity {
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	private static final String LOGTAG = "ComplaintListActivity:";
	private ListView listView;
	private ComplaintListAdapter adapter;
	/**
	 * Shared by the adapter, the click listener, showData and both file methods; a restore or a
	 * server response replaces the whole list rather than changing it in place.
	 */
	private List<ComplaintListBaseBean.ComplaintListBean> dataList;
	/**
	 * Name of the app-private file that keeps the last non-empty list between launches.
	 */
	private String filename = "complaintList.ser";
	private RequestQueue mRequestQueue;
	private CustomProgressDialog customProgressDialog;
	private LayoutInflater inflater;
	private LocalBroadcastManager lbm;
	private Handler handler;
	private TextView noDataView;
	@Override
	@SuppressLint("HandlerLeak")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.complaint_list);
		lbm = ((GlobalVariable)getApplication()).getLbm();
		setTitle("被投诉记录");
		inflater = LayoutInflater.from(this);
		noDataView = (TextView)findViewById(R.id.noDataView);
		listView = (ListView)findViewById(R.id.complaintListView);
		adapter = new ComplaintListAdapter();
		dataList = new ArrayList<ComplaintListBaseBean.ComplaintListBean>();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((GlobalVariable)getApplication()).umengEvent(ComplaintListActivity.this, "COMPLAIN_LIST");
				// Adapter rows get ids equal to their position, which is never -1, so only a click
				// reported with id -1 is dropped here.
				if(id==-1){return;}
				// Returns early when the list is null or empty, so dataList.get is never reached
				// without data.
				if(dataList==null||dataList.size()<=0){
					return;
				}
				// position indexes dataList directly, because the adapter draws row n from
				// dataList.get(n).
				ComplaintListBaseBean.ComplaintListBean bean=dataList.get(position);
				Intent it=new Intent(ComplaintListActivity.this, ComplaintDetailActivity.class);
				it.putExtra("id", bean.getId());
				startActivity(it);
			}
		});
		// Network callbacks post messages here instead of touching views themselves; the handler
		// is created in onCreate, so it is bound to the main thread's looper.
		handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					
					// The broadcast goes out on the app's LocalBroadcastManager tagged with
					// update_catg 3, and it is sent before showData even when the result is empty.
					Intent it = new Intent("update_message_count_broadcast");
					it.putExtra("update_catg", 3);
					lbm.sendBroadcast(it);
					showData();
					dismissDialog();
					break;
				case HTTP_ERROR:
					dismissDialog();
					break;
				default:
					break;
				}
			}
			
		};
		// Order matters: the cached list is loaded and shown before the request, so old data is
		// visible while the dialog spins; if the file is missing or unreadable, dataList stays the
		// empty list created above.
		unSerializable();
		showDialog();
		getDataFromServer();
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable)getApplication()).umengOnResume(this);
	}
	
	// 请求网络获取数据
	private void getDataFromServer() {
		// The queue is created once and reused by later calls; onDestroy stops it.
		if(mRequestQueue==null){
			mRequestQueue = Volley.newRequestQueue(ComplaintListActivity.this);
		}
		GsonRequest<ComplaintListBaseBean> gsonRequest = new GsonRequest<ComplaintListBaseBean>(
				ComplaintListActivity.this, 1, ((GlobalVariable)getApplication()).getComplaintListAPI(),
				ComplaintListBaseBean.class,
				new Response.Listener<ComplaintListBaseBean>() {
					@Override
					public void onResponse(ComplaintListBaseBean response) {
						// The response list replaces dataList outright but is written to the file
						// only when it holds entries, so an empty reply leaves the previous file
						// on disk.
						dataList = response.getData();
						if(dataList==null){
							dataList=new ArrayList<ComplaintListBaseBean.ComplaintListBean>();
						}
						if(dataList.size()>0){
							serializable();
						}
						// View work is left to the handler's INITVIEW case.
						handler.sendEmptyMessage(INITVIEW);
						FileUtil
								.saveLog(LOGTAG + "getDataFromServer|onResponse");
					}
				}, new GsonErrorListener(ComplaintListActivity.this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG
								+ "getDataFromServer|onGsonErrorRespinse");
					}
				}, null);
		mRequestQueue.add(gsonRequest);
	}
	
	private void showData() {
		// The empty-state text is shown for a null or empty list and hidden otherwise; the adapter
		// refresh runs in both cases.
		if(dataList!=null&&dataList.size()>0){
			noDataView.setVisibility(View.GONE);
		}else{
			noDataView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Writes the whole dataList into the private file with Java serialization, overwriting it, and
	 * returns false on any exception, a result the caller does not check; each entry must be
	 * Serializable or writeObject throws.
	 */
	private boolean serializable() {
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(dataList);
			os.flush();
			os.close();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closes the file stream if an exception skipped the close in the try block.
			if(fos!=null){
				try {
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		FileInputStream fis = null;
		try {
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			dataList = (ArrayList<ComplaintListBaseBean.ComplaintListBean>) oin
					.readObject();
			oin.close();
			fis.close();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if(fis!=null){
				try {
					fis.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return true;
	}
	/**
	 * The dialog is created lazily, so the one dropped by dismissDialog is rebuilt on the next
	 * call.
	 */
	private void showDialog(){
		if(customProgressDialog==null){
			customProgressDialog=new CustomProgressDialog(ComplaintListActivity.this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}
	
	private void dismissDialog(){
		if(customProgressDialog!=null){
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			// Nulling the field lets a later call here or in onDestroy skip the dismiss.
			customProgressDialog=null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mRequestQueue!=null){
			// Stopping the queue halts its dispatchers once the screen is destroyed.
			mRequestQueue.stop();
		}
		if(customProgressDialog!=null){
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			customProgressDialog=null;
		}
	}
	/**
	 * Declared as an inner class so it can read the activity's dataList and inflater; getCount
	 * returns 0 for a null list.
	 */
	class ComplaintListAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return (dataList!=null)?dataList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return (dataList!=null)?dataList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row view is inflated on every call without using convertView; each row shows
			// the title, creation time and description.
			ComplaintListBaseBean.ComplaintListBean bean=dataList.get(position);
			View view=inflater.inflate(R.layout.complaint_list_item, null);
			TextView titleTv=(TextView)view.findViewById(R.id.title);
			titleTv.setText(bean.getTitle());
			TextView timeTv=(TextView)view.findViewById(R.id.timeTv);
			timeTv.setText(bean.getCreate_time());
			TextView descTv=(TextView)view.findViewById(R.id.descTv);
			descTv.setText(bean.getDesc());
			return view;
		}
		
	}
}
