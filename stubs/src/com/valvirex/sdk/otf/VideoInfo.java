/* Stand-in for the meeting SDK's description of one video stream in the call layout, as the call views read it. */
package com.valvirex.sdk.otf;

public class VideoInfo {
    private int participantId;
    private String remoteID;
    private String dataSourceID;
    private int videoWidth;
    private int videoHeight;
    private boolean audioOnly;
    private boolean audioMute;
    private boolean content;
    private boolean activeSpeaker;

    public int getParticipantId() {
        return participantId;
    }

    public String getRemoteID() {
        return remoteID;
    }

    public String getDataSourceID() {
        return dataSourceID;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public boolean isAudioOnly() {
        return audioOnly;
    }

    public boolean isAudioMute() {
        return audioMute;
    }

    public boolean isContent() {
        return content;
    }

    public boolean isActiveSpeaker() {
        return activeSpeaker;
    }
}
