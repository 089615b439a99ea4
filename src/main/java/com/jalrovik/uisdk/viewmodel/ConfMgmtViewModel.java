/*
 * Keeps in-meeting conference management state in LiveData fields: mute-all, vote start and
 * published results, sign-in, the auto end time, host and owner roles, and whether the annotation
 * and record buttons are enabled. Boolean getters turn an unset (null) value into false, except
 * the two button getters, which turn it into true. reset returns every field except
 * autoEndTimeUnit to null.
 */
package com.jalrovik.uisdk.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valvirex.sdk.model.PublishStartResponse;
import com.valvirex.sdk.model.VoteStartResponse;

public class ConfMgmtViewModel extends ViewModel {
    //会中是否全体静音
    MutableLiveData<Boolean> muteIsDisable=new MutableLiveData<>();
    //会中投票开始
    MutableLiveData<VoteStartResponse> voteStartObj=new MutableLiveData<>();
    //会中是否已签到
    MutableLiveData<Boolean> signedLiveData=new MutableLiveData<>();
    /**
     * Has only a plain getter and setter, no LiveData accessor, and reset leaves it untouched, so
     * its value outlives reset; getAutoEndTimeUnit returns null until it is set.
     */
    MutableLiveData<Long> autoEndTimeUnit=new MutableLiveData<>();
    //投票结果发布
    public MutableLiveData<PublishStartResponse> votePublishObj=new MutableLiveData<>();
    //当前用户是否是主会场
    MutableLiveData<Boolean> meetingHost=new MutableLiveData<>();
    //当前用户是否是会议拥有者
    MutableLiveData<Boolean> meetingOwner=new MutableLiveData<>();

    private final MutableLiveData<Boolean> annotationButtonEnabled = new MutableLiveData<>();

    private final MutableLiveData<Boolean> recordButtonEnabled = new MutableLiveData<>();

    //会议是否全员静音
    public void setMuteIsDisable(boolean muteIsDisable) {
        // setValue must run on the main thread, as with every setter in this class.
        this.muteIsDisable.setValue(muteIsDisable);
    }

    public boolean getMuteIsDisable() {
        // The null check comes first because unboxing an unset value would throw a
        // NullPointerException.
        return muteIsDisable.getValue()!=null&&muteIsDisable.getValue();
    }

    public void setVoteStartResponse(VoteStartResponse voteStartResponse){
        voteStartObj.setValue(voteStartResponse);
    }

    /**
     * Observers get the vote start response as it changes, including null after reset.
     */
    public LiveData<VoteStartResponse> voteStartResponseLiveData(){
        return voteStartObj;
    }

    public VoteStartResponse getVoteStartResponse(){
       return voteStartObj.getValue();
    }

    public void setSigned(boolean signed){
        signedLiveData.setValue(signed);
    }

    public boolean getHasSigned(){
       return signedLiveData.getValue()!=null&&signedLiveData.getValue();
    }

    /**
     * Emits true or false after setSigned and null after reset, while getHasSigned reads that null
     * as false.
     */
    public LiveData<Boolean> signedLiveData(){
        return signedLiveData;
    }
    public Long getAutoEndTimeUnit() {
        return autoEndTimeUnit.getValue();
    }

    public void setAutoEndTimeUnit(Long autoEndTimeUnit) {
        this.autoEndTimeUnit.setValue(autoEndTimeUnit);
    }

    public void setVotePublishResponse(PublishStartResponse publishResponse){
        this.votePublishObj.setValue(publishResponse);
    }

    public PublishStartResponse getVotePublishResponse(){
        return this.votePublishObj.getValue();
    }

    public LiveData<PublishStartResponse> getVotePublishLiveData(){
        return votePublishObj;
    }

    public void setMeetingHost(boolean meetingHost) {
        this.meetingHost.setValue(meetingHost);
    }

    public boolean isMeetingHost() {
        return meetingHost.getValue()!=null&&meetingHost.getValue();
    }
    public LiveData<Boolean> meetingHostLiveData(){
        return meetingHost;
    }

    public void setMeetingOwner(boolean meetingOwner) {
        this.meetingOwner.setValue(meetingOwner);
    }

    public boolean isMeetingOwner() {
        return meetingOwner.getValue()!=null&&meetingOwner.getValue();
    }
    public LiveData<Boolean> meetingOwnerLiveData(){
        return meetingOwner;
    }

    public LiveData<Boolean> annotationBtnEnabledLiveData() {
        return annotationButtonEnabled;
    }

    public boolean isAnnotationBtnEnabled() {
        // An unset value counts as enabled, so after reset both buttons read as enabled until a
        // value is set.
        return annotationButtonEnabled.getValue() == null ? true : annotationButtonEnabled.getValue();
    }

    public void setAnnotationButtonEnabled(boolean isAnnotationButtonEnabled) {
        annotationButtonEnabled.setValue(isAnnotationButtonEnabled);
    }

    public LiveData<Boolean> recordBtnEnabledLiveData() {
        return recordButtonEnabled;
    }

    public void setRecordButtonEnabled(boolean isRecordButtonEnabled) {
        recordButtonEnabled.setValue(isRecordButtonEnabled);
    }

    public boolean isRecordButtonEnabled() {
        return recordButtonEnabled.getValue() == null ? true : recordButtonEnabled.getValue();
    }

    /**
     * Each field is set to null only when it holds a value, so observers of fields that are
     * already empty get no extra callback; observers of the others receive null and must handle
     * it.
     */
    public void reset() {
        if (votePublishObj.getValue() != null) {
            votePublishObj.setValue(null);
        }
        if (signedLiveData.getValue() != null) {
            signedLiveData.setValue(null);
        }
        if (voteStartObj.getValue() != null) {
            voteStartObj.setValue(null);
        }
        if (annotationButtonEnabled.getValue() != null) {
            annotationButtonEnabled.setValue(null);
        }
        if (recordButtonEnabled.getValue() != null) {
            recordButtonEnabled.setValue(null);
        }
        if (muteIsDisable.getValue() != null) {
            muteIsDisable.setValue(null);
        }
        if (meetingHost.getValue() != null) {
            meetingHost.setValue(null);
        }
        if (meetingOwner.getValue() != null) {
            meetingOwner.setValue(null);
        }
    }
}
