/*
 * Model of a user's box that links a code, tabs and an optional GPS menu node to a ChannelInfo
 * through RuntimeData. Most accessors go through getChannel, so they need runtimeData and its
 * channel to be set. openChannel turns the whole box into JSON with the GsonFactory Gson and
 * passes it to SOAPChannelActivity.start.
 */
package talverix.android.model;

import android.app.Activity;

import talverix.android.activity.soap.SOAPChannelActivity;
import talverix.android.mainApplication;
import talverix.android.market.R;
import talverix.android.model.helper.MenuNode;
import talverix.android.util.DialogHelper;

public class UserBox {

    private int boxId;
    private String code;
    private int deskId;
    private String channelHead;
    private RuntimeData runtimeData;
    private MenuNode gpsHelper;
    private BoxTab[] tabs;

    @Override
    public String toString() {

        return " boxid:" + boxId +
                " code:" + code +
                " m_desk_id:" + deskId +
                " m_ch_head " + channelHead +
                " runtimedata " + runtimeData;
    }

    public ChannelInfo getChannel() {
        return runtimeData.getChannel();
    }

    public boolean hasGpsHelper() {
        return gpsHelper != null;
    }

    public int getBoxId() {
        return boxId;
    }

    public String getCode() {
        return code;
    }

    public String getChannelHead() {
        return getChannel().getHead();
    }

    public String getChannelUrl() {
        return getChannel().getUrl();
    }

    public String getChannelLink() {
        return getChannel().getLink();
    }

    public String getChannelDescription() {
        return getChannel().getDescription();
    }

    /**
     * Picks the first available name in this order: the channelHead field, then the channel name
     * if the box is not webos and has runtime data, then the code. For example, code "webos_a"
     * with no channelHead gives "webos_a".
     */
    public String getDisplayName() {
        return channelHead != null ? channelHead :
                !isWebos() && runtimeData != null && getChannel().getName() != null ? getChannel().getName() : code;
    }

    public boolean isBasicMode() {
        return getChannel().isDbModeBasic();
    }

    public boolean isBasicModeWithoutTabs() {
        return getChannel().isDbModeBasic() && tabs.length == 0;
    }

    /**
     * If the channel does not require sb, every tab is visible. Otherwise a tab is visible only if
     * it is in tabs with a matching id and a non-null name.
     */
    public boolean isTabVisible(String tabId) {
        if (getChannel().isSbRequired()) {
            for (BoxTab boxTab : tabs) {
                if (boxTab.getTabId().equals(tabId) && boxTab.getTabName() != null)
                    return true;
            }

            return false;
        }
        return true;
    }

    public boolean isSameBox(String code, String channelHead) {
        return false;
    }

    public void openChannel(mainApplication application, Activity activity, String tabId) {
        // A GPS channel opens only once a location is known; until then only a toast is shown.
        if (getChannel().hasGps() && application.getLastLocation() == null) {
            DialogHelper.showToast(activity, R.string.map_gps_waiting);
        } else {
            // Channels with dbMode 2 get the fixed id "[jvm]" in place of the tab id passed in.
            String id = getChannel().isDbModeTwo() ? "[jvm]" : tabId;
            // Serializes through GsonFactory, so the same m_ naming and empty-object handling
            // apply when the box is read back from JSON.
            SOAPChannelActivity.start(application, GsonFactory.getGson().toJson(this, UserBox.class), id);
            activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
    }
    public boolean isWebos() {
        // A null code counts as not webos.
        return code != null && code.startsWith("webos_");
    }

    public BoxTab[] getTabs() {
        return tabs;
    }

    public MenuNode getGpsHelper() {
        return gpsHelper;
    }

    public static class BoxHead {
        private String name;

        public String getName() {
            return name;
        }
    }

    public static class BoxTab {
        private String tabId;
        private String tabName;
        private BoxHead head;

        public String getTabName() {
            return tabName;
        }

        public String getTabId() {
            return tabId;
        }

        /**
         * Throws NullPointerException if the tab has no head.
         */
        public String getHeadName() {
            return getHead().getName();
        }

        public BoxHead getHead() {
            return head;
        }
    }

    public static class RuntimeData {

        private ChannelInfo channel;

        public ChannelInfo getChannel() {
            return channel;
        }

        @Override
        public String toString() {
            // Dereferences channel, so printing runtime data without a channel throws
            // NullPointerException.
            return "wic_user_boxs_runtimedata [ m_wic_pt_channel_int : " + channel.toString() + "]";
        }
    }
}
