/*
 * Holds the cnr.cmis.* settings that Spring Boot binds from properties or --cnr.cmis.… options:
 * repository URL, credentials, the OpenCMIS binding type and a root path.
 */
package it.cnr.rsi.config;

import org.springframework.boot.context.properties.ConfigurationProperties;

@ConfigurationProperties("cnr.cmis")
public class CmisConfigurationProperties {

	private String repositoryURL;

	private String username;

	private String password;

	/**
	 * The tests pass browser or atompub here, each paired with a repository URL for that binding.
	 */
	private String bindingSpiType;

	/**
	 * Folder that names are resolved under in the tests; with it unset, the tests read the same
	 * names as with /.
	 */
	private String rootPath;

	public String getRepositoryURL() {
		return repositoryURL;
	}

	public void setRepositoryURL(String repositoryURL) {
		this.repositoryURL = repositoryURL;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getBindingSpiType() {
		return bindingSpiType;
	}

	public void setBindingSpiType(String bindingSpiType) {
		this.bindingSpiType = bindingSpiType;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

}
