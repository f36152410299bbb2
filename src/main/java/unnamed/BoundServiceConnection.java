/*
 * Tracks one service binding for a bind request and forwards connection callbacks to the
 * ServiceConnections stored as values in its map. bindService sets the state to binding and binds
 * through the manager's connection tracker. On success it posts a delayed message (what 1, object
 * the bind request) to the manager's handler. The connect and disconnect callbacks and
 * unbindService remove that message. The manager supplies the context, handler, lock and tracker.
 * The two callbacks run under the manager's lock.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.StrictMode;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Binds to a service and forwards the connection callbacks to all registered
 * {@code ServiceConnection}s while tracking the binding state.
 */
final class BoundServiceConnection implements ServiceConnection, BindingCallbacks {
  /**
   * State codes: 1 means connected (set in onServiceConnected), 2 unbound, 3 binding.
   */
  private static final int UNBOUND = 2;
  private static final int BINDING = 3;
  private final BindRequest bindRequest;
  /**
   * Keys identify registered connections; the values receive the forwarded callbacks.
   */
  private final Map<ServiceConnection, ServiceConnection> connections;
  final ServiceBindingManager serviceManager;
  private ComponentName componentName;
  private IBinder binder;

  /**
   * Whether the last bind attempt succeeded.
   */
  private boolean connected;

  private int state;

  public BoundServiceConnection(ServiceBindingManager manager, BindRequest request) {
    this.serviceManager = manager;
    this.bindRequest = request;
    this.connections = new HashMap<>();
    this.state = UNBOUND;
  }

  public int getState() {
    return state;
  }

  public ComponentName getComponentName() {
    return componentName;
  }

  public IBinder getBinder() {
    return binder;
  }

  public void addConnection(
      ServiceConnection connection, ServiceConnection serviceConnection, String permissionId) {
    // Adding an existing key replaces its forwarding target instead of registering a second one.
    this.connections.put(connection, serviceConnection);
  }

  public void bindService(String permission, Executor executor) {
    state = BINDING;
    // On newer platforms the bind intent launch must be allowed by the StrictMode policy.
    StrictMode.VmPolicy vmPolicy = StrictMode.getVmPolicy();
    // The policy is relaxed only on Android S or later. The previous policy is captured first so
    // the finally block restores it whatever the bind outcome.
    if (ApiLevel.isAtLeastS()) {
      StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder(vmPolicy).permitUnsafeIntentLaunch().build());
    }
    try {
      connected = ServiceBindingManager.getConnectionTracker(serviceManager).bindService(
        ServiceBindingManager.getContext(serviceManager),
        permission,
          bindRequest.createIntent(ServiceBindingManager.getContext(serviceManager)),
          this,
          bindRequest.getBindFlags(),
          executor);
      if (connected) {
        // Tagging the message with the bind request lets removeMessages cancel exactly this one.
        // It fires after the manager's bind timeout unless a callback or unbindService removes it
        // first.
        Message message = ServiceBindingManager.getHandler(serviceManager).obtainMessage(1, bindRequest);
        ServiceBindingManager.getHandler(serviceManager).sendMessageDelayed(message, ServiceBindingManager.getBindTimeoutMillis(serviceManager));
      } else {
        // State drops back to unbound before the cleanup unbind, so a failed attempt never stays
        // in the binding state.
        state = UNBOUND;
        // Binding failed: release the connection again.
        try {
          ServiceBindingManager.getConnectionTracker(serviceManager).unbindService(ServiceBindingManager.getContext(serviceManager), this);
        } catch (IllegalArgumentException e) {
          // Ignore errors while unbinding
        }
      }
    } finally {
      StrictMode.setVmPolicy(vmPolicy);
    }
  }

  public void removeConnection(ServiceConnection connection, String permissionId) {
    connections.remove(connection);
  }

  public void unbindService(String permissionId) {
    // Drop the pending message for this bind request
    ServiceBindingManager.getHandler(serviceManager).removeMessages(1, bindRequest);

    ServiceBindingManager.getConnectionTracker(serviceManager).unbindService(ServiceBindingManager.getContext(serviceManager), this);
    // The flag and state are reset here directly, so isBound and getState report unbound without
    // waiting for a disconnect callback.
    connected = false;
    state = UNBOUND;
  }

  public boolean hasConnection(ServiceConnection connection) {
    return connections.containsKey(connection);
  }

  public boolean hasNoConnections() {
    return connections.isEmpty();
  }

  public boolean isBound() {
    return connected;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder service) {
    synchronized (ServiceBindingManager.getLock(serviceManager)) {
      // Removing the pending message first keeps it from firing after the connection has arrived.
      ServiceBindingManager.getHandler(serviceManager).removeMessages(1, bindRequest);
      binder = service;
      componentName = name;
      for (ServiceConnection c : connections.values()) {
        c.onServiceConnected(name, service);
      }
      // Marked connected only after every registered connection has been notified.
      state = 1;
    }
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    synchronized (ServiceBindingManager.getLock(serviceManager)) {
      ServiceBindingManager.getHandler(serviceManager).removeMessages(1, bindRequest);
      binder = null;
      // The name is stored rather than cleared, so getComponentName still returns it after a
      // disconnect. Only the binder is dropped.
      componentName = name;

      for (ServiceConnection c : connections.values()) {
        c.onServiceDisconnected(name);
      }
      state = UNBOUND;
    }
  }
}
