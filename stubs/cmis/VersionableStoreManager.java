// Stand-in for a CMIS repository, part of the OpenCMIS InMemory server that stubs/servers starts:
// its store, whose cmis:document type is versionable, as a real repository's documents are.
import org.apache.chemistry.opencmis.commons.definitions.MutableDocumentTypeDefinition;
import org.apache.chemistry.opencmis.commons.enums.BaseTypeId;
import org.apache.chemistry.opencmis.inmemory.storedobj.impl.StoreManagerImpl;

public class VersionableStoreManager extends StoreManagerImpl {

    @Override
    public void createAndInitRepository(String repositoryId, String typeCreatorClassName) {
        super.createAndInitRepository(repositoryId, typeCreatorClassName);
        ((MutableDocumentTypeDefinition) getTypeManager(repositoryId)
                .getTypeById(BaseTypeId.CMIS_DOCUMENT.value()).getTypeDefinition()).setIsVersionable(true);
    }
}
