/*
 * Holds the data part of an ask-price detail response. DetailBean holds the request, with its
 * demands, reply, follow-up reply, read record and an optional dialog carrying a URL, while the
 * status fields come from BaseJsonBean. Every nested type is a non-static inner class, so each
 * instance is tied to an enclosing AskPriceDetailBean. Only DetailBean adds behaviour:
 * getRemainingSecond turns the one-time remaining_second value into a countdown that keeps
 * running.
 */
package cn.com.alravan.beans;

import android.os.SystemClock;

import java.io.Serializable;
import java.util.List;

public class AskPriceDetailBean extends BaseJsonBean {
	private DetailBean data;

	public DetailBean getData() {
		return data;
	}


	public class DetailBean {
		private String id;
		private int status;
		private User user;
		private Model model;
		private String min_price;
		private ReplyDemand reply_demand;
		private List<String> buy_car_demand;
		private Reply reply;
		private AddReply add_reply;
		private BuyerRead buyer_read;
		private String create_time;
		private boolean is_first_reply;
		/**
		 * The value as parsed. It does not change as time passes, unlike what getRemainingSecond
		 * returns.
		 */
		private long remaining_second;
		/**
		 * Caches the deadline in elapsed-realtime seconds. Zero means it has not been computed
		 * yet.
		 */
		private long second;
		private long start_date;
		private long show_date;
		private long end_date;
		private ModelDialog model_dialog;
		
		
		
		public String getId() {
			return id;
		}

		public User getUser() {
			return user;
		}

		public Model getModel() {
			return model;
		}

		public String getMin_price() {
			return min_price;
		}

		public List<String> getBuy_car_demand() {
			return buy_car_demand;
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Lets a caller change the status in place without parsing the response again.
		 */
		public void setStatus(int status) {
			this.status = status;
		}

		public long getRemaining_second() {
			return remaining_second;
		}
		
		/**
		 * On the first call it fixes the deadline, and after that it returns the deadline minus
		 * the current uptime. For example, with remaining_second 300 at 1000 s of uptime, second
		 * becomes 1300, and 40 s later the call returns 260. It is not clamped, so it goes
		 * negative after the deadline. Uptime ignores wall-clock changes.
		 */
		public long getRemainingSecond(){
			if (second==0) {
				second=remaining_second+SystemClock.elapsedRealtime()/1000;
			}
			return second-SystemClock.elapsedRealtime()/1000;
		}

		public long getStart_date() {
			return start_date;
		}

		public long getShow_date() {
			return show_date;
		}

		public long getEnd_date() {
			return end_date;
		}

		public Reply getReply() {
			return reply;
		}

		public BuyerRead getBuyer_read() {
			return buyer_read;
		}

		public AddReply getAdd_reply() {
			return add_reply;
		}
		
		
		/**
		 * Replaces the follow-up reply in place. Together with setReply_demand, these are the only
		 * object-valued setters in DetailBean.
		 */
		public void setAdd_reply(AddReply add_reply) {
			this.add_reply = add_reply;
		}

		public String getCreate_time() {
			return create_time;
		}

		public boolean is_first_reply() {
			return is_first_reply;
		}

		public ModelDialog getModel_dialog() {
			return model_dialog;
		}

		
		
		public ReplyDemand getReply_demand() {
			return reply_demand;
		}

		public void setReply_demand(ReplyDemand reply_demand) {
			this.reply_demand = reply_demand;
		}

	}
	
	public class Demand {
		private String buy_car_way;
		private String exterior_color;
		private String plan_buy_date;

		public String getBuy_car_way() {
			return buy_car_way;
		}

		public String getPlan_buy_date() {
			return plan_buy_date;
		}

		public String getExterior_color() {
			return exterior_color;
		}
	}
	
	public class Reply{
		private String price;
		private String price_expire_time;
		private List<String> sales_terms;
		private String content;
		private String create_time;
		private String id;
		
		
		
		public String getId() {
			return id;
		}

		public String getPrice() {
			return price;
		}

		public String getPrice_expire_time() {
			return price_expire_time;
		}

		public String getCreate_time() {
			return create_time;
		}

		public List<String> getSales_terms() {
			return sales_terms;
		}

		public String getContent() {
			return content;
		}
		
	}
	
	/**
	 * The only nested type here that implements Serializable. The explicit serialVersionUID keeps
	 * its serialized form tied to this number rather than to a computed one.
	 */
	public class AddReply implements Serializable{
		private static final long serialVersionUID = 8109395136621136108L;
		private String content;
		private String create_time;
		private String id;
		
		
		public String getId() {
			return id;
		}

		public String getContent() {
			return content;
		}

		public String getCreate_time() {
			return create_time;
		}
	}
	
	public class BuyerRead{
		private String create_time;
		private int satisfaction;
		
		
		
		public String getCreate_time() {
			return create_time;
		}

		public int getSatisfaction() {
			return satisfaction;
		}
	}
	public class ModelDialog{
		private String title;
		private String content;
		/**
		 * 跳到第三方URL
		 */
		private String url;
		
		
		public String getTitle() {
			return title;
		}
		public String getContent() {
			return content;
		}
		public String getUrl() {
			return url;
		}
		
		
	}
	
	
	/**
	 * Holds a reference price and its expiry time as strings, plus text content and an AllExtends
	 * set of flags. Every field can be set.
	 */
	public class ReplyDemand{
		/**
		 * 参考价
		 */
		private String price;
		/**
		 * 参考价有效期
		 */
		private String price_expire_at;
		
		private String content;
		
		
		private AllExtends all_extends;
		
		
		
		
		public String getPrice() {
			return price;
		}
		public void setPrice(String price) {
			this.price = price;
		}
		public String getPrice_expire_at() {
			return price_expire_at;
		}
		public void setPrice_expire_at(String price_expire_at) {
			this.price_expire_at = price_expire_at;
		}
		public String getContent() {
			return content;
		}
		public void setContent(String content) {
			this.content = content;
		}
		
		
		
		public AllExtends getAll_extends() {
			return all_extends;
		}
		public void setAll_extends(AllExtends all_extends) {
			this.all_extends = all_extends;
		}



		/**
		 * Five independent boolean options, each false until it is set. None of them affects the
		 * others.
		 */
		public class AllExtends{
			/**
			 * 以旧换新
			 */
			private boolean replace;
			/**
			 * 分期送油
			 */
			private boolean loan;
			/**
			 * 后备箱精装修
			 */
			private boolean car;
			/**
			 * 延保优惠
			 */
			private boolean insurance;
			/**
			 * 免费上牌
			 */
			private boolean deco;
			public boolean isReplace() {
				return replace;
			}
			public void setReplace(boolean replace) {
				this.replace = replace;
			}
			public boolean isLoan() {
				return loan;
			}
			public void setLoan(boolean loan) {
				this.loan = loan;
			}
			public boolean isCar() {
				return car;
			}
			public void setCar(boolean car) {
				this.car = car;
			}
			public boolean isInsurance() {
				return insurance;
			}
			public void setInsurance(boolean insurance) {
				this.insurance = insurance;
			}
			public boolean isDeco() {
				return deco;
			}
			public void setDeco(boolean deco) {
				this.deco = deco;
			}
			
		}
		
	}
	
}
