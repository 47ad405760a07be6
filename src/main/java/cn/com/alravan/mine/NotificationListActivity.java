/*
 * Shows a paged list of notifications, first from a locally cached copy and then from the server.
 * onCreate wires up the views, restores the cache with unSerializable, and calls
 * getDataFromServer(0), which replaces the list. Scrolling to the end or tapping the footer posts
 * LOAD_MORE to the handler; addMoreData then calls getDataFromServer(1), which appends the next
 * page using the lasttime cursor. The flags isConnectingFlag, isMoreingFlag and isDataEnd are
 * shared by the listeners, the handler and the request callbacks to prevent overlapping loads.
 * After each successful response, up to pageCount of the leading items are written back to the
 * cache file.
 */
package cn.com.alravan.mine;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.NotificationListBaseBean;
import cn.com.alravan.beans.NotificationListBaseBean.NotificationListBean;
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

@SuppressLint("InflateParams")
public class NotificationListActivity extends SubPageFragmentActivity {

	private static final String LOGTAG = "NotificationListActivity:";

	private ListView listView = null;
	private NotificationListAdapter adapter = null;
	private List<NotificationListBaseBean.NotificationListBean> dataList = null;
	private TextView noDataView = null;
	private LinearLayout mFooterView = null;
	private RelativeLayout mFooterViewLayout = null;
	private ProgressBar mFooterViewProgress;
	private TextView mFooterViewText;

	/**
	 * True while a request is running. Set in getDataFromServer and cleared by the INITVIEW,
	 * HTTP_ERROR, LOAD_MORE_SUCCESS and LOAD_MORE_ERROR handler cases.
	 */
	private boolean isConnectingFlag = false;
	/**
	 * True while a load-more is pending, so footer taps and scroll-end checks do not post
	 * LOAD_MORE again.
	 */
	private boolean isMoreingFlag = false;
	/**
	 * Set when a page returns fewer than pageCount items. It hides the footer and stops
	 * scroll-triggered loading.
	 */
	private boolean isDataEnd = false;

	private Handler handler = null;
	private LayoutInflater inflater = null;
	private LocalBroadcastManager lbm;
	private RequestQueue mQueue = null;

	/**
	 * Paging cursor: the last_update_time of the last list item, sent as last_record_time. While
	 * empty, requests carry no params and LOAD_MORE is ignored.
	 */
	private String lasttime = "";
	/**
	 * Page size used both to detect the last page and to cap the cache. For example, 30 returned
	 * items means more may follow, while 12 means the end was reached.
	 */
	private int pageCount = 30;
	/**
	 * Name of the app-private file that holds the cached leading page.
	 */
	private String filename = "notificationList.ser";
	private CustomProgressDialog customProgressDialog;

	private static final int INITVIEW = 1002;
	private static final int HTTP_ERROR = 1003;
	private static final int LOAD_MORE = 1004;
	private static final int LOAD_MORE_SUCCESS = 1005;
	private static final int LOAD_MORE_ERROR = 1006;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notification_list);

		lbm = ((GlobalVariable) getApplication()).getLbm();

		setTitle("通知");
		noDataView = (TextView) findViewById(R.id.noDataView);
		inflater = LayoutInflater.from(this);
		listView = (ListView) findViewById(R.id.notificationListView);
		dataList = new ArrayList<NotificationListBean>();
		adapter = new NotificationListAdapter();

		// The footer is inflated without a parent and its inner layout starts hidden; onScroll
		// shows it again unless isDataEnd is set.
		mFooterView = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.pull_to_refresh_footer, null);
		mFooterViewLayout = (RelativeLayout) mFooterView.findViewById(R.id.footer_layout);
		mFooterViewLayout.setVisibility(View.GONE);

		mFooterViewText = (TextView) mFooterView.findViewById(R.id.pull_to_refresh_text);
		mFooterViewProgress = (ProgressBar) mFooterView.findViewById(R.id.pull_to_refresh_progress);
		mFooterViewText.setText(R.string.pull_to_refresh_footer_label);

		mFooterViewText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isMoreingFlag) {
					handler.sendEmptyMessage(LOAD_MORE);
				}
			}
		});

		listView.addFooterView(mFooterView);
		listView.setOnScrollListener(new OnScrollListener() {
			// Recorded by onScroll and compared once scrolling stops.
			int lastItemCount = 0;
			int totalItemCount = 0;

			public void onScrollStateChanged(AbsListView view, int scrollState) {

				if (scrollState == SCROLL_STATE_IDLE) {
					// The counts include the footer row. For example, first visible 25 plus 6
					// visible gives 31, which equals 30 rows plus the footer, so the next page is
					// requested.
					if (!isDataEnd && lastItemCount == totalItemCount && !isMoreingFlag) {
						handler.sendEmptyMessage(LOAD_MORE);
					}
				}
			}

			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

				if (isDataEnd) {
					mFooterViewLayout.setVisibility(View.GONE);
				} else {
					mFooterViewLayout.setVisibility(View.VISIBLE);
				}
				lastItemCount = firstVisibleItem + visibleItemCount;
				this.totalItemCount = totalItemCount;
			}
		});

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((GlobalVariable) getApplication()).umengEvent(NotificationListActivity.this, "NOTICE_LIST");
				// The footer row reports id -1, so taps on it are ignored here.
				if (id != -1) {
					if (dataList != null && dataList.size() > 0) {
						// Marks the row as read in memory, so the adapter hides its unread marker
						// before the page opens.
						dataList.get(position).setRead(1);
						adapter.notifyDataSetChanged();
						NotificationListBean bean = dataList.get(position);
						Intent it = new Intent(NotificationListActivity.this, HomeWebView.class);
						it.putExtra("url", bean.getUrl());
						startActivity(it);
					}
				}
			}
		});

		// All view updates from listeners and request callbacks are funnelled through these
		// messages.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITVIEW:
					// 更新未读消息数广播
					Intent it = new Intent("update_message_count_broadcast");
					it.putExtra("update_catg", 4);
					lbm.sendBroadcast(it);

					// Rebinding the adapter makes the list show the list object that onResponse
					// just assigned to dataList.
					listView.setAdapter(adapter);
					if (dataList != null && dataList.size() > 0) {
						noDataView.setVisibility(View.GONE);
					} else {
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
					// Ignored while another request runs, or when no cursor exists yet because no
					// non-empty list has been loaded.
					if (isConnectingFlag || lasttime == null || "".equals(lasttime)) {
						break;
					}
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
					if (isDataEnd) {
						mFooterViewLayout.setVisibility(View.GONE);
					} else {
						mFooterViewLayout.setVisibility(View.VISIBLE);
					}
					adapter.notifyDataSetChanged();
					break;
				case LOAD_MORE_ERROR:
					mFooterViewProgress.setVisibility(View.GONE);
					mFooterViewText.setEnabled(true);
					mFooterViewText.setText(R.string.pull_to_refresh_footer_label);
					isMoreingFlag = false;
					isConnectingFlag = false;
					break;
				default:
					break;
				}
			}
		};

		// The cache is read first so rows can appear while the spinner shows and the full refresh
		// runs.
		unSerializable();
		showDialog();
		getDataFromServer(0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((GlobalVariable) getApplication()).umengOnPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((GlobalVariable) getApplication()).umengOnResume(this);
	}

	/**
	 * An action_type of 0 replaces dataList; any other value appends to it. Every outcome is
	 * reported through the handler.
	 */
	private void getDataFromServer(final int action_type) {
		isConnectingFlag = true;
		String url = ((GlobalVariable) getApplication()).getNotificationListAPI();
		HashMap<String, String> params;

		// 区分是取最新数据还是取更多数据
		if (lasttime == null || "".equals(lasttime)) {
			params = null;
		} else {
			params = new HashMap<String, String>();
			params.put("last_record_time", lasttime);
		}

		if (mQueue == null) {
			mQueue = Volley.newRequestQueue(this);
		}

		// The 1 is Volley's code for a POST request.
		GsonRequest<NotificationListBaseBean> gosnRequest = new GsonRequest<NotificationListBaseBean>(this, 1,

				url, NotificationListBaseBean.class, new Response.Listener<NotificationListBaseBean>() {
					@Override
					public void onResponse(NotificationListBaseBean baseBean) {
						if (action_type == 0) {
							dataList = baseBean.getData();
							if (dataList == null) {
								dataList = new ArrayList<NotificationListBean>();
							}
							// A full page means another may follow.
							if (dataList.size() < pageCount) {
								isDataEnd = true;
							} else {
								isDataEnd = false;
							}
						} else {
							List<NotificationListBean> result = baseBean.getData();
							// An empty or null page ends paging and leaves the list unchanged.
							if (result != null && !result.isEmpty()) {
								dataList.addAll(baseBean.getData());
								if (result.size() < pageCount) {
									isDataEnd = true;
								} else {
									isDataEnd = false;
								}
							} else {
								isDataEnd = true;
							}
						}

						if (action_type == 0) {
							handler.sendEmptyMessage(INITVIEW);
						} else {
							handler.sendEmptyMessage(LOAD_MORE_SUCCESS);
						}
						if (dataList != null && dataList.size() > 0) {// 列表为空的话，lasttime保持原值,
							// The cursor comes from the last item. For example, if the last item's
							// time is 1500, the next load sends last_record_time=1500.
							lasttime = dataList.get(dataList.size() - 1).getLast_update_time() + "";
							// Only the leading page is cached. For example, after one load-more
							// the list holds 60 items, and just the first 30 are saved.
							if (dataList.size() <= pageCount) {
								serializable(dataList);
							} else {
								List<NotificationListBaseBean.NotificationListBean> tempList = new ArrayList<NotificationListBaseBean.NotificationListBean>();
								for (int i = 0; i < pageCount; i++) {
									tempList.add(dataList.get(i));
								}
								serializable(tempList);
							}
						}
					}

				}, new GsonErrorListener(this) {

					@Override
					public void onGsonErrorRespinse(VolleyError error) {
						// The error is routed to the handler case that matches the kind of
						// request, so the matching UI state and flags are reset.
						if (action_type == 0) {
							handler.sendEmptyMessage(HTTP_ERROR);
						} else {
							handler.sendEmptyMessage(LOAD_MORE_ERROR);
						}
						FileUtil.saveLog(LOGTAG + "getDataFromServer|onGsonErrorRespinse");
					}

				}, params);
		mQueue.add(gosnRequest);
	}

	private void addMoreData() {
		// Checked again because LOAD_MORE may reach here from the handler after another request
		// has started.
		if (!isConnectingFlag) {
			isMoreingFlag = true;
			mFooterViewLayout.setVisibility(View.VISIBLE);
			getDataFromServer(1);
		}
	}

	/**
	 * Writes the given list as a single object to the private file, replacing its previous
	 * content. Returns true on success; on any exception it prints the trace and returns false.
	 */
	private boolean serializable(List<NotificationListBean> dataList) {
		boolean result = false;
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(filename, MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(dataList);
			os.flush();
			os.close();
			fos.close();
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				// Closes the stream again in case the try block failed before its own close.
				try { fos.close(); } catch (Exception e) { }
			}
		}
		return result;
	}

	@SuppressWarnings("unchecked")
	private boolean unSerializable() {
		boolean result = false;
		FileInputStream fis = null;
		try {
			fis = openFileInput(filename);
			ObjectInputStream oin = new ObjectInputStream(fis);
			dataList = (ArrayList<NotificationListBaseBean.NotificationListBean>) oin.readObject();
			oin.close();
			fis.close();
			listView.setAdapter(adapter);
			result = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try { fis.close(); } catch (Exception e) { }
			}
		}
		return result;
	}

	/**
	 * Creates the dialog only if it is absent, because dismissDialog discards it after use.
	 */
	private void showDialog() {
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}

	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			// The reference is dropped so the next showDialog builds a new dialog.
			customProgressDialog = null;
		}
	}

	/**
	 * Reads the outer dataList on every call, so a reassigned list is picked up after
	 * notifyDataSetChanged or setAdapter.
	 */
	class NotificationListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return (dataList != null) ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return (dataList != null) ? dataList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id. Only the footer row, outside this adapter, yields
			// the -1 checked in onItemClick.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			NotificationListBean bean = dataList.get(position);

			// A new row is inflated on every call; the recycled convertView is not reused.
			convertView = inflater.inflate(R.layout.notification_list_item, null);

			TextView readIv = (TextView) convertView.findViewById(R.id.readIv);
			// A read value of 1 hides the unread marker, and any other value shows it.
			if (bean.getRead() == 1) {
				readIv.setVisibility(View.GONE);
			} else {
				readIv.setVisibility(View.VISIBLE);
			}

			TextView titleTv = (TextView) convertView.findViewById(R.id.titleTv);
			titleTv.setText(bean.getTitle());

			TextView timeTv = (TextView) convertView.findViewById(R.id.timeTv);
			timeTv.setText(bean.getCreate_time());

			TextView contentTv = (TextView) convertView.findViewById(R.id.contentTv);
			contentTv.setText(bean.getContent());

			return convertView;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue here means that no further responses from it are delivered to this
		// destroyed activity.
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
}
