/*
 * Callback for the end of initialization and for each change of activation state, with its reason.
 */
package cn.m4399.ea.spi;

public interface OnInitGlobalListener {
    /**
     * Called to finish initialize
     */
    void onInitComplete();

    /**
     * Notify listeners the realtime activation state
     *
     * @param state    activation state.
     * @param reason   the reason of current activation state.
     */
    void onActivationState(int state, String reason);
}
