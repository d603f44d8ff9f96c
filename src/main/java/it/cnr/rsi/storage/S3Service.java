/*
 * Stores named objects in one S3 bucket through an AmazonS3 client, creating the bucket if needed
 * and installing a tag-based lifecycle rule when constructed. Immediate deletion removes an object
 * now, while scheduled deletion only tags it, and the rule installed by the constructor makes S3
 * expire tagged objects after deleteAfter days. The upload and both deletions run on the common
 * ForkJoinPool through CompletableFuture, whereas reads are synchronous.
 */
package it.cnr.rsi.storage;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.BucketLifecycleConfiguration;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.ObjectTagging;
import com.amazonaws.services.s3.model.SetObjectTaggingRequest;
import com.amazonaws.services.s3.model.Tag;
import com.amazonaws.services.s3.model.lifecycle.LifecycleFilter;
import com.amazonaws.services.s3.model.lifecycle.LifecycleTagPredicate;

import it.cnr.rsi.config.S3ConfigurationProperties;

import java.io.InputStream;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class S3Service implements StorageService {

    private static final Logger LOGGER = LoggerFactory.getLogger(S3Service.class);

    /**
     * Serves both as the lifecycle rule id and as the key of the tag the rule filters on.
     */
    public static final String SCHEDULED_DELETION_RULE = "scheduled-deletion";

    public static final Tag SCHEDULED_DELETION_TAG = new Tag(SCHEDULED_DELETION_RULE, "true");

    private S3ConfigurationProperties s3ConfigurationProperties;

    private AmazonS3 amazonS3;

    /**
     * Network calls happen here, so an unreachable endpoint or bad credentials make construction,
     * and so bean creation, fail.
     */
    public S3Service(S3ConfigurationProperties s3ConfigurationProperties, AmazonS3 amazonS3) {
        this.s3ConfigurationProperties = s3ConfigurationProperties;
        this.amazonS3 = amazonS3;
        String bucketName = s3ConfigurationProperties.getBucketName();
        if (!amazonS3.doesBucketExistV2(bucketName)) {
            LOGGER.info("creating bucket {}", bucketName);
            amazonS3.createBucket(bucketName);
        }
        // Runs on every start, even for an existing bucket; S3 replaces the bucket's whole
        // lifecycle configuration, so any other rules on it are dropped and a changed deleteAfter
        // takes effect at the next start.
        amazonS3.setBucketLifecycleConfiguration(bucketName, new BucketLifecycleConfiguration()
                .withRules(new BucketLifecycleConfiguration.Rule()
                        .withId(SCHEDULED_DELETION_RULE)
                        .withFilter(new LifecycleFilter(new LifecycleTagPredicate(SCHEDULED_DELETION_TAG)))
                        .withExpirationInDays(s3ConfigurationProperties.getDeleteAfter())
                        .withStatus(BucketLifecycleConfiguration.ENABLED)));
    }

    @Override
    public CompletableFuture<Void> createAsync(InputStream inputStream, String name) {
        // The stream is read on a pool thread, so the caller must keep it open until the future
        // completes, as the example does by calling get inside its try block.
        return CompletableFuture.runAsync(() ->
                amazonS3.putObject(s3ConfigurationProperties.getBucketName(), name, inputStream, new ObjectMetadata()));
    }

    @Override
    public InputStream getInputStream(String name) {
        // The returned stream keeps the HTTP connection open until the caller closes it; a missing
        // key throws from getObject rather than returning null.
        return amazonS3.
                getObject(s3ConfigurationProperties.getBucketName(), name).
                getObjectContent();
    }

    @Override
    public CompletableFuture<Boolean> deleteAsync(String name) {
        return CompletableFuture.supplyAsync(() -> {
            String bucketName = s3ConfigurationProperties.getBucketName();
            // The existence check is what yields false: S3's deleteObject reports no error for an
            // absent key, so deleting a key twice gives true, then false.
            boolean exists = amazonS3.doesObjectExist(bucketName, name);
            if (exists) {
                amazonS3.deleteObject(bucketName, name);
            }
            return exists;
        });
    }

    @Override
    public CompletableFuture<Boolean> scheduledDeleteAsync(String name) {
        return CompletableFuture.supplyAsync(() -> {
            LOGGER.info("scheduling deletion of {} in {} days", name, s3ConfigurationProperties.getDeleteAfter());
            // Replaces the object's entire tag set with the single scheduled-deletion tag; the
            // result is always true, and a failed request completes the future exceptionally
            // instead.
            amazonS3.setObjectTagging(new SetObjectTaggingRequest(s3ConfigurationProperties.getBucketName(), name,
                    new ObjectTagging(Collections.singletonList(SCHEDULED_DELETION_TAG))));
            return true;
        });
    }
}
