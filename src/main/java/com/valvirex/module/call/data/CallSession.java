/*
 * Holds the mutable state of one call: identity fields fixed at construction, plus a string state,
 * mute flags, meeting roles and metadata set through plain setters. The direction code combined
 * with the current state decides whether the call counts as still-ringing incoming or
 * still-pending outgoing. Participants live in a HashSet owned by the session and returned without
 * copying, so callers change it in place. getSequenceId is the only getter with a side effect.
 */
package com.valvirex.module.call.data;

import java.util.HashSet;
import java.util.Set;

/**
 * Wrap incoming call or outgoing call.
 */
public class CallSession {

    public final int callIndex;

    public final String remote;

    /**
     * Only 1 (incoming) and 0 (outgoing) are recognised by isIncoming and isOutgoing; any other
     * value makes both return false.
     */
    public final int direction;

    private String mState;

    private int callMode;

    /**
     * Duplicates are decided by Participant's equals and hashCode, since this is a HashSet.
     */
    private final Set<Participant> mParticipants;

    private boolean mMicMute;

    private String mReason;

    private String displayName;

    private String mpvc;

    private boolean mVideoMute;

    private String mMeetingId;

    /**
     * Starts as an empty string rather than null, so callers may read it before any setVcNumber
     * call.
     */
    private String vcNumber = "";

    private boolean meetingHost;

    private boolean meetingOwner;

    private boolean meetingCoHost;

    private boolean supportSubtitleLanguage;

    private boolean isAccepted = false;

    /**
     * Set to -1 in the constructor, meaning no call is being replaced until setReplaceCallIndex is
     * called.
     */
    private int replaceCallIndex;

    private String scheduledEventId;

    /**
     * Counter behind getSequenceId; it starts at 0 and only grows.
     */
    private int sequenceId = 0;

    public CallSession(int callIndex, String remote, int direction, int mode, String initialState) {
        this.callIndex = callIndex;
        this.remote = remote;
        this.direction = direction;
        this.callMode = mode;
        this.mState = initialState;
        this.mParticipants = new HashSet<>();
        // Initialised here rather than at the field so every new session begins with the -1
        // sentinel.
        this.replaceCallIndex = -1;
    }

    public int callMode() {
        return callMode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getMpvc() {
        return mpvc;
    }

    public String getReason() {
        return mReason;
    }

    public String getRemote() {
        return remote;
    }

    public int getReplaceCallIndex() {
        return replaceCallIndex;
    }

    public String getScheduledEventId() {
        return scheduledEventId;
    }

    /**
     * Post-increment returns the current value and then advances it, so successive calls yield 0,
     * 1, 2; do not use it as a read-only getter.
     */
    public int getSequenceId() {
        return sequenceId++;
    }

    public String getVcNumber() {
        return vcNumber;
    }

    public boolean isAccepted() {
        return isAccepted;
    }

    /**
     * True for direction 1 while the state is anything but connected, idle or disconnected, such
     * as a ringing or null state; the state comparison is case-sensitive.
     */
    public boolean isIncoming() {
        return direction == 1
                && !"CALL_STATE_CONNECTED".equals(mState)
                && !"CALL_STATE_IDLE".equals(mState)
                && !"CALL_STATE_DISCONNECTED".equals(mState);
    }

    public boolean isMeetingCoHost() {
        return meetingCoHost;
    }

    public boolean isMeetingHost() {
        return meetingHost;
    }

    public boolean isMeetingOwner() {
        return meetingOwner;
    }

    public boolean isMicMute() {
        return mMicMute;
    }

    /**
     * Mirror of isIncoming for direction 0, so a call that is neither connected nor ended counts
     * as outgoing-in-progress.
     */
    public boolean isOutgoing() {
        return direction == 0
                && !"CALL_STATE_CONNECTED".equals(mState)
                && !"CALL_STATE_IDLE".equals(mState)
                && !"CALL_STATE_DISCONNECTED".equals(mState);
    }

    public boolean isSupportSubtitleLanguage() {
        return supportSubtitleLanguage;
    }

    public boolean isVideoMute() {
        return mVideoMute;
    }

    public String meetingId() {
        return mMeetingId;
    }

    /**
     * Returns the live set itself, so adding or removing through it changes this session's
     * participants.
     */
    public Set<Participant> participants() {
        return mParticipants;
    }

    public void setAccepted(boolean accepted) {
        isAccepted = accepted;
    }

    public void setCallMode(int callMode) {
        this.callMode = callMode;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setMeetingCoHost(boolean meetingCoHost) {
        this.meetingCoHost = meetingCoHost;
    }

    public void setMeetingHost(boolean meetingHost) {
        this.meetingHost = meetingHost;
    }

    public void setMeetingId(String meetingId) {
        this.mMeetingId = meetingId;
    }

    public void setMeetingOwner(boolean meetingOwner) {
        this.meetingOwner = meetingOwner;
    }

    public void setMicMute(boolean mute) {
        this.mMicMute = mute;
    }

    public void setMpvc(String mpvc) {
        this.mpvc = mpvc;
    }

    public void setReason(String mReason) {
        this.mReason = mReason;
    }

    public void setReplaceCallIndex(int replaceCallIndex) {
        this.replaceCallIndex = replaceCallIndex;
    }

    public void setScheduledEventId(String scheduledEventId) {
        this.scheduledEventId = scheduledEventId;
    }

    public void setState(String state) {
        mState = state;
    }

    public void setSupportSubtitleLanguage(boolean supportSubtitleLanguage) {
        this.supportSubtitleLanguage = supportSubtitleLanguage;
    }

    public void setVcNumber(String vcNumber) {
        this.vcNumber = vcNumber;
    }

    public void setVideoMute(boolean mute) {
        this.mVideoMute = mute;
    }

    public String state() {
        return mState;
    }

    /**
     * Flips the flag and returns the new value, so true means the microphone is now muted.
     */
    public boolean switchMicMute() {
        mMicMute = !mMicMute;
        return mMicMute;
    }

    /**
     * Same toggle-and-return pattern as switchMicMute, applied to the video mute flag.
     */
    public boolean switchVideoMute() {
        mVideoMute = !mVideoMute;
        return mVideoMute;
    }

    @Override
    public String toString() {
        return "callIndex= " + callIndex + " callState= " + mState
                + " remote= " + remote + " callMode= " + callMode
                + " direction= " + direction + " reason= " + mReason;
    }
}
