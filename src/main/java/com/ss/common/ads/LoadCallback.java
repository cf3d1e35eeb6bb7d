package com.ss.common.ads;

/**
 * The callback of AdLoader.loadWithCallback. Written for this build: nothing implements or calls
 * it, so it declares no methods.
 */
public interface LoadCallback {
}
