/*
 * Holds the values for submitting basic reply information: content, an expiry date, five flags as
 * ints, and a list of model id and price pairs. Only the pair list is turned into JSON, by
 * getModelParamJson. The other fields carry no @SerializedName and are read through their getters.
 */
package cn.com.alravan.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @desc 基本信息提交类
 */
public class ReplyModelSubmitParam implements BaseBean.BaseData {

    private String content;
    private String expiryDate;
    /**
     * Stored as ints, unlike the boolean flags of ReplyModelDetailData. A caller copying values
     * between the two must choose the int values itself.
     */
    private int isCar;
    private int isLoan;
    private int isInsurance;
    private int isDeco;
    private int isReplace;
    private List<ModelParam> modelParams;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public int getIsCar() {
        return isCar;
    }

    public void setIsCar(int isCar) {
        this.isCar = isCar;
    }

    public int getIsLoan() {
        return isLoan;
    }

    public void setIsLoan(int isLoan) {
        this.isLoan = isLoan;
    }

    public int getIsInsurance() {
        return isInsurance;
    }

    public void setIsInsurance(int isInsurance) {
        this.isInsurance = isInsurance;
    }

    public int getIsDeco() {
        return isDeco;
    }

    public void setIsDeco(int isDeco) {
        this.isDeco = isDeco;
    }

    public int getIsReplace() {
        return isReplace;
    }

    public void setIsReplace(int isReplace) {
        this.isReplace = isReplace;
    }

    public List<ModelParam> getModelParams() {
        return modelParams;
    }

    public void setModelParams(List<ModelParam> modelParams) {
        this.modelParams = modelParams;
    }

    public String getModelParamJson() {
        final GsonBuilder builder = new GsonBuilder();
        final Gson gson = builder.create();
        // Example: one ModelParam with id "5" and price "9" gives [{"model_id":"5","price":"9"}].
        // An empty list gives [], and a null list gives the string "null". A null price is left
        // out of its object, because Gson skips nulls by default.
        return gson.toJson(modelParams);
    }

    /**
     * 参数内部类
     */
    public static class ModelParam {
        /**
         * ModelParam is a static nested class, so Gson can create it without an outer instance.
         */
        @SerializedName("model_id")
        private String modelId;
        @SerializedName("price")
        private String price;

        public String getModelId() {
            return modelId;
        }

        public void setModelId(String modelId) {
            this.modelId = modelId;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
