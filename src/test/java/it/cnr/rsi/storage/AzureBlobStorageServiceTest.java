/*
 * Boots the example application with only Azure settings and checks that it picks the Azure
 * service, creates the container at startup, and stores, reads back and deletes blobs. A container
 * name suffixed with System.nanoTime gives each run its own fresh container.
 */
package it.cnr.rsi.storage;

import static org.assertj.core.api.Assertions.assertThat;

import com.microsoft.azure.storage.blob.CloudBlobContainer;

import it.cnr.rsi.example.StorageExample;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs against the Azurite that stubs/servers starts, with Azurite's published development account.
 */
class AzureBlobStorageServiceTest {

    static final String CONNECTION_STRING = "DefaultEndpointsProtocol=https;AccountName=devstoreaccount1;"
            + "AccountKey=Eby8vdM02xNOcqFlqUwJPLlmEtlCDXJ1OUzFT50uSRZ6IFsuFq2UVErCz4I6tq/K1SZFPTOtr/KBHBeksoGMGw==";

    static final byte[] CONTENT = "hello azure".getBytes();

    @Test
    void createsTheContainerStoresReadsBackAndDeletes() throws Exception {
        try (ConfigurableApplicationContext context = SpringApplication.run(StorageExample.class,
                "--cnr.azure.connection-string=" + CONNECTION_STRING,
                "--cnr.azure.container-name=container-" + System.nanoTime())) {
            StorageService storageService = context.getBean(StorageService.class);
            assertThat(storageService).isInstanceOf(AzureBlobStorageService.class);
            // The container already exists before any upload, so it is created while the context
            // starts.
            assertThat(context.getBean(CloudBlobContainer.class).exists()).isTrue();

            // A name containing a slash is stored and read back by the same string.
            storageService.createAsync(new ByteArrayInputStream(CONTENT), "docs/a.txt").get();
            storageService.createAsync(new ByteArrayInputStream(new byte[] {1, 2}), "b.txt").get();
            assertThat(storageService.getInputStream("docs/a.txt")).hasBinaryContent(CONTENT);

            // The second delete finds nothing and must answer false rather than fail.
            assertThat(storageService.deleteAsync("docs/a.txt").get()).isTrue();
            assertThat(storageService.deleteAsync("docs/a.txt").get()).isFalse();
        }
    }
}
