/*
 * Stores, reads and deletes blobs in one Azure container, with each name mapping to a block blob
 * reference. Uploads and deletes run on CompletableFuture's default asynchronous executor, so
 * their outcome arrives only through the returned future. Reads happen synchronously on the
 * caller's thread.
 */
package it.cnr.rsi.storage;

import com.microsoft.azure.storage.StorageException;
import com.microsoft.azure.storage.blob.CloudBlobContainer;

import it.cnr.rsi.exception.AzureRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.concurrent.CompletableFuture;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AzureBlobStorageService implements StorageService {
    
    private static final Logger LOGGER = LoggerFactory.getLogger(AzureBlobStorageService.class);

    public static final String SCHEDULED_DELETION_ERROR_MESSAGE = "cannot schedule deletion of %s - azure does not support the feature yet";

    private CloudBlobContainer cloudBlobContainer;

    public AzureBlobStorageService(CloudBlobContainer cloudBlobContainer) {
        this.cloudBlobContainer = cloudBlobContainer;
    }

    @Override
    public CompletableFuture<Void> createAsync(InputStream inputStream, String name) {
        // A checked failure becomes AzureRuntimeException inside the task, so the future completes
        // exceptionally instead of the caller seeing a throw.
        return CompletableFuture.runAsync(() -> {
            try {
                // Length -1 uploads without a known size, so the stream is read until its end.
                cloudBlobContainer.
                        getBlockBlobReference(name).
                        upload(inputStream, -1);
            } catch (URISyntaxException | StorageException | IOException e) {
                throw new AzureRuntimeException("cannot upload " + name, e);
            }
        });
    }

    @Override
    public InputStream getInputStream(String name) {
        try {
            return cloudBlobContainer.
                    getBlockBlobReference(name).
                    openInputStream();
        } catch (URISyntaxException | StorageException e) {
            throw new AzureRuntimeException("unable to get " + name, e);
        }
    }

    @Override
    public CompletableFuture<Boolean> deleteAsync(String name) {
        // Resolves to false both when the blob did not exist and when deletion failed. Failures
        // are logged here rather than propagated.
        return CompletableFuture.supplyAsync(() -> {
            try {
                return cloudBlobContainer.
                        getBlockBlobReference(name).
                        deleteIfExists();
            } catch (StorageException | URISyntaxException e) {
                LOGGER.error("error deleting {}", name, e);
                return false;
            }
        });
    }

    @Override
    public CompletableFuture<Boolean> scheduledDeleteAsync(String name) {
        // Throws at call time instead of returning a failed future.
        throw new UnsupportedOperationException(String.format(SCHEDULED_DELETION_ERROR_MESSAGE, name));
    }

}
