package com.dralato.release.service;

/**
 * Holds {@link GameExitListener}: result of the exit prompt: confirmed, or cancelled with a message.
 */
public class ExitService {

    public interface GameExitListener {
        void onSuccess();

        void onFail(String msg);
    }
}
