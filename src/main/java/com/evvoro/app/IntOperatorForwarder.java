/*
 * Unary int operator that computes a next id from the current one. It goes through AudioStreamer
 * for kind 0 and through CallActivityDeep otherwise.
 */
package com.evvoro.app;

import java.util.function.IntUnaryOperator;

public final class IntOperatorForwarder implements IntUnaryOperator {
    public final int kind;

    public IntOperatorForwarder(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.IntUnaryOperator
    public final int applyAsInt(int i) {
        // The input is passed unchanged, and the result is whatever the chosen static returns.
        switch (this.kind) {
            case 0:
                return AudioStreamer.nextSequenceNumber(i);
            default:
                return CallActivityDeep.invokeNextOutboundVideoFrameIdStatic(i);
        }
    }
}
