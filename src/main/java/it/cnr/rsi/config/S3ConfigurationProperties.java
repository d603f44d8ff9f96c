/*
 * Holds the cnr.aws.* settings for the S3 back end; S3Service reads bucketName on every call and
 * deleteAfter when it installs the bucket's lifecycle rule.
 */
package it.cnr.rsi.config;

import com.amazonaws.Protocol;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("cnr.aws")
public class S3ConfigurationProperties {

    /**
     * The tests set this to the storage server's base URL, together with protocol HTTP.
     */
    private String authUrl;

    /**
     * May be left unset together with secretKey: the credentials test then supplies them through
     * the aws.accessKeyId and aws.secretKey system properties.
     */
    private String accessKey;

    private String secretKey;

    private String signingRegion;

    /**
     * An SDK enum, bound from text such as HTTP.
     */
    private Protocol protocol;

    private String bucketName;

    /**
     * days after which an object scheduled for deletion is deleted
     */
    private int deleteAfter = 1;

    public String getAuthUrl() {
        return authUrl;
    }

    public void setAuthUrl(String authUrl) {
        this.authUrl = authUrl;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getSigningRegion() {
        return signingRegion;
    }

    public void setSigningRegion(String signingRegion) {
        this.signingRegion = signingRegion;
    }

    public Protocol getProtocol() {
        return protocol;
    }

    public void setProtocol(Protocol protocol) {
        this.protocol = protocol;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    /**
     * Becomes the lifecycle rule's expiration in days, so 1 unless configured; the S3 test sets 3
     * and reads 3 back from the rule.
     */
    public int getDeleteAfter() {
        return deleteAfter;
    }

    public void setDeleteAfter(int deleteAfter) {
        this.deleteAfter = deleteAfter;
    }
}
