// Stand-in for the Udesk customer-service SDK: opening a chat shows a plain dialog naming the agent
// and group the chat would go to, instead of the SDK's chat screen and server.
package cn.udesk;

import android.app.AlertDialog;
import android.content.Context;
import android.text.TextUtils;

public class UdeskSDKManager {
    private static UdeskSDKManager instance;

    public static synchronized UdeskSDKManager getInstance() {
        if (instance == null) {
            instance = new UdeskSDKManager();
        }
        return instance;
    }

    /** Empty ids leave the choice of agent and group to the service. */
    public void toLanuchChatAcitvity(Context context, String agentId, String groupId) {
        StringBuilder to = new StringBuilder();
        if (!TextUtils.isEmpty(agentId)) {
            to.append("Agent: ").append(agentId);
        }
        if (!TextUtils.isEmpty(groupId)) {
            if (to.length() > 0) {
                to.append('\n');
            }
            to.append("Group: ").append(groupId);
        }
        if (to.length() == 0) {
            to.append("Next free agent");
        }
        new AlertDialog.Builder(context)
                .setTitle("Udesk chat")
                .setMessage(to)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
