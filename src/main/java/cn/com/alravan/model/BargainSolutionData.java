/*
 * Holds the data for starting a bargain: the series and model, the original demand, and the
 * outer-color, inner-color and deadline choices. The array getters turn those lists into String
 * arrays, an id array and a name array per color list, so index i of both arrays describes the
 * same SpinnerBean. Each array getter returns null, not an empty array, when its list was not
 * sent.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 发起砍价bean
 */
public class BargainSolutionData implements BaseBean.BaseData{

    public static final String TAG = BargainSolutionData.class.getSimpleName();

    /**
     * Bound to key "id"; this is separate from the id inside demandBean.
     */
    @SerializedName("id")
    private int bargainId; //车源ID
    @SerializedName("series")
    private SeriesBean seriesBean;
    @SerializedName("model")
    private ModelBean modelBean;
    @SerializedName("outer_colors")
    private List<SpinnerBean> outerList;
    @SerializedName("bargain_demand")
    private BargainDemandBean demandBean; //需求与费用
    @SerializedName("inner_colors")
    private List<SpinnerBean> innerList;
    /**
     * Deadline options as integers; getDeadlineArray renders them as strings.
     */
    @SerializedName("dates")
    private List<Integer> deadlineList;

    public int getBargainId() {
        return bargainId;
    }

    public void setBargainId(int bargainId) {
        this.bargainId = bargainId;
    }

    public SeriesBean getSeriesBean() {
        return seriesBean;
    }

    public void setSeriesBean(SeriesBean seriesBean) {
        this.seriesBean = seriesBean;
    }

    public ModelBean getModelBean() {
        return modelBean;
    }

    public void setModelBean(ModelBean modelBean) {
        this.modelBean = modelBean;
    }

    public BargainDemandBean getDemandBean() {
        return demandBean;
    }

    public void setDemandBean(BargainDemandBean demandBean) {
        this.demandBean = demandBean;
    }

    public List<SpinnerBean> getInnerList() {
        return innerList;
    }

    public void setInnerList(List<SpinnerBean> innerList) {
        this.innerList = innerList;
    }

    /**
     * 内饰颜色ID数组
     */
    public String[] getInnerIdArray() {
        // Starts as null so that a missing list yields null; an empty list yields a zero-length
        // array instead, so callers must handle both.
        String[] innerStrArray = null;
        if (innerList == null) {
            return innerStrArray;
        }
        // Sized to the list so ids keep list order: for ids 3 and 7 the result is {"3","7"},
        // matching getInnerNameArray index by index.
        innerStrArray = new String[innerList.size()];
        for (int i = 0; i < innerList.size(); i++) {
            SpinnerBean spinnerBean = innerList.get(i);
            innerStrArray[i] = String.valueOf(spinnerBean.getId());
        }
        return innerStrArray;
    }

    /**
     * 内饰颜色名称数组
     */
    public String[] getInnerNameArray() {
        String[] innerArray = null;
        if (innerList == null) {
            return innerArray;
        }
        innerArray = new String[innerList.size()];
        for (int i = 0; i < innerList.size(); i++) {
            SpinnerBean spinnerBean = innerList.get(i);
            // A null name stays null in the array.
            innerArray[i] = spinnerBean.getName();
        }
        return innerArray;
    }

    public List<SpinnerBean> getOuterList() {
        return outerList;
    }

    public void setOuterList(List<SpinnerBean> outerList) {
        this.outerList = outerList;
    }

    /**
     * 外饰颜色ID数组
     */
    public String[] getOuterIdArray() {
        // Mirrors getInnerIdArray over outerList: a null list gives null, an empty list gives a
        // zero-length array.
        String[] outerStrArray = null;
        if (outerList == null) {
            return outerStrArray;
        }
        outerStrArray = new String[outerList.size()];
        for (int i = 0; i < outerList.size(); i++) {
            SpinnerBean spinnerBean = outerList.get(i);
            outerStrArray[i] = String.valueOf(spinnerBean.getId());
        }
        return outerStrArray;
    }

    /**
     * 外饰颜色名称数组
     */
    public String[] getOuterNameArray() {
        String[] outerArray = null;
        if (outerList == null) {
            return outerArray;
        }
        // Built in the same order as getOuterIdArray, so the two arrays line up entry for entry.
        outerArray = new String[outerList.size()];
        for (int i = 0; i < outerList.size(); i++) {
            SpinnerBean spinnerBean = outerList.get(i);
            outerArray[i] = spinnerBean.getName();
        }
        return outerArray;
    }

    public List<Integer> getDeadlineList() {
        return deadlineList;
    }

    public void setDeadlineList(List<Integer> deadlineList) {
        this.deadlineList = deadlineList;
    }

    /**
     * Converts each deadline to its decimal string, e.g. [3, 7, 15] becomes {"3","7","15"}; a null
     * list gives null.
     */
    public String[] getDeadlineArray() {
        String[] deadlineArray = null;
        if (deadlineList == null) {
            return deadlineArray;
        }
        deadlineArray = new String[deadlineList.size()];
        for (int i = 0; i < deadlineList.size(); i++) {
            Integer deadline = deadlineList.get(i);
            // intValue() unboxes, so a JSON null element in the list throws NullPointerException
            // here.
            deadlineArray[i] = String.valueOf(deadline.intValue());
        }
        return deadlineArray;
    }

    /**
     * Shared by both color lists; id becomes the string in the id arrays and name the label in the
     * name arrays.
     */
    public class SpinnerBean {
        @SerializedName("id")
        private int id;
        @SerializedName("name")
        private String name;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
