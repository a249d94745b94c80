package com.dranodex.clsdk.listener;

/**
 * 游戏的初始化监听
 */
public interface CLInitListener {

    /**
     * 初始化走到广告这一步(实名通过，或没有配置实名)时回调
     */
    void onInitFinished();
}
