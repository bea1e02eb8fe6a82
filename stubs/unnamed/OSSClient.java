// Adapter for the Aliyun OSS SDK's OSS client interface under the name OSSClient (the same client as cf).
package unnamed;

public interface OSSClient extends cf {
}
