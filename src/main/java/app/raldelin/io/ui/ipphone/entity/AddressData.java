/*
 * Plain holder of four string values with getters, setters and a toString; AddressEntity carries
 * one instance as its data. No field has a default or any check, so each stays null until its
 * setter is called.
 */
package app.raldelin.io.ui.ipphone.entity;

public class AddressData {

    private String flag;
    private String voiceCall;
    private String ipcall_url;
    private String rtc_config;

    public String getFlag() {
        return flag;
    }

    public void setFlag(String flag) {
        this.flag = flag;
    }

    public String getVoiceCall() {
        return voiceCall;
    }

    public void setVoiceCall(String voiceCall) {
        this.voiceCall = voiceCall;
    }

    public String getIpcall_url() {
        return ipcall_url;
    }

    public void setIpcall_url(String ipcall_url) {
        this.ipcall_url = ipcall_url;
    }

    public String getRtc_config() {
        return rtc_config;
    }

    public void setRtc_config(String rtc_config) {
        this.rtc_config = rtc_config;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, so an unset field prints as 'null' and an empty
        // one as ''.
        return "AddressData{" +
                "flag='" + flag + '\'' +
                ", voiceCall='" + voiceCall + '\'' +
                ", ipcall_url='" + ipcall_url + '\'' +
                ", rtc_config='" + rtc_config + '\'' +
                '}';
    }
}
