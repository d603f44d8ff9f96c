/*
 * Keeps files in a CMIS repository under an optional configured root folder, using the shared
 * Session for every operation. A write splits the path into folder names and a file name. It
 * reuses the deepest folder if it exists, otherwise it creates the folder chain one level at a
 * time, then adds the document as a major version. Reads and deletes look the document up by root
 * plus name. They fail with IllegalStateException when nothing, or a non-document, is found. All
 * work runs on the calling thread, and the returned futures are already complete.
 */
package it.cnr.rsi.storage;

import it.cnr.rsi.config.CmisConfigurationProperties;

import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.AbstractMap;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.chemistry.opencmis.client.api.Document;
import org.apache.chemistry.opencmis.client.api.ObjectId;
import org.apache.chemistry.opencmis.client.api.Session;
import org.apache.chemistry.opencmis.commons.PropertyIds;
import org.apache.chemistry.opencmis.commons.data.ContentStream;
import org.apache.chemistry.opencmis.commons.enums.BaseTypeId;
import org.apache.chemistry.opencmis.commons.enums.VersioningState;
import org.apache.chemistry.opencmis.commons.exceptions.CmisObjectNotFoundException;
import org.apache.chemistry.opencmis.commons.impl.MimeTypes;
import org.apache.chemistry.opencmis.commons.impl.dataobjects.ContentStreamImpl;
import org.apache.commons.lang.NotImplementedException;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmisService implements StorageService {

    private static final Logger LOGGER = LoggerFactory.getLogger(CmisService.class);

    private CmisConfigurationProperties cmisConfigurationProperties;

    private Session session;

    public CmisService(CmisConfigurationProperties cmisConfigurationProperties,
                Session session) {
        this.cmisConfigurationProperties = cmisConfigurationProperties;
        this.session = session;
    }

    @Override
    public CompletableFuture<Void> createAsync(InputStream inputStream, String path) {

        // Splits on one or more separators, so doubled separators add no empty names. With root /r
        // and path a/b/c.txt, the string /r/a/b/c.txt gives ["", "r", "a", "b", "c.txt"]; the
        // leading empty entry comes from the leading separator.
        final List<String> names =
                Arrays.asList(
                        Optional.ofNullable(cmisConfigurationProperties.getRootPath())
                        .orElse(File.separator)
                        .concat(File.separator).concat(path).split(File.separator + "+"));

        // The last entry is the file name (c.txt in the example); every entry before it is a
        // folder level.
        final String fileName =
                names.stream()
                    .reduce((a, b) -> b)
                    .orElseThrow(() -> new IllegalStateException("no file name specified"));
        List<String> folderPath =
            names.stream()
                    .limit(names.size() - 1)
                        .collect(Collectors.toList());

        // The joined folder path (/r/a/b) is tried first. An empty join, as for a bare file name,
        // falls back to the repository root.
        final ObjectId cmisObject =
                Optional.ofNullable(getObjectByPath(StringUtils.defaultIfEmpty(
                        folderPath.stream().collect(Collectors.joining(File.separator)), File.separator)))
                    .filter(ObjectId.class::isInstance)
                        .map(ObjectId.class::cast)
                        .orElseGet(() -> {
                            // Otherwise every non-empty folder is ensured in turn, and depth
                            // counts how many entries of names form its parent. For r the parent
                            // is the joined [""], which becomes the root; for a it is /r, and for
                            // b it is /r/a. The last folder returned becomes the document's
                            // parent.
                            AtomicInteger depth = new AtomicInteger(0);
                            return folderPath
                                    .stream()
                                    .filter(name -> name.length() > 0)
                                    .map(name -> {
                                        depth.getAndIncrement();
                                        return createFolder(
                                                Optional.ofNullable(
                                                    names
                                                    .stream()
                                                    .limit(depth.longValue())
                                                    .reduce((a, b) -> a + File.separator + b).get())
                                                    .filter(s -> s.length() > 0)
                                                    .orElse(File.separator), name);
                                    }).reduce((a, b) -> b)
                                    .get();


        });

        // The MIME type is derived from the file name, and the document is created as a major
        // version in the resolved folder.
        session.createDocument(
                Collections.unmodifiableMap(
                    Stream.of(
                        new AbstractMap.SimpleEntry<>(PropertyIds.NAME, fileName),
                        new AbstractMap.SimpleEntry<>(PropertyIds.OBJECT_TYPE_ID, BaseTypeId.CMIS_DOCUMENT.value()))
                            .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()))
                        ), cmisObject,
                new ContentStreamImpl(fileName,
                        BigInteger.ZERO,
                        MimeTypes.getMIMEType(fileName),
                        inputStream), VersioningState.MAJOR);

        // Returns an already completed future, since the document was created synchronously above.
        return CompletableFuture.allOf();
    }

    /**
     * Returns the child if it already exists; otherwise creates it under path. The parent is
     * looked up directly on the session, so a missing parent raises CmisObjectNotFoundException
     * instead of becoming null.
     */
    private ObjectId createFolder(String path, String name) {

        return Optional.ofNullable(getObjectByPath(childPath(path, name)))
                .filter(ObjectId.class::isInstance)
                .map(ObjectId.class::cast)
                .orElseGet(()->session.createFolder(
                        Collections.unmodifiableMap(
                                Stream.of(
                                        new AbstractMap.SimpleEntry<>(PropertyIds.NAME, name),
                                        new AbstractMap.SimpleEntry<>(PropertyIds.OBJECT_TYPE_ID, BaseTypeId.CMIS_FOLDER.value()))
                                        .collect(Collectors.toMap(e -> e.getKey(), e -> e.getValue()))),
                        session.getObjectByPath(path)));


    }

    @Override
	public InputStream getInputStream(String name) {

		// A null root gives the empty string, so name a.txt is looked up at /a.txt.
		return Optional.ofNullable(getObjectByPath(
				childPath(StringUtils.defaultString(cmisConfigurationProperties.getRootPath()), name)))
				.filter(Document.class::isInstance)
				.map(Document.class::cast)
				.map(Document::getContentStream)
				.map(ContentStream::getStream)
				.orElseThrow(() -> new IllegalStateException("File not found with path " + name));
	}

	@Override
    public CompletableFuture<Boolean> deleteAsync(String name) {

        // Deletion is synchronous, and the result is true whenever no exception is thrown.
        Document document =
				Optional.ofNullable(getObjectByPath(childPath(StringUtils.defaultString(cmisConfigurationProperties.getRootPath()),
                        name))).
            		filter(Document.class::isInstance).
            		map(Document.class::cast).
            		orElseThrow(() -> new IllegalStateException("File not found with path " + name));
        document.delete();
        return CompletableFuture.completedFuture(true);
    }

    @Override
    public CompletableFuture<Boolean> scheduledDeleteAsync(String name) {
        throw new NotImplementedException("cannot schedule deletion of " + name );
    }

    private static String childPath(String folderPath, String name) {
        // Puts exactly one separator between folder and name: /r/ and /r both give /r/x, and the
        // empty string gives /x.
        return StringUtils.removeEnd(folderPath, File.separator).concat(File.separator).concat(name);
    }

    /**
     * Turns the not-found exception into null so callers can chain Optional lookups.
     */
    private ObjectId getObjectByPath(String path) {
        try {
            return session.getObjectByPath(path);
        } catch (CmisObjectNotFoundException e) {
            return null;
        }
    }
}
