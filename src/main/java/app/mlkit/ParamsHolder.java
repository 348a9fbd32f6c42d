/*
 * Holds one Params instance in a final field set at construction.
 */
package app.mlkit;

import params.Params;

public final class ParamsHolder {

    public final Params source;

    public ParamsHolder(Params source) {
        this.source = source;
    }
}
