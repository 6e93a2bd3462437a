/*
 * Represents a callback web method on an implemented class: one method pair serves as both the
 * source method and the web method, its phase and buffered settings are read from that pair's
 * annotations, and it always reports itself as implemented.
 */
package com.bea.workshop.webservices.core.model.structure;

import com.bea.workshop.webservices.core.model.IWebMethod;

/**
 * This _must_ be an implemented method.
 */
public final class CallbackMethodStructure extends WebMethodStructure {

    public CallbackMethodStructure(MethodPair methodPair, MethodPair webMethodPair) {
        super(methodPair, webMethodPair);
        assert(methodPair == webMethodPair);
        _phase = IWebMethod.Phase.findPhase(PHASE.getValue(webMethodPair));
        _buffered = BUFFERED.isPresent(webMethodPair);
    }

    @Override
    public boolean isImplemented() {
        return true;
    }
}
