/*
 * Shows a paged list of school articles fetched with Volley, and opens the tapped article in
 * HomeWebView with its share text and image. onCreate first shows a list read from a private cache
 * file, then shows a progress dialog and asks the server for the first page. Response and error
 * callbacks post messages to a Handler, which updates the footer, the dialog and the flags
 * isConnectingFlag, isMoreingFlag and isDataEnd. The scroll listener and the footer click also
 * read those flags before asking for more. Later pages are requested with a last_record_time
 * cursor taken from the last loaded item. Each reply rewrites the cache with at most pageCount
 * items.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.SchoolsBaseBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.FileUtil;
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
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SchoolsListActivity extends SubPageFragmentActivity {
	
	private static final String LOGTAG = "SchoolsListActivity:";
	/**
	 * Message codes handled by handler below; the response, error, scroll and click callbacks post
	 * them.
	 */
	private static final int INITVIEW = 1002;
	private static final int HTTP_ERROR = 1003;
	private static final int LOAD_MORE = 1004;//更多数据
	private static final int LOAD_MORE_SUCCESS = 1005;//更多数据
	private static final int LOAD_MORE_ERROR = 1006;//获取更多数据出错
	
	private ListView listView = null;
	private SchoolsAdapter adapter = null;
	private List<SchoolsBaseBean.SchoolsListBean> dataList = null;
	private CustomProgressDialog customProgressDialog;
	private TextView noDataView = null;
	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;
	/**
	 * Set in getDataFromServer and cleared by the INITVIEW, HTTP_ERROR and both LOAD_MORE result
	 * messages. While it is set, a load-more does not start.
	 */
	private boolean isConnectingFlag = false;//是否正在获取服务器数据
	private boolean isMoreingFlag = false;//是否正在加载更多数据
	/**
	 * Becomes true when a reply brings fewer than pageCount items, or none. It hides the footer
	 * and stops scroll-triggered loads.
	 */
	private boolean isDataEnd = false;//加载完数据
	private Handler handler = null;
	private LayoutInflater inflater = null;
	/**
	 * Paging cursor: the last_update_time of the final item in dataList. It stays empty until a
	 * reply with data arrives.
	 */
	private String lasttime = "";
	/**
	 * Page size. A shorter reply means the data has ended, and at most this many items are cached.
	 */
	private int pageCount = 30;
	private String filename = "schoolsList.dser";
	private LocalBroadcastManager lbm;//局部广播
	private RequestQueue mQueue = null;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.schools_list);
		this.lbm = ((GlobalVariable)this.getApplication()).getLbm();//局部广播
		setTitle("大学堂");
		this.noDataView = (TextView)this.findViewById(R.id.noDataView);
		this.inflater = LayoutInflater.from(SchoolsListActivity.this);
		this.listView = (ListView)this.findViewById(R.id.schoolsListView);
		this.dataList = new ArrayList<SchoolsBaseBean.SchoolsListBean>();
		this.adapter = new SchoolsAdapter();
		this.mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		this.mFooterViewLayout = (RelativeLayout)this.mFooterView.findViewById(R.id.footer_layout);
		this.mFooterViewLayout.setVisibility(View.GONE);//默认加载更多布局隐藏
		this.mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		this.mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		this.mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
		this.mFooterViewText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//加载更多数据
				if(!isMoreingFlag){
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});
		// Added before any setAdapter call, which older ListView versions require for footers.
		this.listView.addFooterView(mFooterView);
		//列表滑动事件处理
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Values saved by onScroll so that onScrollStateChanged can tell whether the last row
			// is on screen.
			int lastItemCount = 0;
			int totalItemCount = 0;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads more once scrolling stops with the bottom visible. Example: first visible
				// 25 plus 6 visible gives 31, equal to 30 items plus the footer.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && !isDataEnd && lastItemCount == totalItemCount){//松开时
					if(!isMoreingFlag){
						handler.sendEmptyMessage(LOAD_MORE);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				//是否加载完成，判断“加载更多布局”是否显示
				if(isDataEnd){
					mFooterViewLayout.setVisibility(View.GONE);
				}else{
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});
		//列表点击事件处理
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				((GlobalVariable)getApplication()).umengEvent(SchoolsListActivity.this, "SCHOOL_LIST");//点击【大学堂】
				// The footer row reports id -1 through the header/footer wrapper, so tapping it
				// does nothing here. With no header views, position indexes dataList directly.
				if(id!=-1 && dataList != null && dataList.size()>0){
					SchoolsBaseBean.SchoolsListBean bean = (SchoolsBaseBean.SchoolsListBean)dataList.get(position);
					Intent it = new Intent(SchoolsListActivity.this,HomeWebView.class);
					it.putExtra("url", bean.getUrl());
					it.putExtra("action", 2);
					it.putExtra("shareImageUrl", bean.getImage());
					// Share text is capped at 20 characters plus "..."; a 25-character description
					// keeps its first 20.
					if(!StringUtils.isEmpty(bean.getContent()) && bean.getContent().length() > 20){//截取字符前20个
						it.putExtra("shareContent", bean.getContent().substring(0, 20)+"...");
					}else{
						it.putExtra("shareContent", bean.getContent());
					}
					startActivity(it);
				}
			}
		});
		this.handler = new Handler(){//异步调用处理消息
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					Intent it = new Intent("update_message_count_broadcast");
					it.putExtra("update_catg", 2);
					lbm.sendBroadcast(it);//发送局部广播
					// Rebinding lets the adapter pick up the dataList reference that the first
					// reply replaced.
					listView.setAdapter(adapter);
					if(dataList != null && dataList.size()>0){
						noDataView.setVisibility(View.GONE);
					}else{
						noDataView.setVisibility(View.VISIBLE);
					}
					dismissDialog();
					isConnectingFlag = false;
					break;
				case HTTP_ERROR:
					dismissDialog();
					isConnectingFlag = false;
					break;
				case LOAD_MORE:
					// A load-more waits while another request holds isConnectingFlag, and until a reply
					// has set the lasttime cursor.
					if(isConnectingFlag || lasttime == null || "".equals(lasttime)){
						break;
					}
					// The flag keeps the footer click and the scroll listener from queuing a
					// second load while this one runs.
					isMoreingFlag = true;
					mFooterViewProgress.setVisibility(View.VISIBLE);
					mFooterViewText.setEnabled(false);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_refreshing_label);
					addMoreData();
					break;
				case LOAD_MORE_SUCCESS:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isMoreingFlag = false;
					isConnectingFlag = false;
					if(isDataEnd){
						mFooterViewLayout.setVisibility(View.GONE);
					}else{
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					// Items were appended in place, so a refresh is enough here; the adapter is
					// not rebound.
					adapter.notifyDataSetChanged();
					break;
				case LOAD_MORE_ERROR:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isMoreingFlag = false;
					isConnectingFlag = false;
					break;
				}
			}
		};
		// Order: cached rows appear first, then the dialog covers the screen until the first
		// server reply or error.
		unSerializable();//反序列化文件，更新界面。
		showDialog();
		getDataFromServer(0);//更新数据
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable)getApplication()).umengOnPause(SchoolsListActivity.this);//友盟统计
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable)getApplication()).umengOnResume(SchoolsListActivity.this);//友盟统计
	}

	/**
	 * 服务器取数据
	 * @param action_type 0 = 首次加载, 1 = 加载更多
	 */
	private void getDataFromServer(final int action_type){
		// Set before sending the request, so a load-more triggered meanwhile is skipped.
		isConnectingFlag = true;
		String url = ((GlobalVariable)this.getApplication()).getSchoolsListAPI();
		HashMap<String, String> params = new HashMap<String, String>();
		// The cursor is sent only when it is non-empty, so the first request of each launch asks
		// for the newest page.
		if(lasttime != null && !"".equals(lasttime)){
			params.put("last_record_time", lasttime);
		};
		if(mQueue == null){
			mQueue = Volley.newRequestQueue(this);
		}
		GsonRequest<SchoolsBaseBean> gosnRequest = new GsonRequest<SchoolsBaseBean>(SchoolsListActivity.this, 1,//POST
				url, SchoolsBaseBean.class, new Response.Listener<SchoolsBaseBean>() {
			@Override
			public void onResponse(SchoolsBaseBean baseBean) {
				// The first page replaces dataList, which may become null. Example: 30 items leave
				// paging open, while 12 items end it.
				if(action_type == 0){
					dataList = baseBean.getData();
					if(dataList == null || dataList.size()<pageCount){
						isDataEnd = true;//加载完成
					}else{
						isDataEnd = false;//未加载完成
					}
				}else{
					// A load-more appends. An empty or null reply only marks the end and leaves
					// the list as it was.
					List<SchoolsBaseBean.SchoolsListBean> result = baseBean.getData();
					if(result == null || result.isEmpty()){
						isDataEnd = true;//加载完成
					}else{
						dataList.addAll(baseBean.getData());
						if(result.size()<pageCount){
							isDataEnd = true;//加载完成
						}else{
							isDataEnd = false;//未加载完成
						}
					}
				}
				// Volley delivers this callback on the main thread, so the posted message runs
				// after this method returns and sees the updated lasttime.
				if(action_type == 0){
					handler.sendEmptyMessage(INITVIEW);
				}else{
					handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
				}
				//序列化集合到文件中
				if(dataList != null && dataList.size() > 0){
					lasttime = String.valueOf(dataList.get(dataList.size()-1).getLast_update_time());
                    // Example: after two pages (60 items), only items 0 to 29 are written to the
                    // cache.
                    if(dataList.size() <= pageCount){
                    	serializable(dataList);
                    }else{
                    	List<SchoolsBaseBean.SchoolsListBean> temp_dataList = new ArrayList<SchoolsBaseBean.SchoolsListBean>();
                    	for (int i = 0; i < pageCount; i++) {
                    		temp_dataList.add(dataList.get(i));
						}
                    	serializable(temp_dataList);//每次只保存pageCount(30)条数据
                    }
				}
			}
		}, new GsonErrorListener(SchoolsListActivity.this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				// A failed first load only closes the dialog; a failed load-more re-enables the
				// footer text.
				if(action_type == 0){
					handler.sendEmptyMessage(HTTP_ERROR);
				}else{
					handler.sendEmptyMessage(LOAD_MORE_ERROR);
				}
				FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
			}
		},params);
		mQueue.add(gosnRequest);
	}
	
	/**
	 * 加载更多数据
	 */
	private void addMoreData() {
		// Skipped while any request is in flight, as marked by isConnectingFlag.
		if(!isConnectingFlag){
			isMoreingFlag = true;
			mFooterViewLayout.setVisibility(View.VISIBLE);
			getDataFromServer(1);
		}
	}
	
	/**
	 * 图片异步加载
	 * @param imageUrl
	 * @param imageView
	 */
	private void loadImage(String imageUrl, final ImageView imageView) {
		// Uses the loader held by the application. The view becomes visible only when the image
		// arrives.
		AsyncImageLoader asyncImageLoader = ((GlobalVariable) getApplication()).getAsyncImageLoader();
		asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(Drawable imageDrawable) {
				imageView.setVisibility(View.VISIBLE);
				imageView.setImageDrawable(imageDrawable);
			}
		});
	}
	
	/**
	 * 序列化集合到文件中
	 * 
	 * @param dataList
	 * @return
	 */
	private boolean serializable(List<SchoolsBaseBean.SchoolsListBean> dataList) {
		// Overwrites the private cache file with the given list through Java serialization.
		// Returns true only if the write and close both succeed.
		boolean succeeded = false;
		FileOutputStream fos = null;
		try {
			fos = SchoolsListActivity.this.openFileOutput(filename, MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			//将数据写入文件
			os.writeObject(dataList);
			os.flush();
			os.close();
			fos.close();
			succeeded = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(fos != null){
				try { fos.close(); } catch (Exception e) { }
			}
		}
		return succeeded;
	}
	
	/**
	 * 反序列化文件，更新界面
	 * @return
	 */
	private boolean unSerializable(){
		// Loads the cached list into dataList and binds the adapter. If the file is missing or
		// unreadable, the exception is caught, false is returned and dataList keeps its previous
		// value.
		boolean succeeded = false;
		FileInputStream fis = null;
		ObjectInputStream oin = null;
		try {
			fis = SchoolsListActivity.this.openFileInput(filename);
			oin = new ObjectInputStream(fis);
			dataList = (ArrayList<SchoolsBaseBean.SchoolsListBean>) oin.readObject();
			oin.close();
			fis.close();
			listView.setAdapter(adapter);//设置适配器
			succeeded = true;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if(oin != null){
				try { oin.close(); } catch (Exception e) { }
			}
			if(fis != null){
				try { fis.close(); } catch (Exception e) { }
			}
		}
		return succeeded;
	}
	
	/**
	 * Reuses an existing dialog, or creates one that accepts touches.
	 */
	private void showDialog(){
		if (customProgressDialog==null) {
			customProgressDialog = new CustomProgressDialog(SchoolsListActivity.this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}
	
	/**
	 * The reference is dropped, so the next showDialog builds a fresh dialog.
	 */
	private void dismissDialog(){
		if (customProgressDialog!=null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley queue's dispatchers and drops the queue along with the progress dialog.
		if(mQueue != null){
			mQueue.stop();
			mQueue = null;
		}
		if(customProgressDialog != null){
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	/**
	 * 列表适配器
	 */
	class SchoolsAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return dataList!=null ? dataList.size() : 0;
		}
		
		@Override
		public Object getItem(int position) {
			return dataList!=null ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SchoolsBaseBean.SchoolsListBean bean = (SchoolsBaseBean.SchoolsListBean)dataList.get(position);
			// Each row is inflated fresh, and its image is requested asynchronously through
			// loadImage.
			convertView = inflater.inflate(R.layout.schools_list_item, null);
			ImageView imageView = (ImageView)convertView.findViewById(R.id.imageView);
			loadImage(bean.getImage(), imageView);//图片
			TextView titleTv = (TextView)convertView.findViewById(R.id.titleTv);
			titleTv.setText(bean.getTitle());//标题
			TextView timeTv = (TextView)convertView.findViewById(R.id.timeTv);
			timeTv.setText(bean.getCreate_time());//时间
			TextView content = (TextView)convertView.findViewById(R.id.content);
			content.setText(bean.getContent());//描述
			return convertView;
		}
	}
}
