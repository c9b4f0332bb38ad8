/*
 * Stand-in for lifecycle-extensions' ProcessLifecycleOwner (AAR only): the whole app's lifecycle,
 * STARTED while at least one activity is started and RESUMED while one is resumed, driven by
 * the application's activity callbacks. Observers get their events through the common
 * jar's Lifecycling adapters.
 */
package android.arch.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class ProcessLifecycleOwner implements LifecycleOwner {

    private static final ProcessLifecycleOwner INSTANCE = new ProcessLifecycleOwner();

    private final ProcessLifecycle mLifecycle = new ProcessLifecycle();
    private int mStarted;
    private int mResumed;
    private boolean mAttached;

    /**
     * Attaches lazily on the first get(), and only once an application exists; the library's
     * ProcessLifecycleOwner is hooked in at app start by its initializer.
     */
    public static ProcessLifecycleOwner get() {
        INSTANCE.attach();
        return INSTANCE;
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycle;
    }

    /** Hooks the running application's activity callbacks once. */
    private synchronized void attach() {
        if (mAttached) {
            return;
        }
        Application app = currentApplication();
        if (app == null) {
            return;
        }
        mAttached = true;
        mLifecycle.moveTo(Lifecycle.State.CREATED);
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                if (++mStarted == 1) {
                    mLifecycle.moveTo(Lifecycle.State.STARTED);
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                if (++mResumed == 1) {
                    mLifecycle.moveTo(Lifecycle.State.RESUMED);
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                // Pause and stop change the state at once, whereas the library's
                // ProcessLifecycleOwner delays ON_PAUSE and ON_STOP by about 700 ms so that an
                // activity swap does not cycle it.
                if (--mResumed == 0) {
                    mLifecycle.moveTo(Lifecycle.State.STARTED);
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--mStarted == 0) {
                    mLifecycle.moveTo(Lifecycle.State.CREATED);
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    /** Moves through states one step at a time, calling each observer's annotated methods. */
    private static final class ProcessLifecycle extends Lifecycle {
        private final List<LifecycleObserver> mObservers = new ArrayList<>();
        private State mState = State.INITIALIZED;

        @Override
        public void addObserver(LifecycleObserver observer) {
            // An observer added twice is stored twice and gets every event twice, while
            // LifecycleRegistry ignores an observer it already holds.
            mObservers.add(observer);
            State target = mState;
            State at = State.INITIALIZED;
            while (at.compareTo(target) < 0) {
                Event up = upFrom(at);
                dispatch(observer, up);
                at = stateAfter(up);
            }
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            mObservers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return mState;
        }

        void moveTo(State target) {
            while (mState != target) {
                Event event = mState.compareTo(target) < 0 ? upFrom(mState) : downFrom(mState);
                mState = stateAfter(event);
                for (LifecycleObserver observer : new ArrayList<>(mObservers)) {
                    dispatch(observer, event);
                }
            }
        }

        private static Event upFrom(State state) {
            switch (state) {
                case INITIALIZED:
                    return Event.ON_CREATE;
                case CREATED:
                    return Event.ON_START;
                default:
                    return Event.ON_RESUME;
            }
        }

        private static Event downFrom(State state) {
            return state == State.RESUMED ? Event.ON_PAUSE : Event.ON_STOP;
        }

        private static State stateAfter(Event event) {
            switch (event) {
                case ON_CREATE:
                case ON_STOP:
                    return State.CREATED;
                case ON_START:
                case ON_PAUSE:
                    return State.STARTED;
                default:
                    return State.RESUMED;
            }
        }

        private static void dispatch(LifecycleObserver observer, Event event) {
            Lifecycling.getCallback(observer).onStateChanged(INSTANCE, event);
        }
    }
}
