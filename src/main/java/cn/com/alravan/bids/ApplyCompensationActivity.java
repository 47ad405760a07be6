/*
 * Collects a compensation request for one order and posts it to the server. onCreate reads the
 * order id from the launching Intent and wires two radio pairs that set the contact and godealer
 * flags to "1" or "0". It also guards the commit button, which calls doCommit to send a POST
 * through Volley. The response and error listeners hand results back to a Handler by message code.
 * The Handler closes the progress dialog and, on success, shows the server's tip in a dialog whose
 * confirm button finishes the activity.
 */
package cn.com.alravan.bids;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ApplyCompensationBaseBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.Util;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.HashMap;

public class ApplyCompensationActivity extends SubPageFragmentActivity {
    private static final String LOGTAG = "ApplyCompensationActivity:";
    /**
     * Message codes the Volley callbacks send to handler; HTTP_SUCCESS carries the server's tip
     * string in msg.obj.
     */
    private static final int HTTP_SUCCESS = 1001;
    private static final int HTTP_ERROR = 1002;
    private TextView commitBtn;
    private RadioButton rb11, rb12, rb21, rb22;
    private EditText content;
    private String order_id;
    private RequestQueue mRequestQueue;
    private Handler handler = null;
    private CustomDialog customDialog;
    /**
     * Stays null until rb11 ("1") or rb12 ("0") is checked; the commit button refuses to send
     * while this or godealer is null. No listener sets it back to null, so once chosen it stays
     * set.
     */
    private String contact = null;
    private String godealer = null;
    /**
     * Created lazily in showDialog and set back to null in dismissDialog, so each commit builds a
     * fresh dialog.
     */
    private CustomProgressDialog customProgressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.apply_compensation_view);
        this.setTitle("申请补偿金");

        order_id = getIntent().getStringExtra("order_id");
        ((LinearLayout) findViewById(R.id.layout_main)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background hides the soft keyboard, using the reason field's window
                // token, but only when the input method reports itself active.
                if (((InputMethodManager) ApplyCompensationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
                    ((InputMethodManager) ApplyCompensationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            ApplyCompensationActivity.this.content.getApplicationWindowToken(), 0);
                }
            }
        });

        rb11 = (RadioButton) findViewById(R.id.rb11);
        rb11.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    contact = "1";
                }
            }
        });
        rb12 = (RadioButton) findViewById(R.id.rb12);
        rb12.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    contact = "0";
                }
            }
        });
        rb21 = (RadioButton) findViewById(R.id.rb21);
        rb21.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Second radio pair: rb21 records "1" and rb22 records "0" for the godealer
                    // parameter.
                    godealer = "1";
                }
            }
        });
        rb22 = (RadioButton) findViewById(R.id.rb22);
        rb22.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    godealer = "0";
                }
            }
        });

        content = (EditText) findViewById(R.id.content);
        commitBtn = (TextView) findViewById(R.id.commitBtn);
        commitBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The send path needs both radio groups answered and a count of 20 or more from
                // Util.strCharacterCount on the trimmed reason; a count of 19 shows the warning
                // dialog and sends nothing.
                int strCount = Util.strCharacterCount(content.getText().toString().trim());

                if (contact == null || godealer == null) {
                    messageDialog.showDialogMessage("填写完整的提车信息");
                } else {
                    if (strCount < 20) {
                        messageDialog.showDialogMessage("请输入不少于10个汉字的原因");
                    } else {
                        ((GlobalVariable) getApplication()).umengEvent(ApplyCompensationActivity.this, "APPLY_NO");
                        doCommit();
                    }
                }
            }
        });

        // Created in onCreate, so it is bound to the main thread's looper; the network callbacks
        // post here and the dialog work runs on that thread. Both codes dismiss the progress
        // dialog, and only HTTP_SUCCESS goes on to the tip dialog.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case HTTP_SUCCESS:
                        dismissDialog();
                        showSuccessTipDialog((String) msg.obj);
                        break;
                    case HTTP_ERROR:
                        dismissDialog();
                        break;

                    default:
                        break;
                }
            }

        };

    }

    /**
     * Shows the blocking progress dialog, then posts id, transacted "0", the two flags and the
     * trimmed reason. The deposit screen posts to the same API with transacted "1" and a model and
     * price instead.
     */
    private void doCommit() {
        showDialog();
        // Built on first commit and reused by later ones; onDestroy stops it and clears the field.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", order_id);
        params.put("transacted", "0");
        params.put("contact", contact);
        params.put("godealer", godealer);
        params.put("reason", content.getText().toString().trim());
        GsonRequest<ApplyCompensationBaseBean> gsonRequest = new GsonRequest<ApplyCompensationBaseBean>(
                this,
                1,// 参数的传递方式 1为POST 0为GET
                ((GlobalVariable) this.getApplication()).getApplyCompensationAPI(),// URL
                ApplyCompensationBaseBean.class,//基类的类型 最终在listener的onResponse()中返回
                new Response.Listener<ApplyCompensationBaseBean>() {

                    @Override
                    public void onResponse(ApplyCompensationBaseBean bean) {
                        // With result true the tip travels in the message to showSuccessTipDialog;
                        // otherwise the error code closes the progress dialog and the server's
                        // errmsg is shown in the message dialog.
                        if (bean.isResult()) {
                            Message msg = new Message();
                            msg.what = HTTP_SUCCESS;
                            msg.obj = bean.getData().getTip();
                            handler.sendMessage(msg);
                        } else {//异常提示
                            handler.sendEmptyMessage(HTTP_ERROR);
                            messageDialog.showDialogMessage(bean.getErrmsg());
                        }
                        FileUtil.saveLog(LOGTAG + "doCommit|onResponse");
                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // A failed request only closes the progress dialog here and writes a log
                        // line.
                        handler.sendEmptyMessage(HTTP_ERROR);
                        FileUtil.saveLog(LOGTAG + "doCommit|onGsonErrorRespinse");
                    }
                },
                params
        );
        mRequestQueue.add(gsonRequest);
    }

    /**
     * Builds a confirm dialog showing the tip: confirming dismisses it and finishes the activity,
     * while cancelling only dismisses it and leaves the form open.
     */
    private void showSuccessTipDialog(String tip) {
        CustomDialog.Builder builder = new CustomDialog.Builder(
                this, "提交成功", "确定");
        builder.content(tip);
        builder.contentColor(getResources().getColor(R.color.gray_color2));
        builder.positiveColor(getResources().getColor(R.color.red_color));
        customDialog = builder.build();
        customDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                customDialog.dismiss();
                finish();
            }

            @Override
            public void onCancelClick() {
                customDialog.dismiss();
            }
        });
        customDialog.show();
    }

    private void showDialog() {
        // Flags are set only when the dialog is created; back presses and outside touches cannot
        // close it, so it stays until the handler or onDestroy dismisses it.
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
            // Nulling the field makes the next showDialog build a new instance.
            customProgressDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mRequestQueue != null) {
            // Stops the queue's dispatchers and clears the field; the progress dialog is then
            // dismissed so it is not left showing over a destroyed activity.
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
}
