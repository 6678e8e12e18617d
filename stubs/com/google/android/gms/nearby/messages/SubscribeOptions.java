/* Stand-in for the Google Play services client library and the device service behind it. */
package com.google.android.gms.nearby.messages;

/**
 * Filter and strategy of a subscription.
 */
public class SubscribeOptions {

    final MessageFilter filter;
    final Strategy strategy;

    SubscribeOptions(MessageFilter filter, Strategy strategy) {
        this.filter = filter;
        this.strategy = strategy;
    }

    /**
     * Builds options.
     */
    public static final class Builder {

        private MessageFilter filter;
        private Strategy strategy;

        /** Sets the filter. */
        public Builder setFilter(MessageFilter filter) {
            this.filter = filter;
            return this;
        }

        /** Sets the strategy. */
        public Builder setStrategy(Strategy strategy) {
            this.strategy = strategy;
            return this;
        }

        /** The options. */
        public SubscribeOptions build() {
            // Unset fields stay null here, unlike Play services, which defaults to
            // Strategy.DEFAULT and MessageFilter.INCLUDE_ALL_MY_TYPES.
            return new SubscribeOptions(filter, strategy);
        }
    }
}
