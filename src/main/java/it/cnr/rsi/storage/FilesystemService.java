/*
 * Stores files under a local root directory and rejects any name that would resolve outside it. A
 * write checks the name against PATH_PATTERN, creates missing parent folders and copies the stream
 * into the file. Reads open the file directly, and deletes remove it. Everything runs on the
 * calling thread, and the returned futures are already complete.
 */
package it.cnr.rsi.storage;

import it.cnr.rsi.exception.FileWriteException;
import it.cnr.rsi.exception.IORuntimeException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

public class FilesystemService implements StorageService {

	private static final Logger LOGGER = LoggerFactory.getLogger(FilesystemService.class);
	public static final Pattern PATH_PATTERN = Pattern.compile("[a-zA-Z0-9\\.\\-]+(...)+([a-zA-Z0-9\\.\\-_]+)*");

	private String path;

	public FilesystemService(String path) {
		this.path = path;
	}

	static int writeFile(InputStream inputStream, String fileName) {
		// Both streams are closed when the copy ends, including the caller's input. IOUtils.copy
		// reports -1 for more than Integer.MAX_VALUE bytes.
		try (inputStream; OutputStream fos = Files.newOutputStream(Paths.get(fileName))) {
			return IOUtils.copy(inputStream, fos);
		} catch (IOException e) {
			throw new FileWriteException("could not write file " + fileName, e);
		}

	}

	@Override
	public CompletableFuture<Void> createAsync(InputStream inputStream, String name) {
		// A name that does not match the whole pattern fails with IllegalArgumentException before
		// anything is written.
		Assert.isTrue(PATH_PATTERN.matcher(name).matches());
		assertInsidePath(name);

		// With root /data and name a/b.txt, the file is /data/a/b.txt and its parent is /data/a;
		// mkdirs returns false when that folder already exists.
		String fileName = path + File.separator + name;
		String parentFolder = fileName.substring(0, fileName.lastIndexOf(File.separator));
		boolean created = new File(parentFolder).mkdirs();

		LOGGER.info("folder {} {}", parentFolder, created ? "created" : "already exists");
		LOGGER.info("writing file {}", fileName);

		int n = writeFile(inputStream, fileName);

		LOGGER.debug("written {} bytes of file {}", n, fileName);

		return CompletableFuture.allOf();
	}

	@Override
	public InputStream getInputStream(String name) {

		assertInsidePath(name);
		try {
			Path path = Paths.get(this.path, name);
			// The caller owns the returned stream and must close it.
			return Files.newInputStream(path);
		} catch (IOException e) {
			throw new IORuntimeException("cannot get input stream of " + name, e);
		}
	}

	@Override
	public CompletableFuture<Boolean> deleteAsync(String name) {

        LOGGER.info("deleting {}", name);
        assertInsidePath(name);

        File file = new File(path + File.separator + name);

        // False when the file is absent or cannot be deleted, for example a non-empty directory.
        boolean deleteSuccessful = file.delete();

        return CompletableFuture.completedFuture(deleteSuccessful);
    }

	private void assertInsidePath(String name) {
		// Normalizing removes .. segments before the check: with root /data, ../x becomes /x and
		// is rejected. startsWith compares whole path elements, so /database does not count as
		// inside /data.
		Path root = Paths.get(path).toAbsolutePath().normalize();
		Assert.isTrue(Paths.get(path, name).toAbsolutePath().normalize().startsWith(root), name + " is outside " + path);
	}

	@Override
	public CompletableFuture<Boolean> scheduledDeleteAsync(String name) {
		throw new NotImplementedException("cannot schedule deletion of " + name);
	}

}
