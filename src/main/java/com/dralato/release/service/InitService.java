package com.dralato.release.service;

/**
 * Holds {@link GameInitListener}: result of platform init.
 */
public class InitService {

    public interface GameInitListener {
        void initSuccess(boolean flag, Object extra);

        void initFail(String msg);
    }
}
