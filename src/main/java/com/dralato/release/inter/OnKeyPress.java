package com.dralato.release.inter;

/**
 * Told when the back key should end the game.
 */
public interface OnKeyPress {

    void exitGame();
}
