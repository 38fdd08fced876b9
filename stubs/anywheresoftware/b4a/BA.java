/*
 * Stand-in for the B4A runtime's BA, which no registry serves: only what MagnetB4A_Facade uses. It
 * records the name of each event raised, so that the host can read them in events.
 */
package anywheresoftware.b4a;

import android.app.Activity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class BA {

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ShortName {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Author {
        String value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface Version {
        float value();
    }

    @Retention(RetentionPolicy.RUNTIME)
    public @interface ActivityObject {
    }

    public static Locale cul = Locale.US;

    public Activity activity;

    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public BA(Activity activity) {
        this.activity = activity;
    }

    public Object raiseEventFromDifferentThread(Object sender, Object container, int taskId, String event,
            boolean throwErrorIfMissingSub, Object[] params) {
        // Only records the event name; the B4A runtime instead calls the app's matching event sub
        // on its main thread.
        events.add(event);
        return null;
    }
}
