/*
 * Runs the S3 back end against a local S3-compatible server, with each context getting a fresh
 * bucket through the start helper. The first test covers put, get, scheduled deletion with its tag
 * and lifecycle rule, and immediate deletion; the second shows the service working when no access
 * key is configured and credentials come from JVM system properties.
 */
package it.cnr.rsi.storage;

import static org.assertj.core.api.Assertions.assertThat;

import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.model.BucketLifecycleConfiguration;
import com.amazonaws.services.s3.model.GetObjectTaggingRequest;

import it.cnr.rsi.example.StorageExample;

import java.io.ByteArrayInputStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs against the Adobe S3Mock that stubs/servers starts on port 9090.
 */
class S3ServiceTest {

    static final byte[] CONTENT = "hello s3".getBytes();

    /**
     * Fixed endpoint, protocol and region, plus a bucket named bucket- followed by nanoTime, so
     * each context creates and configures a new bucket; per-test options such as keys are appended
     * last.
     */
    static ConfigurableApplicationContext start(String... options) {
        return SpringApplication.run(StorageExample.class, Stream.concat(Stream.of(
                "--cnr.aws.authUrl=http://127.0.0.1:9090", "--cnr.aws.protocol=HTTP", "--cnr.aws.signingRegion=us-east-1",
                "--cnr.aws.bucketName=bucket-" + System.nanoTime()), Stream.of(options)).toArray(String[]::new));
    }

    @Test
    void storesReadsBackDeletesAndSchedulesDeletion() throws Exception {
        try (ConfigurableApplicationContext context =
                start("--cnr.aws.accessKey=key", "--cnr.aws.secretKey=secret", "--cnr.aws.deleteAfter=3")) {
            StorageService storageService = context.getBean(StorageService.class);
            assertThat(storageService).isInstanceOf(S3Service.class);
            AmazonS3 amazonS3 = context.getBean(AmazonS3.class);
            // Read back from the environment because the helper generates the name.
            String bucketName = context.getEnvironment().getProperty("cnr.aws.bucketName");

            storageService.createAsync(new ByteArrayInputStream(CONTENT), "docs/a.txt").get();
            storageService.createAsync(new ByteArrayInputStream(new byte[] {1, 2}), "b.txt").get();
            assertThat(storageService.getInputStream("docs/a.txt")).hasBinaryContent(CONTENT);

            assertThat(storageService.scheduledDeleteAsync("b.txt").get()).isTrue();
            // The tag set must hold exactly the scheduled-deletion tag and nothing else.
            assertThat(amazonS3.getObjectTagging(new GetObjectTaggingRequest(
                    bucketName, "b.txt")).getTagSet()).containsExactly(S3Service.SCHEDULED_DELETION_TAG);
            BucketLifecycleConfiguration.Rule rule =
                    amazonS3.getBucketLifecycleConfiguration(bucketName).getRules().get(0);
            assertThat(rule.getId()).isEqualTo(S3Service.SCHEDULED_DELETION_RULE);
            assertThat(rule.getExpirationInDays()).isEqualTo(3);

            assertThat(storageService.deleteAsync("docs/a.txt").get()).isTrue();
            // A second delete of the same key reports false.
            assertThat(storageService.deleteAsync("docs/a.txt").get()).isFalse();
        }
    }

    @Test
    void withoutAccessKeyTheSdkChainSuppliesCredentials() throws Exception {
        // The AWS SDK's system-property credentials provider reads these two names.
        System.setProperty("aws.accessKeyId", "key");
        System.setProperty("aws.secretKey", "secret");
        // lazily, as when the application's own beans ask for the StorageService before the credentials exist
        try (ConfigurableApplicationContext context = start("--spring.main.lazy-initialization=true")) {
            StorageService storageService = context.getBean(StorageService.class);
            storageService.createAsync(new ByteArrayInputStream(CONTENT), "a.txt").get();
            assertThat(storageService.getInputStream("a.txt")).hasBinaryContent(CONTENT);
        } finally {
            // Cleared in finally, so later tests in the same JVM never see these credentials.
            System.clearProperty("aws.accessKeyId");
            System.clearProperty("aws.secretKey");
        }
    }
}
