package app.dispatch;

/**
 * Holds one fixed owner reference, set once in the constructor.
 */
public final class ServiceHolder {
  public final ServiceCore owner;

  public ServiceHolder(ServiceCore owner) {
    this.owner = owner;
  }
}
