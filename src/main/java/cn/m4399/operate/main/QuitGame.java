package cn.m4399.operate.main;

/**
 * The builtin implementation of the sdk, used when no implementation apk is loaded. It is made by
 * reflection through this constructor.
 */
public class QuitGame {

    public QuitGame() {
    }
}
