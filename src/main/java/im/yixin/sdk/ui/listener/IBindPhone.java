package im.yixin.sdk.ui.listener;

/**
 * Callbacks from the phone-binding views to the screen that hosts them.
 */
public interface IBindPhone {

    /**
     * The user is done (the success view's "back to pay" button): close the binding screen.
     */
    void closeActivity();

    /**
     * The server accepted the phone and code: show the success view.
     */
    void onBindSuccess();
}
