/*
 * Checks the filesystem back end against a fresh JUnit temporary directory: objects are files
 * under cnr.fs.path, deletes report whether anything was removed, and bad names are rejected
 * before any work starts. A second test shows that with no back-end property no StorageService
 * bean exists at all.
 */
package it.cnr.rsi.storage;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import it.cnr.rsi.example.StorageExample;

import java.io.ByteArrayInputStream;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

class FilesystemServiceTest {

	static final byte[] CONTENT = "hello storage".getBytes();

	@TempDir
	Path folder;

	@Test
	void storesReadsBackAndDeletes() throws Exception {
		try (ConfigurableApplicationContext context =
				SpringApplication.run(StorageExample.class, "--cnr.fs.path=" + folder)) {
			StorageService storageService = context.getBean(StorageService.class);
			assertThat(storageService).isInstanceOf(FilesystemService.class);

			storageService.createAsync(new ByteArrayInputStream(CONTENT), "docs/a.txt").get();
			storageService.createAsync(new ByteArrayInputStream(new byte[] {1, 2}), "b.txt").get();

			assertThat(storageService.getInputStream("docs/a.txt")).hasBinaryContent(CONTENT);
			// Reads the file directly, showing that a name maps to the same relative path under
			// the directory.
			assertThat(folder.resolve("b.txt")).hasBinaryContent(new byte[] {1, 2});
			assertThat(storageService.deleteAsync("docs/a.txt").get()).isTrue();
			assertThat(storageService.deleteAsync("docs/a.txt").get()).isFalse();
			// Thrown by createAsync itself rather than through the future, since get is never
			// called.
			assertThatThrownBy(() -> storageService.createAsync(new ByteArrayInputStream(CONTENT), "a"))
					.isInstanceOf(IllegalArgumentException.class);

			// With a temporary directory named junit123, this is ../junit123-outside.txt, a
			// sibling of the directory.
			String outside = "../" + folder.getFileName() + "-outside.txt";
			assertThatThrownBy(() -> storageService.createAsync(new ByteArrayInputStream(CONTENT), outside))
					.isInstanceOf(IllegalArgumentException.class);
			// Nothing may be written, even though the call failed.
			assertThat(folder.resolve(outside)).doesNotExist();
			assertThatThrownBy(() -> storageService.deleteAsync(outside)).isInstanceOf(IllegalArgumentException.class);
		}
	}

	@Test
	void noStorageServiceWithoutABackEndProperty() {
		try (ConfigurableApplicationContext context = SpringApplication.run(StorageExample.class)) {
			assertThat(context.getBeansOfType(StorageService.class)).isEmpty();
		}
	}

}
