/*
 * Shows a brand list loaded from the brands.json asset, grouped under letter headers, with a side
 * bar, and returns the tapped brand name to the caller as the "brand" result. onCreate must load
 * the data first, then build the letter array, then wire the views, because init hands sBar and
 * the adapter to the side bar. Both the adapter and initLetters expect dataList to be ordered by
 * letter. Headers and bar letters are emitted only where a row's letter differs from the row
 * before it.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.widget.SideBar;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class BrandListActivity extends SubPageFragmentActivity {
	private final static String LOGTAG = "BrandListActivity:";
	/**
	 * Distinct letters in list order, one for each run of equal letters. It stays null if the list
	 * is empty.
	 */
	private char[] sBar = null;
	private ListView listView = null;
	/** listView 列表内容 */
	private BrandAdapter adapter = null;
	private LayoutInflater inflater;
	/** 当前选中的品牌信息 **/
	private String selectedBrand;
	/** 字母提示弹出框 */
	private TextView mDialogText = null;
	/** 快速索引 */
	private SideBar sideBar = null;
	/** 品牌信息列表 */
	private List<BrandBean> dataList = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.brand_list);
		setTitle("选择销售品牌");
		initBrandListFromJson();
		initLetters();
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		selectedBrand = getIntent().getStringExtra("brand");
		inflater = LayoutInflater.from(this);
		// listView
		mDialogText = (TextView) findViewById(R.id.signText);
		mDialogText.setVisibility(View.GONE);
		listView = (ListView) findViewById(R.id.brand_list);
		adapter = new BrandAdapter();
		listView.setAdapter(adapter);
		// sideBar
		sideBar = (SideBar) findViewById(R.id.sideBar);
		sideBar.setTextView(mDialogText);
		sideBar.setBar(sBar);
		sideBar.setListView(listView, adapter);
	}

	/***
	 * 读取本地文件数据
	 */
	private void initBrandListFromJson() {
		// On a read or parse failure the error is logged, and the empty list created here is kept.
		if (dataList == null) {
			dataList = new ArrayList<BrandBean>();
		}
		InputStreamReader inputReader = null;
		try {
			inputReader = new InputStreamReader(getResources().getAssets().open("brands.json"));
			BufferedReader bufReader = new BufferedReader(inputReader);
			String line = "";
			String Result = "";
			// Lines are joined without separators, which is enough for JSON text.
			while ((line = bufReader.readLine()) != null) {
				Result += line;
			}
			Gson gson = new Gson();
			// Gson parses an array of objects with letter and name fields and replaces the list.
			dataList = gson.fromJson(Result, new TypeToken<List<BrandBean>>() {
			}.getType());
		} catch (Throwable e) {
			Log.e(LOGTAG, e.getMessage());
		} finally {
			if (inputReader != null) {
				try {
					inputReader.close();
				} catch (IOException e) {
					Log.e(LOGTAG, String.valueOf(e.getMessage()));
				}
			}
		}
	}

	/**
	 * 初始化字母
	 */
	private void initLetters() {
		// Example: the letters A, A, B, b, C give "ABC". Each letter is compared with the previous
		// one ignoring case, and the first row is compared with a space.
		if (dataList != null && dataList.size() > 0) {
			String letter = "";
			for (int i = 0; i < dataList.size(); i++) {
				BrandBean bean = dataList.get(i);
				String currentStr = bean.getLetter();
				String previewStr = (i - 1) >= 0 ? dataList.get(i - 1).getLetter() : " ";
				if (!previewStr.equalsIgnoreCase(currentStr)) {
					letter += currentStr;
				}
			}
			sBar = letter.toCharArray();
		}
	}

	/**
	 * Filled by Gson from brands.json. letter is the grouping key, and name is both the shown text
	 * and the returned value.
	 */
	public class BrandBean {

		private String letter;
		private String name;

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getLetter() {
			return letter;
		}

		public void setLetter(String letter) {
			this.letter = letter;
		}
	}

	/**
	 * Serves the dataList rows. getView inflates a new view on every call and decides whether to
	 * show a header by looking at the row before.
	 */
	private class BrandAdapter extends BaseAdapter implements SectionIndexer {

		@Override
		public int getCount() {
			return dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			BrandBean bean = dataList.get(position);
			View view = inflater.inflate(R.layout.brand_list_item, null);
			LinearLayout catalogLayout = (LinearLayout) view.findViewById(R.id.catalogLayout);
			TextView catalogTv = (TextView) view.findViewById(R.id.catalogTv);
			TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
			String currentStr = bean.getLetter();
			String previewStr = (position - 1) >= 0 ? dataList.get(position - 1).getLetter() : " ";
			// A header appears on the first row of each run; for example, rows A, A, B show
			// headers on rows 0 and 2.
			if (!previewStr.equalsIgnoreCase(currentStr)) {
				catalogTv.setText(currentStr);
				catalogLayout.setVisibility(View.VISIBLE);
			} else {
				catalogTv.setText("");
				catalogLayout.setVisibility(View.GONE);
			}
			nameTv.setText(bean.getName());
			// The brand passed in by the caller is shown in red; a blank or absent value means no
			// highlight.
			if (selectedBrand != null && !"".equals(selectedBrand) && selectedBrand.equals(bean.getName())) {
				nameTv.setTextColor(getResources().getColor(R.color.red_color));
			} else {
				nameTv.setTextColor(getResources().getColor(R.color.gray_color1));
			}
			nameTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the name, not the whole row, returns that brand and closes the
					// screen.
					setResult(RESULT_OK, new Intent().putExtra("brand", dataList.get(position).getName()));
					finish();
				}
			});
			return view;
		}

		@Override
		public Object[] getSections() {
			// Sections are not modelled: this returns null, and getSectionForPosition maps every
			// position to 0.
			return null;
		}

		@Override
		public int getPositionForSection(int sectionIndex) {
			// Returns the first row whose uppercased first letter has the char code sectionIndex,
			// or -1 if none matches. For example, 66 matches a row with the letter b.
			for (int i = 0; i < dataList.size(); i++) {
				String l = dataList.get(i).getLetter();
				char firstChar = l.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return 0;
		}

	}
}
