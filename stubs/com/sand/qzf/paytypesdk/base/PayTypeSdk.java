// Stand-in for the Sand cashier SDK's entry point: billing is not served here, so no order is paid.
package com.sand.qzf.paytypesdk.base;

import android.app.Activity;

/** Opens the cashier page of an order. Without the billing service every order stays unpaid. */
public class PayTypeSdk {
    private static final PayTypeSdk INSTANCE = new PayTypeSdk();

    public static PayTypeSdk getInstance() {
        return INSTANCE;
    }

    /** Answers through the callback that the order behind the cashier url was not paid. */
    public void cashierPay(Activity activity, String cashierUrl, CallBack callBack) {
        // The activity is ignored and no cashier page opens, unlike the real SDK; the error comes
        // at once on the calling thread.
        callBack.onError("NOT_PAID", "order not paid: no billing service", cashierUrl);
    }
}
