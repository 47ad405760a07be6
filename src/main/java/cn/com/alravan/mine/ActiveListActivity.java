/*
 * Shows a scrolling list of activity entries, each with a title, an image and a detail link. On
 * creation it first fills the shared dataList from a private cache file, then shows a progress
 * dialog and posts a Volley request. The response replaces dataList and is written back to the
 * cache. Both callbacks hand off to a main-thread Handler, which refreshes the list and closes the
 * dialog. The inner adapter reads dataList directly, so every change to that field must be
 * followed by notifyDataSetChanged.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ActiveBaseBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.BitmapUtil;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.HomeWebView;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ActiveListActivity extends SubPageFragmentActivity{
	private static final String LOGTAG = "ActiveListActivity:";

	/**
	 * Message codes the Volley callbacks send to the handler, so list and dialog changes happen on
	 * the thread that created the handler in onCreate.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;

	private LocalBroadcastManager lbm;
	private CustomProgressDialog customProgressDialog;
	private Handler handler;
	// 从服务器端或者从缓存读取的数据
	private List<ActiveBaseBean.ActiveBean> dataList;
	// ListView的adapter
	private ActiveAdapter adapter;
	// 配合ListView使用的视图
	private ListView listView;
	// 无新数据显示的视图
	private TextView noDataView;
	private LayoutInflater inflater;
	/**
	 * Private app file holding the serialized dataList. It is read once in onCreate and rewritten
	 * after each response whose data is non-null.
	 */
	private String filename = "activeList.dser";

	private RequestQueue mRequestQueue;
	/**
	 * Read from the application in onCreate. resetImageView scales every image to this width minus
	 * a 16dp margin.
	 */
	private int screenWidth = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.active_list);
		lbm = ((GlobalVariable) getApplication()).getLbm();

		setTitle("活动");
		screenWidth = ((GlobalVariable) getApplication()).getScreenWidth();
		inflater = LayoutInflater.from(this);

		noDataView = (TextView) findViewById(R.id.noDataView);
		listView = (ListView) findViewById(R.id.activeListView);
		adapter = new ActiveAdapter();
		dataList = new ArrayList<ActiveBaseBean.ActiveBean>();
		listView.setAdapter(adapter);
		
		// The INITVIEW case sends a local broadcast with update_catg 1 before refreshing the list
		// and closing the dialog. The HTTP_ERROR case only closes the dialog, so cached rows stay
		// on screen.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					Intent it = new Intent("update_message_count_broadcast");
					it.putExtra("update_catg", 1);
					lbm.sendBroadcast(it);
					showData();
					dismissDialog();
					break;
				case HTTP_ERROR:
					dismissDialog();
					break;
				}
			};
		};
		// Cached entries are loaded and shown before the request starts. If the cache file is
		// missing or unreadable, the exception is caught and dataList stays the empty list created
		// above.
		unSerializable();
		showDialog();
		getDataFromServer();
	}

	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	/*
	 * 从服务器端请求数据
	 */
	private void getDataFromServer() {
		// The queue is created lazily and reused. onDestroy stops it and clears the field.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(this);
		// 1: POST
		GsonRequest<ActiveBaseBean> gsonRequest = new GsonRequest<ActiveBaseBean>(this, 1,
				((GlobalVariable)getApplication()).getActiveListAPI(), ActiveBaseBean.class,
				new Response.Listener<ActiveBaseBean>() {
					@Override
					public void onResponse(ActiveBaseBean arg0) {
						// The whole list is replaced. A null data field gives an empty list and
						// skips the save, so the cache file keeps the older entries for the next
						// launch.
						dataList = arg0.getData();
						if(dataList == null) dataList = new ArrayList<ActiveBaseBean.ActiveBean>();
						else serializable();
						handler.sendEmptyMessage(INITVIEW);
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onResponse");
					}
				} , new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}
				} , null);
		mRequestQueue.add(gsonRequest);
	}
	
	private void showData(){
		// A null or empty list shows noDataView. Either way the adapter is notified so its row
		// count follows dataList.
		if(dataList != null && dataList.size()>0){
			noDataView.setVisibility(View.GONE);
		}else{
			noDataView.setVisibility(View.VISIBLE);
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * When the loader delivers the drawable, the image view is made visible and rescaled with the
	 * same rules as the placeholder.
	 */
	private void loadImage(String url, final ImageView imageView) {

		((GlobalVariable) getApplication()).getAsyncImageLoader()
				.loadDrawable(url, new AsyncImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable) {
						imageView.setVisibility(View.VISIBLE);
						resetImageView(imageDrawable, imageView);
					}
				});
	}
	
	/*
	 * 设置图片显示，设置所占空间的大小
	 */
	private void resetImageView(Drawable imageDrawable, ImageView imageView) {
		// The target width is screenWidth minus 16dp in pixels, and the height keeps the aspect
		// ratio. For example, screenWidth 1080 with a 48px margin gives newWidth 1032, so a
		// 600x300 image becomes round(1032*300/600) = 516 pixels high.
		Bitmap bitmapOrg = BitmapUtil.drawableToBitmap(imageDrawable);

		int width = bitmapOrg.getWidth();
		int height = bitmapOrg.getHeight();

		int newWidth = screenWidth - Util.dipTopx(2 * 8, getResources()
				.getDisplayMetrics().density);
		int newHeight = (int) Math.round(1.0 * newWidth * height / width);
		Bitmap bitmapNew = BitmapUtil.zoomBitmap(bitmapOrg, newWidth, newHeight);
		imageView.setImageBitmap(bitmapNew);

		if (bitmapOrg != null && !bitmapOrg.isRecycled()) {
			bitmapOrg.recycle();
		}
	}
	
	/*
	 * 将对象保存成为本地文件
	 */
	private boolean serializable(){
		// Writes the whole list as one object. Returns true only when every write and close
		// succeeds. The finally block closes the stream again and ignores any error from that
		// close.
		boolean result = false;
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(dataList);
			os.flush();
			os.close();
			fos.close();
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(fos != null){
				try { fos.close(); } catch (Exception e) { }
			}
		}
		return result;
	}
	/*
	 * 将本地文件中的对象提取出来
	 */
	private boolean unSerializable(){
		boolean result = false;
		FileInputStream fis = null;
		try {
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			dataList = (ArrayList<ActiveBaseBean.ActiveBean>) oin.readObject();
	        oin.close();
	        fis.close();
	        adapter.notifyDataSetChanged();
			result = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(fis != null){
				try { fis.close(); } catch (Exception e) { }
			}
		}
		return result;
	}
	
	/*
	 * 显示等待对话框
	 */
	private void showDialog(){
		// The dialog is built lazily. dismissDialog clears the field, so a showDialog call after a
		// dismissal builds a new dialog.
		if(customProgressDialog==null){
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}
	
	/*
	 * 取消等待对话框
	 */
	private void dismissDialog(){
		if(customProgressDialog != null){
			if(customProgressDialog.isShowing()) customProgressDialog.dismiss();
			// Clearing the field makes later dismissDialog calls do nothing.
			customProgressDialog = null;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue and releases both the queue and the dialog when the activity is
		// destroyed.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing())
				customProgressDialog.dismiss();
			customProgressDialog = null;
		}
	}
	
	/*
	 * 活动ListView的adapter
	 */
	class ActiveAdapter extends BaseAdapter {
		/**
		 * Returns 0 while dataList is null.
		 */
		public int getCount() {
			return dataList!=null?dataList.size():0;
		}
		public Object getItem(int position) {
			return  dataList!=null?dataList.get(position):null;
		}
		public long getItemId(int position) {
			return position;
		}
		/**
		 * Inflates a fresh row on every call and does not reuse convertView. The old_active header
		 * is shown on an expired entry that is either the first row or follows a non-expired one.
		 * For example, expired flags [false, false, true, true] show the header only on row 2. In
		 * all other rows the header keeps the layout's own visibility.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ActiveBaseBean.ActiveBean currentBean = dataList.get(position);
			ActiveBaseBean.ActiveBean previewBean = null;
			if(position-1 >= 0){
				previewBean = dataList.get(position-1);
			}
			View view = inflater.inflate(R.layout.active_list_item, null);
			
			LinearLayout old_active = (LinearLayout) view.findViewById(R.id.old_active);
			if(currentBean.isExpired()){
				if(position == 0) old_active.setVisibility(View.VISIBLE);
				else if(!previewBean.isExpired()) old_active.setVisibility(View.VISIBLE);
			}
			
			RelativeLayout activeDetailBtn = (RelativeLayout) view.findViewById(R.id.activeDetailBtn);
			// A click records an analytics event, then opens HomeWebView with the entry's url,
			// action 1, the entry image as the share image and fixed share text.
			activeDetailBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					((GlobalVariable)getApplication()).umengEvent(ActiveListActivity.this, "ACTIVITY_LIST");
					Intent it = new Intent(ActiveListActivity.this,HomeWebView.class);
					it.putExtra("url", currentBean.getUrl());
					it.putExtra("action", 1);
					it.putExtra("shareImageUrl", currentBean.getImage());
					it.putExtra("shareContent", "卖车达人火爆来袭");
					startActivity(it);
				}
			});
			ImageView activeIv = (ImageView) view.findViewById(R.id.activeIv);
			// The default drawable is scaled first, so the row has its full size before the remote
			// image arrives.
			resetImageView(getResources().getDrawable(R.drawable.ic_active_default), activeIv);
			loadImage(currentBean.getImage(), activeIv);
			
			ImageView newActiveIv = (ImageView) view.findViewById(R.id.newActiveIv);
			// Only the status value 2 shows the newActiveIv badge. Every other value hides it.
			if(currentBean.getStatus() == 2){
				newActiveIv.setVisibility(View.VISIBLE);
			}else{
				newActiveIv.setVisibility(View.GONE);
			}
			
			TextView activeDesTv = (TextView) view.findViewById(R.id.activeDesTv);
			activeDesTv.setText(currentBean.getTitle());
			return view;
		}
	}
}
