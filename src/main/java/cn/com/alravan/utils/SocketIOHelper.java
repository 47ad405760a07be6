package cn.com.alravan.utils;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.com.alravan.info.UrlInfo;

import java.net.URI;
import java.util.LinkedHashSet;
import java.util.Set;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.emitter.Emitter;

/**
 * 议价实时更新的频道订阅。
 *
 * A socket.io client of the app's API host (the host of UrlInfo's server address). The first
 * subscribe connects, and unsubscribing the last channel disconnects. subscribe/unsubscribe emit "subscribe"/"unsubscribe" with the channel name
 * (e.g. "bargain_update_<bargainId>"), and the server emits an event named after the channel when
 * that channel has news. Socket events reach the app as local broadcasts on BROADCAST_SOCKET with
 * the String extra "event": "connect" when the connection is (re)established, so subscribers
 * subscribe again, and the channel name when an update arrives on a subscribed channel.
 */
public class SocketIOHelper {

    public static final String TAG = SocketIOHelper.class.getSimpleName();

    public static final String BROADCAST_SOCKET = "cn.com.alravan.socket_broadcast";

    public static final String KEY_EVENT = "event";

    public static final String EVENT_CONNECT = "connect";

    private final Context context;

    private final Set<String> channels = new LinkedHashSet<String>();

    private Socket socket;

    public SocketIOHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void subscribe(final String channel) {
        if (socket == null) {
            connect();
        }
        if (channels.add(channel)) {
            socket.on(channel, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    onChannelEvent(channel);
                }
            });
        }
        socket.emit("subscribe", channel);
    }

    public synchronized void unsubscribe(String channel) {
        channels.remove(channel);
        if (socket != null) {
            socket.off(channel);
            socket.emit("unsubscribe", channel);
            // No chat listens any more: the connection closes until the next subscribe.
            if (channels.isEmpty()) {
                socket.disconnect();
                socket = null;
            }
        }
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

    private void connect() {
        URI api = URI.create(UrlInfo.getIpUrl());
        socket = IO.socket(URI.create(api.getScheme() + "://" + api.getHost()));
        socket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                sendEvent(EVENT_CONNECT);
            }
        });
        socket.connect();
    }

    private void sendEvent(String event) {
        Intent intent = new Intent(BROADCAST_SOCKET);
        intent.putExtra(KEY_EVENT, event);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
