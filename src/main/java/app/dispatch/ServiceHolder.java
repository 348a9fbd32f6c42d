/*
 * Holds one audio sink, fixed at construction, as its owner.
 */
package app.dispatch;

import androidx.media3.exoplayer.audio.DefaultAudioSink;

public final class ServiceHolder {
  public final DefaultAudioSink owner;

  public ServiceHolder(DefaultAudioSink owner) {
    this.owner = owner;
  }
}
