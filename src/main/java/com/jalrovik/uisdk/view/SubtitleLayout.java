/*
 * Shows live meeting captions as up to four rows in one or two stacked ListViews, the second used
 * only in DOUBLE mode. Each incoming AICaptionInfo goes through updateSubtitleDate, which merges
 * captions that share a getUrl() value, trims the list, sets each adapter's language, resizes the
 * lists for the current orientation and restarts a 5 second timer that clears and hides the view.
 * Both adapters read the same subtitleInfos list, so a change to it plus a notify refreshes both.
 * Captions only show after setSubtitleLanguage sets something other than NO_LANGUAGE.
 */
package com.jalrovik.uisdk.view;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valvirex.sdk.model.AICaptionInfo;
import com.jalrovik.uisdk.R;
import com.jalrovik.uisdk.utils.SizeConvert;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

/**
 * 会议字幕显示
 */
public class SubtitleLayout extends LinearLayout {


    private static final String LOGGER_NAME = "SubtitleLayout";
    private final Logger logger  = Logger.getLogger(LOGGER_NAME);

    private ListView recyclerView;
    private ListView recyclerViewEnglish;

    private SubtitleHandler subtitleHandler;

    /**
     * Shared by both adapters once updateSubtitleDate hands it over, so clearing it here empties
     * both lists.
     */
    private final ArrayList<AICaptionInfo> subtitleInfos = new ArrayList<>();
    /**
     * Holds NO_LANGUAGE, DOUBLE, Chinese or another value; a null here makes updateSubtitleDate
     * throw a NullPointerException on equals.
     */
    private String subtitleLanguage = "NO_LANGUAGE";
    private SubtitleAdapter adapter;
    private SubtitleAdapter adapterEnglish;

    /**
     * Captions keyed by getUrl(), filled when an unfinished caption is displaced by one with a
     * different key, so a later update for that key can find and remove it from the list.
     */
    private final HashMap<String, AICaptionInfo> map = new HashMap<>();

    /**
     * Fires 5 s after the latest caption: empties the shared list, drops the background and hides
     * the view, then notifies both adapters so no stale rows remain.
     */
    private final Runnable runnable = () -> {
        subtitleInfos.clear();
        setBackground(null);
        setVisibility(false);
        adapter.notifyDataSetChanged();
        adapterEnglish.notifyDataSetChanged();
    };

    public SubtitleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SubtitleLayout(Context context) {
        this(context,null);
    }

    public SubtitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initView();

    }

    /**
     * Runs from onFinishInflate because the two ListViews are children of the inflated layout and
     * cannot be found before it; the list is empty here, so the view starts hidden.
     */
    private void initView(){

        recyclerView = findViewById(R.id.subtitle_list);
        recyclerViewEnglish = findViewById(R.id.subtitle_list_english);
        adapter = new SubtitleAdapter();
        adapterEnglish = new SubtitleAdapter();

        subtitleHandler = new SubtitleHandler(this);

        recyclerView.setAdapter(adapter);
        recyclerViewEnglish.setAdapter(adapterEnglish);

        setVisibility(subtitleInfos.size() > 0 && !"NO_LANGUAGE".equals(subtitleLanguage));

        updateConfiguration();
    }

    /**
     * Returns the live list, not a copy; edits by the caller show up in both adapters on their
     * next refresh.
     */
    public ArrayList<AICaptionInfo> getSubtitleInfoInfoList() {
        return subtitleInfos;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        updateConfiguration();
    }

    /**
     * Only stores the mode; it takes effect on the next updateSubtitleDate or configuration
     * change.
     */
    public void setSubtitleLanguage(String subtitleLanguage) {
        this.subtitleLanguage = subtitleLanguage;
    }

    /**
     * Hides and clears everything, and later updates are dropped until a new language is set.
     */
    public void release() {
        subtitleLanguage = "NO_LANGUAGE";
        backVisibleState();
    }

    public void updateSubtitleDate(AICaptionInfo subtitleInfo){
        // The handler is nulled in onDetachedFromWindow, so it is rebuilt here if a caption
        // arrives after the view was detached.
        if (subtitleHandler == null) subtitleHandler = new SubtitleHandler(this);
        //关闭字幕
        if (subtitleLanguage.equals("NO_LANGUAGE")) {
            // Cancels any pending hide and hides now; setVisibility(false) also clears the list.
            subtitleHandler.removeCallbacks(runnable);
            setVisibility(false);
            return;
        }

        // Set on every caption because the hide runnable removes it.
        setBackground(getResources().getDrawable(R.drawable.meeting_subtitle_bg));
        if (subtitleInfos.size() > 0){
            AICaptionInfo lastSubtitle = subtitleInfos.get(subtitleInfos.size() - 1);
            //上一条字幕已结束
            if (lastSubtitle.isEnd()){
                // When the last caption is finished, any stored copy for its key and for the
                // incoming key is taken out of both the map and the list before the new caption is
                // appended.
                AICaptionInfo aiCaptionInfo = map.get(lastSubtitle.getUrl());
                map.remove(lastSubtitle.getUrl());
                subtitleInfos.remove(aiCaptionInfo);
                subtitleInfos.remove(map.remove(subtitleInfo.getUrl()));
            }else {
                // A same-key update replaces the unfinished last row, e.g. a partial then fuller
                // text for one key leave only the fuller one.
                if (subtitleInfo.getUrl().equals(lastSubtitle.getUrl())){
                    subtitleInfos.remove(subtitleInfos.size() - 1);
                    map.remove(lastSubtitle.getUrl());
                }else {
                    // A different key arrives while the last caption is unfinished: the last one
                    // stays in the list and is remembered in the map, and an older stored row for
                    // the incoming key is removed.
                    map.put(lastSubtitle.getUrl(),lastSubtitle);
                    subtitleInfos.remove(map.get(subtitleInfo.getUrl()));
                }
            }
        }else {
            // With an empty list only an unfinished caption is remembered, so its later updates
            // can replace it.
            if (!subtitleInfo.isEnd()){
                map.put(subtitleInfo.getUrl(),subtitleInfo);
            }
        }
        subtitleInfos.add(subtitleInfo);

        //只保留4条字幕
        if (subtitleInfos.size() > 4){
            subtitleInfos.remove(0);
        }

        // DOUBLE shows both lists: the first as zh, the second as en.
        if (subtitleLanguage.equals("DOUBLE")){
            recyclerViewEnglish.setVisibility(VISIBLE);
            this.requestLayout();
            updateConfiguration();
            adapter.setAdapterSubtitleLanguage("zh");
            adapterEnglish.setAdapterSubtitleLanguage("en");
        }else {
            // Any mode other than Chinese, DOUBLE or NO_LANGUAGE, English included, renders in en.
            adapter.setAdapterSubtitleLanguage("Chinese".equals(subtitleLanguage) ? "zh" : "en");
            recyclerViewEnglish.setVisibility(GONE);
            updateConfiguration();
        }

        setVisibility(subtitleInfos.size() > 0);

        // Assigns the shared list by reference, so both adapters see the same rows.
        adapterEnglish.setSubtitleAdapterList(subtitleInfos);
        adapter.setSubtitleAdapterList(subtitleInfos);

        adapterEnglish.notifyDataSetChanged();
        adapter.notifyDataSetChanged();

        // Removing first means each caption restarts the 5 s countdown; captions at 0 s and 3 s
        // keep the view up until 8 s.
        subtitleHandler.removeCallbacks(runnable);
        subtitleHandler.postDelayed(runnable,5000L);
    }

    public void backVisibleState(){
        subtitleInfos.clear();
        adapter.notifyDataSetChanged();
        adapterEnglish.notifyDataSetChanged();
        // The list was just cleared, so this always passes false and the view is hidden.
        setVisibility(subtitleInfos.size() > 0 && !"NO_LANGUAGE".equals(subtitleLanguage));
    }

    /**
     * Sizes this view and both lists for the current orientation and mode; the null checks skip
     * height changes when no layout params are attached yet.
     */
    private void updateConfiguration() {
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        ViewGroup.LayoutParams params2 = recyclerViewEnglish.getLayoutParams();

        if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // portrait
            recyclerView.setPadding(SizeConvert.dp2px(10), SizeConvert.dp2px(0), SizeConvert.dp2px(10), SizeConvert.dp2px(0));
            recyclerViewEnglish.setPadding(SizeConvert.dp2px(10), SizeConvert.dp2px(0), SizeConvert.dp2px(10), SizeConvert.dp2px(0));

            // English and DOUBLE give a 94 dp view in portrait, every other mode 96 dp.
            boolean isDouble = subtitleLanguage.equals("English")
                    || subtitleLanguage.equals("DOUBLE");

            if (layoutParams != null) {
                layoutParams.height = SizeConvert.dp2px(isDouble ? 94 : 96);

                if (params != null && params2 != null){
                    // DOUBLE splits the height evenly, 47 dp per list; otherwise the first list
                    // fills it and the second gets zero height.
                    if (subtitleLanguage.equals("DOUBLE")){
                        params.height = SizeConvert.dp2px(47);
                        params2.height = SizeConvert.dp2px(47);
                    }else {
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        params2.height = 0;
                    }
                }
            }
        } else if (getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // landscape
            recyclerView.setPadding(SizeConvert.dp2px(140), SizeConvert.dp2px(0), SizeConvert.dp2px(130), SizeConvert.dp2px(0));
            // Landscape uses wider side padding and a 50 dp view, split as 25 dp per list in
            // DOUBLE.
            recyclerViewEnglish.setPadding(SizeConvert.dp2px(140), SizeConvert.dp2px(0), SizeConvert.dp2px(130), SizeConvert.dp2px(0));

            if (layoutParams != null) {
                layoutParams.height = SizeConvert.dp2px(50);
            }

            if (params != null && params2 != null){
                if (subtitleLanguage.equals("DOUBLE")){
                    params.height = SizeConvert.dp2px(25);
                    params2.height = SizeConvert.dp2px(25);
                }else {
                    params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                    params2.height = 0;
                }
            }
        }

        // Posted 50 ms later so the selection runs after the pending layout pass rather than
        // against the old rows.
        recyclerView.postDelayed(() -> {
            recyclerView.setSelection(recyclerView.getBottom());
        }, 50);

        recyclerViewEnglish.postDelayed(() -> {
            recyclerViewEnglish.setSelection(recyclerViewEnglish.getBottom());
        }, 50);
    }

    /**
     * Overload of View.setVisibility(int): shows the view only when asked and rows exist, and
     * hiding also empties the list.
     */
    public void setVisibility(boolean isVisibility) {
        logger.info("setVisibility: "+isVisibility + " subtitleInfos.size() ->" + subtitleInfos.size());
        setVisibility(isVisibility && subtitleInfos.size() > 0 ? View.VISIBLE : View.GONE);
        if (!isVisibility){
            subtitleInfos.clear();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    /**
     * False for both INVISIBLE and GONE.
     */
    public boolean isVisibility() {
        return getVisibility() == View.VISIBLE;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (subtitleHandler != null){
            // A null token removes every pending callback, so the hide runnable cannot fire on a
            // detached view.
            subtitleHandler.removeCallbacksAndMessages(null);
            subtitleHandler = null;
        }
    }

    /**
     * Claims every touch event, so the ListViews never scroll or take taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    /**
     * Renders one caption per row for a single language; getView depends on the outer
     * subtitleLanguage as well as its own language.
     */
    class SubtitleAdapter extends BaseAdapter{
        private ArrayList<AICaptionInfo> subtitleAdapterList = new ArrayList<>();
        private String adapterSubtitleLanguage;

        public void setSubtitleAdapterList(ArrayList<AICaptionInfo> subtitleAdapterList) {
            this.subtitleAdapterList = subtitleAdapterList;
        }

        public void setAdapterSubtitleLanguage(String adapterSubtitleLanguage) {
            this.adapterSubtitleLanguage = adapterSubtitleLanguage;
        }

        @Override
        public int getCount() {
            return subtitleAdapterList.size();
        }

        @Override
        public Object getItem(int position) {
            return subtitleAdapterList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through the ViewHolder stored as the view tag, inflating only when
         * none is given.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SubtitleInfoViewHolder holder;
            if (convertView == null){
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_subtitle_item,parent,false);
                holder = new SubtitleInfoViewHolder();
                holder.content = convertView.findViewById(R.id.speak_content);
                convertView.setTag(holder);
            }else {
                holder = (SubtitleInfoViewHolder) convertView.getTag();
            }
            holder.bind(subtitleAdapterList.get(position));
            return convertView;
        }

        class SubtitleInfoViewHolder {
            public TextView content;

            public void bind(AICaptionInfo subtitleInfo) {
                if (subtitleInfo != null) {
                    String name = "";
                    // Speaker name becomes a prefix with a full-width colon; names over 13
                    // characters are cut to 13 with an ellipsis.
                    String subName = subtitleInfo.getDn();
                    if (subName != null) {
                        if (subName.length() > 13) {
                             name = subName.substring(0,13) + "...：";
                        } else {
                            name = subName+"：";
                        }
                    }

                    String trans = "";
                    // Each language picks getTarget() when the target language matches it and
                    // falls back to getSrc(); an unset adapter language behaves as zh.
                    if ("zh".equals(adapterSubtitleLanguage)){
                        if ("zh".equals(subtitleInfo.getTargetLang())){
                            trans = subtitleInfo.getTarget();
                        }else {
                            trans = subtitleInfo.getSrc();
                        }
                    }else if ("en".equals(adapterSubtitleLanguage)){
                        if (subtitleLanguage.equals("DOUBLE")){
                            if ("en".equals(subtitleInfo.getTargetLang())){
                                trans = subtitleInfo.getTarget();
                            }else {
                                trans = subtitleInfo.getSrc();
                            }
                            // In DOUBLE the en row drops the speaker prefix.
                            name = "";
                        }else {
                            if ("en".equals(subtitleInfo.getTargetLang())){
                                trans = subtitleInfo.getTarget();
                            }else {
                                trans = subtitleInfo.getSrc();
                            }
                        }
                    }else {
                        if ("zh".equals(subtitleInfo.getTargetLang())){
                            trans = subtitleInfo.getTarget();
                        }else {
                            trans = subtitleInfo.getSrc();
                        }
                    }

                    // Cleared first because rows are recycled; without this an early return would
                    // keep the previous caption's text.
                    this.content.setText("");
                    // Outside DOUBLE, a caption with no name leaves the row empty.
                    if (TextUtils.isEmpty(name) && !subtitleLanguage.equals("DOUBLE")){
                        return;
                    }

                    // Empty text leaves the row blank.
                    if (TextUtils.isEmpty(trans)){
                        return;
                    }

                    // Name and text are joined, and the name is passed as the keyword with its own
                    // color.
                    SpannableString content = com.jalrovik.uisdk.utils.TextUtils.setKeyWordColor((name + trans), name,
                            Color.parseColor("#99FFFFFF"), false, false);
                    this.content.setText(content);
                }
            }
        }
    }

    /**
     * Static with a weak reference so queued posts do not hold the layout; the no-argument Handler
     * constructor binds it to the constructing thread's looper.
     */
    private static class SubtitleHandler extends Handler{

        private WeakReference<SubtitleLayout> subtitleWeakReference;

        SubtitleHandler(SubtitleLayout subtitleLayout) {
            this.subtitleWeakReference = new WeakReference<>(subtitleLayout);
        }


        /**
         * No messages are handled; the handler is used only for posting and cancelling the hide
         * runnable.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

}
