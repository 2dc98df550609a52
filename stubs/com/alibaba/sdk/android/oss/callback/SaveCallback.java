package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.model.OSSException;

/**
 * Stand-in for the cloud storage SDK's upload callback, called on the upload's worker thread.
 */
public interface SaveCallback {
    void onSuccess(String key);

    void onProgress(String key, int sent, int total);

    void onFailure(String key, OSSException e);
}
