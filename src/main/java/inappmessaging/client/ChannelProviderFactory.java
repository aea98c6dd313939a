/*
 * A Dagger factory: each get asks the host provider for a host and builds a new channel for it
 * through ApiModule.createChannel. The static provideChannel lets the same step run without a
 * factory instance.
 */
package inappmessaging.client;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import io.grpc.Channel;
import javax.inject.Provider;

public final class ChannelProviderFactory implements Factory<Channel> {

    private final ApiModule module;

    private final Provider<String> hostProvider;

    public ChannelProviderFactory(ApiModule module, Provider<String> hostProvider) {
        this.module = module;
        this.hostProvider = hostProvider;
    }

    public static ChannelProviderFactory create(ApiModule module, Provider<String> hostProvider) {
        return new ChannelProviderFactory(module, hostProvider);
    }

    public static Channel provideChannel(ApiModule module, String host) {
        // checkNotNullFromProvides throws if createChannel returns null, so a null channel never
        // reaches the caller.
        return Preconditions.checkNotNullFromProvides(module.createChannel(host));
    }

    @Override
    public Channel get() {
        return provideChannel(module, hostProvider.get());
    }
}
