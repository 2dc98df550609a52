package com.alibaba.sdk.android.oss.storage;

import android.util.Base64;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Stand-in for the cloud storage SDK's object base: uploads the object's bytes by HTTP PUT to
 * http://&lt;bucket&gt;.oss-stand-in.local/&lt;key&gt;, which the JVM proxy setting
 * (http.proxyHost/http.proxyPort) leads to the replacement backend.
 */
public abstract class OSSObject {
    private static final int CHUNK = 8192;
    private final OSSBucket bucket;
    private final String key;
    String contentType;
    private boolean checkMd5;

    OSSObject(OSSBucket bucket, String key) {
        this.bucket = bucket;
        this.key = key;
    }

    abstract byte[] bytes() throws IOException;

    public void enableUploadCheckMd5sum() {
        checkMd5 = true;
    }

    public void upload() throws OSSException {
        send(null);
    }

    public void uploadInBackground(final SaveCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    send(callback);
                    callback.onSuccess(key);
                } catch (OSSException e) {
                    callback.onFailure(key, e);
                }
            }
        }).start();
    }

    private void send(SaveCallback callback) throws OSSException {
        HttpURLConnection connection = null;
        try {
            byte[] data = bytes();
            // The PUT carries no Authorization signature, unlike the OSS SDK, which signs each
            // request with the credentials set up for the service.
            connection = (HttpURLConnection) new URL("http://" + bucket.getBucketName() + ".oss-stand-in.local/" + key).openConnection();
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (checkMd5) {
                byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
                connection.setRequestProperty("Content-MD5", Base64.encodeToString(md5, Base64.NO_WRAP));
            }
            OutputStream out = connection.getOutputStream();
            for (int sent = 0; sent < data.length; ) {
                int n = Math.min(CHUNK, data.length - sent);
                out.write(data, sent, n);
                sent += n;
                if (callback != null) {
                    callback.onProgress(key, sent, data.length);
                }
            }
            out.close();
            int code = connection.getResponseCode();
            if (code / 100 != 2) {
                throw new OSSException("upload of " + key + " answered HTTP " + code, null);
            }
        } catch (IOException | NoSuchAlgorithmException e) {
            throw new OSSException("upload of " + key + " failed", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
