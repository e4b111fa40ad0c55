/*
 * Each group request is checked by token, tied to its group through group_id or groupid, and run
 * through act while the backend's lock is held. The caller must be a member (role 1 owner, 2
 * manager, 3 member), except for addmember. tellCloud receives only answers whose code is 200, and
 * it repeats dismissals, edits and new images on ImCloudGroups after the lock is released.
 * Membership also flows the other way: onGroupChanged replaces a group's members with the cloud's
 * list, adds a group the backend lacks and drops one the cloud reports as null. For this reason
 * addmember only checks rights, and createGroup finds its new group in backend.groups, where only
 * onGroupChanged adds groups. start copies every backend group to the cloud before attaching
 * itself as listener, and stop detaches it.
 */
package com.quatenor.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.yuntongxun.cloud.ImCloudGroups;

import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * The backend stand-in's group endpoints (/index.php/{api|manage}/group/...) over the backend's
 * groups. Groups it creates, changes or dismisses it also creates, changes or dismisses on the IM
 * cloud (ImCloudGroups, the cloud's server API); the changes the app makes through the SDK (invite,
 * join, role, ...) come back from the cloud, which the backend mirrors.
 */
class BackendGroups implements ImCloudGroups.Listener {

    private final BackendServer backend;

    BackendGroups(BackendServer backend) {
        this.backend = backend;
    }

    /** Creates the backend's groups on the cloud and listens to the cloud's changes. */
    void start() {
        ImCloudGroups cloud = ImCloudGroups.getInstance();
        cloud.setListener(null);
        cloud.clear();
        for (JsonElement element : backend.groups) {
            JsonObject json = element.getAsJsonObject();
            ImCloudGroups.Group group = new ImCloudGroups.Group();
            group.id = json.get("group_id").getAsString();
            group.name = json.get("group_name").getAsString();
            group.declare = json.get("group_sign").getAsString();
            group.owner = json.get("group_owner").getAsString();
            group.dateCreated = json.get("create_time").getAsString();
            group.type = json.get("group_type").getAsInt();
            group.permission = json.get("permission").getAsInt();
            group.discussion = json.has("discussion") && json.get("discussion").getAsBoolean();
            for (JsonElement m : json.getAsJsonArray("members")) {
                ImCloudGroups.Member member = new ImCloudGroups.Member();
                member.account = m.getAsJsonObject().get("username").getAsString();
                member.role = m.getAsJsonObject().get("management").getAsInt();
                group.members.put(member.account, member);
            }
            cloud.create(group);
        }
        cloud.setListener(this);
    }

    void stop() {
        ImCloudGroups.getInstance().setListener(null);
    }

    void register(HttpServer server, String prefix) {
        for (final String action : new String[]{"creategroup", "updategroup", "grouplist", "memberlist",
                "addmember", "delmember", "delgroup", "setrule", "setban", "savegroupimg", "addgroup", "userinfo"}) {
            server.createContext(prefix + "/group/" + action, new BackendServer.Endpoint() {
                @Override
                JsonObject answer(Map<String, String> params) {
                    return BackendGroups.this.handle(action, params);
                }
            });
        }
    }

    JsonObject handle(String action, Map<String, String> params) {
        JsonObject user = backend.userByToken(params.get("token"));
        if (user == null) {
            return BackendServer.result(401, "token已失效");
        }
        String me = user.get("username").getAsString();
        if (action.equals("creategroup")) {
            return createGroup(me, params);
        }
        if (action.equals("grouplist")) {
            return groupList(me, params);
        }
        if (action.equals("userinfo")) {
            JsonObject contact = backend.user(params.get("username"));
            if (contact == null) {
                return BackendServer.result(404, "用户不存在");
            }
            JsonObject answer = BackendServer.result(200, "ok");
            answer.add("data", BackendServer.toContact(withHeadUrl(contact)));
            return answer;
        }
        String groupId = params.containsKey("group_id") ? params.get("group_id") : params.get("groupid");
        JsonObject answer;
        synchronized (backend) {
            JsonObject group = group(groupId);
            int myRole = role(group, me);
            if (group == null || myRole == 0 && !action.equals("addmember")) {
                return BackendServer.result(404, "群组不存在或不是群成员");
            }
            answer = act(action, group, me, myRole, params);
        }
        if (answer.get("code").getAsInt() == 200) {
            tellCloud(action, groupId, params);
        }
        return answer;
    }

    /**
     * What a member of the group (myRole 1 owner, 2 manager, 3 member) asks of it; an account the
     * group invited (myRole 0) may only add itself.
     */
    private JsonObject act(String action, JsonObject group, String me, int myRole, Map<String, String> params) {
        String account = params.get("username");
        JsonObject member = member(group, account);
        if (action.equals("memberlist")) {
            JsonArray list = new JsonArray();
            for (JsonElement m : group.getAsJsonArray("members")) {
                JsonObject item = BackendServer.toGroupMember(group,
                        withHeadUrl(backend.users.get(m.getAsJsonObject().get("username").getAsString())),
                        m.getAsJsonObject().get("management").getAsInt());
                item.addProperty("isban", m.getAsJsonObject().has("isban") ? m.getAsJsonObject().get("isban").getAsInt() : 1);
                list.add(item);
            }
            JsonObject answer = BackendServer.result(200, "ok");
            answer.add("data", list);
            return answer;
        }
        if (action.equals("updategroup") || action.equals("savegroupimg") || action.equals("addgroup")) {
            if (myRole > 2) {
                return BackendServer.result(403, "没有权限");
            }
            if (action.equals("updategroup")) {
                group.addProperty("group_name", params.get("group_name"));
                group.addProperty("group_sign", params.get("group_sign"));
                group.addProperty("group_type", Integer.parseInt(params.get("group_type")));
                group.addProperty("permission", Integer.parseInt(params.get("permission")));
                String img = params.get("group_img");
                if (img != null && img.startsWith("/Uploads/")) {
                    group.addProperty("group_img", img);
                }
                return BackendServer.result(200, "修改成功");
            }
            String file = params.containsKey("group_img") ? params.get("group_img") : params.get("headimg");
            if (file == null) {
                return BackendServer.result(400, "没有图片");
            }
            String path = "/Uploads/group/" + group.get("group_id").getAsString() + "_"
                    + System.currentTimeMillis() + ".jpg";
            backend.uploads.put(path, file.getBytes(StandardCharsets.ISO_8859_1));
            group.addProperty("group_img", path);
            JsonObject answer = BackendServer.result(200, "上传成功");
            answer.addProperty("data", path);
            return answer;
        }
        if (action.equals("delgroup")) {
            if (myRole != 1) {
                return BackendServer.result(403, "只有群主可以解散群组");
            }
            backend.groups.remove(group);
            return BackendServer.result(200, "解散成功");
        }
        if (action.equals("addmember")) {
            ImCloudGroups.Group cloudGroup = ImCloudGroups.getInstance().get(group.get("group_id").getAsString());
            if (member != null) {
                return BackendServer.result(201, "已是群成员");
            }
            boolean invited = cloudGroup != null && account.equals(me) && cloudGroup.invited.containsKey(me);
            boolean applied = cloudGroup != null && myRole != 0 && myRole <= 2 && cloudGroup.applied.contains(account);
            return invited || applied ? BackendServer.result(200, "ok") : BackendServer.result(403, "没有权限");
        }
        if (member == null) {
            return BackendServer.result(404, "不是群成员");
        }
        int role = member.get("management").getAsInt();
        boolean self = account.equals(me);
        if (action.equals("setrule")) {
            if (!self) {
                return BackendServer.result(403, "没有权限");
            }
            member.addProperty("rule", Integer.parseInt(params.get("rule")));
            return BackendServer.result(200, "设置成功");
        }
        boolean discussion = group.has("discussion") && group.get("discussion").getAsBoolean();
        if (self ? role == 1 && !discussion || action.equals("setban") : myRole >= role || myRole > 2) {
            return BackendServer.result(403, "没有权限");
        }
        if (action.equals("setban")) {
            member.addProperty("isban", "1".equals(params.get("isban")) ? 2 : 1);
            return BackendServer.result(200, "设置成功");
        }
        group.getAsJsonArray("members").remove(member);
        return BackendServer.result(200, "移除成功");
    }

    /** Changes the backend makes on its own are made on the cloud too. */
    private void tellCloud(String action, String groupId, Map<String, String> params) {
        ImCloudGroups cloud = ImCloudGroups.getInstance();
        if (action.equals("delgroup")) {
            cloud.dismiss(groupId, null);
        } else if (action.equals("updategroup")) {
            cloud.update(groupId, params.get("group_name"), params.get("group_sign"),
                    Integer.parseInt(params.get("group_type")), Integer.parseInt(params.get("permission")), null);
        } else if (action.equals("savegroupimg") || action.equals("addgroup")) {
            synchronized (backend) {
                cloud.update(groupId, null, null, null, null, group(groupId).get("group_img").getAsString());
            }
        }
    }

    private JsonObject createGroup(String me, Map<String, String> params) {
        String name = params.get("group_name");
        if (name == null || name.trim().isEmpty()) {
            return BackendServer.result(400, "群名称不能为空");
        }
        ImCloudGroups.Group spec = new ImCloudGroups.Group();
        spec.name = name;
        spec.declare = params.containsKey("group_sign") ? params.get("group_sign") : "";
        spec.owner = me;
        spec.type = parse(params.get("group_type"));
        spec.permission = parse(params.get("permission"));
        spec.discussion = "2".equals(params.get("group_target"));
        ImCloudGroups.Group created = ImCloudGroups.getInstance().create(spec);
        synchronized (backend) {
            JsonObject group = group(created.id);
            if (params.containsKey("group_img")) {
                act("addgroup", group, me, 1, params);
            }
        }
        JsonObject group = group(created.id);
        if (group.has("group_img")) {
            ImCloudGroups.getInstance().update(created.id, null, null, null, null, group.get("group_img").getAsString());
        }
        JsonObject data = new JsonObject();
        data.addProperty("groupid", created.id);
        JsonObject answer = BackendServer.result(200, "创建成功");
        answer.add("data", data);
        return answer;
    }

    /** The user's groups (group_target 1) or discussion groups (2), with the user's own rule. */
    private JsonObject groupList(String me, Map<String, String> params) {
        boolean discussion = "2".equals(params.get("group_target"));
        JsonArray list = new JsonArray();
        synchronized (backend) {
            for (JsonElement element : backend.groups) {
                JsonObject group = element.getAsJsonObject();
                JsonObject mine = member(group, me);
                boolean isDiscussion = group.has("discussion") && group.get("discussion").getAsBoolean();
                if (mine == null || isDiscussion != discussion) {
                    continue;
                }
                JsonObject item = new JsonObject();
                for (String key : new String[]{"group_id", "group_name", "group_owner", "group_sign",
                        "create_time", "group_type", "permission"}) {
                    item.add(key, group.get(key));
                }
                item.addProperty("group_img", imageUrl(group));
                item.addProperty("group_target", discussion ? 2 : 1);
                item.addProperty("rule", mine.has("rule") ? mine.get("rule").getAsInt() : 0);
                list.add(item);
            }
        }
        JsonObject answer = BackendServer.result(200, "ok");
        answer.add("data", list);
        return answer;
    }

    /** The group's image as an address on this server, or "". */
    String imageUrl(JsonObject group) {
        return group.has("group_img") ? backend.getBaseUrl() + group.get("group_img").getAsString() : "";
    }

    private JsonObject withHeadUrl(JsonObject user) {
        JsonObject copy = user.deepCopy();
        String head = user.get("headimg").getAsString();
        copy.addProperty("headimg", head.isEmpty() ? "" : backend.getBaseUrl() + head);
        return copy;
    }

    @Override
    public void onGroupChanged(String groupId, ImCloudGroups.Group cloudGroup) {
        synchronized (backend) {
            JsonObject group = group(groupId);
            if (group == null && cloudGroup != null) {
                group = new JsonObject();
                group.addProperty("group_id", cloudGroup.id);
                group.addProperty("group_name", cloudGroup.name);
                group.addProperty("group_owner", cloudGroup.owner);
                group.addProperty("group_sign", cloudGroup.declare == null ? "" : cloudGroup.declare);
                group.addProperty("create_time", cloudGroup.dateCreated);
                group.addProperty("group_type", cloudGroup.type);
                group.addProperty("permission", cloudGroup.permission);
                group.addProperty("discussion", cloudGroup.discussion);
                backend.groups.add(group);
            }
            if (group == null) {
                return;
            }
            if (cloudGroup == null) {
                backend.groups.remove(group);
                return;
            }
            JsonArray members = new JsonArray();
            for (ImCloudGroups.Member m : cloudGroup.members.values()) {
                JsonObject member = new JsonObject();
                member.addProperty("username", m.account);
                member.addProperty("management", m.role);
                member.addProperty("isban", m.banned ? 2 : 1);
                member.addProperty("rule", m.silenced ? 2 : 0);
                members.add(member);
            }
            group.add("members", members);
        }
    }

    private JsonObject group(String groupId) {
        for (JsonElement element : backend.groups) {
            if (element.getAsJsonObject().get("group_id").getAsString().equals(groupId)) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject member(JsonObject group, String account) {
        if (group == null || account == null) {
            return null;
        }
        for (JsonElement m : group.getAsJsonArray("members")) {
            if (m.getAsJsonObject().get("username").getAsString().equals(account)) {
                return m.getAsJsonObject();
            }
        }
        return null;
    }

    /** @return the account's role in the group, 0 when it is not a member */
    private static int role(JsonObject group, String account) {
        JsonObject member = member(group, account);
        return member == null ? 0 : member.get("management").getAsInt();
    }

    private static int parse(String number) {
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
