// Stand-in for the OpenInstall install-attribution SDK, whose server can't be had here.
package io.openinstall.api;

public class OpData {
    private final String channelCode;
    private final String bindData;

    public OpData(String channelCode, String bindData) {
        this.channelCode = channelCode;
        this.bindData = bindData;
    }

    public String getChannelCode() {
        return channelCode;
    }

    public String getBindData() {
        return bindData;
    }

    @Override
    public String toString() {
        return "OpData{channelCode=" + channelCode + ", bindData=" + bindData + "}";
    }
}
