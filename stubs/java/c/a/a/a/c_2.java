package c.a.a.a;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the unidentified preferences library that PreferenceUtils calls. It hands out the
 * app's private SharedPreferences of the given name and stores without encryption.
 */
public final class c_2 {

    private c_2() {
    }

    /** Starts a builder for the preferences file of this name. */
    public static b_2 a(Context context, String name) {
        return new b_2(context, name);
    }

    /** Builder with exactly the members PreferenceUtils calls. */
    public static final class b_2 {
        private Context context;
        private final String name;

        b_2(Context context, String name) {
            this.context = context;
            this.name = name;
        }

        /** The context whose private preferences are used. */
        public b_2 d(Context context) {
            this.context = context;
            return this;
        }

        /** Asked by the library's callers to encrypt; this stand-in stores plain values. */
        public b_2 c(boolean encrypted) {
            return this;
        }

        public SharedPreferences a() {
            return context.getSharedPreferences(name, Context.MODE_PRIVATE);
        }
    }
}
