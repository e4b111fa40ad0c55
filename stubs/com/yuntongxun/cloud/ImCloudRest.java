package com.yuntongxun.cloud;

import java.util.ArrayList;
import java.util.List;

/**
 * A plain stand-in for the IM cloud's REST side, which takes an account's commands about a member
 * (action, member, text) during a call: it keeps each command it takes and refuses one for a
 * member that is not an account of the app. Nothing further acts on the commands.
 */
public class ImCloudRest {

    private static ImCloudRest instance;
    /** "from action member text" of each command taken, oldest first */
    private final List<String> commands = new ArrayList<String>();

    public static synchronized ImCloudRest getInstance() {
        if (instance == null) {
            instance = new ImCloudRest();
        }
        return instance;
    }

    /** @return 200, or ImCloud.NO_ACCOUNT for a member that is not an account of the app */
    public synchronized int send(String appKey, String from, int action, String member, String text) {
        if (!ImCloud.getInstance().hasAccount(appKey, member)) {
            return ImCloud.NO_ACCOUNT;
        }
        commands.add(from + " " + action + " " + member + " " + text);
        return 200;
    }

    /** @return the commands taken, oldest first, each "from action member text" */
    public synchronized List<String> getCommands() {
        return new ArrayList<String>(commands);
    }
}
