/*
 * Collects the values a user submits when starting a bargain. Every field is a plain string or
 * boolean with no JSON annotations, so yes/no choices such as loan or replace are carried as
 * strings, while only isAdditional and isFree are real booleans. No setter checks its input:
 * whatever a setter receives is what the getter later returns, and unset strings stay null.
 */
package cn.com.alravan.model;

/**
 * 发起砍价提交的参数
 */
public class BargainSolutionSubmitParam {

    /**
     * Kept as a string, unlike the int ids in BargainSolutionData and BargainDemandBean; convert
     * with String.valueOf when copying from them.
     */
    private String bargainId;
    private String demandId;
    private String price; //期望价格
    private String outerId; //外饰
    private String innerId; //内饰
    private String loan; //是否贷款
    private String replace; //是否置换
    private String insurance; //是否包含商业险
    private String license; //是否代办上牌
    /**
     * A string here while the deadline choices arrive as Integers; an entry from getDeadlineArray
     * fits directly.
     */
    private String deadline; //准时派车
    private String licenseFees; //上牌费用
    private String examinationFees; //验车费用
    private String garageFees; //存车费用
    /**
     * Paired with the additional field: the boolean says whether there are products and the string
     * says which; nothing here keeps the two consistent.
     */
    private boolean isAdditional; //是否有增值产品
    private String additionalFees; //其他费用
    private String additional; //哪些增值产品
    /**
     * Pairs with free the same way isAdditional pairs with additional.
     */
    private boolean isFree; //是否有赠品
    private String free; //哪些赠品
    private String remark; //备注

    public String getBargainId() {
        return bargainId;
    }

    public void setBargainId(String bargainId) {
        this.bargainId = bargainId;
    }

    public String getDemandId() {
        return demandId;
    }

    public void setDemandId(String demandId) {
        this.demandId = demandId;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getOuterId() {
        return outerId;
    }

    public void setOuterId(String outerId) {
        this.outerId = outerId;
    }

    public String getInnerId() {
        return innerId;
    }

    public void setInnerId(String innerId) {
        this.innerId = innerId;
    }

    public String getLoan() {
        return loan;
    }

    public void setLoan(String loan) {
        this.loan = loan;
    }

    public String getReplace() {
        return replace;
    }

    public void setReplace(String replace) {
        this.replace = replace;
    }

    public String getInsurance() {
        return insurance;
    }

    public void setInsurance(String insurance) {
        this.insurance = insurance;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public String getLicenseFees() {
        return licenseFees;
    }

    public void setLicenseFees(String licenseFees) {
        this.licenseFees = licenseFees;
    }

    public String getExaminationFees() {
        return examinationFees;
    }

    public void setExaminationFees(String examinationFees) {
        this.examinationFees = examinationFees;
    }

    public String getGarageFees() {
        return garageFees;
    }

    public void setGarageFees(String garageFees) {
        this.garageFees = garageFees;
    }

    public boolean isAdditional() {
        return isAdditional;
    }

    public void setAdditional(boolean additional) {
        isAdditional = additional;
    }

    public String getAdditionalFees() {
        return additionalFees;
    }

    public void setAdditionalFees(String additionalFees) {
        this.additionalFees = additionalFees;
    }

    public String getAdditional() {
        return additional;
    }

    /**
     * setAdditional(String) and setAdditional(boolean) are overloads writing different fields; the
     * argument type picks which one is set.
     */
    public void setAdditional(String additional) {
        this.additional = additional;
    }

    public boolean isFree() {
        return isFree;
    }

    public void setFree(boolean free) {
        isFree = free;
    }

    public String getFree() {
        return free;
    }

    /**
     * Overloads setFree(boolean); the argument type decides the field, so setFree("true") sets the
     * product text, not the flag.
     */
    public void setFree(String free) {
        this.free = free;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }
}
