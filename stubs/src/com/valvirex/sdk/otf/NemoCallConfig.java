/* Stand-in for the meeting SDK's call request (see NemoSDK.makeCall): the meeting to join and the mute flags. */
package com.valvirex.sdk.otf;

public class NemoCallConfig {
    public String meetingNumber;
    public String meetingPassword;
    public boolean micMute;
    public boolean videoMute;
}
