/*
 * Carries only the order's new status as an int. A missing key reads as 0, which the listed codes
 * treat as waiting.
 */
package cn.com.alravan.beans;

/**
 * 修改成交车型/确认提车价的返回：status 为订单的新状态（0 等待，1 失败，2 成功，3、4 客户已取消）
 */
public class ModifyOrderModelBaseBean extends BaseJsonBean {

    private ModifyOrderModelBean data;

    public ModifyOrderModelBean getData() {
        return data;
    }

    public class ModifyOrderModelBean {

        private int status;

        public int getStatus() {
            return status;
        }
    }
}
