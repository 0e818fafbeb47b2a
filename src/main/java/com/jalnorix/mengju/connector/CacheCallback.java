package com.jalnorix.mengju.connector;

/**
 * 服务器回调，使用本地缓存
 */
public interface CacheCallback<T> {
        /**
         * 回调
         * @param response 结果对象
         * @param cacheMode 是否为缓存模式
         */
        void result(T response, boolean cacheMode);
 }
