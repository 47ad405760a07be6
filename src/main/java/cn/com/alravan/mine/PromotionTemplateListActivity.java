/*
 * Shows the server's list of promotion templates and lets the user add or edit one in
 * AddOrUpdateTemplateActivity, pick one to return to the caller, or flag several in a contextual
 * action mode and delete them. Network callbacks only post message codes to a Handler, which then
 * changes dataList and the views. dataList is the shared state: the adapter renders it, taps in
 * delete mode toggle each bean's delete flag, and both the delete request and its success branch
 * read those flags. A successful add or edit that returns here triggers a full reload.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.BaseJsonBean;
import cn.com.alravan.beans.PromotionTemplateListBaseBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 优惠模板列表
 *
 */
public class PromotionTemplateListActivity extends SubPageFragmentActivity implements ActionMode.Callback{
	private static final String LOGTAG = "PromotionTemplateListActivity::";
	
	/**
	 * Message codes for the Handler built in onCreate: INITVIEW follows a successful list load,
	 * HTTP_SUCCESS a successful delete, and HTTP_ERROR either failure.
	 */
	private static final int INITVIEW = 1001;
	private static final int HTTP_ERROR = 1002;
	private static final int HTTP_SUCCESS = 1003;
	/**
	 * Shared by the add and edit launches, so a successful return from either reloads the list.
	 */
	private static final int REQUEST_CODE = 10071;
	 
	private RequestQueue mRequestQueue;
	private CustomProgressDialog customProgressDialog; 
	private LayoutInflater inflater;
	private Handler handler;
	
	private TextView tipTv;
	private ListView listView;
	private LinearLayout addBtn;
	
	private PromotionTemplateListAdapter adapter;
	private List<PromotionTemplateListBaseBean.PromotionTemplateBean> dataList;
	
	/**
	 * Template limit from the server; 0 keeps the add button visible whatever the list size.
	 */
	private int maxCount = 0;
	/**
	 * Read from the intent with a default of 1, so a caller that omits it gets the mode where
	 * tapping a row returns nothing.
	 */
	private int action = 0; //0 选择模板，1编辑模板
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promotion_template);
		setTitle("优惠模板");
		p_id = getIntent().getStringExtra("id");
		action = getIntent().getIntExtra("action", 1);
		inflater = LayoutInflater.from(this);
		
		tipTv = (TextView)findViewById(R.id.tipTv);
		listView = (ListView)findViewById(R.id.listView);
		adapter = new PromotionTemplateListAdapter();
		dataList = new ArrayList<PromotionTemplateListBaseBean.PromotionTemplateBean>();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((GlobalVariable)getApplication()).umengEvent(PromotionTemplateListActivity.this, "TEMPLATE_LIST");
				PromotionTemplateListBaseBean.PromotionTemplateBean ptb=dataList.get(position);
				// In delete mode a tap toggles both the position set and the bean's flag, and the
				// action mode title shows how many rows are selected.
				if(isDelMode){
					// Positions are kept as strings, so remove takes the Object overload and does
					// not remove by index.
					if(delPosition.contains(""+position)){
						delPosition.remove(""+position);
					}else{
						delPosition.add(""+position);
					}
					ptb.setDeleteFlg(!ptb.isDeleteFlg());
					if(mActionMode!= null){
						mActionMode.setTitle(""+delPosition.size());
					}
				}else{
					if(action != 1){//非1时选择
						// Returns the tapped bean as the "result" extra and closes the screen.
						setResult(RESULT_OK,new Intent().putExtra("result", (Serializable)dataList.get(position)));
						finish();
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		
		addBtn = (LinearLayout)findViewById(R.id.addBtn);
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GlobalVariable)getApplication()).umengEvent(PromotionTemplateListActivity.this, "TEMPLATE_ADD");
				Intent it = new Intent(PromotionTemplateListActivity.this,AddOrUpdateTemplateActivity.class);
				it.putExtra("action", 0);
				startActivityForResult(it, REQUEST_CODE);
			}
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				if(mActionMode == null){	//首次长按进入删除模式
					mActionMode = startActionMode(PromotionTemplateListActivity.this);
				}
				return false;
			}
		});
		
		// Created in onCreate without a Looper argument, so it runs on the main thread, and
		// messages from the request callbacks are handled there in order.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
					case INITVIEW:
						showData();
						dismissDialog();
						break;
					case HTTP_SUCCESS:
						
						// Walks backward so removing index i leaves the unvisited indices in
						// place; with flags at 1 and 3 in five items, 3 is removed first and then
						// 1, and both hit the right beans.
						for(int i=dataList.size()-1;i>=0;i--){
							PromotionTemplateListBaseBean.PromotionTemplateBean ptb = dataList.get(i);
							if(ptb.isDeleteFlg()){
								dataList.remove(i);
								if(action == 0 && p_id!=null && !"".equals(p_id) && p_id.equals(ptb.getId())){//选择模板页，如果选中的优惠模板被删除，返回不带数据的结果
									setResult(RESULT_OK);
								}
							}
						}
						showData();
						dismissDialog();
						// mMode is stored by onActionItemClicked; finishing it runs
						// onDestroyActionMode, which clears the remaining flags and delPosition
						// and restores the add button.
						if(mMode != null){
							mMode.finish();
						}
						break;
					case HTTP_ERROR:
						dismissDialog();
						break;
				}
			}
		};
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

	/**
	 * Creates the queue once, lazily, and doDeleteTemplate reuses it; the outcome is posted as
	 * INITVIEW or HTTP_ERROR.
	 */
	private void getDataFromServer(){
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(this);
		}
		GsonRequest<PromotionTemplateListBaseBean> gsonRequest = new GsonRequest<PromotionTemplateListBaseBean>(
				this,
				1, 
				((GlobalVariable)getApplication()).getPromotionTemplateListAPI(), 
				PromotionTemplateListBaseBean.class, 
				new Response.Listener<PromotionTemplateListBaseBean>(){
			@Override
			public void onResponse(PromotionTemplateListBaseBean response) {
				// Replaces the list wholesale, so earlier delete flags are dropped; a null list
				// becomes an empty one so the adapter and the loops never see null.
				dataList = response.getData().getTemplates();
				maxCount = response.getData().getMax_count();
				if(dataList == null){
					dataList = new ArrayList<PromotionTemplateListBaseBean.PromotionTemplateBean>();
				}
				handler.sendEmptyMessage(INITVIEW);
				FileUtil.saveLog(LOGTAG+"getDataFromServer|onResponse");
			}
		}, 
		new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(HTTP_ERROR);
				FileUtil.saveLog(LOGTAG+"getDataFromServer|onGsonErrorRespinse");
			}
		}, 
		null);
		mRequestQueue.add(gsonRequest);
	}

	/**
	 * The add button is hidden only at the limit: with maxCount 5, five templates hide it and four
	 * show it, and maxCount 0 always shows it.
	 */
	private void showData(){
		tipTv.setText("为了方便您轻松管理，最多只能添加"+maxCount+"条优惠模板");
		tipTv.setVisibility(View.VISIBLE);
		if(maxCount == dataList.size() && maxCount != 0){
			addBtn.setVisibility(View.GONE);
		}else{
			addBtn.setVisibility(View.VISIBLE);
		}
		// In select mode, if the caller's current template is still in the list, the result is
		// preset to that fresh bean, so backing out still returns its current data.
		if(action == 0 && p_id!=null && !"".equals(p_id)){
			for(PromotionTemplateListBaseBean.PromotionTemplateBean p : dataList){
				if(p_id.equals(p.getId())){
				setResult(RESULT_OK,new Intent().putExtra("result", p));
					break;
				}
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == REQUEST_CODE && resultCode == RESULT_OK){//新增或编辑成功回调
			showDialog();
			getDataFromServer();
		}
	}
	
	private void showDialog(){
		if(customProgressDialog ==null){
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(true);
		}
		customProgressDialog.show();
	}

	/**
	 * Also nulls the field, so the next showDialog builds a new dialog.
	 */
	private void dismissDialog(){
		if(customProgressDialog!=null){
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the queue so no pending response reaches this finished activity's Handler.
		if(mRequestQueue != null){
			mRequestQueue.stop();
		}
		if(customProgressDialog!=null){
			if(customProgressDialog.isShowing()){
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	/**
	 * Rows come straight from dataList; getCount and getItem tolerate a null list, but getView
	 * assumes it is set.
	 */
	class PromotionTemplateListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return dataList!=null?dataList.size():0;
		}

		@Override
		public Object getItem(int position) {
			return dataList != null?dataList.get(position):null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			PromotionTemplateListBaseBean.PromotionTemplateBean ptb = dataList.get(position);
			// A new row is inflated on each call, and position is captured as final for the edit
			// listener below.
			View view = inflater.inflate(R.layout.promotion_template_list_item, null);
			
			TextView contentTv = (TextView)view.findViewById(R.id.contentTv);
			contentTv.setText(ptb.getContent());
			
			TextView editBtn = (TextView)view.findViewById(R.id.editBtn);
			// Opens the editor with action 1 and the row's bean; a successful return reloads
			// through onActivityResult.
			editBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((GlobalVariable)getApplication()).umengEvent(PromotionTemplateListActivity.this, "TEMPLATE_EDIT");
					Intent it = new Intent(PromotionTemplateListActivity.this,AddOrUpdateTemplateActivity.class);
					it.putExtra("action", 1);
					it.putExtra("current_template", (Serializable)dataList.get(position));
					startActivityForResult(it, REQUEST_CODE);
				}
			});
			// In delete mode the edit button is hidden and the background marks flagged rows;
			// otherwise the normal selector is used.
			if(isDelMode){
				editBtn.setVisibility(View.INVISIBLE);
				if(ptb.isDeleteFlg()){
					view.setBackgroundColor(getResources().getColor(R.color.list_default_divider));
				}else{
					view.setBackgroundColor(getResources().getColor(R.color.white_color));
				}
			}else{
				view.setBackgroundResource(R.drawable.white_bg_selector);
			}
			
			return view;
		}
	}

	private ActionMode mActionMode = null; 
	private boolean isDelMode = false;//是否是删除模式
	private List<String> delPosition = new ArrayList<String>();	//要删除模板在list中的索引position
	/**
	 * Id passed in by the caller as "id", compared against template ids in select mode.
	 */
	private String p_id = null;
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.actionmodel_del_menu, menu);
		isDelMode = true;
		resetEditBtn(false);
		mode.setTitle(""+delPosition.size());
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false means the menu is left unchanged.
		return false;
	}
	private CustomDialog customDialog;
	private ActionMode mMode;
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		mMode = mode;
		// The confirm dialog appears only with at least one selection; confirming shows progress
		// and sends the delete, while the action mode stays open until the success branch finishes
		// it, and cancelling only closes the dialog.
		if(delPosition.size()>0){
			CustomDialog.Builder builder = new CustomDialog.Builder(this,"","确定");
			builder.content("确认删除所选模板？");
			builder.contentColor(getResources().getColor(R.color.gray_color2));
			builder.negativeText("取消");
			builder.negativeColor(getResources().getColor(R.color.gray_color2));
			builder.positiveColor(getResources().getColor(R.color.red_color));
			customDialog = builder.build();
			customDialog.setClickListener(new CustomDialog.ClickListener() {
				@Override
				public void onConfirmClick() {
					((GlobalVariable)getApplication()).umengEvent(PromotionTemplateListActivity.this, "TEMPLATE_DELETE");
					customDialog.dismiss();
					showDialog();
					doDeleteTemplate();
				}
				
				@Override
				public void onCancelClick() {
					customDialog.dismiss();
				}
			});
			customDialog.show();
		}
		return false;
	}

	/**
	 * Runs whenever the mode ends, whether the user closes it or the delete success branch
	 * finishes it.
	 */
	@Override
	public void onDestroyActionMode(ActionMode mode) {
		isDelMode = false;
		reinitDeleteFlg();
		resetEditBtn(true);
		delPosition.clear();
		mActionMode = null;
	}
	
	//重置上次被选中的数据
	private void reinitDeleteFlg() {
		for(PromotionTemplateListBaseBean.PromotionTemplateBean ptb : dataList){
			ptb.setDeleteFlg(false);
		}
	}
	
	/**
	 * Redraws the rows, then hides the add button while deleting or restores it by the same limit
	 * rule as showData.
	 */
	private void resetEditBtn(boolean showFlg){
		adapter.notifyDataSetChanged();
		if(showFlg){
			if(maxCount == dataList.size() && maxCount != 0){
				addBtn.setVisibility(View.GONE);
			}else{
				addBtn.setVisibility(View.VISIBLE);
			}
		}else{
			addBtn.setVisibility(View.GONE);
		}
	}
	
	private void doDeleteTemplate(){
		if(mRequestQueue == null){
			mRequestQueue = Volley.newRequestQueue(this);
		}
		// Joins flagged ids with commas: with ids a and c flagged this gives "a,c," and the
		// substring below trims it to "a,c". At least one flag must be set, which the selection
		// check before confirming provides, since flags and positions are toggled together.
		String deleteIds = "";
		for(int position = 0; position < dataList.size(); position++){
			PromotionTemplateListBaseBean.PromotionTemplateBean ptb = dataList.get(position);
			if(ptb.isDeleteFlg()){
				deleteIds += ptb.getId() + ",";
			}
		}
		deleteIds = deleteIds.substring(0, deleteIds.length()-1);
		HashMap<String,String> postParams = new HashMap<String,String>();
		postParams.put("promotion_ids", deleteIds);
		GsonRequest<BaseJsonBean> gsonRequest = new GsonRequest<BaseJsonBean>(
				this,
				1, 
				((GlobalVariable)getApplication()).getDeletePromotionTemplateAPI(), 
				BaseJsonBean.class, 
				new Response.Listener<BaseJsonBean>(){
			@Override
			public void onResponse(BaseJsonBean response) {
				// Any parsed response counts as success; the flagged rows are then removed locally
				// rather than by reloading.
				handler.sendEmptyMessage(HTTP_SUCCESS);
				FileUtil.saveLog(LOGTAG+"doDeleteTemplate|onResponse");
			}
		}, 
		new GsonErrorListener(this){
			@Override
			public void onGsonErrorRespinse(VolleyError error) {
				handler.sendEmptyMessage(HTTP_ERROR);
				FileUtil.saveLog(LOGTAG+"doDeleteTemplate|onGsonErrorRespinse");
			}
		}, 
		postParams);
		mRequestQueue.add(gsonRequest);
	}
}
