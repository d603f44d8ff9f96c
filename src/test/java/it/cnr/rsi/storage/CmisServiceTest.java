package it.cnr.rsi.storage;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import it.cnr.rsi.example.StorageExample;

import java.io.ByteArrayInputStream;

import org.apache.chemistry.opencmis.client.api.Session;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringApplication;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Runs against the OpenCMIS InMemory server that stubs/servers starts on port 8081.
 */
class CmisServiceTest {

	static final byte[] CONTENT = "hello cmis".getBytes();

	@Test
	void storesUnderNewFoldersReadsBackAndDeletes() throws Exception {
		try (ConfigurableApplicationContext context = SpringApplication.run(StorageExample.class,
				"--cnr.cmis.repositoryURL=http://127.0.0.1:8081/inmemory/browser",
				"--cnr.cmis.bindingSpiType=browser", "--cnr.cmis.username=user", "--cnr.cmis.password=password",
				"--cnr.cmis.rootPath=/")) {
			StorageService storageService = context.getBean(StorageService.class);
			assertThat(storageService).isInstanceOf(CmisService.class);
			String folder = "docs" + System.nanoTime();

			storageService.createAsync(new ByteArrayInputStream(CONTENT), folder + "/sub/a.txt").get();
			storageService.createAsync(new ByteArrayInputStream(new byte[] {1, 2}), folder + "/sub/b.txt").get();
			storageService.createAsync(new ByteArrayInputStream(new byte[] {3}), folder + "/other/c.txt").get();
			assertThat(context.getBean(Session.class).getObjectByPath("/" + folder + "/other/c.txt")).isNotNull();
			assertThat(storageService.getInputStream(folder + "/sub/a.txt")).hasBinaryContent(CONTENT);

			assertThat(storageService.deleteAsync(folder + "/sub/a.txt").get()).isTrue();
			assertThatThrownBy(() -> storageService.getInputStream(folder + "/sub/a.txt"))
					.isInstanceOf(IllegalStateException.class);
		}
	}
}
