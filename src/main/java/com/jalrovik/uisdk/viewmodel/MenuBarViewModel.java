/*
 * Holds the state of a call screen's menu bar in an androidx ViewModel, so it survives
 * configuration changes. The state covers button enablement and visibility, sharing, recording,
 * picture-in-picture, mute and dialog flags, kept as one MutableLiveData per piece of state.
 * Writers call the set methods, which use setValue and so must run on the main thread. Views
 * observe the read-only LiveData returned by the accessors, and code needing a one-off answer
 * calls the is/get methods. No field starts with a value, so observers hear nothing until the
 * first set, and every boolean getter except isRecordButtonEnabled reads an unset flag as false.
 */
package com.jalrovik.uisdk.viewmodel;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.jalrovik.uisdk.bean.HandUpState;

public class MenuBarViewModel extends ViewModel {
    /**
     * Every field is final and created empty, so getValue() returns null until its setter runs,
     * and the LiveData object an accessor hands out stays the same for the ViewModel's whole life.
     */
    private final MutableLiveData<Boolean> screenButtonEnabled = new MutableLiveData<>();
    /**
     * Kept apart from screenButtonEnabled: nothing in this class links whether the button is
     * enabled to whether sharing is active, so callers must set each one.
     */
    private final MutableLiveData<Boolean> screenSharing = new MutableLiveData<>();

    private final MutableLiveData<Boolean> imageSharing = new MutableLiveData<>();
    private final MutableLiveData<Boolean> imageButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> imageButtonVisible = new MutableLiveData<>();

    private final MutableLiveData<Boolean> whiteBoardButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> whiteBoardSharing = new MutableLiveData<>();

    private final MutableLiveData<Boolean> keyBoardButtonEnabled = new MutableLiveData<>();

    private final MutableLiveData<Boolean> pipButtonEnabled = new MutableLiveData<>();

    private final MutableLiveData<Boolean> pipOpening = new MutableLiveData<>();

    private final MutableLiveData<Boolean> faceInfoOpening = new MutableLiveData<>();

    private final MutableLiveData<Boolean> faceInfoVisible = new MutableLiveData<>();

    private final MutableLiveData<Boolean> recordButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> recording = new MutableLiveData<>();

    private final MutableLiveData<Boolean> audioOnlyButtonEnabled = new MutableLiveData<>();

    private final MutableLiveData<Boolean> audioOnlyMode = new MutableLiveData<>();

    private final MutableLiveData<Boolean> annotation = new MutableLiveData<>();

    private final MutableLiveData<Boolean> annotationButtonEnabled = new MutableLiveData<>();
    private final MutableLiveData<Boolean> annotationButtonVisible = new MutableLiveData<>();

    /**
     * A separate flag from whiteBoardSharing; setting one never changes the other.
     */
    private final MutableLiveData<Boolean> mineWhiteBoardSharing = new MutableLiveData<>();

    private final MutableLiveData<Boolean> enableVisibleFecc = new MutableLiveData<>();

    private final MutableLiveData<Boolean> feccDisable = new MutableLiveData<>();

    private final MutableLiveData<Boolean> audioGranted = new MutableLiveData<>();

    private final MutableLiveData<Boolean> audioState = new MutableLiveData<>();

    private final MutableLiveData<Boolean> videoState = new MutableLiveData<>();

    private final MutableLiveData<Boolean> speakerState = new MutableLiveData<>();

    private final MutableLiveData<Boolean> specialEffectsBtVisible = new MutableLiveData<>();

    private final MutableLiveData<Boolean> toolbarVisible = new MutableLiveData<>();

    private final MutableLiveData<HandUpState> handUpState = new MutableLiveData<>();

    private final MutableLiveData<Boolean> callMoreDialogShowing = new MutableLiveData<>();

    private final MutableLiveData<Boolean> callShareDialogShowing = new MutableLiveData<>();

    private final MutableLiveData<Boolean> subtitleVisible = new MutableLiveData<>();


    /**
     * Handing out the LiveData type keeps observers from writing; changes go only through
     * setScreenButtonEnabled.
     */
    public LiveData<Boolean> screenBtnEnabledLiveData() {
        return screenButtonEnabled;
    }

    public void setScreenButtonEnabled(boolean enable) {
        // setValue delivers to active observers right away, even when the new value equals the old
        // one, and throws IllegalStateException if called off the main thread.
        screenButtonEnabled.setValue(enable);
    }
    public LiveData<Boolean> screenSharingLiveData() {
        return screenSharing;
    }
    public void setScreenSharing(boolean sharing) {
        screenSharing.setValue(sharing);
    }
    public boolean isScreenSharing(){
        // The first getValue() guards the unboxing in the second, which would throw
        // NullPointerException on an unset flag. Before any setScreenSharing call this returns
        // false; after setScreenSharing(true) it returns true.
        return screenSharing.getValue() != null && screenSharing.getValue();
    }

    public LiveData<Boolean> imgSharingLiveData() {
        return imageSharing;
    }
    public void setImageSharing(boolean sharing) {
        imageSharing.setValue(sharing);
    }
    public boolean isImageSharing(){
        return imageSharing.getValue() != null && imageSharing.getValue();
    }

    public LiveData<Boolean> imageBtnEnabledLiveData() {
        return imageButtonEnabled;
    }
    public void setImageButtonEnabled(boolean enable) {
        imageButtonEnabled.setValue(enable);
    }
    public LiveData<Boolean> imageBtnVisibleLiveData() {
        return imageButtonVisible;
    }

    /**
     * The parameter is named enable, but the value is stored as the image button's visibility and
     * reaches observers of imageBtnVisibleLiveData.
     */
    public void setShareImageButtonVisible(boolean enable) {
        imageButtonVisible.setValue(enable);
    }

    public LiveData<Boolean> whiteBoardBtnEnabledLiveData() {
        return whiteBoardButtonEnabled;
    }
    public void setWhiteBoardButtonEnabled(boolean enable) {
        whiteBoardButtonEnabled.setValue(enable);
    }

    public LiveData<Boolean> whiteBoardSharingLiveData() {
        return whiteBoardSharing;
    }
    public void setWhiteBoardSharing(boolean sharing) {
        whiteBoardSharing.setValue(sharing);
    }
    public boolean isWhiteBoardSharing(){
        return whiteBoardSharing.getValue() != null && whiteBoardSharing.getValue();
    }


    public LiveData<Boolean> keyBoardBtnEnabledLiveData() {
        return keyBoardButtonEnabled;
    }
    public void setKeyBoardButtonEnabled(boolean enable) {
        keyBoardButtonEnabled.setValue(enable);
    }

    public LiveData<Boolean> pipBtnEnabledLiveData() {
        return pipButtonEnabled;
    }
    public void setPipButtonEnabled(boolean enable) {
        pipButtonEnabled.setValue(enable);
    }

    public void setPipOpening(boolean opening) {
        pipOpening.setValue(opening);
    }
    public LiveData<Boolean> pipOpeningLiveData(){
        return pipOpening;
    }
    public boolean isPipOpening(){
        return pipOpening.getValue() != null && pipOpening.getValue();
    }

    /**
     * Writes faceInfoOpening, which is read by isFaceInfoOpening; faceInfoVisible is a different
     * flag set by setFaceInfoVisible.
     */
    public void setFaceInfo(boolean faceInfoOpen) {
        faceInfoOpening.setValue(faceInfoOpen);
    }
    public LiveData<Boolean> faceInfoOpeningLiveData(){
        return faceInfoOpening;
    }
    public boolean isFaceInfoOpening(){
        return faceInfoOpening.getValue() != null && faceInfoOpening.getValue();
    }

    public void setFaceInfoVisible(boolean faceInfoVisible) {
        this.faceInfoVisible.setValue(faceInfoVisible);
    }
    public LiveData<Boolean> faceInfoVisibleLiveData(){
        return faceInfoVisible;
    }

    public LiveData<Boolean> recordBtnEnabledLiveData() {
        return recordButtonEnabled;
    }
    public void setRecordButtonEnabled(boolean enable) {
        recordButtonEnabled.setValue(enable);
    }
    // Treated as enabled until a value has been set.
    public boolean isRecordButtonEnabled(){
        // Unlike the other getters, an unset flag yields true here. So before
        // setRecordButtonEnabled is called this returns true; after setRecordButtonEnabled(false)
        // it returns false, and after setRecordButtonEnabled(true) it returns true again.
        return recordButtonEnabled.getValue() == null ? true : recordButtonEnabled.getValue();
    }

    public void setRecording(boolean isRecording){
        recording.setValue(isRecording);
    }
    public LiveData<Boolean> recordingLiveData(){
        return recording;
    }
    public boolean isRecording(){
        return recording.getValue() != null && recording.getValue();
    }

    public LiveData<Boolean> audioOnlyBtnEnabledLiveData() {
        return audioOnlyButtonEnabled;
    }

    public void setAudioOnlyButtonEnabled(boolean enable) {
        audioOnlyButtonEnabled.setValue(enable);
    }

    public boolean audioOnlyBtnEnabled(){
        // Reads the value once into a local, so the null check and the unboxing see the same
        // object; the result matches the double-read getters: null gives false.
        Boolean value = audioOnlyButtonEnabled.getValue();
        return value != null && value;
    }

    public void setAudioOnlyMode(boolean audioOnly){
        audioOnlyMode.setValue(audioOnly);
    }

    public LiveData<Boolean> audioOnlyLiveData(){
        return audioOnlyMode;
    }

    public boolean isAudioOnlyMode(){
        return audioOnlyMode.getValue() != null && audioOnlyMode.getValue();
    }

    public void setAnnotation(boolean status) {
        annotation.setValue(status);
    }

    public LiveData<Boolean> annotationLiveData(){
        return annotation;
    }

    public boolean isAnnotation() {
        return annotation.getValue() != null && annotation.getValue();
    }

    public LiveData<Boolean> annotationBtnEnabledLiveData() {
        return annotationButtonEnabled;
    }

    public boolean isAnnotationBtnEnabled() {
        // Null counts as disabled, so the annotation button reads as off until
        // setAnnotationButtonEnabled runs.
        return annotationButtonEnabled.getValue() != null
                && annotationButtonEnabled.getValue();
    }

    public void setAnnotationButtonEnabled(boolean enable) {
        annotationButtonEnabled.setValue(enable);
    }

    public LiveData<Boolean> annotationButtonVisibleLiveData() {
        return annotationButtonVisible;
    }

    public void setAnnotationButtonVisible(boolean enable) {
        annotationButtonVisible.setValue(enable);
    }

    /**
     * This flag has no LiveData accessor, so a change reaches only code that calls this method;
     * nothing is notified.
     */
    public boolean isMineWhiteBoardSharing() {
        return mineWhiteBoardSharing.getValue() != null && mineWhiteBoardSharing.getValue();
    }

    public void setMineWhiteBoardSharing(boolean sharing) {
        mineWhiteBoardSharing.setValue(sharing);
    }

    public void setFeccEnableVisible(boolean visible) {
        // Visibility of the FECC control and its disabled state in feccDisable are independent
        // flags, and both read false when unset.
        enableVisibleFecc.setValue(visible);
    }
    public boolean feccEnableVisible(){
        return enableVisibleFecc.getValue() != null && enableVisibleFecc.getValue();
    }
    public LiveData<Boolean> feccEnableVisibleLiveData(){
        return enableVisibleFecc;
    }

    public void setFeccDisable(boolean disable) {
        feccDisable.setValue(disable);
    }
    public boolean feccDisable(){
        return feccDisable.getValue() != null && feccDisable.getValue();
    }
    public LiveData<Boolean> feccDisableLiveData(){
        return feccDisable;
    }


    public void audioStartGranted(boolean isaudioGranted) {
        // Stores into audioGranted, which has no boolean getter; the value can be read only
        // through the LiveData from audioStartLiveData.
        audioGranted.setValue(isaudioGranted);
    }
    public LiveData<Boolean> audioStartLiveData(){
        return audioGranted;
    }

    /**
     * True means muted, matching the mute argument of setMuteAudioState; an unset flag reads as
     * not muted.
     */
    public boolean getMuteAudioState() {
        return audioState.getValue() != null && audioState.getValue();
    }

    public LiveData<Boolean> muteAudioStateLiveData(){
        return audioState;
    }

    public void setMuteAudioState(boolean mute) {
        audioState.setValue(mute);
    }

    /**
     * Same rule as audio: true after setMuteVideoState(true), false when unset.
     */
    public boolean getMuteVideoState(){
        return videoState.getValue() != null && videoState.getValue();
    }

    public void setMuteVideoState(boolean mute) {
        videoState.setValue(mute);
    }
    public LiveData<Boolean> muteVideoStateLiveData(){
        return videoState;
    }

    /**
     * Same rule as audio: an unset speaker flag reads as not muted.
     */
    public boolean getMuteSpeakerState() {
        return speakerState.getValue() != null && speakerState.getValue();
    }
    public LiveData<Boolean> muteSpeakerStateLiveData(){
        return speakerState;
    }
    public void setMuteSpeakerState(boolean mute) {
        speakerState.setValue(mute);
    }

    public LiveData<Boolean> specialEffectsVisibleLiveData(){
        return specialEffectsBtVisible;
    }

    public boolean isSpecialEffectsVisible(){
        return specialEffectsBtVisible.getValue() != null && specialEffectsBtVisible.getValue();
    }

    public void setSpecialEffectsBtVisible(boolean specialEffectsBtVisible) {
        this.specialEffectsBtVisible.setValue(specialEffectsBtVisible);
    }

    /**
     * Despite the update prefix this only returns the toolbar visibility LiveData; it changes
     * nothing.
     */
    public LiveData<Boolean> updateToolbarLiveData(){
        return toolbarVisible;
    }

    public boolean isToolbarVisible(){
        return toolbarVisible.getValue() != null && toolbarVisible.getValue();
    }

    public void setToolbarVisible(boolean visible){
        toolbarVisible.setValue(visible);
    }

    public LiveData<HandUpState> handUpStateLiveData(){
        return handUpState;
    }

    /**
     * Accepts any HandUpState, null included, and setValue passes it to observers unchanged. There
     * is no synchronous getter, so the current hand-up state is available only by observing.
     */
    public void setHandUpState(HandUpState handUpState) {
        this.handUpState.setValue(handUpState);
    }

    public LiveData<Boolean> callMoreDialogShowingLiveData() {
        return  callMoreDialogShowing;
    }

    public void setCallMoreDialogShowing(boolean showing) {
        this.callMoreDialogShowing.setValue(showing);
    }

    /**
     * Lets callers check whether the more-actions dialog is flagged as showing before opening it
     * again; an unset flag reads as not showing.
     */
    public boolean isCallMoreDialogShowing() {
        return callMoreDialogShowing.getValue() != null && callMoreDialogShowing.getValue();
    }

    public LiveData<Boolean> callShareDialogShowingLiveData() {
        return  callShareDialogShowing;
    }

    public void setCallShareDialogShowing(boolean showing) {
        this.callShareDialogShowing.setValue(showing);
    }

    /**
     * Same null-as-false rule as the more-actions dialog flag.
     */
    public boolean isCallShareDialogShowing() {
        return callShareDialogShowing.getValue() != null && callShareDialogShowing.getValue();
    }

    /**
     * Like updateToolbarLiveData, this only exposes the subtitle visibility LiveData.
     */
    public LiveData<Boolean> updateSubtitleLiveData() {
        return  subtitleVisible;
    }

    public boolean isSubtitleVisible() {
        return subtitleVisible.getValue() != null && subtitleVisible.getValue();
    }

    public void setSubtitleVisible(boolean visible) {
        this.subtitleVisible.setValue(visible);
    }
}
