/*
 * Lets a user set a new password after verification, using the code and phone handed over in the
 * starting Intent. Two text watchers keep each field's clear button and the confirm button in step
 * with what has been typed. On confirm, matching entries are posted with the code, phone, client
 * secret and push registration ID. The returned login data is stored in the application object and
 * decides which screen opens next. The request queue and progress dialog are kept in fields and
 * released in onDestroy.
 */
package cn.com.alravan.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.HomeActivity;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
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
import cn.jpush.android.api.JPushInterface;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class ResetPswActivity extends SubPageFragmentActivity {

    /**
     * Disabled until both password fields hold text; the two watchers switch it on and off.
     */
    private TextView comfirm_btn;
    private EditText new_psw;
    private EditText confirm_psw;
    /**
     * Latest text of new_psw, written by its watcher; this is the value sent as the password.
     */
    private String oldStr;
    /**
     * Latest text of confirm_psw, compared with oldStr before submitting.
     */
    private String newStr;
    private String code;
    private String phone;

    /**
     * Clear buttons for new_psw and confirm_psw, shown only while their field has text.
     */
    private TextView del_num1;
    private TextView del_num2;

    private CustomProgressDialog progressDialog;

    private RequestQueue mQueue;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_psw);
        progressDialog = new CustomProgressDialog(this);
        setTitle("重置密码");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);
        getActionBar().setDisplayShowTitleEnabled(true);
        // Both extras go unchanged into the request body; getStringExtra yields null when an extra
        // is absent.
        code = getIntent().getStringExtra("code");
        phone = getIntent().getStringExtra("phone");
        initViews();
    }

    private void initViews(){

        comfirm_btn = (TextView) findViewById(R.id.confirm_btn);
        // Starts disabled because both fields begin empty.
        comfirm_btn.setEnabled(false);
        comfirm_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is only enabled after both watchers have stored non-empty text, so
                // both strings are set here; e.g. "abc" and "abd" show the mismatch toast, while
                // "abc" and "abc" submit.
                if (StringUtils.equals(oldStr, newStr)){
                    // Shown before submit() so it covers the whole request; both response
                    // callbacks dismiss it.
                    progressDialog.show();
                    progressDialog.setTouchAble(false);
                    submit();

                } else {
                    Toast.makeText(ResetPswActivity.this, "两次密码输入不一致", Toast.LENGTH_LONG).show();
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

                // Both watchers run this same check, so the button is correct whichever field
                // changed last; e.g. "a" with an empty confirmation keeps it disabled.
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

        // Assigned after the watchers are attached; the watchers touch these views only on later
        // text changes, after initViews has returned.
        del_num1 = (TextView) findViewById(R.id.del_num1);
        del_num1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires the watcher, which hides this button and disables
                // confirm.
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
        // The endpoint comes from the application object and is logged before use.
        String url = ((GlobalVariable) getApplication()).getResetPswAPI();

        FileUtil.saveLog(url);

        Map<String, String> map = new HashMap<>();
        // The first field's text is sent; it equals the confirmation by this point.
        map.put("password", oldStr);
        map.put("code", code);
        map.put("phone", phone);
        map.put("client_secret", ((GlobalVariable) getApplication()).getClient_secret());
        // The push registration ID is sent as device_token.
        String regiId = JPushInterface.getRegistrationID(getApplicationContext());
        map.put("device_token", regiId);

        // The queue is created on the first submit and reused for later ones.
        if (mQueue == null) {
            mQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // POST whose response is parsed into LoginBean, with map passed as the request parameters.
        GsonRequest<LoginBean> gsonRequest = new GsonRequest<>(this, Request.Method.POST, url, LoginBean.class,
                new Response.Listener<LoginBean>() {
                    @Override
                    public void onResponse(LoginBean loginBean) {
                        // Guarded because onDestroy sets the dialog to null.
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }

                        // The returned login data replaces what the application holds and the
                        // phone becomes the stored account; later screens read both from there.
                        LoginBean.LoginDataBean data = loginBean.getData();
                        ((GlobalVariable)getApplication()).setLoginData(data);
                        ((GlobalVariable) getApplication()).setAccount(phone);

                        // Checks run in order: forced password change, then missing avatar, then
                        // series setup, else home; e.g. no forced change and an empty avatar opens
                        // UploadAvatorActivity whatever need_set_series says.
                        if(data.getUser().isNeed_change_password()){
                            Intent it = new Intent(ResetPswActivity.this, SetPswActivity.class);
                            // NEW_TASK with CLEAR_TASK makes the target the root of a fresh task,
                            // so back cannot return to the login screens.
                            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(it);
                            finish();
                        } else {
                            if(StringUtils.isEmpty(data.getUser().getAvatar())){
                                Intent it = new Intent(ResetPswActivity.this, UploadAvatorActivity.class);
                                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(it);
                                finish();
                            } else {
                                if (data.getUser().isNeed_set_series()){

                                    Intent it = new Intent(ResetPswActivity.this, OnSalesSeriesActivity.class);
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(it);
                                    finish();

                                } else {

                                    Intent it = new Intent(ResetPswActivity.this, HomeActivity.class);
                                    it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    startActivity(it);
                                    finish();

                                }
                            }
                        }
                    }
                }, new GsonErrorListener(this) {

            // On error only the dialog is closed; the fields keep their text so the user can try
            // again.
            public void onGsonErrorRespinse(VolleyError error){
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        }, map);

        // Volley runs the request off the main thread and delivers the callbacks on it.
        mQueue.add(gsonRequest);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mQueue != null) {
            // Stops the queue's dispatch threads and drops the reference along with the activity.
            mQueue.stop();
            mQueue = null;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            // Dismissed here so the dialog does not outlive its window.
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
