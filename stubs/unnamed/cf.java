// Adapter for the Aliyun OSS SDK's OSS client interface under the name cf: a(request, callback) is asyncResumableUpload.
package unnamed;

public interface cf {

    dh a(ez request, ci<ez, fa> callback);
}
