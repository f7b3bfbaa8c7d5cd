/*
 * Holds a channel's code, mode, display texts and a nested attribute block, with no setters.
 * Fields are filled from outside, for example when a UserBox is read with the GsonFactory Gson.
 * Questions about mode and attributes are answered from dbMode and modelAttr.
 */
package talverix.android.model;

public class ChannelInfo {
    private String channelCode;
    private int dbMode;
    private String name;
    private String head;
    private String url;
    private String link;
    private String description;

    public static class ChannelModelAttr {
        private boolean sbRequired;
        private boolean gps;
        private String chInfo;

        public boolean isSbRequired() {
            return sbRequired;
        }

        public boolean isGpsEnabled() {
            return gps;
        }

        @Override
        public String toString() {
            return " wic_pt_channel_int_modelattr: [ req_sb:" + sbRequired +
                    " has_gps: " + gps +
                    " ch_info: " + chInfo +
                    "]";
        }
    }

    private ChannelModelAttr modelAttr;

    public String getName() {
        return name;
    }

    /**
     * A separate test from isDbModeBasic. A dbMode of 2 is never basic, and UserBox.openChannel
     * uses it to choose a fixed id.
     */
    public boolean isDbModeTwo() {
        return dbMode == 2;
    }

    public String getHead() {
        return head;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Delegates to modelAttr, so a channel without a modelAttr throws NullPointerException here
     * and in hasGps.
     */
    public boolean isSbRequired() {
        return modelAttr.isSbRequired();
    }

    public boolean hasGps() {
        return modelAttr.isGpsEnabled();
    }

    /**
     * Basic mode covers two dbMode values, 0 and 1; any other value is not basic.
     */
    public boolean isDbModeBasic() {
        return dbMode == 0 || dbMode == 1;
    }

    @Override
    public String toString() {
        return " wic_pt_channel_int: [ ch_code:" + channelCode +
                " ch_dbmode: " + dbMode +
                " modelAttr:" + modelAttr +
                "]";
    }
}
