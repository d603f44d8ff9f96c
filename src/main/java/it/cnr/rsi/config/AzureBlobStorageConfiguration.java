/*
 * Builds the Azure blob storage beans when cnr.azure.connection-string is set. A
 * CloudBlobContainer is resolved from the configured connection string and container name, then
 * wrapped in an AzureBlobStorageService. All of this work runs once, while the application context
 * starts.
 */
package it.cnr.rsi.config;

import com.microsoft.azure.storage.CloudStorageAccount;
import com.microsoft.azure.storage.StorageCredentials;
import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobClient;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import it.cnr.rsi.exception.AzureRuntimeException;
import it.cnr.rsi.storage.AzureBlobStorageService;

import java.net.URISyntaxException;
import java.security.InvalidKeyException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(value = "cnr.azure.connection-string")
@EnableConfigurationProperties(AzureBlobStorageConfigurationProperties.class)
public class AzureBlobStorageConfiguration {

	private static final Logger LOGGER = LoggerFactory.getLogger(AzureBlobStorageConfiguration.class);

    @Bean
    public CloudBlobContainer cloudBlobContainer(AzureBlobStorageConfigurationProperties azureConfigurationProperties) {
        String connectionString = azureConfigurationProperties.getConnectionString();
        String containerName = azureConfigurationProperties.getContainerName();
        LOGGER.info("container = {}", containerName);
        try {
            // Only the credentials are parsed from the connection string. The account is then
            // built from them, with true selecting HTTPS endpoints.
            StorageCredentials credentials =
                    StorageCredentials.tryParseCredentials(connectionString);
            CloudStorageAccount account = new CloudStorageAccount(credentials, true);
            CloudBlobClient cloudBlobClient = account.createCloudBlobClient();
            CloudBlobContainer container = cloudBlobClient.getContainerReference(containerName);
            // This is a no-op when the container already exists. Any checked failure in this block
            // is rethrown as AzureRuntimeException, so creating this bean, and with it context
            // startup, fails.
            container.createIfNotExists();
            return container;
        } catch (InvalidKeyException | StorageException | URISyntaxException e) {
            throw new AzureRuntimeException("cannot get reference to blob container " + containerName, e);
        }
    }

    @Bean
    public AzureBlobStorageService azureBlobStorageService(CloudBlobContainer cloudBlobContainer) {
        return new AzureBlobStorageService(cloudBlobContainer);
    }
}
