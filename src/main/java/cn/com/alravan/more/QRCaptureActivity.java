package cn.com.alravan.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;

import org.apache.commons.lang.StringUtils;

/**
 * 扫一扫（扫描客户的支付凭证）。
 *
 * Stand-in: the camera scanner is a device and is not rebuilt here. This plain screen lets the
 * user type the voucher code the camera would have read from the QR code; confirming opens
 * TransactionConfirmationActivity with it, as a successful scan does.
 */
public class QRCaptureActivity extends SubPageFragmentActivity {

	private EditText voucher_edit;
	private TextView confirm_btn;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qr_capture);
		setTitle("扫一扫");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);
		getActionBar().setDisplayShowTitleEnabled(true);

		voucher_edit = (EditText) findViewById(R.id.voucher_edit);
		confirm_btn = (TextView) findViewById(R.id.confirm_btn);
		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String voucher = voucher_edit.getText().toString().trim();
				if (StringUtils.isBlank(voucher)) {
					Toast.makeText(QRCaptureActivity.this, "请输入支付凭证码", Toast.LENGTH_LONG).show();
				} else {
					// 扫描结果交给成交确认页面
					Intent it = new Intent(QRCaptureActivity.this, TransactionConfirmationActivity.class);
					it.putExtra("voucher", voucher);
					startActivity(it);
					finish();
				}
			}
		});
	}
}
