/*
 * A Dagger factory whose get returns ApiModule's host name, checked so that a null host throws
 * instead of being returned.
 */
package inappmessaging.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class HostProviderFactory implements Factory<String> {

    private final ApiModule module;

    public HostProviderFactory(ApiModule module) {
        this.module = module;
    }

    public static HostProviderFactory create(ApiModule module) {
        return new HostProviderFactory(module);
    }

    public static String provideHost(ApiModule module) {
        return Preconditions.checkNotNullFromProvides(module.getHost());
    }

    @Override
    public String get() {
        return provideHost(module);
    }
}
