/*
 * Shows a ticking hours:minutes:seconds timer as text. setTime stores a millisecond count as a
 * string and posts one message. Each handled message renders the value, reschedules itself a
 * second later and adds ruler, so counting down, turning to count up, or finishing with a listener
 * call all run through this single handler loop.
 */
package com.welbera.base.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.SimpleDateFormat;

public class CountdownView extends AppCompatTextView {
    private SimpleDateFormat dateFormat = new SimpleDateFormat();
    private final long MINUTES = 1000 * 60;
    private final long HOURS = 3600000;
    private final long DAY = 86400000;

    private String match = "";
    /**
     * Millisecond step added each tick; a negative value counts down, a positive one counts up.
     */
    private int ruler = -1000;
    private int color = 0;
    private String before = "";
    private String after = "";
    private boolean openDownToUp = false;
    private TimeFinishListener timeFinishListener;
    private String countdownTime;

    public String getBefore() {
        return before;
    }

    public void setBefore(String before) {
        this.before = before;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }

    public CountdownView(Context context) {
        this(context, null);
    }

    public CountdownView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CountdownView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addTimeFinishListener(TimeFinishListener timeFinishListener){
        this.timeFinishListener = timeFinishListener;
    }

    /**
     * Applies only when a countdown reaches zero: the handler then flips ruler positive and sets
     * this text color.
     */
    public void openDownToUp(boolean isDownToUp, int Color){
        this.openDownToUp = isDownToUp;
        this.color = Color;
    }

    public void setMatch(String match){
        this.match = match;
    }

    public String getCountdownStr() { return countdownTime; }

    /**
     * Milliseconds from now until the given epoch time, as a decimal string setTime can parse;
     * negative once that time has passed.
     */
    public String getRestTime(Long time){ return time - System.currentTimeMillis() + ""; }

    public void setTime(String countdownStr){
        // Clears any pending tick first so two loops never run at once.
        reset();
        countdownTime = countdownStr;
        handler.sendEmptyMessage(0);
    }

    public void setRuler(int ruler){
        this.ruler = ruler;
    }

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // countdownTime must hold a decimal long here; null or other text would throw.
            long timeCount = Long.valueOf(countdownTime);
            if (ruler < 0){
                if (timeCount > 0){
                    setText(match(timeCount)+match);
                    handler.sendEmptyMessageDelayed(0, 1000);
                }else {
                    setText(match(0)+match);
                    if (openDownToUp){
                        // With the default -1000 this becomes 1000, so later ticks count up
                        // through the else branch.
                        ruler = -ruler;
                        setTextColor(color);
                        handler.sendEmptyMessageDelayed(0, 1000);
                    }else{
                        if (timeFinishListener != null) timeFinishListener.timeFinish(timeCount);
                        reset();
                        // Returning skips the update below, so countdownTime stays null and
                        // reattaching will not restart the timer.
                        return;
                    }
                }
            }else {
                setText(before+ match(Math.abs(timeCount))+after);
                handler.sendEmptyMessageDelayed(0, 1000);
            }
            // Example with ruler -1000: "5000" shows 00:00:05 and stores 4000; with ruler 1000 it
            // stores 6000.
            countdownTime = String.valueOf(Math.abs(timeCount) + ruler);
        }
    };

    public void reset(){
        handler.removeMessages(0);
        countdownTime = null;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The value only changes per tick, so time spent detached is not subtracted.
        if (countdownTime != null && !handler.hasMessages(0)) handler.sendEmptyMessage(0);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(0);
        super.onDetachedFromWindow();
    }

    public static String match(long times) {
        int day = (int) (times / 86400000); //天数
        int hour = (int) ((times % 86400000) / 3600000); //小时
        int minute = (int) (times % 3600000 / 60000);
        int second = (int) (times % 60000 / 1000);

        // Days are folded into hours, so 90061000 ms gives 25:01:01.
        String str_hour = String.format("%02d:", day*24+hour);
        String str_minute = String.format("%02d:", minute);
        String str_second = String.format("%02d", second);

        String timeStr="";
        if(hour>=0){
            timeStr +=str_hour;
        }
        if(minute>=0){
            timeStr +=str_minute;
        }
        if(second>=0){
            timeStr +=str_second;
        }

        return timeStr;
    }

    public interface TimeFinishListener{
        void timeFinish(long timeCount);
    }

}
