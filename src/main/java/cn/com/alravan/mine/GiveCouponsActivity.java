/*
 * Lets the user pick phone contacts and send them a gift coupon. On create it reads the device's
 * phone entries sorted by sort key, merges rows that share a contact id into one entry holding all
 * of that contact's numbers, and lists the entries under letter headers with a side bar for
 * jumping to a letter. Tapping a row toggles its selection and updates the count and enabled state
 * of the action bar button. Pressing the button posts the selected names and numbers as JSON along
 * with the gift id. The network callbacks post to a handler, which closes the progress dialog and,
 * on success, clears the selection and shows the server's tip text.
 */
package cn.com.alravan.mine;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ContactsBean;
import cn.com.alravan.beans.GiveCouponsBaseBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.GiveCouponsActionbarProvider;
import cn.com.alravan.widget.SideBar;
import cn.com.alravan.widget.dialog.CustomDialog;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

public class GiveCouponsActivity extends SubPageFragmentActivity {
	private static final String LOGTAG = "GiveCouponsActivity:";
	private ListView listView;
	private MyAdapter adapter;
	private ArrayList<ContactBean> data = new ArrayList<GiveCouponsActivity.ContactBean>();
	/**
	 * Side bar letters; '#' matches the letter given to names whose first character is neither a
	 * Latin letter nor a Chinese character.
	 */
	private final char[] sBar = {'A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z','#' };
	private SideBar sideBar;
	private CustomProgressDialog customProgressDialog;
	private TextView countTv;
	private TextView mDialogText = null;
	private View rootView;
	private static final int HTTP_SUCCESS = 1001;
	private static final int HTTP_ERROR = 1002;
	/**
	 * Keyed by contact id; the linked map keeps ids in first-seen order, which follows the
	 * sort-key order of the query, so merged entries stay sorted.
	 */
	private HashMap<String, ContactBean> dataMap = new LinkedHashMap<String, GiveCouponsActivity.ContactBean>();
	/**
	 * Column order matters: the code indexes this array as 0 name, 1 number, 2 sort key, 3 contact
	 * id.
	 */
	private static final String[] PHONES_PROJECTION = new String[] {
		ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
		ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY, ContactsContract.CommonDataKinds.Phone.CONTACT_ID };
	private Handler handler = null;
	private RequestQueue mRequestQueue;
	private String giftId = "";
	private CustomDialog customDialog;
	/**
	 * Set by the success callback before it posts to the handler, then read by showTipDialog.
	 */
	private String tip = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.give_coupons);
		setTitle("赠送礼券");
		// Sent unchanged as the id parameter of the give request.
		giftId = getIntent().getStringExtra("id");
		listView = (ListView) findViewById(R.id.list);
		adapter = new MyAdapter();

		mDialogText = (TextView) this.findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		// The side bar is given the adapter so it can ask getPositionForSection where a letter
		// starts.
		sideBar.setListView(listView, adapter);

		// Created in onCreate on the main thread, so handleMessage runs there and may touch the
		// views.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case HTTP_SUCCESS:
					dismissDialog();
					// After a successful give, every selection is cleared and the button returns
					// to the gray, disabled state that doUpdate shows for zero selected.
					for (ContactBean itemBean : data) {
						itemBean.setChecked(false);
					}
					adapter.notifyDataSetChanged();
					countTv.setText("赠送");
					countTv.setTextColor(getResources().getColor(R.color.gray_color3));
					rootView.setEnabled(false);
					showTipDialog();
					break;
				case HTTP_ERROR:
					dismissDialog();
					break;
				default:
					break;
				}
			};
		};

		// 获取联系人信息
		readContacts();
	}

	private void readContacts() {
		// 得到ContentResolver对象
		ContentResolver cr = getContentResolver();
		// 取得电话本中开始一项的光标
		Cursor cursor = cr.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, PHONES_PROJECTION, null, null, PHONES_PROJECTION[2] + " ASC");// 2是SORT_KEY
		// When the query returns null, the list stays empty and no adapter is attached.
		if (cursor != null) {
			data = new ArrayList<>();
			while (cursor.moveToNext()) {
				// 取得电话号码
				String phoneNumber = cursor.getString(cursor.getColumnIndex(PHONES_PROJECTION[1]));
				// Rows without a number are skipped, so a contact appears only if it has at least
				// one number.
				if (TextUtils.isEmpty(phoneNumber)) {
					continue;
				}
				String contactName = cursor.getString(cursor.getColumnIndex(PHONES_PROJECTION[0]));
				String contact_id = cursor.getString(cursor.getColumnIndex(PHONES_PROJECTION[3]));
				// Several rows can share a contact id, one per number; addData folds them into one
				// entry.
				addData(contact_id, new ContactBean(contactName, phoneNumber));
			}
			Iterator<String> iterator = dataMap.keySet().iterator();
			while (iterator.hasNext()) {
				data.add(dataMap.get(iterator.next()));
			}
			cursor.close();
			listView.setAdapter(adapter);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.give_coupons_menu, menu);
		GiveCouponsActionbarProvider actionProvider = (GiveCouponsActionbarProvider) menu
				.findItem(R.id.giveCouponsItem).getActionProvider();
		actionProvider.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doGive();
			}
		});
		// countTv and rootView are only assigned here and are used by the handler and doUpdate, so
		// they stay null until the menu has been created.
		countTv = ((GiveCouponsActionbarProvider) menu.findItem(R.id.giveCouponsItem).getActionProvider())
				.getCountTv();
		rootView = ((GiveCouponsActionbarProvider) menu.findItem(R.id.giveCouponsItem).getActionProvider())
				.getRootView();
		// The button starts disabled until doUpdate counts at least one checked contact.
		rootView.setEnabled(false);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	private void doGive() {
		ArrayList<ContactsBean> contacts = new ArrayList<>();
		// Each checked entry is sent with its full number list, so a contact with two numbers
		// sends both.
		for (ContactBean itemBean : data) {
			if (itemBean.isChecked()) {
				contacts.add(new ContactsBean(itemBean.getName(), itemBean.getPhoneList()));
			}
		}
		// When no contact is checked, nothing is sent and no progress dialog appears.
		if (contacts.isEmpty()) {
			return;
		}
		this.showDialog();
		Gson gson = new Gson();
		String content = gson.toJson(contacts);

		if (mRequestQueue == null) {
			mRequestQueue = Volley.newRequestQueue(this);
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", giftId);
		params.put("content", content);
		GsonRequest<GiveCouponsBaseBean> gsonRequest = new GsonRequest<GiveCouponsBaseBean>(this, Request.Method.POST,
				((GlobalVariable) getApplication()).getGiveGiftsAPI(), GiveCouponsBaseBean.class,
				new Response.Listener<GiveCouponsBaseBean>() {
					@Override
					public void onResponse(GiveCouponsBaseBean bean) {
						// tip is stored before the message is posted, so the tip dialog shown by
						// the handler has the server's text.
						tip=bean.getData().getTip();
						handler.sendEmptyMessage(HTTP_SUCCESS);
						FileUtil.saveLog(LOGTAG + "cancelAccout|onResponse");
					}
				}, new GsonErrorListener(this) {
					@Override
					public void onGsonErrorRespinse(VolleyError volleyError) {
						// On failure only the progress dialog is closed; the selections and the
						// button are left as they were.
						handler.sendEmptyMessage(HTTP_ERROR);
						FileUtil.saveLog(LOGTAG + "cancelAccout|onGsonErrorRespinse");
					}
				}, params);
		mRequestQueue.add(gsonRequest);
	}

	/**
	 * Merges by contact id. For a later row with an id already present, only its number is
	 * appended to the existing entry's list and the new bean's name is dropped. Example: id 7 with
	 * number A and then number B gives one entry whose list is [A, B].
	 */
	private void addData(String contact_id, ContactBean contactBean) {
		if (dataMap.containsKey(contact_id)) {
			ContactBean oldBean = dataMap.get(contact_id);
			oldBean.addPhone(contactBean.getPhone());
		} else {
			dataMap.put(contact_id, contactBean);
		}

	}

	/**
	 * 取汉字的拼音首字母；首字符为英文字母时返回其大写，首字符不是汉字时返回#
	 *
	 * @param chines
	 *            汉字
	 * @return 拼音首字母
	 */
	private String getPingYinShort(String chines) {
		// Returns "" for null or blank input. A name such as Tom gives T, and a name starting with
		// a digit gives #. A Chinese name gives the lowercase pinyin initials of every Chinese
		// character in it, so two characters give two letters; the constructor keeps only the
		// first one, uppercased.
		String pinyinName = "";
		if (chines == null || chines.trim().length() == 0) {
			pinyinName = "";
		} else {
			String PING_YING_STR = "[a-zA-Z]";
			// 首先判断
			CharSequence s = chines.substring(0, 1);
			// The letter test uses the untrimmed first character, while the Chinese test below
			// uses the first character after trimming.
			boolean isCract = s.toString().matches(PING_YING_STR);
			if (isCract) {
				pinyinName = chines.substring(0, 1).toUpperCase();
			} else {
				char[] nameChar = chines.trim().toCharArray();
				HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
				defaultFormat.setCaseType(HanyuPinyinCaseType.LOWERCASE);
				defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
				defaultFormat.setVCharType(HanyuPinyinVCharType.WITH_V);
				// 首先判断首字符是否为汉字，不是直接赋值#
				String s1 = Character.toString(nameChar[0]);
				boolean matches = s1.matches("[\\u4E00-\\u9FA5]+");
				if (!matches) {// 如果不是汉字
					pinyinName = "#";
				} else {
					// Any exception ends the loop, and the initials gathered so far are returned.
					try {
						for (int i = 0; i < nameChar.length; i++) {
							// 只处理汉字
							String s2 = Character.toString(nameChar[i]);
							if (s2.matches("[\\u4E00-\\u9FA5]+")) {
								String[] mPinyinArray = PinyinHelper.toHanyuPinyinStringArray(nameChar[i],
										defaultFormat);
								// 如果是汉字，取首字母
								char c = mPinyinArray[0].charAt(0);
								String picStr = String.valueOf(c);
								pinyinName += picStr.substring(0, 1);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return pinyinName;
	}

	/**聯繫人单个实体类 **/
	class ContactBean {

		private String name;
		private String phone;
		private String letter;
		private boolean checked;
		private ArrayList<String> phoneList;

		/**
		 * letter stays null when the name yields no initial, as with a null or blank name; such
		 * entries are skipped by getPositionForSection.
		 */
		public ContactBean(String name, String phone) {
			super();
			this.name = name;
			this.phone = phone;
			phoneList = new ArrayList<>();
			String firstLetter = getPingYinShort(name);
			if (firstLetter.length() > 0) {
				this.letter = firstLetter.substring(0, 1).toUpperCase(Locale.ENGLISH);
			}
			// The first number goes into phoneList here, so every new bean starts with exactly one
			// number.
			addPhone(phone);
		}

		public void addPhone(String newPhone) {
			phoneList.add(newPhone);
		}

		public ArrayList<String> getPhoneList() {
			return phoneList;
		}

		public void setPhoneList(ArrayList<String> phoneList) {
			this.phoneList = phoneList;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getPhone() {
			return phone;
		}

		public void setPhone(String phone) {
			this.phone = phone;
		}

		public String getLetter() {
			return letter;
		}

		public void setLetter(String letter) {
			this.letter = letter;
		}

		public boolean isChecked() {
			return checked;
		}

		public void setChecked(boolean checked) {
			this.checked = checked;
		}

	}

	/**
	 * Renders data in its sorted order and answers the side bar's letter lookups.
	 */
	class MyAdapter extends BaseAdapter implements SectionIndexer {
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ContactBean bean = data.get(position);
			if (null == convertView) {
				convertView = LayoutInflater.from(GiveCouponsActivity.this).inflate(R.layout.give_coupons_item, null);
			}
			LinearLayout letterLayout = (LinearLayout) convertView.findViewById(R.id.letterLayout);
			TextView letter = (TextView) convertView.findViewById(R.id.letter);
			String currentStr = bean.getLetter();
			String previewStr;
			// A header shows when this row's letter differs from the row above, ignoring case. Row
			// 0 compares against a space, so it gets a header whenever it has a letter. Example:
			// the letters A, A, B show headers on rows 0 and 2. Two null letters in a row hide the
			// header.
			if (position - 1 >= 0) {
				previewStr = data.get(position - 1).getLetter();
			} else {
				previewStr = " ";
			}
			if (previewStr == null ? currentStr != null : !previewStr.equalsIgnoreCase(currentStr)) {
				letter.setText(currentStr);
				letterLayout.setVisibility(View.VISIBLE);
			} else {
				letterLayout.setVisibility(View.GONE);
			}
			TextView ck = (TextView) convertView.findViewById(R.id.ck);
			if (bean.isChecked()) {
				ck.setBackgroundResource(R.drawable.ic_ck_coupons_checked);
			} else {
				ck.setBackgroundResource(R.drawable.ic_ck_coupons_n);
			}
			TextView name = (TextView) convertView.findViewById(R.id.name);
			name.setText(bean.getName());
			LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.itemLayout);
			// A new listener is set on every bind, so a recycled view toggles the entry it now
			// shows rather than the entry it showed before.
			itemLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.isChecked()) {
						bean.setChecked(false);
					} else {
						bean.setChecked(true);
					}

					notifyDataSetChanged();
					// notifyDataSetChanged redraws the checkbox image, and doUpdate refreshes the
					// button.
					doUpdate();
				}
			});
			return convertView;
		}

		/**
		 * Recounts every checked entry on each toggle. For example, three checked shows 3 in the
		 * label, turns it white and enables the button, while zero restores the gray disabled
		 * label.
		 */
		private void doUpdate() {
			int count = 0;
			for (ContactBean itemBean : data) {
				if (itemBean.isChecked()) {
					count++;
				}
			}
			if (count > 0) {
				countTv.setText("赠送(" + count + ")");
				countTv.setTextColor(getResources().getColor(R.color.white_color));
				rootView.setEnabled(true);
			} else {
				countTv.setText("赠送");
				countTv.setTextColor(getResources().getColor(R.color.gray_color3));
				rootView.setEnabled(false);
			}
		}

		@Override
		public int getPositionForSection(int section) {
			// section is compared as a character code, so the side bar letter B matches the first
			// entry whose letter is B; the method returns -1 when no entry has that letter.
			for (int i = 0; i < data.size(); i++) {
				String l = data.get(i).getLetter();
				if (l == null) {
					continue;
				}
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

		@Override
		public Object[] getSections() {
			return null;
		}
	}

	private void showDialog() {
		// Built lazily and made impossible for the user to dismiss, so only dismissDialog closes
		// it.
		if (customProgressDialog == null) {
			customProgressDialog = new CustomProgressDialog(this);
			customProgressDialog.setTouchAble(false);
			customProgressDialog.setCancelable(false);
			customProgressDialog.setCanceledOnTouchOutside(false);
		}
		customProgressDialog.show();
	}

	private void dismissDialog() {
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			// Dropping the reference means the next showDialog builds a fresh dialog.
			customProgressDialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping the queue when the screen is destroyed keeps it from dispatching further
		// requests.
		if (mRequestQueue != null) {
			mRequestQueue.stop();
			mRequestQueue = null;
		}
		if (customProgressDialog != null) {
			if (customProgressDialog.isShowing()) {
				customProgressDialog.dismiss();
			}
			customProgressDialog = null;
		}
	}

	private void showTipDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this, "", "确定");
		builder.contentColor(getResources().getColor(R.color.gray_color2));
		builder.positiveColor(getResources().getColor(R.color.red_color));
		customDialog = builder.build();
		LinearLayout tip_view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.give_coupons_tip, null);
		final EditText tipContent = (EditText) tip_view.findViewById(R.id.tip_content);
		tipContent.setText(tip);
		// The EditText is detached from its inflated parent first, because an Android view that
		// already has a parent cannot be added to another one.
		tip_view.removeView(tipContent);
		customDialog.setCustomView(tipContent);
		customDialog.setCanceledOnTouchOutside(false);
		customDialog.setCancelable(false);
		// Both buttons only close the dialog.
		customDialog.setClickListener(new CustomDialog.ClickListener() {
			@Override
			public void onConfirmClick() {
				customDialog.dismiss();
			}

			@Override
			public void onCancelClick() {
				customDialog.dismiss();
			}
		});
		customDialog.show();
	}

}
