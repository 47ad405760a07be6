/*
 * Shows short toasts through a Handler created in the constructor, so a message sent from any
 * thread is displayed on the thread that built the dialog, which must have a Looper. The string
 * overload sends code 10 with the text, or code 4 when the text is blank. The int overload sends
 * its code unchanged. The handler shows the text for 10, a network-error message for 2, and
 * DEFAULTMESSAGE for every other code.
 */
package cn.com.alravan.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import org.apache.commons.lang.StringUtils;

/**
 * 提示对话框类
 */

public class MessageDialog {
	private Handler handler = null;
	private Context context;
	
	public MessageDialog(Context paraContext) {
		initMsgHandler();
		context = paraContext;
	}
	
	void initMsgHandler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				
				case 10: // 显示普通消息
					Toast.makeText(context,  (String)msg.obj, Toast.LENGTH_SHORT).show();
					break;
					
				case 2: // 无网络连接
					Toast.makeText(context, "网络异常,请检查网络连接!",Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(context, DEFAULTMESSAGE, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		};
	}
	
	/**
	 * 显示错误消息
	 * @param pstrMessage: 显示的内容
	 */
	public void showDialogMessage(String pstrMessage) {
	 
	  Message message = new Message();
	  // Blank means null, empty or whitespace only, so such input shows DEFAULTMESSAGE through
	  // code 4.
	  if (StringUtils.isNotBlank(pstrMessage)) {
	    message.what = 10;
	    message.obj = pstrMessage;
	  } else 
	    message.what = 4;
	
	  handler.sendMessage(message);
	}
	
	/**
	 * 显示错误消息
	 * @param itype：显示的类型
	 */
	public void showDialogMessage(int itype) {
		Message message = new Message();
		// Every branch forwards itype as the message code, so 1 and any unknown code reach the
		// handler's default and show DEFAULTMESSAGE.
		switch(itype)
		{
		case 1:
			message.what = itype;
			handler.sendMessage(message);
			break;
		case 2:
			message.what = itype;
			handler.sendMessage(message);
			break;
		default:
			message.what = itype;
			handler.sendMessage(message);
			break;	
		}
		
		
	}
	/*
	 * 缺省信息
	 */
	public static final String DEFAULTMESSAGE = "请求数据异常!";

}
