package com.yuntongxun.cloud;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yuntongxun.ecsdk.SdkErrorCode;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the vendor's IM cloud, which the SDK service talks to: in-process apps (app key
 * and token), their accounts, which accounts are connected, the messages between them and the
 * messages' files. A message to a connected account goes to its receiver at once; to another it
 * waits in the account's queue until the account's next login. Seeded from cloud.json beside
 * this file.
 */
public class ImCloud {

    private static ImCloud instance;

    /** app key -> app token */
    private final Map<String, String> appTokens = new HashMap<String, String>();
    /** app key -> its accounts */
    private final Map<String, Set<String>> accounts = new HashMap<String, Set<String>>();
    /** "appKey/user" of each connected account -> where its messages go */
    private final Map<String, Receiver> connected = new HashMap<String, Receiver>();
    /** "appKey/user" -> the messages waiting for the account's next login */
    private final Map<String, List<String>> queues = new HashMap<String, List<String>>();
    /** file path -> the file's bytes */
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private long lastMessageId;

    /** Takes the messages the cloud delivers to a connected account, as push JSON. */
    public interface Receiver {
        void onMessage(String json);
    }

    private ImCloud() {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                ImCloud.class.getResourceAsStream("cloud.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("apps")) {
            JsonObject app = e.getAsJsonObject();
            String appKey = app.get("appKey").getAsString();
            appTokens.put(appKey, app.get("appToken").getAsString());
            Set<String> users = new HashSet<String>();
            for (JsonElement user : app.getAsJsonArray("accounts")) {
                users.add(user.getAsString());
            }
            accounts.put(appKey, users);
        }
    }

    public static synchronized ImCloud getInstance() {
        if (instance == null) {
            instance = new ImCloud();
        }
        return instance;
    }

    /**
     * Connects the account.
     *
     * @return 200, or TOKEN_AUTH_FAILED when the app key, its token or the account is unknown
     */
    public synchronized int login(String appKey, String appToken, String userId, Receiver receiver) {
        if (!appTokens.containsKey(appKey) || !appTokens.get(appKey).equals(appToken)
                || !accounts.get(appKey).contains(userId)) {
            return SdkErrorCode.TOKEN_AUTH_FAILED;
        }
        connected.put(appKey + "/" + userId, receiver);
        return 200;
    }

    public synchronized void logout(String appKey, String userId) {
        connected.remove(appKey + "/" + userId);
    }

    public synchronized boolean isConnected(String appKey, String userId) {
        return connected.containsKey(appKey + "/" + userId);
    }

    /** @return the messages that waited for the connected account, oldest first; the queue empties */
    public synchronized List<String> takeQueued(String appKey, String userId) {
        List<String> queued = queues.remove(appKey + "/" + userId);
        return queued == null || !isConnected(appKey, userId) ? new ArrayList<String>() : queued;
    }

    /**
     * Sends a message from a connected account: stamps it with its id, sender and time, then
     * delivers it to its receiver (msgReceiver) or queues it while the receiver is offline.
     *
     * @return JSON with "code" (200, SDK_NOT_LOGIN for a sender not connected, SENDMSG_FAILED for
     *         an unknown receiver) and, once sent, "msgId" and "msgDateCreated"
     */
    public String send(String appKey, String sender, String pushJson) {
        JsonObject message = JsonParser.parseString(pushJson).getAsJsonObject();
        JsonObject answer = new JsonObject();
        Receiver receiver;
        synchronized (this) {
            String to = message.has("msgReceiver") ? message.get("msgReceiver").getAsString() : "";
            if (!isConnected(appKey, sender)) {
                answer.addProperty("code", SdkErrorCode.SDK_NOT_LOGIN);
                return answer.toString();
            }
            if (!accounts.get(appKey).contains(to)) {
                answer.addProperty("code", SdkErrorCode.SENDMSG_FAILED);
                return answer.toString();
            }
            message.addProperty("msgId", "m" + (++lastMessageId));
            message.addProperty("msgSender", sender);
            message.addProperty("msgDateCreated", String.valueOf(System.currentTimeMillis()));
            receiver = connected.get(appKey + "/" + to);
            if (receiver == null) {
                List<String> queue = queues.get(appKey + "/" + to);
                if (queue == null) {
                    queue = new ArrayList<String>();
                    queues.put(appKey + "/" + to, queue);
                }
                queue.add(message.toString());
            }
        }
        if (receiver != null) {
            receiver.onMessage(message.toString());
        }
        answer.addProperty("code", 200);
        answer.add("msgId", message.get("msgId"));
        answer.addProperty("msgDateCreated", message.get("msgDateCreated").getAsLong());
        return answer.toString();
    }

    /** Keeps a message's file; @return its path on the cloud's file server */
    public synchronized String putFile(String fileName, byte[] data) {
        String path = "/files/" + (files.size() + 1) + "/" + fileName;
        files.put(path, data);
        return path;
    }

    /** @return the file at the path, or null */
    public synchronized byte[] getFile(String path) {
        return files.get(path);
    }

    /**
     * Sends the account a notice of the cloud's own (a group notice, as JSON) in each app that has
     * the account: to its receiver at once, or into its queue until its next login.
     */
    public void notice(String account, String json) {
        List<Receiver> receivers = new ArrayList<Receiver>();
        synchronized (this) {
            for (Map.Entry<String, Set<String>> app : accounts.entrySet()) {
                String key = app.getKey() + "/" + account;
                if (connected.containsKey(key)) {
                    receivers.add(connected.get(key));
                } else if (app.getValue().contains(account)) {
                    if (!queues.containsKey(key)) {
                        queues.put(key, new ArrayList<String>());
                    }
                    queues.get(key).add(json);
                }
            }
        }
        for (Receiver receiver : receivers) {
            receiver.onMessage(json);
        }
    }
}
