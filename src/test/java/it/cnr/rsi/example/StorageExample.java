/*
 * Command-line driver for whichever StorageService the --cnr.… options enable: it boots a Spring
 * context, reads the verb and name from the non-option arguments, performs one operation and
 * closes the context. The tests also start it as their application, passing only back-end options.
 */
package it.cnr.rsi.example;

import it.cnr.rsi.storage.StorageService;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.Banner;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * A Spring Boot application that uses the library: the --cnr.… options switch a back end on, then one verb:
 * put NAME FILE | get NAME | delete NAME | schedule-delete NAME
 */
@SpringBootApplication
public class StorageExample {

	public static void main(String[] args) throws Exception {
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(StorageExample.class)
				.bannerMode(Banner.Mode.OFF)
				.properties("logging.level.root=WARN")
				.run(args)) {
			StorageService storageService = context.getBean(StorageService.class);
			// Options such as --cnr.fs.path=x are excluded, so put docs/a.txt in.txt gives [put,
			// docs/a.txt, in.txt]; with fewer than two words, get(1) throws.
			List<String> verb = context.getBean(ApplicationArguments.class).getNonOptionArgs();
			String name = verb.get(1);
			switch (verb.get(0)) {
			case "put":
				try (InputStream inputStream = new FileInputStream(verb.get(2))) {
					// get waits for the upload, so the file is closed only after it has been read.
					storageService.createAsync(inputStream, name).get();
				}
				break;
			case "get":
				try (InputStream inputStream = storageService.getInputStream(name)) {
					inputStream.transferTo(System.out);
				}
				System.out.flush();
				break;
			case "delete":
				System.out.println(storageService.deleteAsync(name).get());
				break;
			case "schedule-delete":
				System.out.println(storageService.scheduledDeleteAsync(name).get());
				break;
			default:
				throw new IllegalArgumentException("unknown verb " + verb.get(0));
			}
		}
	}

}
