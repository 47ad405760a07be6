/*
 * Shows the about screen. It sets the title and an up-arrow action bar without the home icon,
 * hides the tv view, and fills text with a version label read from the application object.
 */
package cn.com.alravan.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;

/** 关于我们 */
public class AboutActivity extends SubPageFragmentActivity {

	private TextView text;

	private TextView tv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		setTitle("关于我们");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);
		// The cast throws ClassCastException unless the manifest's application class is
		// GlobalVariable.
		GlobalVariable g = (GlobalVariable) getApplication();
		tv = (TextView) findViewById(R.id.tv);
		tv.setVisibility(View.GONE);
		text = (TextView) findViewById(R.id.text);
		text.setText("版本：" + g.getVersion());
		
	}
	
}
