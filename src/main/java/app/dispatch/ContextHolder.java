package app.dispatch;

public final class ContextHolder {
  public final ServiceCore owner;

  /**
   * The marker argument is not stored; only the owner is kept.
   */
  public ContextHolder(ServiceCore owner, AccessMarker marker) {
    this.owner = owner;
  }
}
