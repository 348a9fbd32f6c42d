package com.evvoro.app;

import org.json.JSONObject;

public final class VideoCommentsCallbacks implements n5.p_2, n5.o_2 {
    public final int action;
    public final VideoCommentsSheet sheet;

    public VideoCommentsCallbacks(VideoCommentsSheet sheet, int action) {
        this.action = action;
        this.sheet = sheet;
    }

    @Override
    public final void onErrorResponse(n5.t_2 error) {
        // Action picks the error handler: 1 is create, 2 is load, and any other value is moderate.
        switch (this.action) {
            case 1:
                VideoCommentsSheet.handleCreateError(this.sheet, error);
                return;
            case 2:
                VideoCommentsSheet.handleLoadError(this.sheet, error);
                return;
            default:
                VideoCommentsSheet.handleModerateError(this.sheet, error);
                return;
        }
    }

    @Override
    public final void onResponse(Object obj) {
        // Success ignores action and always goes to onCommentCreated, with the body cast to
        // JSONObject.
        VideoCommentsSheet.onCommentCreated(this.sheet, (JSONObject) obj);
    }
}
