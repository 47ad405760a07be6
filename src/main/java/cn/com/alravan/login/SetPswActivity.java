/*
 * Forces the user to choose a new password when the stored login data requires it. The fields,
 * clear buttons and confirm button follow the same watcher rules as the reset screen, but only the
 * password is posted. On success the login data already held by the application is marked as no
 * longer needing a change, and the avatar upload or series screen opens. The back key and the up
 * button are both disabled, so this screen can only be left by submitting.
 */
package cn.com.alravan.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.beans.LoginBean;
import cn.com.alravan.mine.OnSalesSeriesActivity;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class SetPswActivity extends Activity {


    private TextView comfirm_btn;
    private EditText new_psw;
    private EditText confirm_psw;
    /**
     * Latest text of new_psw; this is the value sent.
     */
    private String oldStr;
    /**
     * Latest text of confirm_psw, compared with oldStr on confirm.
     */
    private String newStr;


    /**
     * Clear buttons, visible only while their field has text.
     */
    private TextView del_num1;
    private TextView del_num2;
    private CustomProgressDialog progressDialog;
    private RequestQueue mQueue;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_psw);

        progressDialog = new CustomProgressDialog(this);

        setTitle("重置密码");
        // Up navigation is off, matching the back key being swallowed in onKeyDown.
        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        initViews();
    }

    private void initViews(){

        comfirm_btn = (TextView) findViewById(R.id.confirm_btn);
        // Starts disabled; the watchers enable it once both fields have text.
        comfirm_btn.setEnabled(false);
        comfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both strings are non-empty once the button is enabled; equal text submits,
                // anything else shows the mismatch toast.
                if (StringUtils.equals(oldStr, newStr)){
                    progressDialog.show();
                    progressDialog.setTouchAble(false);
                    submit();
                } else {
                    Toast.makeText(SetPswActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
                }
            }
        });

        new_psw = (EditText) findViewById(R.id.new_psw);
        new_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                oldStr = new_psw.getText().toString();
                if(StringUtils.isEmpty(oldStr)){
                    del_num1.setVisibility(View.GONE);
                } else {
                    del_num1.setVisibility(View.VISIBLE);
                }

                // Same check in both watchers, so the last field edited sets the final state.
                if (!StringUtils.isEmpty(new_psw.getText().toString()) && !StringUtils.isEmpty(confirm_psw.getText().toString())){
                    comfirm_btn.setEnabled(true);
                } else {
                    comfirm_btn.setEnabled(false);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }
            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        confirm_psw = (EditText) findViewById(R.id.confirm_psw);
        confirm_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {

                newStr = confirm_psw.getText().toString();
                if(StringUtils.isEmpty(newStr)){
                    del_num2.setVisibility(View.GONE);
                } else {
                    del_num2.setVisibility(View.VISIBLE);
                }

                if (!StringUtils.isEmpty(new_psw.getText().toString()) && !StringUtils.isEmpty(confirm_psw.getText().toString())){
                    comfirm_btn.setEnabled(true);
                } else {
                    comfirm_btn.setEnabled(false);
                }

            }
            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }
            @Override
            public void afterTextChanged(Editable arg0) {

            }
        });

        // The watchers reach these views only on later text changes, after initViews has assigned
        // them.
        del_num1 = (TextView) findViewById(R.id.del_num1);
        del_num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, which hides the button and disables confirm.
                new_psw.setText("");
            }
        });

        del_num2 = (TextView) findViewById(R.id.del_num2);
        del_num2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm_psw.setText("");
            }
        });

    }

    private void submit(){
        String url = ((GlobalVariable) getApplication()).getSetPswAPI();

        FileUtil.saveLog(url);

        Map<String, String> map = new HashMap<>();
        // The body holds only the password; the endpoint comes from the application object.
        map.put("password", oldStr);

        if (mQueue == null) {
            // Built once from this activity's context and reused on later submits.
            mQueue = Volley.newRequestQueue(this);
        }
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, url, LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean loginBean) {
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // Reads the login data already stored in the application instead of the
                        // response body, and clears its need_change_password flag so later checks
                        // skip this screen.
                        LoginBean.LoginDataBean data = ((GlobalVariable) getApplication()).getLoginData();
                        data.getUser().setNeed_change_password(false);
                        ((GlobalVariable)getApplication()).setLoginData(data);

                        // An empty avatar opens the upload screen; any other case opens
                        // OnSalesSeriesActivity.
                        if(StringUtils.isEmpty(data.getUser().getAvatar())){
                            Intent intent = new Intent(SetPswActivity.this, UploadAvatorActivity.class);
                            // No task flags are set; finish() below removes this screen so back
                            // from the next one does not return here.
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(SetPswActivity.this, OnSalesSeriesActivity.class);
                            startActivity(intent);
                        }
                        finish();
                    }
                }, new GsonErrorListener(this) {

                    // On error only the dialog closes, leaving the typed text for another try.
                    public void onGsonErrorRespinse(VolleyError error){
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                    }
        }, map);

        mQueue.add(gsonRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissed so the dialog does not outlive its window; the queue is then stopped and
        // dropped.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        if (mQueue != null) {
            mQueue.stop();
            mQueue = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key so the user cannot leave before setting a password; other keys get
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
