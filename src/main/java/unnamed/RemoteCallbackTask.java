/*
 * Remote callback that, when executed, passes its stored flag to setEnabled on the owner's
 * service. checkNotNull rejects a missing service.
 */
package unnamed;

import android.os.RemoteException;

final class RemoteCallbackTask extends RemoteServiceStub.RemoteCallback {
    private final boolean enabled;
    private final RemoteServiceStub owner;

  RemoteCallbackTask(RemoteServiceStub owner, boolean enabled) {
    owner.super();
    this.owner = owner;
    this.enabled = enabled;
  }

  @Override
  final void execute() throws RemoteException {
    ((RemoteService) Preconditions.checkNotNull(RemoteServiceStub.getService(owner))).setEnabled(enabled);
  }
}
