package cn.com.alravan.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.android.volley.RequestQueue;

/**
 * Builds the timeline of one customer for CustomerDetailActivity. The rows are keyed exactly as
 * for the clue customer, so the layouts and the handler messages (4000 remark, 4001 reserve date,
 * 6000 failure reason, 7000 follow remark, 9000 reward help) are those of ClueCustomerDetailAdapter.
 * The drive and deal editors are started on CustomerDetailActivity, whose onActivityResult takes
 * DRIVE_REQUEST_CODE (100) and DEAL_REQUEST_CODE (200).
 */
public class CustomerDetailAdapter extends ClueCustomerDetailAdapter {

	private Context context;

	/**
	 * The context must be the CustomerDetailActivity that owns the list.
	 */
	public CustomerDetailAdapter(Context pContext, RequestQueue mQueue, Handler pHandler) {
		super(pContext, mQueue, pHandler);
		this.context = pContext;
	}

	@Override
	protected void startActivityForResult(Intent intent, int requestCode) {
		((CustomerDetailActivity) context).startActivityForResult(intent, requestCode);
	}
}
