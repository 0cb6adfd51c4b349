/*
 * Shows short toasts from any thread by checking whether the caller is on the main looper and, if
 * not, posting the same toast call to it.
 */
package allaren.ui.support;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

    /**
     * Shows a short toast. A call from a worker thread is posted to the main thread, since a
     * toast needs a looper.
     */
    public static void showToast(final Context context, final String message) {
        // Comparing loopers is the main-thread test; a worker thread without a looper gets null
        // here, which also fails it.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
            // The toast then appears after the caller has returned, built from the captured final
            // context and message.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }
}
