/*
 * Records which car model a customer test-drove and on what date, either as a new entry or by
 * editing an existing one. On creation it asks the server for a brand → series → model tree, then
 * fills three cascading spinners. In modify mode it restores the brand, series and model ids
 * passed in the intent. A date row opens a calendar dialog that stores the date as epoch seconds.
 * Network callbacks report to a Handler with codes 2000/2001 (loading) and 3000/3001 (saving); a
 * successful save returns the feed fields to the caller and finishes.
 */
package cn.com.alravan.customer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.beans.CustomerDetailActionBaseBean;
import cn.com.alravan.beans.CustomerDetailBrandBaseBean;
import cn.com.alravan.beans.CustomerDetailBrandBean;
import cn.com.alravan.util.FileUtil;
import cn.com.alravan.util.http.GsonErrorListener;
import cn.com.alravan.util.http.GsonRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import cn.com.alravan.widget.CustomProgressDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * 记录试驾车型
 *
 */
public class ModifyDriveModelActivity extends SubPageFragmentActivity{

    /**
     * Replaced wholesale by the server response; the brand spinner's positions index straight into
     * this list, and series and model positions index into its nested lists.
     */
    private List<CustomerDetailBrandBean> brands = new ArrayList<CustomerDetailBrandBean>();

    /**
     * Shown during both the initial load and the save, dismissed by the handler, and set to null
     * in onDestroy.
     */
    private CustomProgressDialog progressDialog;
    private Handler handler;
    private RequestQueue mQueue;

    private boolean isModifyFlag = false;//是否更改

    private CalendarDialog calendarDialog;
    /**
     * Epoch seconds, not milliseconds, so every use with Calendar or the calendar dialog
     * multiplies by 1000; the value 0 stands for "no date" and blocks submission.
     */
    private long drive_date_seconds = 0;
    /**
     * Used both to display the date and to parse the intent's drive_date extra, so that extra must
     * be in yyyy-MM-dd form.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private Spinner drive_brand;
    private Spinner drive_series;
    private Spinner drive_model;
    private ArrayAdapter<String> brand_adapter;
    private ArrayAdapter<String> series_adapter;
    private ArrayAdapter<String> model_adapter;

    private RelativeLayout drive_date_layout;
    private TextView drive_date;

    private TextView drive_model_confirm;

    /**
     * The model id actually sent on submit; the spinner listeners set it to null while the lists
     * rebuild, then set it again.
     */
    private String select_model_id;

    /**
     * Read from the intent; sent with the save request and copied into the returned feed map.
     */
    private String action_id;
    private String brand_id;//试驾品牌id
    private String series_id;//试驾车系id
    private String model_id;//试驾车型id
    private String drive_date_time;//试驾日期

    private LinearLayout modify_drive_model_view;

    private int position;//feed位置，提交成功后回传

    private int series_pos = 0;//修改时要恢复的车系位置，由品牌监听使用一次
    private int model_pos = 0;//修改时要恢复的车型位置，由车系监听使用一次

    /**
     * Filled only after a successful save and handed back to the caller as an intent extra.
     */
    private HashMap<String, Object> feedMap = new HashMap<String, Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_drive_model_view);

        init();
    }

    /**
     * The order matters: views and dialogs are bound first, then the handler is created before any
     * request can post to it. initData needs the drive_date view, and the brand request is started
     * last, behind a progress dialog.
     */
    private void init() {
        setTitle("记录试驾车型");

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        modify_drive_model_view = (LinearLayout) findViewById(R.id.modify_drive_model_view);
        modify_drive_model_view.setVisibility(View.GONE);

        drive_date_layout = (RelativeLayout) findViewById(R.id.drive_date_layout);
        drive_date_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Preselects the stored date, converting seconds to milliseconds for the dialog.
                if (calendarDialog != null && !calendarDialog.isShowing()) {
                    calendarDialog.show();
                    calendarDialog.setSelectedDate(drive_date_seconds * 1000);
                }
            }
        });
        drive_date = (TextView) findViewById(R.id.drive_date);

        drive_brand = (Spinner) findViewById(R.id.drive_brand);
        drive_series = (Spinner) findViewById(R.id.drive_series);
        drive_model = (Spinner) findViewById(R.id.drive_model);

        drive_model_confirm = (TextView) findViewById(R.id.drive_model_confirm);
        drive_model_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submits only when a model id is set and the date is nonzero; the analytics event
                // below is sent on every tap, whether or not anything is submitted.
                if (StringUtils.isNotEmpty(select_model_id) && drive_date_seconds != 0) {
                    progressDialog.setTouchAble(false);
                    progressDialog.show();
                    modifyDriveModel();
                } else {
                    // 当所有字段填写不完整时，弹出提示
                    messageDialog.showDialogMessage("资料不完整，无法提交！");
                }
                ((GlobalVariable)getApplication()).umengEvent(ModifyDriveModelActivity.this, "RECORD_DRIVE");
            }
        });

        calendarDialog = new CalendarDialog(this);
        calendarDialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Treated as seconds, matching how the rest of the class uses the value, and shown
                // via the same yyyy-MM-dd format.
                drive_date_seconds =  calendarDialog.getSelectedDate();
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(drive_date_seconds*1000);
                drive_date.setText(dateFormat.format(calendar.getTime()));

                calendarDialog.dismiss();
            }
        });

        progressDialog = new CustomProgressDialog(this);
        mQueue = Volley.newRequestQueue(this);

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // 2000 and 2001 finish the brand load, 3000 and 3001 finish the save; every case
                // dismisses the progress dialog first.
                switch (msg.what) {
                    case 2000:
                        if (progressDialog != null && progressDialog.isShowing()) {
                            progressDialog.dismiss();
                        }
                        // The spinners are built only once the brands have arrived, and the form
                        // stays hidden until then; on 2001 it stays hidden.
                        initView();
                        modify_drive_model_view.setVisibility(View.VISIBLE);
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
                        // setResult has already been called in the save response, so finishing
                        // here delivers the feed map to the caller.
                        finish();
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

        initData();

        progressDialog.setTouchAble(true);
        progressDialog.show();
        getDataFromServer();
    }

    private void initData() {
        action_id = getIntent().getStringExtra("action_id");
        // Falls back to 1 when the caller passes no position.
        position = getIntent().getIntExtra("position", 1);

        isModifyFlag = getIntent().getBooleanExtra("isModifyFlag", false);
        if (isModifyFlag) {
            brand_id = getIntent().getStringExtra("brand_id");
            series_id = getIntent().getStringExtra("series_id");
            model_id = getIntent().getStringExtra("model_id");

            // Preset so the edited model id is known before the spinners exist; the spinner
            // listeners overwrite it once they fire.
            select_model_id = model_id;

            drive_date_time = getIntent().getStringExtra("drive_date");
            drive_date.setText(drive_date_time);
            try {
                Date d = dateFormat.parse(drive_date_time);
                // Parsing gives local midnight of that day; if parsing fails, drive_date_seconds
                // stays 0 and confirm refuses to submit until a date is picked.
                drive_date_seconds = d.getTime()/1000;
            } catch (ParseException e) {
                FileUtil.saveLog(Log.getStackTraceString(e));
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            drive_date.setText(dateFormat.format(calendar.getTime()));
            // A new record defaults to now, so the stored seconds include the current time of day
            // even though only the date is displayed.
            drive_date_seconds = new Date().getTime()/1000;
        }

    }

    /**
     * Only the brand adapter is filled here; the series and model adapters stay empty until the
     * brand listener runs.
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
        drive_brand.setAdapter(brand_adapter);
        drive_series.setAdapter(series_adapter);
        drive_model.setAdapter(model_adapter);

        drive_brand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Cleared first so no stale id from the previous brand survives while the lists
                // are rebuilt.
                select_model_id = null;

                series_adapter.clear();
                model_adapter.clear();

                series_adapter.notifyDataSetChanged();
                model_adapter.notifyDataSetChanged();

                for (CustomerDetailBrandBean.SeriesBean seriesBean : brands.get(position).getSeries()) {
                    series_adapter.add(seriesBean.getName());
                }
                // Models always come from series 0 of the new brand; this relies on each brand
                // having at least one series and each series at least one model.
                for (CustomerDetailBrandBean.ModelBean modelBean : brands.get(position).getSeries().get(0).getModels()) {
                    model_adapter.add(modelBean.getFull_name());
                }

                series_adapter.notifyDataSetChanged();
                // series_pos is used once, for the restore in modify mode, then reset so later
                // brand changes made by the user start at the first series.
                drive_series.setSelection(series_pos, true);
                series_pos = 0;

                model_adapter.notifyDataSetChanged();
                drive_model.setSelection(0, true);

                // Defaults to the first model of series 0; if the series listener then runs for a
                // restored series, it replaces this id.
                select_model_id = brands.get(position).getSeries().get(0).getModels().get(0).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        drive_series.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                // -1 is AdapterView's invalid position, meaning no brand is selected yet, so there
                // is no brand whose series list could be indexed.
                if (drive_brand.getSelectedItemPosition() != -1) {
                    select_model_id = null;
                    model_adapter.clear();
                    model_adapter.notifyDataSetChanged();

                    for (CustomerDetailBrandBean.ModelBean modelBean : brands.get(drive_brand.getSelectedItemPosition()).getSeries().get(position).getModels()) {
                        model_adapter.add(modelBean.getFull_name());
                    }
                    model_adapter.notifyDataSetChanged();
                    // model_pos is consumed once here, mirroring series_pos in the brand listener.
                    drive_model.setSelection(model_pos, true);
                    model_pos = 0;

                    select_model_id = brands.get(drive_brand.getSelectedItemPosition()).getSeries().get(position).getModels().get(0).getId();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        drive_model.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                if (drive_brand.getSelectedItemPosition() != -1 && drive_series.getSelectedItemPosition() != -1) {
                    // Maps the three spinner positions into the nested brands list to get the
                    // chosen model's id.
                    select_model_id = brands.get(drive_brand.getSelectedItemPosition()).getSeries().get(drive_series.getSelectedItemPosition()).getModels().get(position).getId();
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // The positions are resolved in order because the series and model lists belong to the
        // chosen brand and series. An id with no match falls back to index 0 at that level.
        // Selecting the brand starts a chain: the brand listener restores series_pos, which fires
        // the series listener, which restores model_pos.
        if (isModifyFlag) {
            // Stays 0 if brand_id matches no brand in the list.
            int brand_pos = 0;
            for (int i = 0; i < brands.size(); i++) {
                if (brand_id.equals(brands.get(i).getId())) {
                    brand_pos = i;
                    break;
                }
            }
            for (int i = 0; i < brands.get(brand_pos).getSeries().size(); i++) {
                if (series_id.equals(brands.get(brand_pos).getSeries().get(i).getId())) {
                    series_pos = i;
                    break;
                }
            }

            for (int i = 0; i < brands.get(brand_pos).getSeries().get(series_pos).getModels().size(); i++) {
                if (model_id.equals(brands.get(brand_pos).getSeries().get(series_pos).getModels().get(i).getId())) {
                    model_pos = i;
                    break;
                }
            }
            // This is the only explicit selection; the existing restore chain follows from it.
            drive_brand.setSelection(brand_pos, true);

        }

    }

    private void getDataFromServer() {
        String url = ((GlobalVariable) getApplication()).getCustomerGetBrandsAPI();

        Class c = CustomerDetailBrandBaseBean.class;
        HashMap<String, String> map = new HashMap<String, String>();
        // Volley method 1 is POST; the request has an empty parameter map.
        GsonRequest<CustomerDetailBrandBaseBean> gsonRequest = new GsonRequest<CustomerDetailBrandBaseBean>(this, 1, url, c,
                new Response.Listener<CustomerDetailBrandBaseBean>() {
                    @Override
                    public void onResponse(CustomerDetailBrandBaseBean baseBean) {
                        // Runs on the main thread, so initView, triggered through message 2000,
                        // reads the fully replaced list.
                        brands = baseBean.getData();

                        handler.sendEmptyMessage(2000);
                    }
                }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // Only the progress dialog is dismissed; the form stays hidden and nothing retries
                // the request.
                handler.sendEmptyMessage(2001);
            }
        }, map);
        mQueue.add(gsonRequest);
    }

    private void modifyDriveModel() {
        String url = ((GlobalVariable) getApplication()).getCustomerModifyModelAPI();

        HashMap<String, String> map = new HashMap<String, String>();
        map.put("action_id", action_id);
        map.put("model_id", select_model_id);
        // Sent as a decimal string of epoch seconds, for example 86400 for one day after the
        // epoch.
        map.put("date", drive_date_seconds+"");

        GsonRequest<CustomerDetailActionBaseBean> gsonRequest = new GsonRequest<>(this, 1, url, CustomerDetailActionBaseBean.class, new Response.Listener<CustomerDetailActionBaseBean>() {
            @Override
            public void onResponse(CustomerDetailActionBaseBean baseBean) {
                if (baseBean.isResult()) {
                    // The caller receives these keys in a HashMap extra under "feed_map"; the
                    // view_type and feed_type values are fixed.
                    feedMap.put("view_type", 6);
                    feedMap.put("feed_type", "SalesCustomerAction_3");
                    feedMap.put("feed_action_id", action_id);
                    feedMap.put("feed_create_time", baseBean.getData().getCreate_time());
                    feedMap.put("feed_content", baseBean.getData().getBlock().getContent());
                    feedMap.put("feed_drive_date", baseBean.getData().getBlock().getDrive_date());
                    //有试驾日期时才记录车型信息
                    if (StringUtils.isNotEmpty(baseBean.getData().getBlock().getDrive_date())) {
                        feedMap.put("feed_model_id", baseBean.getData().getBlock().getModel().getId());
                        feedMap.put("feed_model_full_name", baseBean.getData().getBlock().getModel().getFull_name());
                        feedMap.put("feed_series_id",  baseBean.getData().getBlock().getModel().getSeries().getId());
                        feedMap.put("feed_series_name",  baseBean.getData().getBlock().getModel().getSeries().getName());
                        feedMap.put("feed_brand_id",  baseBean.getData().getBlock().getModel().getBrand().getId());
                    }


                    // position is echoed back unchanged so the caller can tell which item the
                    // result belongs to.
                    Intent it = new Intent();
                    it.putExtra("position", position);
                    it.putExtra("feed_map", feedMap);
                    setResult(RESULT_OK, it);

                    handler.sendEmptyMessage(3000);
                } else {
                    // The server said no: the dialog is dismissed, the server's errmsg is shown
                    // and the screen stays open, so the user can correct the entry and resubmit.
                    handler.sendEmptyMessage(3001);
                    messageDialog.showDialogMessage(baseBean.getErrmsg());
                }
            }
        }, new GsonErrorListener(this) {
            @Override
            public void onGsonErrorRespinse(VolleyError error) {
                // A network or parse failure only dismisses the dialog; no result is set and the
                // screen stays open.
                handler.sendEmptyMessage(3001);
            }
        }, map);
        mQueue.add(gsonRequest);
    }

    @Override
    protected void onPause() {
        ((GlobalVariable)getApplication()).umengOnPause(this);
        super.onPause();
    }

    @Override
    protected void onResume() {
        ((GlobalVariable)getApplication()).umengOnResume(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before the window goes away; the null reference is why the handler checks for
        // null before dismissing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        // Stops the request queue's dispatchers, so requests still queued are not processed after
        // the screen is destroyed.
        mQueue.stop();
        super.onDestroy();
    }
}
