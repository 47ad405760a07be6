package cn.com.alravan.customer;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.model.CustomerUnreadData;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Backs the new-customer list. It keeps its own copy of the rows, which the activity reads and
 * edits through getData.
 */
public class NewCustomerAdapter extends BaseAdapter {
	public static final String TAG = NewCustomerAdapter.class.getSimpleName(); 
	
	private List<CustomerUnreadData.CustomerUnreadBean> data;
	private NewCustomerActivity activity;
	
	public NewCustomerAdapter(NewCustomerActivity activity, List<CustomerUnreadData.CustomerUnreadBean> data) {
		// Created before setData, which clears this list before copying into it.
		this.data = new ArrayList<CustomerUnreadData.CustomerUnreadBean>();
		this.activity = activity;
		this.setData(data);
	}
	
	/**
	 * Copies the given rows. A null list leaves the adapter empty.
	 */
	public void setData(List<CustomerUnreadData.CustomerUnreadBean> data) {
		clearData();
		addData(data);
	}

	/**
	 * Returns the live backing list. Callers that mutate it must call notifyDataSetChanged.
	 */
	public List<CustomerUnreadData.CustomerUnreadBean> getData() {
		return data;
	}

	public void addData(List<CustomerUnreadData.CustomerUnreadBean> data) {
		if (data != null) {
			this.data.addAll(data);
		}
	}
	
	public void clearData() {
		this.data.clear();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}
	
	@Override
	public Object getItem(int position) {
		return data.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		// The id equals the data index. The activity's item click relies on this to find the row.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(R.layout.customer_list_item, parent, false);
			holder = new ViewHolder();
			holder.starImage = (ImageView) convertView.findViewById(R.id.customer_star);
			holder.avatarsImage = (ImageView) convertView.findViewById(R.id.customer_avatar);
			holder.nameText = (TextView) convertView.findViewById(R.id.customer_name);
			holder.timeText = (TextView) convertView.findViewById(R.id.create_time);
			holder.descText = (TextView) convertView.findViewById(R.id.customer_desc);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		CustomerUnreadData.CustomerUnreadBean unreadBean = (CustomerUnreadData.CustomerUnreadBean) getItem(position);
		if (unreadBean != null) {
			UserBean userBean = unreadBean.getUser();
			
			if (unreadBean.isFlag()) {
				holder.starImage.setImageResource(R.drawable.customer_star_p);
			} else {
				holder.starImage.setImageResource(R.drawable.customer_star_n);
			}
			loadImage(holder.avatarsImage, userBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
			holder.nameText.setText(userBean.getName());
			holder.timeText.setText(unreadBean.getCreateTime()); 
			holder.descText.setText(unreadBean.getDesc());
			
			// Rebound on every bind, because recycled views would otherwise keep the position of
			// an earlier row.
			holder.starImage.setOnClickListener(new OnClickListenerImpl(position));
		}
		
		return convertView;
	}
	
	private void onStarItemClick(int position) {
		GlobalVariable.getInstance().umengEvent(activity, "CUSTOMER_STAR");
		CustomerUnreadData.CustomerUnreadBean unreadBean = (CustomerUnreadData.CustomerUnreadBean) getItem(position);
		UserBean userBean = unreadBean.getUser();
		String userId = userBean.getId();
		// This is the requested new state. The row itself updates only after the server confirms.
		boolean isFlag = !unreadBean.isFlag();
								
		// star item click event
		activity.sendExecuteFlagMessage(position, userId, isFlag);
	}
	
	private void loadImage(ImageView imageView, String url, int defaultId) {
		// An empty URL shows the default avatar without calling the loader.
		imageView.setTag(url);
		if (StringUtils.isEmpty(url)) {
			imageView.setImageResource(defaultId);
		} else {
			imageView.setImageResource(defaultId);
			AsyncImageLoader asyncImageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
			asyncImageLoader.loadDrawable(url, new ImageCallbackImpl(imageView, defaultId));
		}
	}
	
	private class ViewHolder {
		public ImageView starImage;
		public ImageView avatarsImage;
		public TextView nameText;
		public TextView timeText;
		public TextView descText;
	}
	
	public class ImageCallbackImpl implements AsyncImageLoader.ImageCallback {
		private ImageView imageView;
		private int defaultId;
		private Object tag;
		
		public ImageCallbackImpl(ImageView imageView, int defaultId) {
			this.imageView = imageView;
			this.defaultId = defaultId;
			this.tag = imageView.getTag();
		}
		
		@Override
		public void imageLoaded(Drawable imageDrawable) {
			// A result for a view that has since been rebound to another row is ignored.
			if (imageView.getTag() != tag) {
				return;
			}
			// A failed load falls back to the default image.
			if (imageDrawable == null) {
				imageView.setImageResource(defaultId);
			} else {
				imageView.setImageDrawable(imageDrawable);
			}
		}

	}
	
	private class OnClickListenerImpl implements View.OnClickListener {
		private int position;
		
		public OnClickListenerImpl(int position) {
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.customer_star :
				NewCustomerAdapter.this.onStarItemClick(position);
				break;
			}
		}
	}
	
}
