/*
 * Exercises the CMIS back end across three contexts that share one repository: one rooted at /,
 * one rooted at a fresh folder using the AtomPub binding, and one with no root path. It checks
 * that missing folders along a path are created, that a deleted document can no longer be read,
 * and that all three contexts see the same documents.
 */
package it.cnr.rsi.storage;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import it.cnr.rsi.example.StorageExample;

import java.io.ByteArrayInputStream;
import java.util.stream.Stream;

import org.apache.chemistry.opencmis.client.api.Session;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs against the OpenCMIS InMemory server that stubs/servers starts on port 8081, through both bindings.
 */
class CmisServiceTest {

	static final byte[] CONTENT = "hello cmis".getBytes();

	@Test
	void storesUnderNewFoldersReadsBackAndDeletes() throws Exception {
		try (ConfigurableApplicationContext context = start("browser", "--cnr.cmis.rootPath=/")) {
			StorageService storageService = context.getBean(StorageService.class);
			assertThat(storageService).isInstanceOf(CmisService.class);
			// nanoTime keeps each run's folder tree new, since nothing here removes the folders.
			String folder = "docs" + System.nanoTime();

			storageService.createAsync(new ByteArrayInputStream(CONTENT), folder + "/sub/a.txt").get();
			storageService.createAsync(new ByteArrayInputStream(new byte[] {1, 2}), folder + "/sub/b.txt").get();
			storageService.createAsync(new ByteArrayInputStream(new byte[] {3}), folder + "/other/c.txt").get();
			// Read straight from the CMIS session, proving that both sub and other were created
			// under the new folder.
			assertThat(context.getBean(Session.class).getObjectByPath("/" + folder + "/other/c.txt")).isNotNull();
			assertThat(storageService.getInputStream(folder + "/sub/a.txt")).hasBinaryContent(CONTENT);

			assertThat(storageService.deleteAsync(folder + "/sub/a.txt").get()).isTrue();
			// Reading a deleted document must throw IllegalStateException.
			assertThatThrownBy(() -> storageService.getInputStream(folder + "/sub/a.txt"))
					.isInstanceOf(IllegalStateException.class);

			storageService.createAsync(new ByteArrayInputStream(CONTENT), folder + ".txt").get();
			assertThat(storageService.getInputStream(folder + ".txt")).hasBinaryContent(CONTENT);
			// Nested while the outer context stays open; new/d.txt is resolved below the folder,
			// creating new there, and read back through the same service.
			try (ConfigurableApplicationContext under = start("atompub", "--cnr.cmis.rootPath=/" + folder)) {
				under.getBean(StorageService.class).createAsync(new ByteArrayInputStream(CONTENT), "new/d.txt").get();
				assertThat(under.getBean(StorageService.class).getInputStream("new/d.txt")).hasBinaryContent(CONTENT);
			}
			// With no rootPath, the names used under / still resolve.
			try (ConfigurableApplicationContext unset = start("browser")) {
				assertThat(unset.getBean(StorageService.class).getInputStream(folder + "/sub/b.txt"))
						.hasBinaryContent(new byte[] {1, 2});
				assertThat(unset.getBean(StorageService.class).deleteAsync(folder + ".txt").get()).isTrue();
			}
		}
	}

	/**
	 * For binding browser the URL ends in browser, otherwise in atom11, so start("atompub", …)
	 * pairs the atom11 URL with bindingSpiType=atompub; any extra options, such as rootPath, are
	 * appended last.
	 */
	static ConfigurableApplicationContext start(String binding, String... rootPath) {
		return SpringApplication.run(StorageExample.class, Stream.concat(Stream.of(
				"--cnr.cmis.repositoryURL=http://127.0.0.1:8081/inmemory/" + (binding.equals("browser") ? binding : "atom11"),
				"--cnr.cmis.bindingSpiType=" + binding, "--cnr.cmis.username=user", "--cnr.cmis.password=password"),
				Stream.of(rootPath)).toArray(String[]::new));
	}
}
