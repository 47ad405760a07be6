/*
 * Base activity for sub-pages that routes creation to one of two abstract hooks depending on saved
 * state, saves subclass state and every attached fragment, and hands the back press to the top
 * fragment first. It keeps a waiting dialog tied to a request counter: each show adds one, each
 * dismiss removes one, and the dialog closes only at zero. Show and dismiss are skipped while the
 * activity is paused. Its fragment helpers use each fragment's simple class name as both its tag
 * and its back-stack name, which lets activeFragment find the top fragment.
 */
package cn.com.alravan.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.SubPageFragmentActivity;
import cn.com.alravan.dialog.SharedWaitingDialogFragment;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.List;

public abstract class BaseSubPageFragmentActivity extends SubPageFragmentActivity {

	// 通用
	public static final String TAG = BaseSubPageFragmentActivity.class.getSimpleName();

	/**
	 * Message codes that HandlerExt maps to showing and dismissing the waiting dialog.
	 */
	private static final int MESSAGE_SHOW_REQUEST_WAITING = 1000;
	private static final int MESSAGE_DISMISS_REQUEST_WAITING = 1001;
	/**
	 * Name of the static factory method that FragmentBuilder looks up by reflection.
	 */
	private static final String DEFAULT_FRAGMENT_CONSTRUCTOR = "newInstance";

	private Handler handler;
	private boolean isPaused = false;

	// 等候框
	private SharedWaitingDialogFragment waitingDialogFragment;
	private boolean isWaitingVisible = false;
	/**
	 * Number of requests still in flight. The dialog stays up while this is above zero.
	 */
	private int requestingCounter = 0;

	protected abstract void onBaseCreate();

	protected abstract void onBaseCreate(Bundle savedInstanceState);

	protected abstract void onBaseSaveInstanceState(Bundle outState);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// HandlerExt holds only a weak reference, so queued messages do not keep a destroyed
		// activity alive.
		handler = new HandlerExt(this);

		// A null Bundle means a fresh start. Otherwise the restoring hook runs, then each attached
		// fragment is looked up in the Bundle under its id, the key onSaveInstanceState used.
		if (savedInstanceState == null) {
			onBaseCreate();
		} else {
			onBaseCreate(savedInstanceState);

			FragmentManager manager = getSupportFragmentManager();
			List<Fragment> fragmentList = manager.getFragments();
			if (fragmentList != null && !fragmentList.isEmpty()) {
				for (Fragment fragment : fragmentList) {
					if (fragment != null) {
						manager.getFragment(savedInstanceState, String.valueOf(fragment.getId()));
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		isPaused = true;

		GlobalVariable.getInstance().umengOnPause(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		isPaused = false;

		GlobalVariable.getInstance().umengOnResume(this);

		// A dismiss that arrived while paused was skipped, leaving the dialog up. If no requests
		// remain, it is dismissed now, without counting a request off again.
		if (isWaitingVisible && (requestingCounter == 0)) {
			dismissWaitingDialog();
		}
	}

	@Override
	protected void onDestroy() {
		// 取消所有消息
		handler.removeCallbacksAndMessages(null);

		super.onDestroy();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Subclass state goes into the same Bundle after the superclass has written its own.
		onBaseSaveInstanceState(outState);

		FragmentManager manager = getSupportFragmentManager();
		List<Fragment> fragmentList = manager.getFragments();
		if (fragmentList != null && !fragmentList.isEmpty()) {
			for (Fragment fragment : fragmentList) {
				if (fragment != null) {
					// Entries are keyed by fragment id, so two fragments sharing an id overwrite
					// each other's entry.
					manager.putFragment(outState, String.valueOf(fragment.getId()), fragment);
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The cast requires every back-stack fragment to be a BaseFragment. With an empty back
		// stack the default back handling runs.
		BaseFragment fragment = (BaseFragment) activeFragment();
		// 若未处理，则执行父类方法
		if (fragment == null || !fragment.onBaseBackPressed()) {
			super.onBackPressed();
		}
	}

	// Handler
	private static class HandlerExt extends Handler {

		private WeakReference<BaseSubPageFragmentActivity> activityWeakReference;

		public HandlerExt(BaseSubPageFragmentActivity activity) {
			activityWeakReference = new WeakReference<BaseSubPageFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			// If the activity has already been collected, the message is dropped.
			BaseSubPageFragmentActivity activity = activityWeakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MESSAGE_SHOW_REQUEST_WAITING: {
					activity.showRequestWaitingDialog();
				}
					break;

				case MESSAGE_DISMISS_REQUEST_WAITING: {
					activity.dismissRequestWaitingDialog();
				}
					break;

				default:
					break;
				}
			}
		}
	}

	protected boolean isPaused() {
		return isPaused;
	}

	// 显示等候框
	private void increaseRequestingCounter() {
		requestingCounter++;
	}

	private void reduceRequestingCounter() {
		requestingCounter--;
	}

	private void showWaitingDialog() {
		// While paused the dialog is not shown, since a fragment transaction after state is saved
		// can fail.
		if (!isPaused()) {

			// Any earlier dialog is closed first, so at most one waiting dialog is tracked.
			if (waitingDialogFragment != null) {
				waitingDialogFragment.dismiss();
				waitingDialogFragment = null;
			}

			waitingDialogFragment = SharedWaitingDialogFragment.newInstance();
			waitingDialogFragment.show(getSupportFragmentManager(), TAG);
			isWaitingVisible = true;
		}
	}

	private void dismissWaitingDialog() {
		// isWaitingVisible is cleared only when the dismiss actually runs.
		if (!isPaused()) {
			if (waitingDialogFragment != null) {
				waitingDialogFragment.dismiss();
			}
			isWaitingVisible = false;
		}
	}

	/**
	 * Each call must be paired with one dismissRequestWaitingDialog so the counter returns to
	 * zero. The dialog closes only once no request is left in flight.
	 */
	protected void showRequestWaitingDialog() {
		// The dialog is re-shown on every call, not only the first, replacing whatever dialog is
		// already up.
		showWaitingDialog();
		increaseRequestingCounter();
	}

	protected void dismissRequestWaitingDialog() {
		// Example: two requests call show twice and the counter reaches 2. The first dismiss
		// leaves 1 with the dialog still up, and the second reaches 0 and closes it.
		reduceRequestingCounter();
		if (requestingCounter == 0) {
			dismissWaitingDialog();
		}
	}

	protected void changeInputMethod() {
		InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard between shown and hidden rather than forcing either
		// state.
		if (manager.isActive()) {
			manager.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	protected void closeInputMethod() {
		// With no focused view there is no window token to hide from, so nothing happens.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager manager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	// Fragment堆栈管理
	public Fragment activeFragment() {
		Fragment fragment = null;

		FragmentManager manager = getSupportFragmentManager();
		// 当前Fragment的索引
		int fragmentIndex = manager.getBackStackEntryCount() - 1;

		// An empty back stack gives null, even when a fragment was added without addToStack.
		if (fragmentIndex < 0) {
			fragment = null;
		} else {
			String tag = manager.getBackStackEntryAt(fragmentIndex).getName();
			// 根据标签获取Fragment
			fragment = manager.findFragmentByTag(tag);
		}
		return fragment;
	}

	public void pushFragment(int containerId, Fragment fragment, boolean addToStack) {
		if (fragment != null) {
			FragmentManager manager = getSupportFragmentManager();
			FragmentTransaction transaction = manager.beginTransaction();

			// replace removes whatever fragment is already in the container.
			transaction.replace(containerId, fragment, fragment.getClass().getSimpleName());
			if (addToStack) {
				// The back-stack name matches the tag, which is what activeFragment and
				// popupFragmentAfter look up.
				transaction.addToBackStack(fragment.getClass().getSimpleName());
			}
			transaction.commit();
		}
	}

	public void popupFragment() {
		FragmentManager manager = getSupportFragmentManager();
		// popBackStack is asynchronous, so the pop happens when the manager next runs its pending
		// transactions.
		manager.popBackStack();
	}

	public void popupFragmentAfter(Fragment fragment, boolean withFragment) {
		if (fragment != null) {
			FragmentManager manager = getSupportFragmentManager();
			if (withFragment) {
				// The inclusive flag also pops the named entry. Flag 0 stops just above it,
				// leaving that fragment on top.
				manager.popBackStack(fragment.getClass().getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else {
				manager.popBackStack(fragment.getClass().getSimpleName(), 0);
			}
		}
	}

	public void popupFragmentAfter(String tag, boolean withFragment) {
		if (tag != null) {
			FragmentManager manager = getSupportFragmentManager();
			if (withFragment) {
				manager.popBackStack(tag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			} else {
				manager.popBackStack(tag, 0);
			}
		}
	}

	// 通过反射调用静态newInstance方法创建Fragment
	public static class FragmentBuilder {

		/**
		 * Parameter types come from the arguments' runtime classes. A null argument therefore
		 * throws, and an argument whose class differs from the declared type (a subclass, or a
		 * boxed Integer for int) finds no method. Any failure is printed and null is returned.
		 */
		public static Fragment getFragment(Class<?> fragmentClass, Object[] arguments) {
			Fragment fragment = null;
			try {
				Class<?>[] parameters = null;
				if (arguments != null && arguments.length > 0) {
					parameters = new Class<?>[arguments.length];
					for (int i = 0; i < arguments.length; i++) {
						parameters[i] = arguments[i].getClass();
					}
				}
				Method newInstanceMethod = fragmentClass.getMethod(DEFAULT_FRAGMENT_CONSTRUCTOR, parameters);
				// invoke takes a null receiver because the factory is static. A null or empty
				// argument array matches the no-argument factory.
				fragment = (Fragment) newInstanceMethod.invoke(null, arguments);

			} catch (Exception e) {
				e.printStackTrace();
			}

			return fragment;
		}
	}
}
