/*
 * Watches Wi-Fi state and connectivity broadcasts and turns the active network into an
 * android.util.xy1_2 value through android.util.xy2_2.xy1. That value is posted on the EventBus as
 * message 1000, which CallModule forwards to its engine. The receiver registers itself on
 * construction and reads the current state once right away. An RxJava chain drops any state equal
 * to the last one forwarded, so repeated broadcasts for an unchanged network send nothing.
 */
package app.call.module;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.log.L;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Message;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import app.call.core.EventBus;

/**
 * 网络监听
 */
public class NetworkReceiver extends BroadcastReceiver
{
    /**
     * Set by register and cleared by unregister, so one registration leads to at most one
     * unregisterReceiver call.
     */
    private boolean registered;
    private Context context;
    /**
     * The last state forwarded; it is read and written only inside the filter, which runs on the
     * single scheduler.
     */
    private android.util.xy1_2 lastNetworkState;

    public NetworkReceiver(Context context)
    {
        // register uses the parameter but refreshNetworkState reads the field, so the field must
        // be assigned before the refresh, or the refresh would return early.
        register(context);
        this.context = context;
        refreshNetworkState();
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        L.i("NetworkManager", "onReceive called, context=" + context + ", intent=" + intent);

        // Other actions are ignored; both handled actions re-read the active network instead of
        // using the intent's extras.
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction()) || WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            refreshNetworkState();
        }

    }

    public void refreshNetworkState()
    {
        if (context == null)
        {
            L.e("NetworkManager", "Context is null.");
            return;
        }
        try
        {
            // getActiveNetworkInfo returns null when there is no active network, and that null is
            // passed on for conversion.
            NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            dispatchNetworkState(info);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            L.e("NetworkManager", "handleNetworkState exception, " + e.getMessage());
        }
    }

    private void dispatchNetworkState(NetworkInfo networkInfo)
    {
        // Conversion runs on the calling thread. Filtering and delivery move to the single scheduler,
        // so states are checked and forwarded one at a time in the order they were dispatched.
        Observable.just(android.util.xy2_2.xy1(networkInfo))
                .observeOn(Schedulers.single())
                .filter(new Predicate<android.util.xy1_2>()
                {
                    @Override
                    public boolean test(android.util.xy1_2 networkState) throws Exception
                    {
                        // The first state always passes because lastNetworkState starts as null;
                        // each later state passes only when it is not equal to the stored one.
                        boolean filtered = lastNetworkState != null && lastNetworkState.equals(networkState);
                        if (!filtered)
                        {
                            lastNetworkState = networkState;
                        }

                        return !filtered;
                    }
                })
                .subscribe(new Consumer<android.util.xy1_2>()
                {
                    @Override
                    public void accept(android.util.xy1_2 networkState) throws Exception
                    {
                        sendNetworkState(networkState);
                    }
                }, new Consumer<Throwable>()
                {
                    @Override
                    public void accept(Throwable throwable) throws Exception
                    {
                        L.i("NetworkManager", "error: " + throwable.getMessage());
                    }
                });
    }

    public void register(Context context)
    {
        registered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        context.registerReceiver(this, filter);
    }

    public void sendNetworkState(android.util.xy1_2 type)
    {
        L.i("NetworkManager", "sendNetworkState called, state=" + type);

        Message message = Message.obtain();
        message.what = 1000;
        message.obj = type;
        EventBus.getInstance().sendMessage(message);
    }

    /**
     * Uses the context stored by the constructor, not the one that was passed to register.
     */
    public void unregister()
    {
        if (registered)
        {
            context.unregisterReceiver(this);
            registered = false;
        }
    }
}
