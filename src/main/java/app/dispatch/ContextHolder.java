/*
 * Holds one audio sink as its owner; the marker argument is not kept.
 */
package app.dispatch;

import androidx.media3.exoplayer.audio.DefaultAudioSink;

public final class ContextHolder {
  public final DefaultAudioSink owner;

  public ContextHolder(DefaultAudioSink owner, Object marker) {
    this.owner = owner;
  }
}
