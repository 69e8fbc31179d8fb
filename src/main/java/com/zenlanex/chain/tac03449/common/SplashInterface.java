/*
 * Declares a single no-argument callback, onFinishConnect, for implementers.
 */
package com.zenlanex.chain.tac03449.common;

public interface SplashInterface {
    public abstract void onFinishConnect();
}
