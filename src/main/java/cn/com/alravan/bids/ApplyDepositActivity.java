/*
 * Collects the vehicle model bought and its price for one order and posts them to the same apply
 * API the compensation screen uses, with transacted set to "1". init shows a progress dialog and
 * loads the brand catalogue. When the Handler receives code 2000, initView builds three cascading
 * spinners (brand, series, model) and the price form is revealed. Spinner selections keep
 * select_model_id pointing at the chosen model, and the confirm button sends it with the entered
 * price through doCommit. Codes 3000/3001 close the progress dialog, and 3000 shows the server tip
 * in a dialog whose confirm finishes the activity.
 */
package cn.com.alravan.bids;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.ApplyCompensationBaseBean;
import cn.com.alravan.beans.CustomerDetailBrandBaseBean;
import cn.com.alravan.beans.CustomerDetailBrandBean;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ApplyDepositActivity extends SubPageFragmentActivity {

    private ArrayAdapter<String> brand_adapter;
    private ArrayAdapter<String> series_adapter;
    private ArrayAdapter<String> model_adapter;
    /**
     * Brand tree from the server: each brand holds series and each series holds models, and
     * spinner positions index straight into it. getDataFromServer replaces it wholesale with the
     * response data.
     */
    private List<CustomerDetailBrandBean> brands = new ArrayList<CustomerDetailBrandBean>();

    private Spinner deal_brand;
    private Spinner deal_series;
    private Spinner deal_model;
    /**
     * Id of the currently chosen model; it is cleared while a brand or series change rebuilds the
     * lists, and must be non-empty before a commit is sent.
     */
    private String select_model_id;
    private EditText deal_price_edit;
    private TextView deal_price_confirm;
    private RequestQueue mQueue;
    private LinearLayout modify_deal_price_view;
    private Handler handler;
    private CustomProgressDialog progressDialog;
    /**
     * Trimmed price captured when confirm is tapped and later sent as the price parameter.
     */
    private String deal_price;
    private String order_id;
    private CustomDialog customDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.apply_deposit_view);
        init();
    }

    private void init() {
        this.setTitle("申请定金");

        order_id = getIntent().getStringExtra("order_id");
        ((LinearLayout) findViewById(R.id.layout_main)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the background hides the soft keyboard, using the price field's window
                // token, when the input method reports itself active.
                if (((InputMethodManager) ApplyDepositActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).isActive()) {
                    ((InputMethodManager) ApplyDepositActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                            ApplyDepositActivity.this.deal_price_edit.getApplicationWindowToken(), 0);
                }
            }
        });


        modify_deal_price_view = (LinearLayout) findViewById(R.id.modify_deal_price_view);
        // Hidden until the brand list has arrived and the spinners are filled; a failed load
        // leaves it hidden.
        modify_deal_price_view.setVisibility(View.GONE);

        deal_brand = (Spinner) findViewById(R.id.deal_brand);
        deal_series = (Spinner) findViewById(R.id.deal_series);
        deal_model = (Spinner) findViewById(R.id.deal_model);

        deal_price_edit = (EditText) findViewById(R.id.deal_price_edit);

        deal_price_confirm = (TextView) findViewById(R.id.deal_price_confirm);
        deal_price_confirm.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deal_price = deal_price_edit.getText().toString().trim();
                // Sends only when a model is chosen and the price is not blank. The progress
                // dialog is made non-touchable for the commit, unlike the initial load, and stays
                // up until handler code 3000 or 3001.
                if (StringUtils.isNotEmpty(select_model_id) && StringUtils.isNotBlank(deal_price)) {
                    progressDialog.setTouchAble(false);
                    progressDialog.show();
                    ((GlobalVariable) getApplication()).umengEvent(ApplyDepositActivity.this, "APPLY_ALREADY");
                    doCommit();
                } else {
                    messageDialog.showDialogMessage("填写完整的提车信息");
                }
            }
        });

        // This one dialog instance is shared by the catalogue load and the commit, and each of the
        // four handler codes dismisses it.
        progressDialog = new CustomProgressDialog(this);

        // Created once per activity and stopped in onDestroy.
        mQueue = Volley.newRequestQueue(this);


        // 2000/2001: brand list loaded/failed; 3000/3001: commit succeeded/failed
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 2000:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // initView copies brand names into the adapter, so it runs only here,
                        // after the response has filled brands.
                        initView();
                        modify_deal_price_view.setVisibility(View.VISIBLE);
                        break;
                    case 2001:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;
                    case 3000:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        showSuccessTipDialog((String) msg.obj);
                        break;
                    case 3001:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        break;

                    default:
                        break;
                }
            }

        };
        // Touchable during the initial load, in contrast to the commit, which sets it to false.
        progressDialog.setTouchAble(true);
        progressDialog.show();
        getDataFromServer();
    }

    /**
     * Builds the adapters and the cascade listeners. Selecting a brand refills series and models
     * from that brand's first series and picks the first model. Selecting a series refills the
     * models and picks the first, while selecting a model only updates the id. For example brand
     * 2, series 1, model 3 resolves to
     * brands.get(2).getSeries().get(1).getModels().get(3).getId().
     */
    private void initView() {
        brand_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        brand_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        series_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        series_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        model_adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        model_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        for (CustomerDetailBrandBean brandBean : brands) {
            brand_adapter.add(brandBean.getName());
        }
        deal_brand.setAdapter(brand_adapter);
        deal_series.setAdapter(series_adapter);
        deal_model.setAdapter(model_adapter);

        deal_brand.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Cleared before the lists are rebuilt and set again below to the first model of
                // the brand's first series.
                select_model_id = null;
                series_adapter.clear();
                model_adapter.clear();
                series_adapter.notifyDataSetChanged();
                model_adapter.notifyDataSetChanged();


                for (CustomerDetailBrandBean.SeriesBean series : brands.get(position).getSeries()) {
                    series_adapter.add(series.getName());
                }


                // Models come from series 0, matching the series spinner being moved to position 0
                // just below.
                for (CustomerDetailBrandBean.ModelBean model : brands.get(position).getSeries().get(0).getModels()) {
                    model_adapter.add(model.getFull_name());
                }

                series_adapter.notifyDataSetChanged();
                deal_series.setSelection(0, true);

                model_adapter.notifyDataSetChanged();
                deal_model.setSelection(0, true);
                select_model_id = brands.get(position).getSeries().get(0).getModels().get(0).getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        deal_series.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Position -1 means no brand is selected, so nothing is rebuilt. Otherwise the
                // current brand position and this series position select the model list.
                if (deal_brand.getSelectedItemPosition() == -1) {
                    return;
                }

                select_model_id = null;
                model_adapter.clear();
                model_adapter.notifyDataSetChanged();


                for (CustomerDetailBrandBean.ModelBean model : brands.get(deal_brand.getSelectedItemPosition()).getSeries().get(position).getModels()) {
                    model_adapter.add(model.getFull_name());
                }

                model_adapter.notifyDataSetChanged();
                deal_model.setSelection(0, true);
                select_model_id = brands.get(deal_brand.getSelectedItemPosition()).getSeries().get(position).getModels().get(0).getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        deal_model.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Needs both a brand and a series selected before the model position can be
                // resolved to an id.
                if (deal_brand.getSelectedItemPosition() == -1 || deal_series.getSelectedItemPosition() == -1) {
                    return;
                }
                select_model_id = brands.get(deal_brand.getSelectedItemPosition()).getSeries().get(deal_series.getSelectedItemPosition()).getModels().get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Posts an empty parameter map to the brands API. Success stores the data and sends 2000.
     * Failure sends 2001, which only closes the dialog and leaves the price form hidden.
     */
    private void getDataFromServer() {
        String url = ((GlobalVariable) getApplication()).getCustomerGetBrandsAPI();
        Class clazz = CustomerDetailBrandBaseBean.class;
        HashMap<String, String> params = new HashMap<String, String>();
        GsonRequest<CustomerDetailBrandBaseBean> gsonRequest = new GsonRequest<CustomerDetailBrandBaseBean>(
                this,
                1,
                url, clazz,
                new Response.Listener<CustomerDetailBrandBaseBean>() {
                    @Override
                    public void onResponse(CustomerDetailBrandBaseBean baseBean) {
                        brands = baseBean.getData();
                        handler.sendEmptyMessage(2000);
                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        handler.sendEmptyMessage(2001);
                    }
                },
                params);

        mQueue.add(gsonRequest);
    }

    /**
     * Uses the same API as the compensation request, but with transacted "1" and the model id and
     * price instead of contact flags and a reason. The progress dialog is already showing, opened
     * by the confirm handler.
     */
    private void doCommit() {
        String url = ((GlobalVariable) getApplication()).getApplyCompensationAPI();

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("id", order_id);
        params.put("transacted", "1");
        params.put("model_id", select_model_id);
        params.put("price", deal_price);
        GsonRequest<ApplyCompensationBaseBean> gsonRequest = new GsonRequest<ApplyCompensationBaseBean>(
                this,
                1,
                url, ApplyCompensationBaseBean.class,
                new Response.Listener<ApplyCompensationBaseBean>() {
                    @Override
                    public void onResponse(ApplyCompensationBaseBean baseBean) {

                        // With result true the tip is passed in msg.obj to showSuccessTipDialog
                        // via code 3000; otherwise 3001 closes the progress dialog and the
                        // server's errmsg is shown.
                        if (baseBean.isResult()) {
                            Message msg = new Message();
                            msg.what = 3000;
                            msg.obj = baseBean.getData().getTip();
                            handler.sendMessage(msg);

                        } else {
                            handler.sendEmptyMessage(3001);
                            messageDialog.showDialogMessage(baseBean.getErrmsg());
                        }
                    }
                },
                new GsonErrorListener(this) {
                    @Override
                    public void onGsonErrorRespinse(VolleyError error) {
                        // A failed request only closes the progress dialog; the form stays filled
                        // so it can be confirmed again.
                        handler.sendEmptyMessage(3001);
                    }
                },
                params);

        mQueue.add(gsonRequest);
    }

    /**
     * Pause and resume are forwarded to the application object's hooks before the superclass
     * calls.
     */
    @Override
    protected void onPause() {
        ((GlobalVariable) getApplication()).umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((GlobalVariable) getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if (progressDialog != null || progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Stops the queue created in init before the superclass teardown.
        mQueue.stop();
        super.onDestroy();
    }

    /**
     * Same tip dialog as on the compensation screen: confirming dismisses it and finishes the
     * activity, while cancelling only dismisses it.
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
}
