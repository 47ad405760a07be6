/*
 * Holds one bargain record as Gson maps it from JSON, field by field through the @SerializedName
 * keys. The record references a nested user and model and carries prices, reward and deposit
 * values as strings, and lifecycle flags as ints. Getters and setters only copy values, so any
 * checks or number parsing happen in the callers.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

/**
 * 意向单
 *
 */
public class BidBargainBean {
	
	/**
	 * The deposit levels are Strings, the same type as the deposit field. Compare them with
	 * equals, not ==.
	 */
	public static final String DEPOSIT_LEVEL_99 		= "99";
	public static final String DEPOSIT_LEVEL_299 		= "299";

	/**
	 * Gson fills fields by reflection using these keys. Renaming a Java field is harmless, but
	 * changing a key string breaks the mapping silently and leaves the field at its default.
	 */
	@SerializedName("id")
	private int 			id;
	@SerializedName("bargain_demand_id")
	private int 			demandId;
	@SerializedName("user")
	private UserBean 		userBean;
	@SerializedName("model")
	private ModelBean 		modelBean;
	@SerializedName("license_city")
	private String			licenseCity;
	/**
	 * Prices are kept as text, so callers must parse them before doing arithmetic. A missing key
	 * leaves null.
	 */
	@SerializedName("buyer_price")
	private String			buyerPrice;
	@SerializedName("price_plus")
	private boolean 		isPlusPrice;
	/**
	 * Unlike the other keys, this one is camelCase. It must match the server's spelling exactly.
	 */
	@SerializedName("diffPrice")
	private String			diffPrice;
	/**
	 * A long, so large epoch-style values do not overflow. The unit is not fixed by this class.
	 */
	@SerializedName("create_time")
	private long 			createTime;
	@SerializedName("reward_money")
	private String			rewardAmount;
	@SerializedName("reward_show")
	private boolean 		isShowReward;
	@SerializedName("money")
	private String 			deposit;
	/**
	 * The transacted, canceled and locking states are plain ints. A key absent from the JSON
	 * leaves 0, which cannot be told apart from an explicit 0.
	 */
	@SerializedName("transacted")
	private int 			transactedState;
	@SerializedName("canceled")
	private int 			canceledState;
	@SerializedName("sn")
	private String			sn;
	@SerializedName("is_locking")
	private int 			lockingState;
	@SerializedName("transactedPrice")
	private String			transactedPrice;
	/**
	 * Stored as a String even though id and demandId are ints, so comparisons with numeric ids
	 * need conversion.
	 */
	@SerializedName("bargain_solution_id")
	private String			solutionId;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getDemandId() {
		return demandId;
	}

	public void setDemandId(int demandId) {
		this.demandId = demandId;
	}

	public UserBean getUserBean() {
		return userBean;
	}

	public void setUserBean(UserBean userBean) {
		this.userBean = userBean;
	}

	public ModelBean getModelBean() {
		return modelBean;
	}

	public void setModelBean(ModelBean modelBean) {
		this.modelBean = modelBean;
	}

	public String getLicenseCity() {
		return licenseCity;
	}

	public void setLicenseCity(String licenseCity) {
		this.licenseCity = licenseCity;
	}

	public String getBuyerPrice() {
		return buyerPrice;
	}

	public void setBuyerPrice(String buyerPrice) {
		this.buyerPrice = buyerPrice;
	}

	/**
	 * The boolean accessors drop the "is" prefix, and the setters use setPlusPrice and
	 * setShowReward. Gson reads and writes the fields directly, so these names do not affect the
	 * mapping.
	 */
	public boolean isPlusPrice() {
		return isPlusPrice;
	}

	public void setPlusPrice(boolean isPlusPrice) {
		this.isPlusPrice = isPlusPrice;
	}

	public String getDiffPrice() {
		return diffPrice;
	}

	public void setDiffPrice(String diffPrice) {
		this.diffPrice = diffPrice;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public String getRewardAmount() {
		return rewardAmount;
	}

	public void setRewardAmount(String rewardAmount) {
		this.rewardAmount = rewardAmount;
	}

	public boolean isShowReward() {
		return isShowReward;
	}

	public void setShowReward(boolean isShowReward) {
		this.isShowReward = isShowReward;
	}

	public String getDeposit() {
		return deposit;
	}

	public void setDeposit(String deposit) {
		this.deposit = deposit;
	}
	
	public int getTransactedState() {
		return transactedState;
	}

	public void setTransactedState(int transactedState) {
		this.transactedState = transactedState;
	}

	public int getCanceledState() {
		return canceledState;
	}

	public void setCanceledState(int canceledState) {
		this.canceledState = canceledState;
	}

	public int getLockingState() {
		return lockingState;
	}

	public void setLockingState(int lockingState) {
		this.lockingState = lockingState;
	}

	public String getSn() {
		return sn;
	}

	public void setSn(String sn) {
		this.sn = sn;
	}

	public String getTransactedPrice() {
		return transactedPrice;
	}

	public void setTransactedPrice(String transactedPrice) {
		this.transactedPrice = transactedPrice;
	}

	public String getSolutionId() {
		return solutionId;
	}

	public void setSolutionId(String solutionId) {
		this.solutionId = solutionId;
	}
	
	
}
