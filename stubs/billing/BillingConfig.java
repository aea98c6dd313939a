// Stand-in for the billing library's configuration: holds only the application context, since the
// stand-in BillingManager talks to no store.
package billing;

import android.content.Context;

public class BillingConfig {
    private final Context context;

    private BillingConfig(Context context) {
        this.context = context;
    }

    public static class BillingConfigBuilder {
        private final Context context;

        public BillingConfigBuilder(Context context) {
            this.context = context;
        }

        public BillingConfig build() {
            return new BillingConfig(context);
        }
    }
}
