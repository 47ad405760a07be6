/*
 * Feeds an emoticon picker pager with one page fragment per emoticon packet, built from the list
 * it holds.
 */
package cn.com.alravan.bids;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.alravan.model.EmoticonPacketData;

import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonAdapter extends FragmentStatePagerAdapter {

    public static final String TAG = BargainChatEmoticonAdapter.class.getSimpleName();

    /**
     * getData returns this list itself, so changes made through it alter the pages.
     */
    private List<EmoticonPacketData> data = new ArrayList<EmoticonPacketData>();

    public BargainChatEmoticonAdapter(FragmentManager fm, List<EmoticonPacketData> data) {
        super(fm);
        setData(data);
    }

    /**
     * Replaces the list's contents; a null argument leaves it empty. The pager sees changes only
     * after notifyDataSetChanged, which none of these methods call.
     */
    public void setData(List<EmoticonPacketData> data) {
        clearData();
        addData(data);
    }

    public List<EmoticonPacketData> getData() {
        return data;
    }

    public void addData(List<EmoticonPacketData> data) {
        if (null != data) {
            this.data.addAll(data);
        }
    }

    public void clearData() {
        data.clear();
    }

    @Override
    public int getCount() {
        return data.size();
    }

    /**
     * Builds a new fragment for the packet at this position; the state adapter can call this again
     * for pages it has destroyed.
     */
    @Override
    public Fragment getItem(int position) {
        EmoticonPacketData packetData = data.get(position);
        return BargainChatEmoticonPackFragment.newInstance(packetData);
    }

}
