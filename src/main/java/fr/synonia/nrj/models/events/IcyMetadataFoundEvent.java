package fr.synonia.nrj.models.events;

/**
 * Posted with the title read from a stream's ICY metadata.
 */
public class IcyMetadataFoundEvent {

    private final String metadata;

    public IcyMetadataFoundEvent(String metadata) {
        this.metadata = metadata;
    }

    public String getMetadata() {
        return metadata;
    }
}
