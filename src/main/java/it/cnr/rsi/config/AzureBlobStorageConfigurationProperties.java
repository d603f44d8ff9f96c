/*
 * Holds the cnr.azure.* settings that Spring Boot binds by relaxed names, so the tests'
 * connection-string and container-name options fill connectionString and containerName; setting
 * them is how the tests select the Azure back end.
 */
package it.cnr.rsi.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("cnr.azure")
public class AzureBlobStorageConfigurationProperties {

    private String connectionString;

    private String containerName;

    public String getConnectionString() {
        return connectionString;
    }

    public void setConnectionString(String connectionString) {
        this.connectionString = connectionString;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }
}
