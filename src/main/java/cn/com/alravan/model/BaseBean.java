/*
 * Holds the common response envelope: the result flag, the error code and message, the prompt, and
 * the payload. The payload is typed only as the empty BaseData marker, which the response data
 * classes implement.
 */
package cn.com.alravan.model;

/**
 * 接口返回的通用结构：result、error_code、message、tip和data
 */
public class BaseBean {

    /**
     * data部分的实体都实现此接口
     */
    public interface BaseData {
    }

    private boolean result;
    private int errorCode;
    private String errorMessage;
    private PromptBean promptBean;
    private BaseData baseData;

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public PromptBean getPromptBean() {
        return promptBean;
    }

    public void setPromptBean(PromptBean promptBean) {
        this.promptBean = promptBean;
    }

    /**
     * The marker has no members, so reading a payload means casting it to its concrete class, such
     * as AccountData; a wrong cast throws ClassCastException.
     */
    public BaseData getBaseData() {
        return baseData;
    }

    public void setBaseData(BaseData baseData) {
        this.baseData = baseData;
    }
}
