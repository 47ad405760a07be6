/*
 * Extends VolleyRequest for BaseBean responses, turning failures reported by the server into error
 * callbacks and handling two account-level error codes with modal dialogs. Both the single sign-on
 * and the disabled-account codes cancel all notifications and show a dialog. That dialog's buttons
 * clear the global login state and restart LoginActivity in a fresh task. Two static flags, shared
 * by every request, keep each dialog from stacking. The flags are set before a dialog is shown and
 * cleared only in its button handlers.
 */
package cn.com.alravan.utils.volley;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.login.LoginActivity;
import cn.com.alravan.model.BaseBean;
import cn.com.alravan.util.Util;
import cn.com.alravan.utils.parser.Parser;
import cn.com.alravan.widget.dialog.CustomDialog;

import java.util.Map;

public class BaseRequest extends VolleyRequest<BaseBean> {

    /**
     * Error codes read from BaseBean.getErrorCode; any other code falls through to the server's
     * own error message.
     */
    public static final int ERROR_TOKEN = 2011;         // Token异常
    public static final int ERROR_SSO = 2012;           // 单点登录异常
    public static final int ERROR_ACCOUNT = 2013;       // 停用帐户异常

    /**
     * Kept here because the matching fields in VolleyRequest are private.
     */
    private Context context;
    private RequestListener<BaseBean> requestListener;

    /**
     * Static, so one dialog suppresses repeats triggered by any other request that fails while it
     * is open.
     */
    private static boolean isShowingSSOAlert = false;       // 是否正在提示“单点登录”弹框
    private static boolean isShowingDisableAlert = false;   // 是否正在提示“停用帐户”弹框

    public BaseRequest(Context context, Parser<BaseBean> parser, int method, String url, Map<String, String> headers, Map<String, String> params, RequestListener<BaseBean> requestListener) {
        super(context, parser, method, url, headers, params, requestListener);

        this.context = context;
        this.requestListener = requestListener;
    }

    @Override
    protected void deliverResponse(BaseBean response) {

        // Without a context or listener the response is dropped, and neither callback runs.
        if (context == null || requestListener == null) {
            return;
        }

        // A null bean or a false result flag takes the error path, and every branch there ends in
        // onErrorResponse.
        if (response == null || !response.isResult()) {
            String msg = null;
            if (response != null) {
                switch (response.getErrorCode()) {
                    case ERROR_TOKEN:           // Token异常
                        msg = "Token失效异常";
                        break;

                    case ERROR_SSO:             // 单点登录异常
                        msg = "单点登录异常";
                        GlobalVariable.getInstance().getNm().cancelAll();   // 清除所有Notification
                        showSSOAlertDialog(context);
                        break;

                    case ERROR_ACCOUNT:         // 停用帐户异常
                        msg = "停用账户异常";
                        GlobalVariable.getInstance().getNm().cancelAll();   // 清除所有Notification
                        showDisableAccountAlertDialog(context, response);
                        break;

                    default:
                        // A null message leaves msg null, and buildError then substitutes its
                        // default network text.
                        if (response.getErrorMessage() != null) {
                            msg = response.getErrorMessage();
                        }
                        break;
                }
            }
            // buildError returns a plain VolleyError, so RequestListener treats it as a
            // non-network error and passes its message to the handler unchanged.
            requestListener.onErrorResponse(buildError(msg));
            return;
        }

        requestListener.onResponse(response);
    }

    /**
     * 显示“停用帐户”弹框
     */
    public static void showDisableAccountAlertDialog(final Context context, final BaseBean basebean) {
        // Returns early while a disabled-account dialog is already open or when Util.isTopActivity
        // reports the context is not in front.
        if (isShowingDisableAlert || !Util.isTopActivity(context)) {
            return;
        }

        isShowingDisableAlert = true;

        final CustomDialog customDialog = new CustomDialog.Builder(context, "帐号被停用", "拨打电话")
                .titleColorRes(R.color.gray_color1)
                .content("如有问题请联系您的专属营销顾问：" + basebean.getPromptBean().getName() + " " + basebean.getPromptBean().getFormatPhone())
                .contentColorRes(R.color.gray_color2)
                .positiveColorRes(R.color.red_color)
                .negativeText("取消")
                .negativeColorRes(R.color.gray_color2)
                .build();
        customDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                customDialog.dismiss();

                // Login state is cleared before LoginActivity starts, and the call to the
                // advisor's number comes after that.
                GlobalVariable.getInstance().clearGlobalVariable();     // 清除帐户相关全局变量（退出登录）

                // 跳转到登录界面
                startNewTaskLoginActivity(context);

                GlobalVariable.getInstance().callFun(context, basebean.getPromptBean().getPhone());    // 一键呼叫

                isShowingDisableAlert = false;
            }

            @Override
            public void onCancelClick() {
                customDialog.dismiss();

                GlobalVariable.getInstance().clearGlobalVariable();     // 清除帐户相关全局变量（退出登录）

                // 跳转到登录界面
                startNewTaskLoginActivity(context);

                isShowingDisableAlert = false;
            }
        });
        // With touch-outside and back cancelling turned off, the two buttons are the only way to
        // close the dialog, and they are what reset isShowingDisableAlert.
        customDialog.setCanceledOnTouchOutside(false);  // 默认：true，点击空白处取消
        customDialog.setCancelable(false);              // 默认：true，点击返回键取消
        customDialog.show();
    }

    /**
     * 显示“单点登录”弹框
     */
    public static void showSSOAlertDialog(final Context context) {
        // Also returns early if the user is not logged in, so a session that has already ended
        // gets no sign-out prompt.
        if (isShowingSSOAlert || !GlobalVariable.getInstance().isLogin() || !Util.isTopActivity(context)) {
            return;
        }

        isShowingSSOAlert = true;

        final CustomDialog customDialog = new CustomDialog.Builder(context, "退出登录", "确定")
                .titleColorRes(R.color.gray_color1)
                .content("您的帐号在其他手机登录，如非本人操作请重新登录并修改密码")
                .contentColorRes(R.color.gray_color2)
                .positiveColorRes(R.color.red_color)
                .build();
        customDialog.setClickListener(new CustomDialog.ClickListener() {
            @Override
            public void onConfirmClick() {
                customDialog.dismiss();

                GlobalVariable.getInstance().clearGlobalVariable();     // 清除帐户相关全局变量（退出登录）

                // 跳转到登录界面
                startNewTaskLoginActivity(context);

                isShowingSSOAlert = false;
            }

            @Override
            public void onCancelClick() {
                // Cancelling only resets the flag and leaves the login state as it is.
                isShowingSSOAlert = false;
            }
        });
        // As with the disabled-account dialog, only the button handlers can reset
        // isShowingSSOAlert.
        customDialog.setCanceledOnTouchOutside(false);  // 默认：true，点击空白处取消
        customDialog.setCancelable(false);              // 默认：true，点击返回键取消
        customDialog.show();
    }

    /**
     * 跳转到登录界面
     */
    private static void startNewTaskLoginActivity(Context context) {

        // Does nothing when the context is an Activity and LoginActivity is already reported on
        // top; other contexts always launch it.
        if (context instanceof Activity && Util.isTopActivity(context, LoginActivity.class.getName())) {
            return;
        }

        Intent intent = new Intent(context, LoginActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed to start from a non-Activity context. Combined with
        // FLAG_ACTIVITY_CLEAR_TASK, it removes the task's existing activities, so Back cannot
        // return to screens that were signed in.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

}
