/*
 * Builds one row of the bargaining chat list from a BargainChatBean and routes taps on that row
 * back to the owning BargainChatListActivity. getView inflates a fresh layout, binds its sub-views
 * into fields and stores the bean. It then uses the bean's type and content type to pick which of
 * the content, packet or emoticon sections is shown, and on which side the sender appears. Avatars
 * load through the shared async image loader, while emoticon images come from the activity's disk
 * cache, then the bundled assets, then the network. A single onClick handler dispatches by view id
 * and reads the stored bean.
 */
package cn.com.alravan.bids;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.com.alravan.GlobalVariable;
import cn.com.alravan.R;
import cn.com.alravan.model.BargainChatBean;
import cn.com.alravan.model.BargainChatBean.BargainChatBlockBean;
import cn.com.alravan.model.BargainChatBean.BargainChatContentBean;
import cn.com.alravan.model.BargainChatBean.BargainChatContentEmoticonBean;
import cn.com.alravan.model.UserBean;
import cn.com.alravan.util.AsyncImageLoader;
import cn.com.alravan.util.AsyncImageLoader.ImageCallback;
import cn.com.alravan.util.BitmapUtil;
import cn.com.alravan.utils.DiskLruCacheHelper;
import cn.com.alravan.utils.StringUtils;
import cn.com.alravan.utils.TimeExtUtils;
import cn.com.alravan.widget.CircularImageView;
import cn.com.alravan.widget.SpannableBuilder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BargainChatActionViewHolder implements OnClickListener {

    public static final String TAG = BargainChatActionViewHolder.class.getSimpleName();

    private BargainChatListActivity activity;

    private View sellerLayout;
    private ImageView sellerAvatarsImage;
    private TextView sellerNameText;

    private View buyerLayout;
    private ImageView buyerAvatarsImage;
    private CircularImageView otherAvatarsImage;
    private TextView buyerNameText;
    private TextView timeText;

    private View contentLayout;
    private TextView contentText;

    private View packetLayout;
    private TextView messageText;
    private TextView tipsText;

    private View emoticonLayout;
    private ImageView emoticonImage;
    private ProgressBar ic_send_emoticon_sending;
    private View ic_send_emoticon_failed;

    /**
     * Set by each getView call, and every click handler reads it, so on an instance used for
     * several rows, clicks act on the most recently bound bean.
     */
    private BargainChatBean bean;

    public BargainChatActionViewHolder(BargainChatListActivity activity) {
        this.activity = activity;
    }

    /**
     * Always inflates a new row and does not use convertView or position, so the view fields point
     * at this row's views only until the next call.
     */
    public View getView(int position, View convertView, ViewGroup parent, BargainChatBean bean) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.bargain_chat_listview_action_item_layout, parent, false);

        sellerLayout = view.findViewById(R.id.bargain_chat_item_seller_layout);
        sellerAvatarsImage = (ImageView) view.findViewById(R.id.bargain_chat_item_selleravatars_image);
        sellerNameText = (TextView) view.findViewById(R.id.bargain_chat_item_sellername_text);

        buyerLayout = view.findViewById(R.id.bargain_chat_item_buyer_layout);
        otherAvatarsImage = (CircularImageView) view.findViewById(R.id.bargain_chat_item_otheravatars_image);
        buyerAvatarsImage = (ImageView) view.findViewById(R.id.bargain_chat_item_buyeravatars_image);
        buyerNameText = (TextView) view.findViewById(R.id.bargain_chat_item_buyername_text);
        timeText = (TextView) view.findViewById(R.id.bargain_chat_item_time_text);

        contentLayout = view.findViewById(R.id.bargain_chat_item_content_layout);
        contentText = (TextView) view.findViewById(R.id.bargain_chat_item_content_text);

        packetLayout = view.findViewById(R.id.bargain_chat_item_packet_layout);
        messageText = (TextView) view.findViewById(R.id.bargain_chat_item_message_text);
        tipsText = (TextView) view.findViewById(R.id.bargain_chat_item_tips_text);

        emoticonLayout = view.findViewById(R.id.bargain_chat_item_emoticon_layout);
        emoticonImage = (ImageView) view.findViewById(R.id.bargain_chat_item_emoticon_image);
        ic_send_emoticon_sending = (ProgressBar) view.findViewById(R.id.ic_send_emoticon_sending);
        ic_send_emoticon_failed = (View) view.findViewById(R.id.ic_send_emoticon_failed);

        // Must be stored before the config methods run: configDefaultView reads the creation time
        // and configEmoticonLayout reads the send status from this field rather than from
        // parameters.
        this.bean = bean;

        // A null bean returns the inflated layout with no data bound and no listeners set.
        if (null != bean) {
            final int type = bean.getType();
            final boolean isSelf = bean.isSelf();
            BargainChatBlockBean blockBean = bean.getBlockBean();
            // type 1: chat message, type 10: action message
            switch (type) {
            // An action row shows the buyer header plus the fixed detail link in the content
            // section.
            case 10:
                configDefaultView(type, isSelf, blockBean);
                configContentLayout(type, blockBean);
                break;
            // blockBean and its content bean are dereferenced without null checks, so a type 1
            // bean must carry both.
            case 1:
                BargainChatContentBean contentBean = blockBean.getContentBean();
                configDefaultView(type, isSelf, blockBean);
                // content type 7/10: packet, 9: emoticon, otherwise plain text
                switch (contentBean.getContentType()) {
                case 10:
                case 7:
                    configPacketLayout(blockBean);
                    break;
                case 9:
                    configEmoticonLayout(isSelf, blockBean, bean.getSendEmoticonStatus(),
                            bean.getSendEmoticonTime());
                    break;
                default:
                    configContentLayout(type, blockBean);
                    break;
                }
                break;
            // Any other type leaves the inflated row unbound.
            default:
                break;
            }
        }

        return view;
    }

    /**
     * Fills the header: which side is visible, the avatar and name, the click listener and the
     * alignment of the time text. Type 1 picks the side from the category and isSelf, and type 10
     * always uses the buyer side.
     */
    private void configDefaultView(int type, boolean isSelf, BargainChatBlockBean blockBean) {
        final int category = blockBean.getCategory();
        switch (type) {
        case 1:
            // category 1: buyer, 2: seller side
            if (1 == category) {
                UserBean buyerBean = blockBean.getBuyerBean();
                buyerLayout.setVisibility(View.VISIBLE);
                sellerLayout.setVisibility(View.INVISIBLE);

                // Only one of the two buyer-side avatar views is visible: the plain one for
                // category 1, the circular one for another user's category 2 message.
                otherAvatarsImage.setVisibility(View.GONE);
                buyerAvatarsImage.setVisibility(View.VISIBLE);
                loadImage(buyerAvatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
                buyerNameText.setText(buyerBean.getName());
                buyerLayout.setOnClickListener(this);

                timeText.setGravity(Gravity.LEFT);
            } else if (2 == category) {
                // Own category 2 messages appear on the seller side aligned right, and a tap there
                // goes to onSellerItemClick.
                if (isSelf) {
                    UserBean sellerBean = blockBean.getSellerBean();
                    buyerLayout.setVisibility(View.INVISIBLE);
                    sellerLayout.setVisibility(View.VISIBLE);

                    loadImage(sellerAvatarsImage, sellerBean.getAvatarsUrl(), R.drawable.default_user_avatar_l_n);
                    sellerNameText.setText(sellerBean.getName());

                    sellerLayout.setOnClickListener(this);

                    timeText.setGravity(Gravity.RIGHT);
                } else {
                    UserBean userBean = blockBean.getUserBean();
                    buyerLayout.setVisibility(View.VISIBLE);
                    sellerLayout.setVisibility(View.INVISIBLE);

                    otherAvatarsImage.setVisibility(View.VISIBLE);
                    buyerAvatarsImage.setVisibility(View.GONE);
                    loadImage(otherAvatarsImage, userBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
                    buyerNameText.setText(userBean.getName());
                    // Only a click state of 1 makes the header open that user's page; any other
                    // value leaves it without a listener.
                    if (1 == userBean.getClickState()) {
                        buyerLayout.setOnClickListener(this);
                    } else {
                        buyerLayout.setOnClickListener(null);
                    }

                    timeText.setGravity(Gravity.LEFT);
                }
            }
            // For a category other than 1 or 2 no side is chosen, but the time is still set.
            // createTime is treated as seconds: 1,500,000,000 × 1000L gives 1,500,000,000,000 ms,
            // beyond int range, which the long literal keeps from overflowing.
            timeText.setText(TimeExtUtils.getDateTimeStr(bean.getCreateTime() * 1000L, "MM-dd HH:mm"));
            break;
        case 10:
            UserBean buyerBean = blockBean.getBuyerBean();
            buyerLayout.setVisibility(View.VISIBLE);
            sellerLayout.setVisibility(View.INVISIBLE);

            otherAvatarsImage.setVisibility(View.GONE);
            buyerAvatarsImage.setVisibility(View.VISIBLE);
            loadImage(buyerAvatarsImage, buyerBean.getAvatarsUrl(), R.drawable.default_user_avatar_s_n);
            buyerNameText.setText(buyerBean.getName());
            buyerLayout.setOnClickListener(this);

            timeText.setGravity(Gravity.LEFT);
            timeText.setText(TimeExtUtils.getDateTimeStr(bean.getCreateTime() * 1000L, "MM-dd HH:mm"));
            break;
        default:
            break;
        }
    }

    /**
     * Shows only the text section. Type 1 shows the message body in gray; type 10 shows a fixed
     * blue detail link and is the only case that makes the section clickable.
     */
    private void configContentLayout(int type, BargainChatBlockBean blockBean) {
        blockBean.getCategory();
        BargainChatContentBean contentBean = blockBean.getContentBean();
        switch (type) {
        case 1:
            contentLayout.setVisibility(View.VISIBLE);
            packetLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.GONE);
            configContentText(contentText, contentBean.getContent(), null);
            break;
        case 10:
            contentLayout.setVisibility(View.VISIBLE);
            packetLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.GONE);
            contentLayout.setOnClickListener(this);
            configContentText(contentText, null, "查看客户购车信息》");
            break;
        default:
            break;
        }
    }

    /**
     * Shows the packet section with its message and tips; the tap is resolved later by content
     * type in onPacketItemClick.
     */
    private void configPacketLayout(BargainChatBlockBean blockBean) {
        BargainChatContentBean contentBean = blockBean.getContentBean();
        contentLayout.setVisibility(View.GONE);
        packetLayout.setVisibility(View.VISIBLE);
        emoticonLayout.setVisibility(View.GONE);
        packetLayout.setOnClickListener(this);
        messageText.setText(contentBean.getContent());
        tipsText.setText(contentBean.getTips());
    }

    /**
     * Shows the emoticon section, aligned right for own messages and left for others, then fills
     * the image. The layout params cast requires the section's parent to be a LinearLayout.
     */
    private void configEmoticonLayout(boolean isSelf, BargainChatBlockBean blockBean, int emoticonStatus,
            long sendEmoticonTime) {
        BargainChatContentBean contentBean = blockBean.getContentBean();
        BargainChatContentEmoticonBean emoticonBean = contentBean.getEmoticonBean();

        if (isSelf) {
            contentLayout.setVisibility(View.GONE);
            packetLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emoticonLayout.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
            emoticonLayout.setLayoutParams(layoutParams);
            // send status -1: failed, 0: sending, 1: sent
            if (-1 == bean.getSendEmoticonStatus()) {
                // Only a failed send makes the emoticon tappable, which leads to a resend.
                emoticonLayout.setOnClickListener(this);
            }
            // The progress and failure indicators change only when a send time is present. With a
            // time of 0, or a status outside -1..1, they keep their inflated visibility.
            if (0L < sendEmoticonTime) {
                switch (emoticonStatus) {
                case 0:
                    ic_send_emoticon_sending.setVisibility(View.VISIBLE);
                    ic_send_emoticon_failed.setVisibility(View.GONE);
                    break;
                case 1:
                    ic_send_emoticon_sending.setVisibility(View.GONE);
                    ic_send_emoticon_failed.setVisibility(View.GONE);
                    break;
                case -1:
                    ic_send_emoticon_sending.setVisibility(View.GONE);
                    ic_send_emoticon_failed.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        } else {
            contentLayout.setVisibility(View.GONE);
            packetLayout.setVisibility(View.GONE);
            emoticonLayout.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emoticonLayout.getLayoutParams();
            layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
            emoticonLayout.setLayoutParams(layoutParams);
        }

        // Image source order: the disk cache by emoticon number, then a bundled asset of the same
        // name (copied into the cache), then a network download that the callback caches on
        // success. For example, key "12" is served from assets only if
        // default_emoticon_packet/12.png exists.
        DiskLruCacheHelper cacheHelper = getEmoticonCacheHelper();
        String key = emoticonBean.getNo();
        if (cacheHelper.hasCache(key)) {
            Bitmap bitmap = cacheHelper.loadBitmap(key);
            emoticonImage.setImageBitmap(bitmap);
        } else if (hasEmoticon(key)) {
            Bitmap bitmap = getEmoticonBitmap(key);
            emoticonImage.setImageBitmap(bitmap);
            cacheHelper.dumpBitmap(key, bitmap);
        } else {
            loadEmoticon(emoticonImage, emoticonBean.getSrc(), cacheHelper, key);
        }
    }

    /**
     * Builds styled text from up to two parts: content in gray, then detail in blue, both at 14
     * dp. A null part is left out.
     */
    private void configContentText(TextView contentText, String content, String detail) {
        List<Object> contentStyleList = new ArrayList<Object>();
        contentStyleList.add(new AbsoluteSizeSpan(14, true));
        contentStyleList.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.gray_color2)));

        List<Object> detailStyleList = new ArrayList<Object>();
        detailStyleList.add(new AbsoluteSizeSpan(14, true));
        detailStyleList.add(new ForegroundColorSpan(activity.getResources().getColor(R.color.blue_color)));

        SpannableBuilder spannableBuilder = new SpannableBuilder();
        if (null != content) {
            spannableBuilder.addSpanStyle(content, contentStyleList);
        }
        if (null != detail) {
            spannableBuilder.addSpanStyle(detail, detailStyleList);
        }

        contentText.setText(spannableBuilder.build());
    }

    /**
     * The cache belongs to the activity, so all rows share it.
     */
    private DiskLruCacheHelper getEmoticonCacheHelper() {
        return activity.getEmoticonCacheHelper();
    }

    /**
     * An empty URL sets the default at once. Otherwise the shared async loader fills the view
     * later, falling back to the same default if loading yields nothing.
     */
    private void loadImage(ImageView imageView, String imageUrl, int defaultResId) {
        if (StringUtils.isEmpty(imageUrl)) {
            imageView.setImageResource(defaultResId);
        } else {
            AsyncImageLoader imageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
            imageLoader.loadDrawable(imageUrl, new ImageCallbackImpl(imageView, defaultResId));
        }
    }

    /**
     * With an empty URL nothing is set, so the image view keeps whatever the inflated layout gives
     * it.
     */
    private void loadEmoticon(ImageView imageView, String imageUrl, DiskLruCacheHelper cacheHelper, String key) {
        if (!StringUtils.isEmpty(imageUrl)) {
            AsyncImageLoader imageLoader = GlobalVariable.getInstance().getAsyncImageLoader();
            imageLoader.loadDrawable(imageUrl, new EmoticonCallbackImpl(imageView, cacheHelper, key));
        }
    }

    /**
     * Scans the asset folder listing for key + ".png"; an IOException while listing counts as not
     * found.
     */
    private boolean hasEmoticon(String key) {
        boolean hasEmoticon = false;
        try {
            String eName = key + ".png";
            String[] names = activity.getResources().getAssets().list("default_emoticon_packet");
            for (String name : names) {
                if (eName.equals(name)) {
                    hasEmoticon = true;
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return hasEmoticon;
    }

    /**
     * Decodes the bundled asset for the key and returns null if opening fails or the stream cannot
     * be decoded. The stream is closed in finally even when decoding throws.
     */
    private Bitmap getEmoticonBitmap(String key) {
        Bitmap bitmap = null;
        try {
            String eName = key + ".png";
            String ePath = "default_emoticon_packet" + File.separator + eName;
            InputStream is = activity.getResources().getAssets().open(ePath);
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Reached only from the seller layout, whose listener is set just for own type 1 messages. Own
     * rows with a positive emoticon send time do nothing.
     */
    private void onSellerItemClick() {
        final int type = bean.getType();
        final boolean isSelf = bean.isSelf();
        BargainChatBlockBean blockBean = bean.getBlockBean();
        switch (type) {
        case 1:
            if (isSelf) {
                if (0L < bean.getSendEmoticonTime()) {
                    break;
                }
                UserBean userBean = blockBean.getSellerBean();
                activity.startBargainSellerActivity(String.valueOf(userBean.getId()));
            } else {
                UserBean userBean = blockBean.getUserBean();
                activity.startBargainSellerActivity(String.valueOf(userBean.getId()));
            }
            break;
        default:
            break;
        }
    }

    /**
     * Categories other than 2 open the buyer page with the whole bean. Category 2 opens the
     * sender's seller page unless the message is the user's own.
     */
    private void onBuyerItemClick() {
        final int type = bean.getType();
        switch (type) {
        case 1:
        case 10:
            BargainChatBlockBean blockBean = bean.getBlockBean();
            final int category = blockBean.getCategory();
            if (2 != category) {
                activity.startBargainBuyerActivity(bean);
            } else {
                if (!bean.isSelf()) {
                    UserBean userBean = blockBean.getUserBean();
                    activity.startBargainSellerActivity(userBean.getId());
                }
            }
            break;
        default:
            break;
        }
    }

    /**
     * Only action rows (type 10) react: an analytics event is recorded before the survey page
     * opens.
     */
    private void onContentItemClick() {
        switch (bean.getType()) {
        case 10:
            GlobalVariable.getInstance().umengEvent(activity, "CHATROOM_EXTRAS");
            activity.startSurveyWebActivity();
            break;
        default:
            break;
        }
    }

    /**
     * Content type 7 requests a packet, and type 10 grabs the packet whose id this message
     * carries.
     */
    private void onPacketItemClick() {
        BargainChatBlockBean blockBean = bean.getBlockBean();
        BargainChatContentBean contentBean = blockBean.getContentBean();
        final int contentType = contentBean.getContentType();
        switch (contentType) {
        case 7:
            activity.getPacket();
            break;
        case 10:
            String packetId = contentBean.getPacketId();
            activity.grabPacket(packetId);
            break;
        default:
            break;
        }
    }

    /**
     * Passes the send time to the activity's resend only when the last send failed; other statuses
     * ignore the tap.
     */
    private void onEmoticonItemClick() {
        if (-1 == bean.getSendEmoticonStatus()) {
            activity.reSendEmoticon(bean.getSendEmoticonTime());
        }
    }

    @Override
    public void onClick(View view) {
        // One listener serves every section; the view id decides which handler runs, and all of
        // them read the stored bean.
        switch (view.getId()) {
        case R.id.bargain_chat_item_seller_layout:
            onSellerItemClick();
            break;
        case R.id.bargain_chat_item_buyer_layout:
            onBuyerItemClick();
            break;
        case R.id.bargain_chat_item_content_layout:
            onContentItemClick();
            break;
        case R.id.bargain_chat_item_packet_layout:
            onPacketItemClick();
            break;
        case R.id.bargain_chat_item_emoticon_layout:
            onEmoticonItemClick();
            break;
        default:
            break;
        }
    }

    /**
     * Avatar callback: it holds the target view and falls back to the default resource when the
     * loader returns null.
     */
    private class ImageCallbackImpl implements ImageCallback {

        private ImageView imageView;
        private int defaultResId;

        public ImageCallbackImpl(ImageView imageView, int defaultResId) {
            this.imageView = imageView;
            this.defaultResId = defaultResId;
        }

        @Override
        public void imageLoaded(Drawable imageDrawable) {
            if (null == imageDrawable) {
                imageView.setImageResource(defaultResId);
            } else {
                imageView.setImageDrawable(imageDrawable);
            }
        }

    }

    /**
     * Emoticon callback: on success it shows the drawable and writes it to the disk cache under
     * the emoticon number, so the next bind of the same key takes the cache path. On null it
     * leaves the view unchanged.
     */
    private class EmoticonCallbackImpl implements ImageCallback {

        private ImageView imageView;
        private DiskLruCacheHelper cacheHelper;
        private String key;

        public EmoticonCallbackImpl(ImageView imageView, DiskLruCacheHelper cacheHelper, String key) {
            this.imageView = imageView;
            this.cacheHelper = cacheHelper;
            this.key = key;
        }

        @Override
        public void imageLoaded(Drawable imageDrawable) {
            if (null != imageDrawable) {
                imageView.setImageDrawable(imageDrawable);
                Bitmap bitmap = BitmapUtil.drawableToBitmap(imageDrawable);
                cacheHelper.dumpBitmap(key, bitmap);
            }
        }

    }

}
