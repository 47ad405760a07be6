/*
 * Builds the emoticon picker: a ViewPager with one page per emoticon packet, and below it a strip
 * of logo tabs that stays in step with the pager. onCreate runs initData, which fills data and
 * itemViewList in lockstep. It starts with the built-in packet read from assets, then adds each
 * globally known packet whose logo is in the disk cache. onCreateView hands data to the pager
 * adapter and moves the prebuilt tabs into the indicator layout. A tab click moves the pager to
 * that tab's page, and each page change clears every tab background before highlighting the
 * selected one.
 */
package cn.com.alravan.bids;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.base.BaseFragment;
import cn.com.alravan.model.EmoticonData;
import cn.com.alravan.model.EmoticonItemData;
import cn.com.alravan.model.EmoticonPacketData;
import cn.com.alravan.utils.DiskLruCacheHelper;
import cn.com.alravan.utils.ScreenExtUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonFragment extends BaseFragment implements View.OnClickListener,
        ViewPager.OnPageChangeListener
{
    /**
     * Number of tabs that fit across the screen; initData divides the screen width by it to size
     * each tab.
     */
    private static final int DEFAULT_ITEM_VISIBLE_COUNT = 6;

    public static final String TAG = BargainChatEmoticonFragment.class.getSimpleName();

    public static final String DEFAULT_PACKET_NAME = "default_emoticon_packet";

    public static final String DEFAULT_LOGO_NAME = "_logo.png";

    public static final String DEFAULT_SUFFIX = ".png";

    /**
     * Packets in page order. Index i here matches tab i in itemViewList, which is why both lists
     * are always appended together.
     */
    private List<EmoticonPacketData> data = new ArrayList<>();

    /**
     * Tab views are built once in onCreate and reused each time the fragment's view is recreated.
     */
    private List<View> itemViewList = new ArrayList<>();

    private ViewPager viewPager;

    private LinearLayout indicator;

    private BargainChatEmoticonAdapter adapter;

    public BargainChatEmoticonFragment()
    {
    }

    public static BargainChatEmoticonFragment newInstance()
    {
        BargainChatEmoticonFragment fragment = new BargainChatEmoticonFragment();
        // A freshly constructed fragment has no arguments, so this makes a new, empty Bundle;
        // nothing is stored in it.
        Bundle bundle = fragment.getArguments();
        if (bundle == null)
        {
            bundle = new Bundle();
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getArguments();
        initData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.bargain_chat_emoticon_fragment_layout, container, false);
        adapter = new BargainChatEmoticonAdapter(getChildFragmentManager(), data);
        viewPager = (ViewPager)view.findViewById(R.id.emoticon_viewpager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(adapter);
        indicator = (LinearLayout)view.findViewById(R.id.emoticon_indicator);
        // The tabs outlive the fragment's view, so after a view rebuild each one may still be
        // attached to the old indicator. Detaching it first avoids the exception addView throws
        // for a child that already has a parent.
        for (View itemView : itemViewList)
        {
            ViewGroup oldParent = (ViewGroup)itemView.getParent();
            if (oldParent != null)
            {
                oldParent.removeView(itemView);
            }
            indicator.addView(itemView);
        }
        resetItemColor();
        // The built-in packet is always added at index 0, so the indicator has at least one child
        // and the first tab can be highlighted.
        changeItemHighLight(0);
        return view;
    }

    private DiskLruCacheHelper getEmoticonCacheHelper()
    {
        // The hosting activity must be a BargainChatListActivity; any other host makes this cast
        // throw ClassCastException.
        BargainChatListActivity activity = (BargainChatListActivity)getBaseActivity();
        return activity.getEmoticonCacheHelper();
    }

    private View buildItemView(Bitmap bitmap, int itemWidth, int index)
    {
        int padding = ScreenExtUtils.dpToPxInt(getBaseContext(), 2);
        ImageView imageView = new ImageView(getBaseContext());
        imageView.setPadding(0, padding, 0, padding);
        imageView.setImageBitmap(bitmap);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(layoutParams);
        imageView.setOnClickListener(this);
        // The tag is the page index, which onClick reads back.
        imageView.setTag(index);
        return imageView;
    }

    private void resetItemColor()
    {
        int count = this.indicator.getChildCount();
        for (int i = 0; i < count; i++)
        {
            View view = this.indicator.getChildAt(i);
            view.setBackgroundColor(getBaseContext().getResources().getColor(R.color.transparent));
        }
    }

    private void changeItemHighLight(int position)
    {
        // position must be within the tab count, because getChildAt returns null when it is out of
        // range.
        View view = this.indicator.getChildAt(position);
        int color = getBaseContext().getResources().getColor(R.color.gray_color5);
        view.setBackgroundColor(color);
    }

    private List<EmoticonItemData> getDefaultItemList()
    {
        List<EmoticonItemData> itemList = new ArrayList<>();
        try
        {
            String logoName = DEFAULT_LOGO_NAME;

            AssetManager mngr = getBaseContext().getResources().getAssets();
            // Every file name in the asset folder except the logo becomes an item whose id is the
            // name with ".png" removed, so "smile.png" gives "smile". replace removes every
            // occurrence of ".png", not only a trailing one.
            String[] itemNames = mngr.list(DEFAULT_PACKET_NAME);
            for (String itemName : itemNames)
            {
                if (logoName.equals(itemName))
                {
                    continue;
                }

                String id = itemName.replace(DEFAULT_SUFFIX, "");

                EmoticonItemData itemData = new EmoticonItemData();
                itemData.setId(id);
                itemList.add(itemData);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return itemList;
    }

    private EmoticonPacketData getDefaultPacketData()
    {
        EmoticonPacketData defaultPacket = new EmoticonPacketData();
        defaultPacket.setId(DEFAULT_PACKET_NAME);
        defaultPacket.setItemList(getDefaultItemList());
        return defaultPacket;
    }

    private Bitmap getDefaultPacketLogo()
    {
        Bitmap bitmap = null;
        // Returns null if the logo asset can't be opened or decoded; the finally block closes the
        // stream even when decoding throws.
        try
        {
            String logoPath = DEFAULT_PACKET_NAME + File.separator + DEFAULT_LOGO_NAME;
            InputStream inputStream = getBaseContext().getResources().getAssets().open(logoPath);
            try
            {
                bitmap = BitmapFactory.decodeStream(inputStream);
            }
            finally
            {
                inputStream.close();
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bitmap;
    }

    private void initData()
    {
        int width = ScreenExtUtils.getScreenWidthPx(getBaseActivity());
        // Integer division drops any remainder: 1080 px / 6 gives 180 px per tab.
        int itemWidth = width / DEFAULT_ITEM_VISIBLE_COUNT;

        GlobalVariable globalVariable = (GlobalVariable)getBaseContext().getApplicationContext();
        EmoticonData emoticonData = globalVariable.getEmoticonData();
        List<EmoticonPacketData> packetList = emoticonData.getPacketList();

        // Each tab's tag is its page position in the pager
        Bitmap defaultLogo = getDefaultPacketLogo();
        View defaultItemView = buildItemView(defaultLogo, itemWidth, itemViewList.size());
        itemViewList.add(defaultItemView);

        EmoticonPacketData defaultPacket = getDefaultPacketData();
        data.add(defaultPacket);

        // With no downloaded packet list, only the built-in packet and its tab exist.
        if (packetList == null || packetList.isEmpty())
        {
            return;
        }

        DiskLruCacheHelper emoticonCacheHelper = getEmoticonCacheHelper();
        for (EmoticonPacketData packetData : packetList)
        {
            String packetId = packetData.getId();
            // A packet without a cached logo gets neither a tab nor a page, which keeps both lists
            // the same length.
            if (!emoticonCacheHelper.hasCache(packetId))
            {
                continue;
            }
            Bitmap bitmap = emoticonCacheHelper.loadBitmap(packetId);
            View itemView = buildItemView(bitmap, itemWidth, itemViewList.size());
            itemViewList.add(itemView);

            data.add(packetData);
        }

    }

    @Override
    public void onClick(View view)
    {
        // The tag is the Integer set in buildItemView and equals this tab's page index.
        int position = (Integer)view.getTag();
        // viewPager stays null until onCreateView has run.
        if (viewPager != null)
        {
            viewPager.setCurrentItem(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
    }

    @Override
    public void onPageSelected(int position)
    {
        // Clearing every tab first leaves only the selected tab highlighted.
        resetItemColor();
        changeItemHighLight(position);
    }

}
