// Adapter for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.common.OSSLog under the name OSSLog.
package unnamed;

/**
 * Adapter for the Aliyun OSS SDK's com.alibaba.sdk.android.oss.common.OSSLog under the name OSSLog (its static
 * enableLog/logDebug are inherited).
 */
public class OSSLog extends com.alibaba.sdk.android.oss.common.OSSLog {

    private OSSLog() {
    }
}
