package com.dralelix.ads;

public interface ConfigCallback {
    void onConfigReady(boolean fromCache);

    void onConfigFailed(String errorMessage);
}
