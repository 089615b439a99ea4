/*
 * Holds the meeting screen's shared UI state in LiveData fields: page index and layout count, the
 * full-screen VideoCell, settings and feedback page visibility, the meeting number, waiting and
 * system-call states, self recording, subtitle languages and the roster list. Int getters read an
 * unset value as 0, Boolean getters read it as false, and the object getters return null. Only
 * some fields have a LiveData accessor; page index, layout count, full-screen cell, meeting number
 * and recording flag are plain get and set. Unlike ConfMgmtViewModel it has no reset, so values
 * stay until overwritten.
 */
package com.jalrovik.uisdk.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.valvirex.sdk.model.BulkRoster;
import com.jalrovik.uisdk.view.VideoCell;

import java.util.List;

public class MeetingViewModel extends ViewModel {

    private final MutableLiveData<Integer> currentPageIndex = new MutableLiveData<>();

    private final MutableLiveData<Integer> layoutCount = new MutableLiveData<>();

    /**
     * 当前的全屏图像
     */
    private final MutableLiveData<VideoCell> fullVideoCell = new MutableLiveData<>();
    /**
     * 是否显示设置界面
     */
    private final MutableLiveData<Boolean> showSettingsPage = new MutableLiveData<>();
    /**
     * 是否显示反馈界面
     */
    private final MutableLiveData<Boolean> showFeedBackPage = new MutableLiveData<>();
    /**
     * 会议号码
     */
    private final MutableLiveData<String> meetingNumber = new MutableLiveData<>();
    /**
     * 会议等待状态
     */
    private final MutableLiveData<Boolean> meetingWaitMode = new MutableLiveData<>();
    /**
     * 当前帧是否在系统通话状态或者通话切换状态
     */
    private final MutableLiveData<Boolean> systemCalling = new MutableLiveData<>();

    /**
     * 是否自行录制中
     */
    private final MutableLiveData<Boolean> userSelfRecording = new MutableLiveData<>();
    /**
     * 当前用户选择的字幕语言
     */
    private final MutableLiveData<String> mineSubtitleLanguage = new MutableLiveData<>();
    /**
     * 当前会议配置的会中字幕语言
     */
    private final MutableLiveData<String> subtitleLanguage = new MutableLiveData<>();

    /**
     * Stores the list reference it is given; changing that list in place sends no notification, so
     * observers only update when setMeetingRosterList is called again.
     */
    private final MutableLiveData<List<BulkRoster>> meetingRosterList = new MutableLiveData<>();

    public int getCurrentPageIndex() {
        // Falls back to 0 when no page has been set; the null check avoids unboxing null.
        return currentPageIndex.getValue() != null ? currentPageIndex.getValue() : 0;
    }

    public void setCurrentPageIndex(int currentPageIndex) {
        // setValue must run on the main thread, as with every setter in this class.
        this.currentPageIndex.setValue(currentPageIndex);
    }

    public int getLayoutCount() {
        // Also 0 when unset, so callers cannot tell an unset count from a real zero.
        return layoutCount.getValue() != null ? layoutCount.getValue() : 0;
    }

    public void setLayoutCount(int layoutCount) {
        this.layoutCount.setValue(layoutCount);
    }

    public void setFullVideoCell(VideoCell fullVideoCell) {
        // Passing null clears the full-screen cell; getFullVideoCell then returns null.
        this.fullVideoCell.setValue(fullVideoCell);
    }

    public VideoCell getFullVideoCell() {
        return fullVideoCell.getValue();
    }

    public void setShowSettingsPage(boolean show) {
        showSettingsPage.setValue(show);
    }

    public boolean isShowingSettingPage() {
        return showSettingsPage.getValue() != null && showSettingsPage.getValue();
    }

    public LiveData<Boolean> getShowSettingsPageLiveData() {
        return showSettingsPage;
    }

    public void setShowFeedBackPage(boolean show) {
        showFeedBackPage.setValue(show);
    }

    public boolean isShowingFeedBackPage() {
        return showFeedBackPage.getValue() != null && showFeedBackPage.getValue();
    }

    public LiveData<Boolean> getShowFeedBackPageLiveData() {
        return showFeedBackPage;
    }

    public void setMeetingNumber(String number) {
        meetingNumber.setValue(number);
    }

    public String getMeetingNumber() {
        return meetingNumber.getValue();
    }

    public void setMeetingWaitMode(boolean waitMode) {
        meetingWaitMode.setValue(waitMode);
    }

    public boolean isMeetingWaitMode() {
        return meetingWaitMode.getValue() != null && meetingWaitMode.getValue();
    }

    public LiveData<Boolean> getMeetingWaitModeLiveData() {
        return meetingWaitMode;
    }

    public void setSystemCalling(boolean systemCalling) {
        // Emits to systemCallingLiveData observers; isInSystemCalling reads an unset value as
        // false.
        this.systemCalling.setValue(systemCalling);
    }

    public boolean isInSystemCalling() {
        return systemCalling.getValue() != null && systemCalling.getValue();
    }

    public LiveData<Boolean> systemCallingLiveData() {
        return systemCalling;
    }

    /**
     * Returns false until setUserSelfRecording stores true.
     */
    public boolean userSelfRecording() {
        return userSelfRecording.getValue() != null && userSelfRecording.getValue();
    }

    public void setUserSelfRecording(boolean userSelfRecording) {
        this.userSelfRecording.setValue(userSelfRecording);
    }

    //用户自己选择的语言
    public String getMineSubtitleLanguage() {
        return mineSubtitleLanguage.getValue();
    }

    public LiveData<String> mineSubtitleLanguageLiveData() {
        return mineSubtitleLanguage;
    }

    public void setMineSubtitleLanguage(String mineSubtitleLanguage) {
        // mineSubtitleLanguage and subtitleLanguage are independent: setting one never changes the
        // other, and both read as null until set.
        this.mineSubtitleLanguage.setValue(mineSubtitleLanguage);
    }

    //会议设置的选择语言
    public String getSubtitleLanguage() {
        return subtitleLanguage.getValue();
    }

    public LiveData<String> subtitleLanguageLiveData() {
        return subtitleLanguage;
    }

    public void setSubtitleLanguage(String subtitleLanguage) {
        this.subtitleLanguage.setValue(subtitleLanguage);
    }

    /**
     * 记录当前会议人员名单列表
     */
    public List<BulkRoster> getMeetingRosterList() {
        return meetingRosterList.getValue();
    }

    public void setMeetingRosterList(List<BulkRoster> rosterList) {
        this.meetingRosterList.setValue(rosterList);
    }

    public LiveData<List<BulkRoster>> getMeetingRosterListLiveData() {
        return meetingRosterList;
    }
}
