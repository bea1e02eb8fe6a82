// Adapter for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.ClientConfiguration under the name ClientConfiguration.
package unnamed;

public class ClientConfiguration extends com.alibaba.sdk.android.oss.ClientConfiguration {

    public ClientConfiguration() {
    }
}
