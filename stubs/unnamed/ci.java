// Adapter for the Aliyun OSS SDK's OSSCompletedCallback under the name ci, with the adapted exception types ce / ch.
package unnamed;

public interface ci<T1, T2> {

    void onSuccess(T1 request, T2 result);

    void onFailure(T1 request, ce clientException, ch serviceException);
}
