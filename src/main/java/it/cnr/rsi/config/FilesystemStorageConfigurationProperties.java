/*
 * Binds cnr.fs.path, the directory the tests give the filesystem back end; names resolving outside
 * it are rejected.
 */
package it.cnr.rsi.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("cnr.fs")
public class FilesystemStorageConfigurationProperties {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
