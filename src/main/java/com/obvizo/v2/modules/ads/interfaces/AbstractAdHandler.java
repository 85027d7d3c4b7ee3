/*
 * Base of the ad handlers, keeping the listener that subclasses report to.
 */
package com.obvizo.v2.modules.ads.interfaces;

public abstract class AbstractAdHandler {
    protected final AdsHandlerListener mListener;

    protected AbstractAdHandler(AdsHandlerListener listener) {
        mListener = listener;
    }
}
