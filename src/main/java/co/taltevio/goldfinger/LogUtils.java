package co.taltevio.goldfinger;

import android.util.Log;

final class LogUtils {
    private LogUtils() {
    }

    static void log(Throwable e) {
        Log.e("Goldfinger", e.getMessage() != null ? e.getMessage() : e.toString(), e);
    }
}
