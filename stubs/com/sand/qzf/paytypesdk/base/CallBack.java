// Stand-in for the Sand cashier SDK's payment callback: how the cashier reports an order's outcome.
package com.sand.qzf.paytypesdk.base;

/** Receives the outcome of one cashier payment. */
public interface CallBack {
    void onError(String code, String message, String data);

    void onFinish(String data);

    void onSuccess(String data);
}
