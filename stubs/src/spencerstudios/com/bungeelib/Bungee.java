// Stand-in for the Bungee activity-transition library (spencerstudios.com.bungeelib).
// Written from this app's call sites; not the library's source.
package spencerstudios.com.bungeelib;

import android.app.Activity;
import android.content.Context;

public final class Bungee {

    private Bungee() {
    }

    /**
     * Call right after startActivity or finish: the change of activity fades.
     */
    public static void fade(Context context) {
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        }
    }
}
