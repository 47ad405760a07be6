/*
 * Binds one page of emoticons into grid cells. getView reuses each cell through its ViewHolder and
 * picks the image source by packet. Built-in packet items are decoded from the asset folder, other
 * packets come from the disk cache the sub-fragment supplies, and either falls back to an
 * asynchronous download of the item's URL. The ImageView's tag records the URL a cell is waiting
 * for. ImageCallbackImpl drops any result whose request no longer matches, so a recycled cell
 * doesn't show an image loaded for an earlier item.
 */
package cn.com.alravan.bids;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.model.EmoticonItemData;
import cn.com.alravan.model.EmoticonPacketData;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.utils.DiskLruCacheHelper;
import cn.com.alravan.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BargainChatEmoticonSubAdapter extends BaseAdapter
{
    public static final String TAG = BargainChatEmoticonSubAdapter.class.getSimpleName();

    private List<EmoticonItemData> data = new ArrayList<EmoticonItemData>();

    private BargainChatEmoticonSubFragment fragment;

    private EmoticonPacketData packetData;

    public BargainChatEmoticonSubAdapter(BargainChatEmoticonSubFragment fragment, EmoticonPacketData packetData,
            List<EmoticonItemData> data)
    {
        this.fragment = fragment;
        this.packetData = packetData;
        setData(data);
    }

    public void setData(List<EmoticonItemData> data)
    {
        this.clearData();
        this.addData(data);
    }

    public List<EmoticonItemData> getData()
    {
        return data;
    }

    public void addData(List<EmoticonItemData> data)
    {
        if (data != null)
        {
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
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Item ids are simply grid positions.
        return position;
    }

    private Bitmap getDefaultPacketEmoticon(String id)
    {
        Bitmap bitmap = null;
        try
        {
            // Builds the path default_emoticon_packet/<id>.png, the reverse of how
            // BargainChatEmoticonFragment derived the ids from the asset file names.
            String emoticonPath = BargainChatEmoticonFragment.DEFAULT_PACKET_NAME + File.separator
                    + id + BargainChatEmoticonFragment.DEFAULT_SUFFIX;
            InputStream inputStream = fragment.getBaseContext().getResources().getAssets().open(emoticonPath);
            bitmap = BitmapFactory.decodeStream(inputStream);
            inputStream.close();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        // Returns null when the asset is missing or can't be decoded, which sends the caller to
        // the URL fallback.
        return bitmap;
    }

    private void configDefaultPacket(ViewHolder holder, EmoticonItemData itemData)
    {
        Bitmap bitmap = getDefaultPacketEmoticon(itemData.getId());
        if (bitmap != null)
        {
            // Clearing the tag marks any earlier download for this recycled cell as stale, so its
            // callback can't overwrite the image set here.
            holder.itemImage.setTag(null);
            holder.itemImage.setImageBitmap(bitmap);
        }
        else
        {
            this.loadImage(holder.itemImage, itemData.getUrl(), 0);
        }
    }

    private void configOtherPacket(ViewHolder holder, EmoticonItemData itemData)
    {
        Bitmap bitmap = null;
        DiskLruCacheHelper emoticonCacheHelper = fragment.getEmoticonCacheHelper();
        // Items are looked up in the cache by their own id; a cache miss and a null decode both
        // fall back to the URL.
        if (emoticonCacheHelper.hasCache(itemData.getId()))
        {
            bitmap = emoticonCacheHelper.loadBitmap(itemData.getId());
        }
        if (bitmap != null)
        {
            holder.itemImage.setTag(null);
            holder.itemImage.setImageBitmap(bitmap);
        }
        else
        {
            this.loadImage(holder.itemImage, itemData.getUrl(), 0);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;
        if (convertView == null)
        {
            // The cell's tag holds the ViewHolder; this is separate from the ImageView's tag,
            // which is used for image loading.
            convertView = LayoutInflater.from(fragment.getBaseContext()).inflate(
                    R.layout.bargain_chat_emoticon_sub_gridview_item_layout, null);
            holder = new ViewHolder();
            holder.itemImage = (ImageView)convertView.findViewById(R.id.emoticon_item_image);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        EmoticonItemData itemData = (EmoticonItemData)getItem(position);
        // A cell with no packet or no item is returned as it is, keeping whatever image a reused
        // cell already showed.
        if (packetData == null || itemData == null)
        {
            return convertView;
        }

        // The built-in packet is recognised only by its id.
        if (BargainChatEmoticonFragment.DEFAULT_PACKET_NAME.equals(packetData.getId()))
        {
            configDefaultPacket(holder, itemData);
        }
        else
        {
            configOtherPacket(holder, itemData);
        }

        return convertView;
    }

    private void loadImage(ImageView imageView, String url, int defaultResId)
    {
        // The tag must be set before the callback is built, because the callback captures it as
        // its request marker.
        imageView.setTag(url);
        if (StringUtils.isEmpty(url))
        {
            // With no URL, the default resource is shown; callers here pass 0.
            imageView.setImageResource(defaultResId);
        }
        else
        {
            AsyncImageLoader imageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
            imageLoader.loadDrawable(url, new ImageCallbackImpl(imageView, defaultResId));
        }
    }

    private class ViewHolder
    {
        public ImageView itemImage;
    }

    private class ImageCallbackImpl implements AsyncImageLoader.ImageCallback
    {
        private ImageView imageView;

        private int defaultResId;

        private Object requestTag;

        public ImageCallbackImpl(ImageView view, int defaultResId)
        {
            this.imageView = view;
            this.defaultResId = defaultResId;
            // Captures the URL that loadImage just set, as this request's identity.
            this.requestTag = view.getTag();
        }

        @Override
        public void imageLoaded(Drawable drawable)
        {
            // The tags are compared by reference, so any later bind that set a different tag, or
            // null, makes this result stale.
            if (imageView.getTag() != requestTag)
            {
                return;
            }
            if (drawable != null)
            {
                imageView.setImageDrawable(drawable);
            }
            else if (defaultResId != 0)
            {
                imageView.setImageResource(defaultResId);
            }
        }
    }

}
