/*
 * Shows one emoticon packet as a paged grid. onCreate reads the packet from the arguments, and
 * initData splits its items into pages of eight. onCreateView then binds those pages to a pager
 * adapter and a circle indicator that tracks the pager. The packet must be supplied through
 * newInstance, because onCreate reads it back from the arguments bundle.
 */
package cn.com.alravan.bids;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseFragment;
import cn.com.alravan.model.EmoticonItemData;
import cn.com.alravan.model.EmoticonPacketData;
import cn.com.alravan.utils.ScreenExtUtils;
import cn.com.alravan.widget.viewpageindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonPackFragment extends BaseFragment
{
    public static final String TAG = BargainChatEmoticonPackFragment.class.getSimpleName();

    /**
     * Number of emoticons on each page.
     */
    private static final int PAGINAL_COUNT = 8;

    private static final String KEY_PACKET_DATA = "packet_data";

    private List<List<EmoticonItemData>> data = new ArrayList<>();

    private EmoticonPacketData packetData;

    private BargainChatEmoticonPackAdapter adapter;

    private ViewPager viewPager;

    private CirclePageIndicator indicator;

    public BargainChatEmoticonPackFragment()
    {
    }

    public static BargainChatEmoticonPackFragment newInstance(EmoticonPacketData packetData)
    {
        BargainChatEmoticonPackFragment fragment = new BargainChatEmoticonPackFragment();
        Bundle bundle = fragment.getArguments();
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        // The packet is stored as a Parcelable so the framework can restore it when it recreates
        // the fragment.
        bundle.putParcelable(KEY_PACKET_DATA, packetData);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        // initData reads packetData, so packetData must be set before initData is called.
        packetData = bundle.getParcelable(KEY_PACKET_DATA);

        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bargain_chat_emoticon_pack_fragment_layout, container, false);

        adapter = new BargainChatEmoticonPackAdapter(getChildFragmentManager(), packetData, data);

        viewPager = (ViewPager)view.findViewById(R.id.emoticon_pack_viewpager);
        viewPager.setAdapter(adapter);

        indicator = (CirclePageIndicator)view.findViewById(R.id.emoticon_pack_indicator);
        // Converts 4 dp to pixels for the dot radius.
        indicator.setRadius(ScreenExtUtils.dpToPx(getBaseContext(), 4));
        indicator.setPageColor(getResources().getColor(R.color.gray_color7));
        indicator.setFillColor(getResources().getColor(R.color.gray_color6));
        indicator.setStrokeColor(getResources().getColor(R.color.gray_color6));
        indicator.setStrokeWidth(0);
        // The dots only show the current page; pages are changed by swiping.
        indicator.setClickable(false);
        // Links the indicator to the pager so the filled dot follows the current page.
        indicator.setViewPager(viewPager);
        return view;
    }

    private void initData()
    {
        List<EmoticonItemData> itemAllList = packetData.getItemList();
        int totalCount = itemAllList.size();

        // Ceiling division: 20 items give 20 / 8 = 2 with remainder 4, so 3 pages holding 8, 8 and
        // 4 items. 16 items give exactly 2 pages, and 0 items give none.
        int pageNum = totalCount / PAGINAL_COUNT;
        if (totalCount % PAGINAL_COUNT != 0)
        {
            pageNum = totalCount / PAGINAL_COUNT + 1;
        }

        for (int i = 0; i < pageNum; i++)
        {
            List<EmoticonItemData> itemList = new ArrayList<>();
            for (int j = 0; j < PAGINAL_COUNT; j++)
            {
                int index = i * PAGINAL_COUNT + j;
                // Stops filling the last page once all items have been used.
                if (index >= totalCount)
                {
                    break;
                }
                EmoticonItemData itemData = itemAllList.get(index);
                itemList.add(itemData);
            }
            this.data.add(itemList);
        }
    }

}
