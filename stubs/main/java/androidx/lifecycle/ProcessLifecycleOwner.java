// Small working replacement for lifecycle-process's ProcessLifecycleOwner (served only as an AAR):
// ON_START when the application's first activity starts, ON_STOP when its last started one stops.
package androidx.lifecycle;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.os.Bundle;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProcessLifecycleOwner implements LifecycleOwner {

	private static ProcessLifecycleOwner owner = null;

	private final Application application;
	private final Map<LifecycleObserver, LifecycleEventObserver> observers = new LinkedHashMap<>();
	private Lifecycle.State state = Lifecycle.State.CREATED;
	private int startedCount = 0;

	private final Lifecycle lifecycle = new Lifecycle() {
		public void addObserver(LifecycleObserver observer) {
			// Unlike the library, a new observer is not brought up to the current state; it hears
			// only later events.
			observers.put(observer, Lifecycling.lifecycleEventObserver(observer));
		}

		public void removeObserver(LifecycleObserver observer) {
			observers.remove(observer);
		}

		public Lifecycle.State getCurrentState() {
			return state;
		}
	};

	private ProcessLifecycleOwner(Application app) {
		application = app;
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			// Post-started runs after every onActivityStarted, so observers see the activity recorded.
			public void onActivityPostStarted(Activity activity) {
				if (startedCount++ == 0) {
					dispatch(Lifecycle.Event.ON_START);
				}
			}

			public void onActivityStopped(Activity activity) {
				// Stops at once, unlike the library, which sends ON_STOP after a short delay.
				if (--startedCount == 0) {
					dispatch(Lifecycle.Event.ON_STOP);
				}
			}

			public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}
			public void onActivityDestroyed(Activity activity) {}
		});
	}

	/** One owner for the running application. */
	public static ProcessLifecycleOwner get() {
		Application app = ActivityThread.currentApplication();
		if (owner == null || owner.application != app) {
			owner = new ProcessLifecycleOwner(app);
		}
		return owner;
	}

	public Lifecycle getLifecycle() {
		return lifecycle;
	}

	private void dispatch(Lifecycle.Event event) {
		state = event.getTargetState();
		for (LifecycleEventObserver observer : observers.values().toArray(new LifecycleEventObserver[0])) {
			observer.onStateChanged(this, event);
		}
	}
}
