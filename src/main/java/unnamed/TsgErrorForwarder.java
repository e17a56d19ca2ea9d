/*
 * Error callback that passes each exception on to the given ErrorNotifier and drops it when none
 * was supplied. The provider is only stored.
 */
package unnamed;

public final class TsgErrorForwarder implements TsgProvider.ErrorCallback {
  private TsgProvider provider;
  private ErrorNotifier listener;

  TsgErrorForwarder(TsgProvider provider, ErrorNotifier listener) {
    this.provider = provider;
    this.listener = listener;
  }

  @Override
  public final void onError(Exception e) {
    if(this.listener != null) {
      this.listener.onError(e);
    }

  }
}
