package com.dralato.release.service;

/**
 * Holds {@link SetGameInfoListener}: told when entering the game has been reported.
 */
public class SetGameInfoService {

    public interface SetGameInfoListener {
        void onSuccess();
    }
}
