package cn.com.alravan.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 议价实时更新的频道订阅。
 *
 * What it does: keeps the set of subscribed channels (e.g. "bargain_update_<bargainId>") and
 * reports socket events to the app as local broadcasts on BROADCAST_SOCKET with the String extra
 * "event": "connect" when the connection is (re)established, so subscribers subscribe again, and
 * the channel name when an update arrives on a subscribed channel.
 *
 * What it cannot do: no socket server address exists anywhere in the app, so there is no
 * transport. Nothing is sent to or received from a server. The first subscribe counts as the
 * connection and reports "connect" once; update events reach subscribers only when
 * onChannelEvent is called (by a transport, should one be added, or by a test).
 */
public class SocketIOHelper {

    public static final String TAG = SocketIOHelper.class.getSimpleName();

    public static final String BROADCAST_SOCKET = "cn.com.alravan.socket_broadcast";

    public static final String KEY_EVENT = "event";

    public static final String EVENT_CONNECT = "connect";

    private final Context context;

    private final Set<String> channels = new LinkedHashSet<String>();

    private boolean isConnected = false;

    public SocketIOHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void subscribe(String channel) {
        channels.add(channel);
        if (!isConnected) {
            isConnected = true;
            sendEvent(EVENT_CONNECT);
        }
    }

    public synchronized void unsubscribe(String channel) {
        channels.remove(channel);
    }

    /**
     * An update arrived on a channel: subscribers of that channel get it as the event name.
     * Channels not subscribed are ignored.
     */
    public synchronized void onChannelEvent(String channel) {
        if (channels.contains(channel)) {
            sendEvent(channel);
        }
    }

    private void sendEvent(String event) {
        Intent intent = new Intent(BROADCAST_SOCKET);
        intent.putExtra(KEY_EVENT, event);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
