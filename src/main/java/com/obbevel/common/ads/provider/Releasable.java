package com.obbevel.common.ads.provider;

/**
 * Resources that AdRotator.destroy calls release on once.
 */
public interface Releasable {
    void release();
}
