/*
 * Shows one page of an emoticon packet as a grid and passes the id of a tapped emoticon up to the
 * host chat activity. newInstance stores the packet and a copy of its item list as Parcelable
 * arguments, and onCreate reads them back. onCreateView hands both to the adapter along with this
 * fragment. getEmoticonCacheHelper forwards to the disk cache helper of the host activity.
 */
package cn.com.alravan.bids;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import cn.com.alravan.R;
import cn.com.alravan.base.BaseFragment;
import cn.com.alravan.model.EmoticonItemData;
import cn.com.alravan.model.EmoticonPacketData;
import cn.com.alravan.utils.DiskLruCacheHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of a packet: a grid of its emoticons. Tapping one sends it through the host
 * BargainChatListActivity.
 */
public class BargainChatEmoticonSubFragment extends BaseFragment implements AdapterView.OnItemClickListener
{
    public static final String TAG = BargainChatEmoticonSubFragment.class.getSimpleName();

    /**
     * Argument keys: newInstance writes under these names and onCreate reads under them, so both
     * must change together.
     */
    private static final String KEY_PACKET_DATA = "packet_data";

    private static final String KEY_ITEM_LIST = "item_list";

    private EmoticonPacketData packetData;

    private List<EmoticonItemData> itemList;

    private BargainChatEmoticonSubAdapter adapter;

    private GridView gridView;

    public BargainChatEmoticonSubFragment()
    {
    }

    public static BargainChatEmoticonSubFragment newInstance(EmoticonPacketData packetData,
            List<EmoticonItemData> itemList)
    {
        BargainChatEmoticonSubFragment fragment = new BargainChatEmoticonSubFragment();
        Bundle bundle = fragment.getArguments();
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        bundle.putParcelable(KEY_PACKET_DATA, packetData);
        // The list is copied into a new ArrayList because putParcelableArrayList needs an
        // ArrayList; a null itemList throws here.
        bundle.putParcelableArrayList(KEY_ITEM_LIST, new ArrayList<EmoticonItemData>(itemList));
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requires arguments built by newInstance.
        Bundle bundle = getArguments();
        // Reading from the arguments rather than from fields set in newInstance lets the values
        // survive when the system recreates the fragment.
        packetData = bundle.getParcelable(KEY_PACKET_DATA);
        itemList = bundle.getParcelableArrayList(KEY_ITEM_LIST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bargain_chat_emoticon_sub_fragment_layout, container, false);

        adapter = new BargainChatEmoticonSubAdapter(this, packetData, itemList);

        gridView = (GridView)view.findViewById(R.id.emoticon_sub_gridview);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        return view;
    }

    /**
     * Assumes the host is BargainChatListActivity, as BargainChatEmoticonFragment does.
     */
    public DiskLruCacheHelper getEmoticonCacheHelper()
    {
        // The cast throws ClassCastException if the host is any other activity.
        BargainChatListActivity activity = (BargainChatListActivity)getBaseActivity();
        return activity.getEmoticonCacheHelper();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The item is taken from the adapter at the tapped position, and only its id reaches the
        // activity.
        EmoticonItemData itemData = (EmoticonItemData)adapter.getItem(position);
        BargainChatListActivity activity = (BargainChatListActivity)getBaseActivity();
        activity.onEmoticonItemClick(itemData.getId());
    }

}
