/*
 * Sets paired enter and exit animations for activity switches. putTransition stores a Transition's
 * integer code as the "420.activity.transition" extra on an intent, and the started activity calls
 * applyIntentTransition to read it back. Callers can also pass a Transition straight to
 * applyTransition. Both paths end in overrideTransition, which picks the animation pair for the
 * code.
 */
package app.core;

import android.app.Activity;
import android.content.Intent;

import singles420.entrision.com.singles420.R;

public class ActivityTransitions {

    public enum Transition {
        NONE(0),
        SLIDE_LEFT(1),
        SLIDE_RIGHT(2),
        ZOOM_ENTER(3),
        ZOOM_EXIT(4);

        /**
         * Integer code written into intents; each constant needs a distinct code because
         * overrideTransition compares codes, not constants.
         */
        private final int value;

        private Transition(int value) {
            this.value = value;
        }
    }


    private static void overrideTransition(Activity activity, int transition) {

        // A code with no branch, including NONE's 0, makes no override call, so the system's
        // default animation stays.
        if (transition == Transition.SLIDE_LEFT.value)
            activity.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
        else if (transition == Transition.SLIDE_RIGHT.value)
            activity.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
        else if (transition == Transition.ZOOM_ENTER.value)
            activity.overridePendingTransition(R.anim.zoom_enter_appear, R.anim.zoom_enter_disappear);
        else if (transition == Transition.ZOOM_EXIT.value)
            activity.overridePendingTransition(R.anim.zoom_exit_appear, R.anim.zoom_exit_disappear);
    }


    public static void applyTransition(Activity activity, Transition transition)
    {
        int transitionCode = transition.value;
        overrideTransition(activity, transitionCode);
    }


    public static void applyIntentTransition(Intent intent, Activity activity)
    {
        // An intent without the extra reads as NONE's code, so no animation is overridden.
        int transitionCode = intent.getIntExtra("420.activity.transition",Transition.NONE.value);
        overrideTransition(activity, transitionCode);
    }


    public static void putTransition(Intent intent, Transition transition)
    {
        int transitionCode = transition.value;
        // NONE is never written, which reads back the same as an absent extra.
        if ( transition == Transition.NONE) return;
        intent.putExtra("420.activity.transition", transitionCode);
    }
}
