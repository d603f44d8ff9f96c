/*
 * Creates a FilesystemService rooted at cnr.fs.path whenever that property is set, making a local
 * directory the storage backend. The service confines every stored name beneath that root.
 */
package it.cnr.rsi.config;

import it.cnr.rsi.storage.FilesystemService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(value = "cnr.fs.path")
@EnableConfigurationProperties(FilesystemStorageConfigurationProperties.class)
public class FilesystemStorageConfiguration {

	@Bean
	public FilesystemService filesystemService(FilesystemStorageConfigurationProperties filesystemStorageConfigurationProperties) {
		return new FilesystemService(filesystemStorageConfigurationProperties.getPath());
	}

}
