// Stand-in for the billing library's configuration: holds nothing, since the stand-in BillingManager
// talks to no store.
package billing;

import android.content.Context;

public class BillingConfig {

    private BillingConfig() {
    }

    public static class BillingConfigBuilder {

        public BillingConfigBuilder(Context context) {
        }

        public BillingConfig build() {
            return new BillingConfig();
        }
    }
}
