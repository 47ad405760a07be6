/*
 * Models a bid demand: an id, an offered price, and a nested "demands" object whose requirement
 * values are all held as strings. Gson populates both levels through the field keys.
 * BidSolutionListData refers to this type for its "bargain_demand" entry.
 */
package cn.com.alravan.model;

import com.google.gson.annotations.SerializedName;

public class BidDemandBean2 {

	@SerializedName("id")
	private int 					id;
	/**
	 * The JSON "price" key is stored as offerPrice. Being a String, it keeps the server's
	 * formatting and has to be parsed for arithmetic.
	 */
	@SerializedName("price")
	private String					offerPrice;
	/**
	 * Null when "demands" is absent. Check it before calling the nested getters.
	 */
	@SerializedName("demands")
	private BidDemandExtBean		demandExtBean;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getOfferPrice() {
		return offerPrice;
	}

	public void setOfferPrice(String offerPrice) {
		this.offerPrice = offerPrice;
	}

	public BidDemandExtBean getDemandExtBean() {
		return demandExtBean;
	}

	public void setDemandExtBean(BidDemandExtBean demandExtBean) {
		this.demandExtBean = demandExtBean;
	}


	/**
	 * A non-static inner class, so each instance belongs to an outer BidDemandBean2.
	 */
	public class BidDemandExtBean {
		
		/**
		 * The key "register" maps to license. The JSON key, not the field name, is what must match
		 * the server.
		 */
		@SerializedName("register")
		private String 		license;
		@SerializedName("inner_color")
		private String 		innerColor;
		@SerializedName("outer_color")
		private String 		outerColor;
		@SerializedName("additional_products")
		private String 		additional;
		/**
		 * Kept as a String although it names a day count. Gson's string adapter also reads a JSON
		 * number here as its text.
		 */
		@SerializedName("deadline_days")
		private String 		deadlineDays;
		/**
		 * The fee fields "examination_fees" and "garage_fees" map to the shorter names examination
		 * and garage.
		 */
		@SerializedName("examination_fees")
		private String		examination;
		@SerializedName("garage_fees")
		private String		garage;
		/**
		 * The loan, replace and insurance options are free strings. No allowed values are enforced
		 * here.
		 */
		@SerializedName("loan")
		private String		loan;
		@SerializedName("replace")
		private String		replace;
		@SerializedName("insurance")
		private String		insurance;

		public String getInnerColor() {
			return innerColor;
		}

		public void setInnerColor(String innerColor) {
			this.innerColor = innerColor;
		}

		public String getOuterColor() {
			return outerColor;
		}

		public void setOuterColor(String outerColor) {
			this.outerColor = outerColor;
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

		public String getDeadlineDays() {
			return deadlineDays;
		}

		public void setDeadlineDays(String deadlineDays) {
			this.deadlineDays = deadlineDays;
		}

		public String getExamination() {
			return examination;
		}

		public void setExamination(String examination) {
			this.examination = examination;
		}

		public String getGarage() {
			return garage;
		}

		public void setGarage(String garage) {
			this.garage = garage;
		}

		public String getLicense() {
			return license;
		}

		public void setLicense(String license) {
			this.license = license;
		}

		public String getAdditional() {
			return additional;
		}

		public void setAdditional(String additional) {
			this.additional = additional;
		}
		
	}


}
