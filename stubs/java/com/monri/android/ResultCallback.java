// Stand-in for the Monri Android SDK, which no registry here serves: the app's receiver of a
// payment's outcome.
package com.monri.android;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onError(Throwable throwable);
}
