package com.solnevik.core.interfaces;

/**
 * Result of an SDK request. It may be called off the main thread.
 */
public interface UnionCallBack<T> {
    String onSuccess(T t);

    void onFailure(String msg);
}
