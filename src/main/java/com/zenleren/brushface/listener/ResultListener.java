/*
 * Callback with four outcomes: success carrying a code, failure, error and reset.
 */
package com.zenleren.brushface.listener;

public interface ResultListener {
    void onSuccess(String code);

    void onFailure(String message);

    void onError(String message);

    void onReset();
}
