// Stand-in for the Baidu ad SDK's RequestParameters and its Builder.
package com.baidu.mobad.feeds;

public class RequestParameters {

    private final int downloadAppConfirmPolicy;

    private RequestParameters(Builder builder) {
        this.downloadAppConfirmPolicy = builder.downloadAppConfirmPolicy;
    }

    public static class Builder {

        private int downloadAppConfirmPolicy;

        public Builder downloadAppConfirmPolicy(int policy) {
            this.downloadAppConfirmPolicy = policy;
            return this;
        }

        public RequestParameters build() {
            return new RequestParameters(this);
        }
    }
}
