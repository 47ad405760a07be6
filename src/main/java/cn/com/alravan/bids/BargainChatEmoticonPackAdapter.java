/*
 * Pager adapter that turns a packet's pre-split pages of emoticon items into sub-fragments, one
 * per page. It keeps its own outer list of pages. setData clears that list and then adds the given
 * pages, and addData appends pages; a null list adds nothing. getItem creates a new
 * BargainChatEmoticonSubFragment for the requested page, passing the shared packet and that page's
 * items.
 */
package cn.com.alravan.bids;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import cn.com.alravan.model.EmoticonItemData;
import cn.com.alravan.model.EmoticonPacketData;

import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonPackAdapter extends FragmentStatePagerAdapter
{
    public static final String TAG = BargainChatEmoticonPackAdapter.class.getSimpleName();

    private List<List<EmoticonItemData>> data = new ArrayList<>();

    private EmoticonPacketData packetData;

    public BargainChatEmoticonPackAdapter(FragmentManager fm, EmoticonPacketData packetData,
            List<List<EmoticonItemData>> data)
    {
        super(fm);
        this.packetData = packetData;
        setData(data);
    }

    public void setData(List<List<EmoticonItemData>> data)
    {
        this.clearData();
        this.addData(data);
    }

    public List<List<EmoticonItemData>> getData()
    {
        return data;
    }

    public void addData(List<List<EmoticonItemData>> data)
    {
        if (data != null)
        {
            // Only the outer list is copied; the inner page lists are still shared with the
            // caller.
            this.data.addAll(data);
        }
    }

    public void clearData()
    {
        this.data.clear();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Fragment getItem(int position)
    {
        List<EmoticonItemData> itemList = data.get(position);
        return BargainChatEmoticonSubFragment.newInstance(packetData, itemList);
    }

}
