/*
 * Holds one template record as fixed references to its bounds and arrays, read through getters.
 * The getters return the stored arrays themselves, so a caller that changes an element changes it
 * for every holder of this record.
 */
package io.talbevo.sdk;

/**
 * One record of a facial template: its index bounds, two neighbour tables, features and labels.
 */
public class TemplateRecord {
    private final byte start;
    private final byte end;
    private final short[][][] firstNeighbours;
    private final short[][][] secondNeighbours;
    private final short[][] features;
    private final short[] labels;

    public TemplateRecord(byte start, byte end, short[][][] firstNeighbours, short[][][] secondNeighbours, short[][] features, short[] labels) {
        this.start = start;
        this.end = end;
        this.firstNeighbours = firstNeighbours;
        this.secondNeighbours = secondNeighbours;
        this.features = features;
        this.labels = labels;
    }

    /**
     * Java bytes are signed, so start and end range from -128 to 127.
     */
    public byte getStart() {
        return start;
    }

    public byte getEnd() {
        return end;
    }

    public short[][][] getFirstNeighbours() {
        return firstNeighbours;
    }

    public short[][][] getSecondNeighbours() {
        return secondNeighbours;
    }

    public short[][] getFeatures() {
        return features;
    }

    public short[] getLabels() {
        return labels;
    }
}
