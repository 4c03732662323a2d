/*
 * Callback pair for an asynchronous query: a typed result on success, or an error message.
 */
package app.cloud;

public interface QueryCallback<T1> {
    void onSuccess(T1 data);

    void onError(String str);
}
