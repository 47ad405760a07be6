/*
 * Hosts the customer tab of the home page: a ViewPager with two HomeCustomerFragment pages, built
 * with 1 and 2, kept in step with a two-button radio group. A button click moves the pager, a
 * swipe checks the matching button, and each direction checks the current state first so the two
 * listeners settle instead of re-triggering. A local broadcast receiver, registered in initView
 * and unregistered in onDestroy, reads the new-customer count from the push helper. It shows that
 * count as a badge while page 1 is current and hides the badge on page 0. The starting page comes
 * from the KEY_HOME_CUSTOMER_INDEX argument.
 */
package cn.com.alravan.customer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.model.PushMessageHelper;
import cn.com.alravan.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

/**
 * 首頁上客戶主界面
 */
public class HomeCustomerMainFragment extends Fragment {
    /**
     * Inflated in onCreateView; initView runs from onActivityCreated, after inflation, so its
     * lookups on this view succeed.
     */
    private View view = null;
    private ViewPager vp;
    private RadioGroup rg;
    /**
     * fragment0 is page 0 and fragment1 is page 1.
     */
    private HomeCustomerFragment fragment0, fragment1;
    public static final String KEY_HOME_CUSTOMER_INDEX = "home_customer_index";
    /**
     * Built the first time setBadgeCustomerCount runs, whatever the count, then reused.
     */
    private BadgeView customerBadge = null;//新客户tab上推送图标
    private LocalBroadcastManager lbm = null;
    private JPushMessageReceiver jpushReceiver = null;// 接收JPush消息的广播接收器

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.home_customer_main, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initView();
    }

    private void initView() {
        vp = (ViewPager) view.findViewById(R.id.vp);
        List<Fragment> fragments = new ArrayList<>();
        fragment0 = HomeCustomerFragment.newInstance(1);
        fragment1 = HomeCustomerFragment.newInstance(2);
        fragments.add(fragment0);
        fragments.add(fragment1);
        vp.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), fragments));

        rg = (RadioGroup) view.findViewById(R.id.rg);
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // rb_clue_customer selects page 1, and any other checked id selects page 0.
                if (checkedId == R.id.rb_clue_customer) {
                    vp.setCurrentItem(1);
                } else {
                    vp.setCurrentItem(0);
                }
            }
        });

        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Checking only when the button differs matters, because rg.check fires
                // onCheckedChanged, which calls setCurrentItem again.
                if (position == 1 && rg.getCheckedRadioButtonId() != R.id.rb_clue_customer) {
                    rg.check(R.id.rb_clue_customer);
                }

                if (position == 0 && rg.getCheckedRadioButtonId() != R.id.rb_customer) {
                    rg.check(R.id.rb_customer);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The same manager instance is kept so onDestroy can unregister the receiver from it.
        lbm = ((GlobalVariable) getActivity().getApplication()).getLbm();
        jpushReceiver = new JPushMessageReceiver();
        IntentFilter ift = new IntentFilter("jpush_message_broadcast");
        lbm.registerReceiver(jpushReceiver, ift);


        // getArguments must be non-null here; a missing key gives 0, which opens page 0.
        int index = getArguments().getInt(KEY_HOME_CUSTOMER_INDEX, 0);
        if (index > 0) {
            vp.setCurrentItem(index);
        } else {
            vp.setCurrentItem(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Unregistering pairs with the registration in initView, so the receiver stops getting
        // broadcasts after the fragment is destroyed.
        if (jpushReceiver != null) {
            lbm.unregisterReceiver(jpushReceiver);
        }
        super.onDestroy();
    }

    /**
     * Serves the fixed list built in initView, so page positions match list indexes.
     */
    private class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        private List<Fragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Fragment getItem(int position) {
            return list.get(position);
        }
    }

    /**
     * JPush消息接收器
     */
    class JPushMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            PushMessageHelper pushMessageHelper = GlobalVariable.getInstance().getPushMessageHelper();
            // A broadcast can arrive after the fragment has left its activity, and the badge needs
            // the activity, so nothing is done then.
            if (getActivity() != null) {
                if (vp.getCurrentItem() != 0) {
                    setBadgeCustomerCount(pushMessageHelper.getCustomerNum());
                } else if (customerBadge != null) {
                    // 客户页面中不显示推送消息数
                    customerBadge.hide();
                }
            }
        }
    }

    /**
     * 设置新客户tab上的推送图标
     *
     * @param count 新客户消息数
     */
    private void setBadgeCustomerCount(int count) {
        // The badge is anchored to v_customer, with its margins and text size taken from dimension
        // resources.
        if (customerBadge == null) {
            customerBadge = new BadgeView(getActivity(), view.findViewById(R.id.v_customer));
            customerBadge.setBadgeMargin(getResources().getDimensionPixelSize(R.dimen.customer_badge_margin_h), getResources().getDimensionPixelSize(R.dimen.customer_badge_margin_v));
            customerBadge.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.customer_badge_text_size));
            customerBadge.setBadgeBackgroundColor(Color.RED);
        }
        // Counts from 1 to 99 show as-is, 100 or more show "99+" (150 gives "99+"), and zero or a
        // negative count hides the badge.
        if (count > 0) {
            if (count < 100) {
                customerBadge.setText(count + "");
            } else {
                customerBadge.setText("99+");
            }
            customerBadge.show();
        } else {
            customerBadge.setText("0");
            customerBadge.hide();
        }
    }
}
