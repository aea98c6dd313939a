/*
 * Stands in for an AnalyticsConnector that a DeferredProvider supplies later. The volatile
 * delegate first holds the provider and is replaced by the real connector when whenAvailable
 * fires. Until then, logEvent and setUserProperty are dropped. A listener registered early gets a
 * DeferredListenerRegistration, which registers with the real connector later and replays the
 * event names gathered meanwhile. The conditional-property methods ignore the delegate and do
 * nothing or return empty values.
 */
package app.deferred;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import connector.AnalyticsConnector;
import inject.DeferredProvider;
import inject.ProviderValue;

/**
 * A {@link AnalyticsConnector} that delegates to another instance which obtained
 * through a {@link DeferredProvider}
 */
public class DeferredAnalyticsConnector implements AnalyticsConnector {

  /**
   * Initially handles to the provider, when it's completed it will handle to the actual analytics
   * connector
   */
  private volatile Object delegate;


  /**
   * The provider is stored before the callback is registered, so a callback that runs at once
   * replaces it instead of being overwritten by it.
   */
  public DeferredAnalyticsConnector(DeferredProvider<AnalyticsConnector> deferredAnalyticsConnector) {
    this.delegate = deferredAnalyticsConnector;
    deferredAnalyticsConnector.whenAvailable(this::onProviderReady);
  }

  private void onProviderReady(ProviderValue<AnalyticsConnector> providerValue) {
    this.delegate = providerValue.get();
  }

  /**
   * A null result means the provider has not delivered yet, and callers then skip the call.
   */
  private AnalyticsConnector getDelegate() {
    Object currentDelegate = delegate;
    if (currentDelegate instanceof AnalyticsConnector) {
      return ((AnalyticsConnector) currentDelegate);
    }
    return null;
  }

  @Override
  public AnalyticsConnector.AnalyticsConnectorHandle registerAnalyticsConnectorListener(String s, AnalyticsConnector.AnalyticsConnectorListener eventListener) {
    // The volatile field is read once, so the instanceof check and the cast see the same value.
    Object currentDelegate = delegate;
    if (currentDelegate instanceof AnalyticsConnector) {
      return ((AnalyticsConnector) currentDelegate).registerAnalyticsConnectorListener(s, eventListener);
    }
    // Anything that is not yet a connector is the provider stored by the constructor, so this cast
    // holds.
    DeferredProvider<AnalyticsConnector> deferredAnalyticsConnector = (DeferredProvider<AnalyticsConnector>) currentDelegate;
    return new DeferredListenerRegistration(s, eventListener, deferredAnalyticsConnector);
  }

  @Override
  public void setConditionalUserProperty(AnalyticsConnector.ConditionalUserProperty conditionalListener) {
  }

  @Override
  public void logEvent(String s, String s1, Bundle bundle) {
    // Events logged before the connector arrives are discarded, not queued.
    AnalyticsConnector conditionalListener = getDelegate();
    if (conditionalListener != null) {
      conditionalListener.logEvent(s, s1, bundle);
    }
  }

  @Override
  public void clearConditionalUserProperty(String s, String s1, Bundle bundle) {

  }

  @Override
  public int getMaxUserProperties(String s) {
    // Returns zero whether or not the delegate has arrived.
    return 0;
  }

  @Override
  public List<AnalyticsConnector.ConditionalUserProperty> getConditionalUserProperties(String s, String s1) {
    return Collections.emptyList();
  }

  @Override
  public void setUserProperty(String s, String s1, Object o) {
    AnalyticsConnector conditionalListener = getDelegate();
    if (conditionalListener != null) {
      conditionalListener.setUserProperty(s, s1, o);
    }
  }

  /**
   * A {@link AnalyticsConnectorHandle} which delegates to another instance, immediately
   * if available, or later if not
   */
  private static class DeferredListenerRegistration
      implements AnalyticsConnectorHandle {

    /**
     * An arbitrary object to be used for "unregistered" , to differentiate
     * from a null
     */
    private static final Object UNREGISTERED = new Object();

    /** Initially handles to the names until the actual listener reference is available */
    private Set<String> pendingNames = new HashSet<>();

    /**
     * Initially handles to the provider, when it's completed it will handle to the actual {@link
     * AnalyticsConnectorHandle}
     */
    private volatile Object delegate;

    /**
     * delegate starts null, which registerEventNames treats as still waiting for the real handle.
     */
    private DeferredListenerRegistration(
            String origin,
            AnalyticsConnectorListener eventListener,
        DeferredProvider<AnalyticsConnector> provider) {
      provider.whenAvailable(
          delegateProvider ->
              registerDelegate(origin, eventListener, delegateProvider));
    }

    private void registerDelegate(
        String origin, AnalyticsConnectorListener eventListener, ProviderValue<AnalyticsConnector> provider) {
      if (delegate == UNREGISTERED) {
        return;
      }

      AnalyticsConnector analyticsConnector = provider.get();
      AnalyticsConnectorHandle registration =
          analyticsConnector.registerAnalyticsConnectorListener(origin, eventListener);

      // The handle is published before the lock is taken, so any registerEventNames call that
      // reaches its locked re-check afterwards forwards directly.
      delegate = registration;

      // This lock pairs with the one in registerEventNames, so names queued before publication are
      // drained exactly once. pendingNames is replaced rather than cleared, so the set handed to
      // the handle is never changed afterwards.
      synchronized (this) {
        if (!pendingNames.isEmpty()) {
          registration.registerEventNames(pendingNames);
          pendingNames = new HashSet<>();
        }
      }
    }


    @Override
    public void registerEventNames(Set<String> set) {
      // The delegate has three states: UNREGISTERED drops the names, a handle forwards them, and
      // null queues them until registerDelegate drains the queue.
      Object currentDelegate = delegate;
      if (currentDelegate == UNREGISTERED) {
        return;
      } else if (currentDelegate != null) {
        ((AnalyticsConnectorHandle) currentDelegate).registerEventNames(set);
      } else {
        synchronized (this) {
          // The second read under the lock closes the race with registerDelegate. If the handle
          // was published meanwhile, the recursive call forwards the names instead of queuing
          // names that would never be drained.
          if (delegate == null) pendingNames.addAll(set); else registerEventNames(set);
        }
      }
    }
  }
}
