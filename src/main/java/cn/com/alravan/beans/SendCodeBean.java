/*
 * Carries the reply to a verification-code request. The data field holds a code and a tip, both as
 * strings that the caller reads through getters.
 */
package cn.com.alravan.beans;

/**
 * 发送短信验证码（忘记密码）的返回：code 为 "1" 时该手机号未开通帐号，tip 为提示文字
 */
public class SendCodeBean extends BaseJsonBean {

    private SendCodeDataBean data;

    public SendCodeDataBean getData() {
        return data;
    }

    /**
     * SendCodeDataBean is a non-static inner class, so each instance belongs to an enclosing
     * SendCodeBean.
     */
    public class SendCodeDataBean {

        private String code;
        private String tip;

        public String getCode() {
            return code;
        }

        public String getTip() {
            return tip;
        }
    }
}
