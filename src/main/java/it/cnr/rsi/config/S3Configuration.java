/*
 * Builds an S3 client for the endpoint in cnr.aws.authUrl and hands it, with the properties, to
 * S3Service. Static credentials are a separate bean that may be null when no access key is
 * configured. In that case amazonS3 receives null and passes no credentials provider of its own to
 * the builder.
 */
package it.cnr.rsi.config;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.SDKGlobalConfiguration;
import com.amazonaws.auth.AWSCredentials;
import com.amazonaws.auth.AWSStaticCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.client.builder.AwsClientBuilder;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;

import it.cnr.rsi.storage.S3Service;

import java.util.Optional;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.lang.Nullable;

@Configuration
@ConditionalOnProperty(value = "cnr.aws.authUrl")
@EnableConfigurationProperties(S3ConfigurationProperties.class)
public class S3Configuration {

    private static final String S3_SIGNER = "S3SignerType";

    public void disableCertCheking() {
        System.setProperty(SDKGlobalConfiguration.DISABLE_CERT_CHECKING_SYSTEM_PROPERTY, "true");
    }

    @Bean
    AWSCredentials basicAWSCredentials(S3ConfigurationProperties s3ConfigurationProperties) {
        return Optional.ofNullable(s3ConfigurationProperties.getAccessKey())
                .filter(s -> !s.isEmpty())
                .map(s -> new BasicAWSCredentials(s, s3ConfigurationProperties.getSecretKey()))
                .orElse(null);
    }

    @Bean
    AmazonS3 amazonS3(@Nullable AWSCredentials awsCredentials, S3ConfigurationProperties s3ConfigurationProperties) {
        // The signer override forces the signer type named by S3_SIGNER for every request, instead
        // of letting the SDK choose.
        final ClientConfiguration clientConfig = new ClientConfiguration()
                .withProtocol(s3ConfigurationProperties.getProtocol())
                .withSignerOverride(S3_SIGNER);
        final AwsClientBuilder.EndpointConfiguration endpoint =
                new AwsClientBuilder.EndpointConfiguration(s3ConfigurationProperties.getAuthUrl(), s3ConfigurationProperties.getSigningRegion());

        final AWSStaticCredentialsProvider credentialsProvider = Optional
                .ofNullable(awsCredentials)
                .map(a -> new AWSStaticCredentialsProvider(a))
                .orElse(null);
        // Path-style access puts the bucket in the URL path rather than the host name, so the
        // configured endpoint host is used unchanged for every bucket.
        return AmazonS3ClientBuilder
                .standard()
                .withPathStyleAccessEnabled(true)
                .withClientConfiguration(clientConfig)
                .withEndpointConfiguration(endpoint)
                .withCredentials(credentialsProvider)
                .build();
    }

    @Bean
    public S3Service s3service(S3ConfigurationProperties s3ConfigurationProperties, AmazonS3 amazonS3) {
        return new S3Service(s3ConfigurationProperties, amazonS3);
    }
}
