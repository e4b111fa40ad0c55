package com.yuntongxun.cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yuntongxun.ecsdk.SdkErrorCode;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

/**
 * Stand-in for the vendor's IM cloud, which the SDK service talks to: in-process apps (app key
 * and token), their accounts, each account's connected devices, presence and person info, the
 * messages between accounts and the messages' files. A message to a connected account goes to
 * its devices' receivers at once; to another it waits in the account's queue until the
 * account's next login; an image's file gets a thumbnail. Seeded from cloud.json beside this file.
 */
public class ImCloud {

    /** The account named is not one of the app's. */
    public static final int NO_ACCOUNT = 700404;

    private static ImCloud instance;

    /** app key -> app token */
    private final Map<String, String> appTokens = new HashMap<String, String>();
    /** app key -> its accounts */
    private final Map<String, Set<String>> accounts = new HashMap<String, Set<String>>();
    /** "appKey/user" of each connected account -> its connected devices, each with where its messages go */
    private final Map<String, Map<String, Receiver>> connected = new HashMap<String, Map<String, Receiver>>();
    /** "appKey/user" -> the presence the account published last */
    private final Map<String, String> presences = new HashMap<String, String>();
    /** "appKey/user" -> the account's person info: nickName, sex, birth, sign and version */
    private final Map<String, JsonObject> persons = new HashMap<String, JsonObject>();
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

    /** Connects the account from a phone. */
    public int login(String appKey, String appToken, String userId, Receiver receiver) {
        return login(appKey, appToken, userId, "ANDROID_PHONE", receiver);
    }

    /**
     * Connects the account from the device, in place of an earlier connection of that device.
     *
     * @return 200, or TOKEN_AUTH_FAILED when the app key, its token or the account is unknown
     */
    public synchronized int login(String appKey, String appToken, String userId, String device, Receiver receiver) {
        if (!appTokens.containsKey(appKey) || !appTokens.get(appKey).equals(appToken)
                || !accounts.get(appKey).contains(userId)) {
            return SdkErrorCode.TOKEN_AUTH_FAILED;
        }
        Map<String, Receiver> devices = connected.get(appKey + "/" + userId);
        if (devices == null) {
            devices = new LinkedHashMap<String, Receiver>();
            connected.put(appKey + "/" + userId, devices);
        }
        devices.put(device, receiver);
        return 200;
    }

    /** The app's server adds an account to its app, as for a newly registered user. */
    public synchronized void addAccount(String appKey, String userId) {
        accounts.get(appKey).add(userId);
    }

    /** Disconnects every device of the account. */
    public synchronized void logout(String appKey, String userId) {
        connected.remove(appKey + "/" + userId);
    }

    public synchronized void logout(String appKey, String userId, String device) {
        Map<String, Receiver> devices = connected.get(appKey + "/" + userId);
        if (devices != null && devices.remove(device) != null && devices.isEmpty()) {
            connected.remove(appKey + "/" + userId);
        }
    }

    public synchronized boolean hasAccount(String appKey, String userId) {
        return accounts.containsKey(appKey) && accounts.get(appKey).contains(userId);
    }

    public synchronized boolean isConnected(String appKey, String userId) {
        return connected.containsKey(appKey + "/" + userId);
    }

    /**
     * @return the messages that waited for the connected account, oldest first; the queue empties.
     *         For an account not connected: none, and its queue stays.
     */
    public synchronized List<String> takeQueued(String appKey, String userId) {
        List<String> queued = isConnected(appKey, userId) ? queues.remove(appKey + "/" + userId) : null;
        return queued == null ? new ArrayList<String>() : queued;
    }

    /**
     * Sends a message from a connected account: stamps it with its id, sender and time, then
     * delivers it to its receiver (msgReceiver), or to each other member of the group or discussion
     * group it names, or queues it while a receiver is offline.
     *
     * @return JSON with "code" (200, SDK_NOT_LOGIN for a sender not connected, SENDMSG_FAILED for
     *         an unknown receiver, NON_GROUP_MEMBER for a sender outside the group) and, once sent,
     *         "msgId" and "msgDateCreated"
     */
    public String send(String appKey, String sender, String pushJson) {
        JsonObject message = JsonParser.parseString(pushJson).getAsJsonObject();
        JsonObject answer = new JsonObject();
        String to = message.has("msgReceiver") ? message.get("msgReceiver").getAsString() : "";
        ImCloudGroups.Group group = ImCloudGroups.getInstance().get(to);
        List<String> members = group == null ? null : new ArrayList<String>(group.members.keySet());
        List<Receiver> receivers = new ArrayList<Receiver>();
        synchronized (this) {
            if (!isConnected(appKey, sender)) {
                answer.addProperty("code", SdkErrorCode.SDK_NOT_LOGIN);
                return answer.toString();
            }
            if (members == null ? !accounts.get(appKey).contains(to) : !members.remove(sender)) {
                answer.addProperty("code", members == null ? SdkErrorCode.SENDMSG_FAILED : SdkErrorCode.NON_GROUP_MEMBER);
                return answer.toString();
            }
            message.addProperty("msgId", "m" + (++lastMessageId));
            message.addProperty("msgSender", sender);
            message.addProperty("msgDateCreated", String.valueOf(System.currentTimeMillis()));
            String file = message.has("msgFileUrl") ? message.get("msgFileUrl").getAsString() : "";
            if (message.get("msgType").getAsInt() == 4 && files.containsKey(file)) {
                // The file server keeps the image's thumbnail beside it, and the message names that.
                files.put(file + "_thum", thumbnail(files.get(file)));
                message.addProperty("msgFileUrl", file + "_thum");
            }
            for (String account : members == null ? Collections.singletonList(to) : members) {
                Map<String, Receiver> devices = connected.get(appKey + "/" + account);
                if (devices != null) {
                    receivers.addAll(devices.values());
                    continue;
                }
                List<String> queue = queues.get(appKey + "/" + account);
                if (queue == null) {
                    queue = new ArrayList<String>();
                    queues.put(appKey + "/" + account, queue);
                }
                queue.add(message.toString());
            }
        }
        for (Receiver receiver : receivers) {
            receiver.onMessage(message.toString());
        }
        answer.addProperty("code", 200);
        answer.add("msgId", message.get("msgId"));
        answer.addProperty("msgDateCreated", message.get("msgDateCreated").getAsLong());
        return answer.toString();
    }

    /** @return a JSON array of the names of the account's connected devices */
    public synchronized String devices(String appKey, String userId) {
        JsonArray names = new JsonArray();
        if (isConnected(appKey, userId)) {
            for (String device : connected.get(appKey + "/" + userId).keySet()) {
                names.add(device);
            }
        }
        return names.toString();
    }

    public synchronized void setPresence(String appKey, String userId, String presence) {
        presences.put(appKey + "/" + userId, presence);
    }

    /**
     * @return a JSON array with, for each user in order, "userId", "exists" and, for a known
     *         account, "online" and the "presence" it published last, if any
     */
    public synchronized String usersState(String appKey, String[] userIds) {
        JsonArray states = new JsonArray();
        for (String userId : userIds) {
            JsonObject state = new JsonObject();
            state.addProperty("userId", userId);
            state.addProperty("exists", accounts.get(appKey).contains(userId));
            if (accounts.get(appKey).contains(userId)) {
                state.addProperty("online", isConnected(appKey, userId));
                state.addProperty("presence", presences.get(appKey + "/" + userId));
            }
            states.add(state);
        }
        return states.toString();
    }

    /** Keeps the account's person info; @return its version, one more than before */
    public synchronized int setPersonInfo(String appKey, String userId, String nickName, String sex,
                                          String birth, String sign) {
        JsonObject person = new JsonObject();
        person.addProperty("userId", userId);
        person.addProperty("nickName", nickName);
        person.addProperty("sex", sex);
        person.addProperty("birth", birth);
        person.addProperty("sign", sign);
        JsonObject old = persons.get(appKey + "/" + userId);
        person.addProperty("version", old == null ? 1 : old.get("version").getAsInt() + 1);
        persons.put(appKey + "/" + userId, person);
        return person.get("version").getAsInt();
    }

    /**
     * @return the account's person info as JSON (userId, nickName, sex, birth, sign, version; a
     *         blank version 0 when none was set), or null for an unknown account
     */
    public synchronized String getPersonInfo(String appKey, String userId) {
        if (!accounts.get(appKey).contains(userId)) {
            return null;
        }
        JsonObject person = persons.get(appKey + "/" + userId);
        if (person == null) {
            person = new JsonObject();
            person.addProperty("userId", userId);
            person.addProperty("version", 0);
        }
        return person.toString();
    }

    /** @return the image at most 200 px a side, as JPEG; the data as it is when not an image */
    private static byte[] thumbnail(byte[] image) {
        try {
            BufferedImage source = ImageIO.read(new ByteArrayInputStream(image));
            if (source == null) {
                return image;
            }
            double scale = Math.min(1, 200.0 / Math.max(source.getWidth(), source.getHeight()));
            BufferedImage thumb = new BufferedImage((int) Math.max(1, source.getWidth() * scale),
                    (int) Math.max(1, source.getHeight() * scale), BufferedImage.TYPE_INT_RGB);
            thumb.createGraphics().drawImage(source, 0, 0, thumb.getWidth(), thumb.getHeight(), null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(thumb, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            return image;
        }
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
     * the account: to its devices' receivers at once, or into its queue until its next login.
     */
    public void notice(String account, String json) {
        List<Receiver> receivers = new ArrayList<Receiver>();
        synchronized (this) {
            for (Map.Entry<String, Set<String>> app : accounts.entrySet()) {
                String key = app.getKey() + "/" + account;
                if (connected.containsKey(key)) {
                    receivers.addAll(connected.get(key).values());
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
