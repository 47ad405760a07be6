package cn.com.alravan.beans;

/**
 * 申请开通帐号的返回：id 为申请记录，status "1" 需补充身份证号，"2" 已注册，其他为已提交过申请
 */
public class ApplyBean extends BaseJsonBean {

    private ApplyDataBean data;

    public ApplyDataBean getData() {
        return data;
    }

    public class ApplyDataBean {

        private String id;
        private String status;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }
    }
}
