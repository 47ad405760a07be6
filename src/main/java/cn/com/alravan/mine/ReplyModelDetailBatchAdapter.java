/*
 * Backs a list of ModelBean rows, each with a check box, a name, a guide price and an editable
 * reply price. getView inflates or reuses a row, attaches a new check listener and a new text
 * watcher bound to that row's position, then fills the views from the bean. Checking a box records
 * the bean in checkedArray under its position, and typing writes the text back into that bean's
 * price. getData and getCheckedArray return the live list and array, so callers share this state.
 */
package cn.com.alravan.mine;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.model.ModelBean;

import java.util.ArrayList;
import java.util.List;

public class ReplyModelDetailBatchAdapter extends BaseAdapter {

	public static final String TAG = ReplyModelDetailBatchAdapter.class
			.getSimpleName();

	private Context context;

	/**
	 * setData clears and refills this one list instead of replacing it, so a list reference
	 * obtained earlier from getData stays current.
	 */
	private List<ModelBean> data = new ArrayList<ModelBean>();

	/**
	 * 被勾选的Model
	 */
	private SparseArray<ModelBean> checkedArray = new SparseArray<ModelBean>();

	public ReplyModelDetailBatchAdapter(Context context, List<ModelBean> data) {
		this.context = context;
		setData(data);
	}

	/**
	 * Passing null empties the list. checkedArray is left unchanged, and no change notification is
	 * sent.
	 */
	public void setData(List<ModelBean> data) {
		clearData();
		addData(data);
	}
	
	public List<ModelBean> getData() {
		return data;
	}

	public void addData(List<ModelBean> data) {
		if(data != null){
			this.data.addAll(data);
		}
	}

	public void clearData() {
		data.clear();
	}

	/**
	 * Keys are list positions, and values are the beans that were checked at those positions.
	 */
	public SparseArray<ModelBean> getCheckedArray() {
		return checkedArray;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int i) {
		return data.get(i);
	}

	@Override
	public long getItemId(int i) {
		// The row position doubles as the item id.
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup group) {
		ViewHolder holder;
		// Passing group with false gives the row its layout params without adding it to the
		// parent.
		if (view == null) {
			view = LayoutInflater.from(context).inflate(
					R.layout.mine_reply_model_detail_batch_item_layout, group,
					false);
			/**
			 * 初始化ViewHolder
			 */
			holder = new ViewHolder();
			holder.modelCheck = (CheckBox) view
					.findViewById(R.id.reply_modeldetail_model_check);
			holder.modelText = (TextView) view
					.findViewById(R.id.reply_modeldetail_model_text);
			holder.priceText = (TextView) view
					.findViewById(R.id.reply_modeldetail_price_text);
			holder.replyLayout = view
					.findViewById(R.id.reply_modeldetail_reply_layout);
			holder.replyEdit = (EditText) view
					.findViewById(R.id.reply_modeldetail_reply_edit);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		/**
		 * 设置各view的事件监听器
		 */
		holder.modelCheck
				.setOnCheckedChangeListener(new ModelCheckedChangeListener(i,
						holder));

		/**
		 * 移除再次复用前的TextWatcher
		 */
		if (holder.replyEdit.getTag() instanceof ReplyEditTextWatcher) {
			// Removes the watcher left from the previous binding, so later edits in this reused
			// row stop writing into the bean at its old position.
			ReplyEditTextWatcher replyEditTextWatcher = (ReplyEditTextWatcher) holder.replyEdit
					.getTag();
			holder.replyEdit.removeTextChangedListener(replyEditTextWatcher);
		}
		/**
		 * 设置当前的TextWatcher
		 */
		ReplyEditTextWatcher replyEditTextWatcher = new ReplyEditTextWatcher(i);
		holder.replyEdit.addTextChangedListener(replyEditTextWatcher);
		// Stores the watcher in the tag so the next binding of this view can find and remove it.
		holder.replyEdit.setTag(replyEditTextWatcher);

		/**
		 * 初始化数据
		 */
		ModelBean modelBean = (ModelBean) getItem(i);
		if (modelBean != null) {
			// If the box was unchecked, this fires the listener just attached, which puts the bean
			// into checkedArray at position i. A reused box that is already checked fires nothing.
			holder.modelCheck.setChecked(true);

			holder.modelText.setText(modelBean.getName());
			// For a model price of 12.5 the text reads 指导价：12.5万.
			holder.priceText.setText("指导价：" + modelBean.getModelPrice() + "万");
			// 0：未报价；1~3：已有报价
			switch (modelBean.getStatus()) {
			case 0:
				holder.replyEdit.setHint("0.00");
				break;
			case 1:
			case 2:
			case 3:
				// The watcher is already attached, so this setText runs afterTextChanged, which
				// writes the same price back into the bean.
				holder.replyEdit.setText(modelBean.getPrice());
				break;
			}
		}
		return view;
	}

	/**
	 * ModelCheckBox的选中变化事件响应
	 * 
	 * @param position
	 *            当前item所在位置
	 * @param isChecked
	 *            modelCheck的checked状态
	 */
	private void onModelCheckedChanged(final int position,
			boolean isChecked, final ViewHolder holder) {

		ModelBean modelBean = (ModelBean) getItem(position);
		// Guards against null elements in the list; an out-of-range position would already have
		// thrown in getItem.
		if (modelBean == null ) {
			return;
		}

		// put replaces any bean stored at the same position, and removing a position that is not
		// present does nothing.
		if (isChecked) {
			/**
			 * 更新当前被选中的model
			 */
			checkedArray.put(position, modelBean);
		} else {
			/**
			 * 移除当前被反选的model
			 */
			checkedArray.remove(position);
		}
	}

	/**
	 * 报价布局点击事件响应（若其子view传递过来的点击事件）
	 * 
	 * @param holder
	 *            包含replyLayout的viewHolder
	 */
	private void onReplyLayoutClick(ViewHolder holder) {
		// Focus only moves to the reply box when the row is checked.
		if (!holder.modelCheck.isChecked()) {
			return;
		}
		
		if(!holder.replyEdit.isFocused()){
			holder.replyEdit.requestFocus(500);
		}
	}

	/**
	 * 报价框touchup事件
	 * 
	 * @param view
	 *            replyEdit
	 */
	private void onReplyEditTouchUp(View view) {
	}

	/**
	 * 报价文本框编辑事件响应
	 * 
	 * @param position
	 *            当前item所在位置
	 * @param editable
	 *            报价文本框
	 */
	private void onReplyEditChanged(int position, Editable editable) {
		if (editable != null) {
			// Cleared text is stored as an empty price string rather than null.
			String price = editable.toString();

			ModelBean modelBean = (ModelBean) getItem(position);
			if (modelBean != null) {
				modelBean.setPrice(price);
			}
		}
	}

	/**
	 * 报价框文字编辑事件
	 * 
	 */
	private class ReplyEditTextWatcher implements TextWatcher {

		/**
		 * Fixed when the row is bound, so it always points at that binding's row.
		 */
		private int position;

		public ReplyEditTextWatcher(int p) {
			position = p;
		}

		@Override
		public void beforeTextChanged(CharSequence charSequence, int start,
				int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence charSequence, int start,
				int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable editable) {
			// Runs on every change, whether typed or set through setText.
			onReplyEditChanged(position, editable);
		}

	}

	private class ReplyLayoutClickListener implements View.OnClickListener {
		private ViewHolder holder;

		public ReplyLayoutClickListener(ViewHolder h) {
			holder = h;
		}

		@Override
		public void onClick(View view) {
			onReplyLayoutClick(holder);
		}

	}

	private class ReplyEditTouchListener implements View.OnTouchListener {

		@Override
		public boolean onTouch(View view, MotionEvent motionEvent) {
			// Reacts only to ACTION_UP, and returning false lets the EditText handle the touch as
			// usual.
			if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
				onReplyEditTouchUp(view);
			}
			return false;
		}
	}

	/**
	 * ModelCheckBox的选中状态变化事件
	 * 
	 */
	private class ModelCheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

		private int position;
		private ViewHolder holder;

		public ModelCheckedChangeListener(int p, ViewHolder h) {
			position = p;
			holder = h;
		}

		@Override
		public void onCheckedChanged(CompoundButton compoundButton,
				boolean isChecked) {
			// Passes along the position captured at bind time, not the view's current position.
			onModelCheckedChanged(position, isChecked, holder);
		}
	}

	/**
	 * Cached in the row view's tag so reuse skips the findViewById lookups.
	 */
	public static class ViewHolder {

		/**
		 * 车型勾选框
		 */
		public CheckBox modelCheck;

		/**
		 * 车型名称
		 */
		public TextView modelText;

		/***
		 * 车型指导价
		 */
		public TextView priceText;

		/**
		 * 报价布局
		 */
		public View replyLayout;

		/**
		 * 报价输入框
		 */
		public EditText replyEdit;
	}

}
