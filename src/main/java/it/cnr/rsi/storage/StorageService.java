/*
 * Back-end-neutral contract: create, delete and scheduled delete return futures, while
 * getInputStream reads synchronously and returns an open stream.
 */
package it.cnr.rsi.storage;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

public interface StorageService {

	CompletableFuture<Void> createAsync(InputStream inputStream, String name);

	InputStream getInputStream(String name);

	CompletableFuture<Boolean> deleteAsync(String name);

	CompletableFuture<Boolean> scheduledDeleteAsync(String name);

}
