package cn.m4399.operate.support;

/**
 * The listener that a loader reports its outcome to.
 */
public interface AlProgress<T> extends AlListener<T> {
}
