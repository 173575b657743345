/*
 * Stand-in for the app store's billing service, which is out of reach here. It always answers
 * unpaid; only a test's own call to setPaidForTest can make it answer paid.
 */
package billing;

import android.os.Handler;
import android.os.Looper;

public final class BillingStandIn {

    public interface Listener {
        void onAnswer(boolean paid);
    }

    private static boolean paid;

    private BillingStandIn() {
    }

    public static void setPaidForTest(boolean value) {
        paid = value;
    }

    /**
     * Asks whether the product was bought; the answer comes later on the main thread.
     */
    public static void queryPurchase(String product, Listener listener) {
        answer(listener);
    }

    /**
     * Starts buying the product; the answer comes later on the main thread.
     */
    public static void purchase(String product, Listener listener) {
        answer(listener);
    }

    private static void answer(final Listener listener) {
        final boolean answer = paid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAnswer(answer);
            }
        });
    }
}
