/*
 * A common envelope for JSON responses: a success flag, an error code and message, and an optional
 * tip with a contact name and a phone number in raw and formatted form. The getter names differ
 * from the field names: error_code is read through getErrcode, message through getErrmsg and tip
 * through getAlertData.
 */
package cn.com.alravan.beans;

public class BaseJsonBean {
	private boolean result;
	private int error_code;
	private String message;
	private AlertData tip;
	
	public boolean isResult() {
		return result;
	}
	public int getErrcode() {
		return error_code;
	}
	public String getErrmsg() {
		return message;
	}
	public AlertData getAlertData() {
		return tip;
	}
	
	public class AlertData {

		private String format_phone;
		private String phone;
		private String name;

		public String getFormat_phone() {
			return format_phone;
		}

		public String getPhone() {
			return phone;
		}

		public String getName() {
			return name;
		}
	}

}
