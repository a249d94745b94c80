/*
 * Callback that receives the finished result of an asynchronous operation as an AlResult.
 */
package cn.m4399.operate.support;

public interface AlListener<T> {
    void onFinished(AlResult<T> result);
}
