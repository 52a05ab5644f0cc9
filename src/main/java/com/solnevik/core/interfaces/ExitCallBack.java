package com.solnevik.core.interfaces;

/**
 * The player's answer to the exit prompt.
 */
public interface ExitCallBack {
    void onExitGame();

    void onContinueGame();
}
