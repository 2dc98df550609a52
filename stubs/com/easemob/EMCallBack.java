package com.easemob;

/**
 * Stand-in for the chat SDK's callback interface: the result of a login to the in-memory chat store.
 */
public interface EMCallBack {
    void onSuccess();

    void onError(int code, String message);

    void onProgress(int progress, String status);
}
