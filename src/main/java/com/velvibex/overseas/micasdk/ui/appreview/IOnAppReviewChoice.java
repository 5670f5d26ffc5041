package com.velvibex.overseas.micasdk.ui.appreview;

/**
 * The game's callback for the app review page: the player's answer, once.
 */
public interface IOnAppReviewChoice {
    void onChoice(boolean isLike);
}
