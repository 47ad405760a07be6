/*
 * Shows the user's account balance and bonus, loaded from the account API, and opens a detail
 * screen for each. Both creation paths set the layout and then build the view, and building the
 * view always sends a new request. The request is tagged with TAG and queued through
 * GlobalVariable, and onDestroy cancels everything under that tag. InitRequestHandler routes the
 * result to initSuccess, which casts the parsed data to AccountData, stores it and fills the
 * hidden content area, or to initError, which closes the waiting dialog and shows a toast.
 */
package cn.com.alravan.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseSubPageFragmentActivity;
import cn.com.alravan.model.AccountData;
import cn.com.alravan.model.BaseBean;
import com.android.volley.VolleyError;
import cn.com.alravan.utils.AppExtUtils;
import cn.com.alravan.utils.parser.BaseGsonParser;
import cn.com.alravan.utils.volley.BaseRequest;
import cn.com.alravan.utils.volley.RequestBuilder;
import cn.com.alravan.utils.volley.RequestListener;

public class AccountActivity extends BaseSubPageFragmentActivity
        implements View.OnClickListener {

    /**
     * Serves as the request tag: executeInit queues under it and onDestroy cancels by it, so it
     * must stay the same in both places.
     */
    public static final String TAG = AccountActivity.class.getSimpleName();

    private AccountData accountData;

    private View contentLayout;

    private View balanceLayout;
    private TextView balanceText;

    private View bonusLayout;
    private TextView bonusText;


    @Override
    protected void onBaseCreate() {
        setContentView(R.layout.mine_account_layout);
        initData();
        initView();
    }

    @Override
    protected void onBaseCreate(Bundle savedInstanceState) {
        setContentView(R.layout.mine_account_layout);
        restoreData(savedInstanceState);
        initView();
    }

    @Override
    protected void onBaseSaveInstanceState(Bundle outState) {
        saveData(outState);
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag before the activity is torn down means Volley will not deliver a late
        // response to handlers that touch this activity's views.
        GlobalVariable.getInstance().cancelAllRequests(TAG);
        super.onDestroy();
    }


    private void initData() {

    }

    private void restoreData(Bundle savedInstanceState) {

    }

    private void saveData(Bundle outState) {

    }

    private void assignData(AccountData accountData) {
        this.accountData = accountData;
    }


    private void initView() {
        setTitle("我的账户");
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setDisplayShowTitleEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        contentLayout = findViewById(R.id.account_content_layout);
        // Content stays hidden until assignView makes it visible after a successful load, so the
        // page shows no half-filled values while loading or after an error.
        contentLayout.setVisibility(View.GONE);

        balanceLayout = findViewById(R.id.account_balance_layout);
        balanceText = (TextView) findViewById(R.id.account_balance_text);

        bonusLayout = findViewById(R.id.account_bonus_layout);
        bonusText = (TextView) findViewById(R.id.account_bonus_text);

        balanceLayout.setOnClickListener(this);
        bonusLayout.setOnClickListener(this);

        executeInit();
    }

    private void assignView(AccountData accountData) {
        contentLayout.setVisibility(View.VISIBLE);

        // Each amount is shown as its String.valueOf text followed by "元".
        balanceText.setText( String.valueOf(accountData.getBalance()) + "元");
        bonusText.setText(String.valueOf(accountData.getBonus()) + "元");
    }

    private void executeInit() {
        showRequestWaitingDialog();

        // The parser is built for AccountData, and initSuccess relies on this when it casts
        // getBaseData() to AccountData.
        BaseGsonParser gsonParser = new BaseGsonParser(AccountData.class);
        RequestBuilder requestBuilder = new RequestBuilder(this, gsonParser);
        requestBuilder.setUrl(GlobalVariable.getInstance().getAccountAPI());
        requestBuilder.setRequestListener(new RequestListener<>(new InitRequestHandler()));

        BaseRequest baseRequest = requestBuilder.build();
        GlobalVariable.getInstance().addRequest(baseRequest, TAG);
    }

    private void initSuccess(BaseBean baseBean) {
        // The cast matches the parser type set in executeInit; changing one means changing the
        // other.
        AccountData accountData = (AccountData) baseBean.getBaseData();

        assignData(accountData);
        assignView(accountData);

        dismissRequestWaitingDialog();
    }

    private void initError(VolleyError error) {
        // The waiting dialog opened in executeInit is closed on both the success and error paths.
        dismissRequestWaitingDialog();
        AppExtUtils.showToastShort(this, error.getMessage());
    }


    private void startAccountBalanceActivity() {
        Intent intent = new Intent(this, AccountBalanceActivity.class);
        startActivity(intent);
    }

    private void startAccountBonusActivity() {
        Intent intent = new Intent(this, AccountBonusActivity.class);
        startActivity(intent);
    }


    private void clickBalanceLayout() {
        startAccountBalanceActivity();
    }

    private void clickBonusLayout() {
        startAccountBonusActivity();
    }


    @Override
    public void onClick(View view) {
        // Clicks are routed by view id, and only the two layouts registered in initView lead
        // anywhere; any other id does nothing.
        switch (view.getId()) {

            case R.id.account_balance_layout:
                clickBalanceLayout();
                break;

            case R.id.account_bonus_layout:
                clickBonusLayout();
                break;


            default:
                break;
        }
    }


    /**
     * Forwards the RequestListener callbacks to initSuccess or initError, so all handling of the
     * load stays in the outer activity.
     */
    private class InitRequestHandler implements RequestListener.RequestHandler<BaseBean> {

        @Override
        public void onResponse(BaseBean baseBean) {
            initSuccess(baseBean);
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            initError(error);
        }
    }

}
