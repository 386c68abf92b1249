package com.dralato.release.service;

/**
 * Holds {@link GameLogoutListener}: told when the platform has logged the user out.
 */
public class LogOutService {

    public interface GameLogoutListener {
        void logoutSuccess();
    }
}
