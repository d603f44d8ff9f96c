/*
 * Connects to a CMIS repository when cnr.cmis.repositoryURL is set. One Session is opened from the
 * configured URL, credentials and binding type. That shared session is injected, together with the
 * same properties, into CmisService, which performs every storage operation over it.
 */
package it.cnr.rsi.config;

import it.cnr.rsi.storage.CmisService;

import java.util.HashMap;
import java.util.Map;

import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.client.api.SessionFactory;
import org.apache.chemistry.opencmis.client.runtime.SessionFactoryImpl;
import org.apache.chemistry.opencmis.commons.SessionParameter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(CmisConfigurationProperties.class)
@ConditionalOnProperty(value = "cnr.cmis.repositoryURL")
public class CmisConfiguration {

	private static final Logger LOGGER = LoggerFactory.getLogger(CmisConfiguration.class);

	@Bean
	Session getSession(CmisConfigurationProperties cmisConfigurationProperties) {

		LOGGER.info("connecting to {}", cmisConfigurationProperties.getRepositoryURL());

		SessionFactory factory = SessionFactoryImpl.newInstance();
		Map<String, String> parameter = new HashMap<>();

		parameter.put(SessionParameter.USER, cmisConfigurationProperties.getUsername());
		parameter.put(SessionParameter.PASSWORD, cmisConfigurationProperties.getPassword());

		// The same URL is given to both the browser and AtomPub bindings, so either configured
		// binding type finds its endpoint.
		parameter.put(SessionParameter.BROWSER_URL, cmisConfigurationProperties.getRepositoryURL());
		parameter.put(SessionParameter.ATOMPUB_URL, cmisConfigurationProperties.getRepositoryURL());

		parameter.put(SessionParameter.BINDING_TYPE, cmisConfigurationProperties.getBindingSpiType());
		// The repository id is fixed; only the URL, credentials and binding come from
		// configuration.
		parameter.put(SessionParameter.REPOSITORY_ID, "-default-");

		// The session is created once and shared by every CmisService call.
		return factory.createSession(parameter);

	}

	@Bean
	public CmisService cmisService(
	        CmisConfigurationProperties cmisConfigurationProperties,
            Session session) {

        return new CmisService(cmisConfigurationProperties, session);
    }
}
