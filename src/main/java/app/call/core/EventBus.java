/*
 * Fans messages out to registered observers. A singleton bus receives messages on its own thread,
 * and processMessage gives a copy of each message to every live observer whose interest array
 * contains msg.what. Each observer is wrapped in an ObserverEntry with its own router thread, so
 * observers are called on separate threads. Observers are held only weakly. The bus synchronizes
 * on itself to guard the observer set.
 */
package app.call.core;

import android.log.L;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;

public class EventBus extends BaseRouter {
    private final HashSet<ObserverEntry> observers = new HashSet<>();

    protected EventBus(String tag) {
        super(tag);
    }

    public static EventBus getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        /**
         * The holder idiom creates the bus and its thread only when getInstance is first called.
         */
        private static final EventBus instance = new EventBus("EventBus");
    }

    public synchronized void register(EventObserver observer) {
        Integer[] targets = observer.getInterest();
        // An observer that returns null interest is logged and never added.
        if (targets == null) {
            L.e(tag, "register event observer for " + observer.getClass().getSimpleName() + " dismiss.");
            return;
        }
        L.i(tag, "register event observer for " + observer.getClass().getSimpleName());
        // Duplicates are detected by observer identity, so registering the same object twice
        // throws.
        for (ObserverEntry ent : observers) {
            if (ent.isOwnedBy(observer)) {
                throw new IllegalArgumentException(observer.getClass().getSimpleName() + " has registered.");
            }
        }
        // Every registration starts a new HandlerThread for that observer.
        observers.add(new ObserverEntry(observer, targets));
    }

    @Override
    protected synchronized void processMessage(Message msg) {
        boolean send;
        int what = msg.what;

        Iterator<ObserverEntry> it = observers.iterator();
        while (it.hasNext()) {
            ObserverEntry ob = it.next();
            if (ob.isAlive()) {
                send = ob.isInterestedIn(what);
                // Each entry gets its own copy from Message.obtain, because the looper recycles
                // the original msg after it is handled.
                if (send) ob.sendMessage(Message.obtain(msg));
            } else {
                // Observers are held weakly; collected ones are pruned here, during dispatch, and
                // their router threads end.
                it.remove();
                // quitSafely lets messages already queued for the dead observer drain before the
                // thread stops.
                ob.handler.getLooper().quitSafely();
            }
        }
    }

    @Override
    public synchronized void clearMessages() {
        super.clearMessages();
        if (!observers.isEmpty()) {
            for (ObserverEntry ent : observers) {
                ent.clearMessages();
                // Observer threads are stopped as well, so observers must register again
                // afterwards.
                ent.handler.getLooper().quitSafely();
            }
        }
        observers.clear();
    }

    static class ObserverEntry extends BaseRouter {
        private final Integer[] interest;
        private final WeakReference<EventObserver> observerRef;

        protected ObserverEntry(EventObserver observer, Integer[] interest) {
            super(observer.getClass().getSimpleName());
            observerRef = new WeakReference<>(observer);
            this.interest = interest;
        }

        @Override
        protected void processMessage(Message msg) {
            // The weak reference can be cleared after dispatch; a null here throws, and
            // BaseRouter.handleMessage catches and logs it.
            observerRef.get().handleMsg(msg);
        }

        public boolean isAlive() {
            return observerRef != null && observerRef.get() != null;
        }

        public boolean isOwnedBy(EventObserver observer) {
            return observerRef != null && observer == observerRef.get();
        }

        public boolean isInterestedIn(int event) {
            // A null array means no interest, although register never stores one.
            if (interest == null) return false;
            for (int i : interest) {
                if (i == event) return true;
            }
            return false;
        }
    }
}
