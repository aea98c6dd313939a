/*
 * Supplies the fixed in-app messaging host name and builds a gRPC channel to any given target with
 * the builder's default settings.
 */
package inappmessaging.client;

import io.grpc.Channel;
import io.grpc.ManagedChannelBuilder;

public class ApiModule {

    public Channel createChannel(String host) {
        return ManagedChannelBuilder.forTarget(host).build();
    }

    public String getHost() {
        return "firebaseinappmessaging.googleapis.com";
    }
}
