/*
 * Holds six pipeline parts copied from a builder's fields a to f in that order.
 */
package app.codec;

public final class PipelineResult {
    public final PipelineHeader header;
    public final PipelineBody body;
    public final PipelineFooter footer;
    public final EncodedRecord encodedRecord;
    public final PipelineTrailer trailer;
    public final PipelineExtra extra;

    /**
     * Each field is cast, so a builder slot holding the wrong type makes construction throw
     * ClassCastException.
     */
    public PipelineResult(com.google.android.gms.internal.firebase_auth_api.j_2 builder) {
        this.header = (PipelineHeader) builder.a;
        this.body = (PipelineBody) builder.b;
        this.footer = (PipelineFooter) builder.c;
        this.encodedRecord = (EncodedRecord) builder.d;
        this.trailer = (PipelineTrailer) builder.e;
        this.extra = (PipelineExtra) builder.f;
    }
}
