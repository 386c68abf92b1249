package com.dralato.release.service;

/**
 * Holds {@link LevelUpdateListener}: told when a level change has been reported.
 */
public class LevelUpdateService {

    public interface LevelUpdateListener {
        void LevelUpdateSuccess();
    }
}
