/*
 * A dialog lets the user pick their own spoken language and a subtitle language, starting from the
 * values held in the shared MeetingViewModel. Stored strings are turned into small integer
 * indices, which drive three radio groups: one for the user's language and a portrait and a
 * landscape group for subtitles. Listeners keep the two subtitle groups on the same index. On
 * confirm, getLanguage turns the indices back into strings and passes them to the Callback. The
 * window's placement, width and dimming are set for the current orientation each time the dialog
 * starts.
 */
package com.jalrovik.uisdk.dialog;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.databinding.DialogSubtitleSetLayoutBinding;
import com.jalrovik.uisdk.utils.SizeConvert;
import com.jalrovik.uisdk.utils.TextUtils;
import com.jalrovik.uisdk.viewmodel.MeetingViewModel;

import java.util.Locale;
import java.util.logging.Logger;

public class SubtitleSetDialog extends DialogFragment {

    private static final String LOGGER_NAME = "SubtitleSetDialog";
    private final Logger logger = Logger.getLogger(LOGGER_NAME);

    private MeetingViewModel meetingViewModel;
    private DialogSubtitleSetLayoutBinding binding;

    private Callback callback;
    /**
     * Child index in rgMyLanguage: 1 means Chinese and 2 means English, matching the codes that
     * getLanguage decodes.
     */
    private int selectMyLanguageId;
    /**
     * Subtitle code: 0 none, 1 Chinese, 2 English, 3 both. It is a child index in
     * rgSubtitleLanguage and a view id in rgSubtitleLanguageLand.
     */
    private int selectSubtitleId;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onStart() {
        super.onStart();
        updateConfigurationLayout();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view model comes from the activity's ViewModelStore, so this is the instance other
        // holders in that activity get. The activity must implement ViewModelStoreOwner or the
        // cast fails.
        meetingViewModel = new ViewModelProvider((ViewModelStoreOwner) getActivity(),
                new ViewModelProvider.NewInstanceFactory()).get(MeetingViewModel.class);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String mineSubtitleLanguage = meetingViewModel.getMineSubtitleLanguage();
        // With no stored choice, the default locale decides. For example, "zh_TW" contains "zh"
        // and gives 1 (Chinese), while "en_US" gives 2 (English).
        if (TextUtils.isEmpty(mineSubtitleLanguage)){
            Locale locale = Locale.getDefault();
            if (locale.toString().contains("zh") || locale.equals(Locale.SIMPLIFIED_CHINESE) || locale.equals(Locale.TRADITIONAL_CHINESE)){
                selectMyLanguageId = 1;
            }else {
                selectMyLanguageId = 2;
            }
        }else {
            // Any stored value other than "English" selects Chinese.
            if ("English".equals(mineSubtitleLanguage)){
                selectMyLanguageId = 2;
            }else {
                selectMyLanguageId = 1;
            }
        }
        // Unknown or null subtitle values fall to 0. For example, null gives 0, which getLanguage
        // later returns as "NO_LANGUAGE".
        String subtitleLanguage = meetingViewModel.getSubtitleLanguage();
        if ("Chinese".equals(subtitleLanguage)){
            selectSubtitleId = 1;
        }else if ("English".equals(subtitleLanguage)){
            selectSubtitleId = 2;
        }else if ("DOUBLE".equals(subtitleLanguage)){
            selectSubtitleId = 3;
        }else {
            selectSubtitleId = 0;
        }
        // Restoring the checks happens before the listeners below are attached, so it cannot
        // trigger their mirroring or overwrite the indices just computed.
        restOldSelect();

        binding.rgMyLanguage.setOnCheckedChangeListener((radioGroup, checked) -> {
            RadioButton button = radioGroup.findViewById(checked);
            if (button != null) {
                // The index is stored as it is and later decoded by getLanguage, so the children
                // of rgMyLanguage must sit at the positions 1 and 2 that the decoder expects.
                selectMyLanguageId = radioGroup.indexOfChild(radioGroup.findViewById(checked));
                button.setChecked(true);
            }
        });
        binding.rgSubtitleLanguage.setOnCheckedChangeListener((radioGroup, checked) -> {
            RadioButton button = radioGroup.findViewById(checked);
            if (button != null) {
                // The portrait index also serves as the landscape button id, which keeps both
                // groups pointing at the same subtitle code.
                selectSubtitleId = radioGroup.indexOfChild(button);
                button.setChecked(true);

                // the landscape group's buttons use the subtitle index as their id
                RadioButton radioButton1 = binding.rgSubtitleLanguageLand.findViewById(selectSubtitleId);
                binding.rgSubtitleLanguageLand.clearAllButtonChecked();
                radioButton1.setChecked(true);
            }
        });

        binding.rgSubtitleLanguageLand.setOnCheckedChangeListener((localRadioGroup, checked)-> {
            RadioButton button = localRadioGroup.findViewById(checked);
            if (button != null){
                // Here the checked view id is itself the subtitle code, and it is reused as the
                // child index to sync the portrait group.
                selectSubtitleId = checked;
                button.setChecked(true);
                RadioGroup parentRadioGroup = binding.rgSubtitleLanguage;
                RadioButton parentRadioButton = (RadioButton)parentRadioGroup.getChildAt(selectSubtitleId);
                parentRadioButton.setChecked(true);
            }
        });

        binding.txtCancel.setOnClickListener(v -> {
           // setCallback must have been called before either button is tapped, because callback is
           // used without a check.
           callback.onCancelButtonClicked();
        });

        binding.txtSure.setOnClickListener(v -> {
            // For example, indices 2 and 3 send "English" and "DOUBLE" to the callback.
            String myLanguageString = getLanguage(selectMyLanguageId);
            String subtitleString = getLanguage(selectSubtitleId);

            logger.info("selectMyLanguage: "+ myLanguageString +" selectSubtitle ->"+subtitleString);

            callback.onSureButtonClicked(myLanguageString, subtitleString);

        });
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = DataBindingUtil
                .inflate(inflater, R.layout.dialog_subtitle_set_layout, container, true);
        return binding.getRoot();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * This runs from onStart, after the dialog exists, and is the only place orientation layout is
     * applied. onConfigurationChanged does not reapply it. Portrait anchors the window at the
     * bottom at full width; landscape centres it at 375dp.
     */
    private void updateConfigurationLayout() {
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams attr = dialogWindow.getAttributes();
            // The dim level only takes effect with FLAG_DIM_BEHIND, which is added after the
            // attributes are written back.
            attr.dimAmount = 0.35f;
            RadioGroup.LayoutParams layoutParams = ((RadioGroup.LayoutParams) binding.myLanguageEnglish.getLayoutParams());

            int ori = getResources().getConfiguration().orientation;
            if (ori == Configuration.ORIENTATION_PORTRAIT) {
                binding.getRoot().setBackground(getResources().getDrawable(R.drawable.dialog_bg_set_subtitle));
                attr.gravity = Gravity.BOTTOM;
                attr.width = WindowManager.LayoutParams.MATCH_PARENT;

                binding.rgSubtitleLanguage.setVisibility(View.VISIBLE);
                binding.rgSubtitleLanguageLand.setVisibility(View.GONE);
                binding.rgMyLanguage.setOrientation(LinearLayout.VERTICAL);
                layoutParams.leftMargin = SizeConvert.dp2px(5);
            } else if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                binding.getRoot().setBackground(getResources().getDrawable(R.drawable.language_dialog_bg_full_corners_style));
                attr.gravity = Gravity.CENTER;
                attr.width = SizeConvert.dp2px(375);

                binding.rgSubtitleLanguage.setVisibility(View.GONE);
                // The landscape subtitle group is not shown at once: it becomes visible through a
                // 10 ms delayed post on rgMyLanguage's message queue.
                binding.rgMyLanguage.postDelayed(()-> binding.rgSubtitleLanguageLand.setVisibility(View.VISIBLE), 10);

                binding.rgMyLanguage.setOrientation(LinearLayout.HORIZONTAL);
                layoutParams.leftMargin = SizeConvert.dp2px(70);
            }
            // The margin was changed on the existing params object, and setting it back asks the
            // view to lay out again with the new margin.
            binding.myLanguageEnglish.setLayoutParams(layoutParams);
            dialogWindow.setAttributes(attr);
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
    }

    /**
     * The landscape group is selected by view id, while the portrait subtitle group and the
     * language group are selected by child index, all from the two fields set in onViewCreated.
     */
    private void restOldSelect() {
        RadioButton rbNew = binding.rgSubtitleLanguageLand.findViewById(selectSubtitleId);
        binding.rgSubtitleLanguageLand.clearAllButtonChecked();
        rbNew.setChecked(true);

        RadioGroup parentRadioGroup = binding.rgSubtitleLanguage;
        RadioButton parentRadioButton = (RadioButton)parentRadioGroup.getChildAt(selectSubtitleId);
        parentRadioButton.setChecked(true);

        RadioButton previousSelectMyLanguageButton = (RadioButton) binding.rgMyLanguage.getChildAt(selectMyLanguageId);
        previousSelectMyLanguageButton.setChecked(true);

    }

    /**
     * This is the inverse of the mapping in onViewCreated. Any code outside 1 to 3, including 0,
     * returns "NO_LANGUAGE".
     */
    private String getLanguage(int languageId) {
        String language = "";
        if (languageId == 0){
            language = "NO_LANGUAGE";
        }else if (languageId == 1){ // Chinese
            language = "Chinese";
        }
        else if (languageId == 2){ // English
            language = "English";
        }
        else if (languageId == 3){ // double language
            language = "DOUBLE";
        }else {
            language = "NO_LANGUAGE";
        }
        return language;
    }

    /**
     * Both methods are called from the button listeners; onSureButtonClicked receives the strings
     * produced by getLanguage.
     */
    public interface Callback{

        void onSureButtonClicked(String myLanguage, String subtitle);

        void onCancelButtonClicked();
    }
}
