package com.dralelix.ads;

public interface SdkListener {
    void onLoadSuccess();

    void onLoadFailed(String msg);
}
