package io.talbevo.sdk;

/**
 * Sequence layout, in order: version integer or object identifier, feature vectors, feature meta,
 * secondary vectors, secondary meta, indices, records. The meta and indices entries are sequences
 * whose first element is the only one read.
 */
public class FacialTemplate
    extends EncodableNode {
    private IntegerNode version;
    private ObjectIdNode subjectId;
    private byte[][] featureVectors;
    private byte[] featureMeta;
    private byte[][] secondaryVectors;
    private byte[] secondaryMeta;
    private byte[] indices;
    private TemplateRecord[] records;

    private FacialTemplate(SequenceNode seq) {
        // A non-integer first element is read as an object identifier, and version stays null.
        if (seq.get(0) instanceof IntegerNode) {
            version = IntegerNode.getInstance(seq.get(0));
        } else {
            subjectId = ObjectIdNode.getInstance(seq.get(0));
        }
        SequenceNode tempSeq = (SequenceNode) seq.get(1);

        featureVectors = new byte[tempSeq.size()][];
        for (int i = 0; i < tempSeq.size(); i++) {
            featureVectors[i] = ((OctetStringNode) tempSeq.get(i)).getOctets();
        }

        tempSeq = (SequenceNode) seq.get(2);
        featureMeta = ((OctetStringNode) tempSeq.get(0)).getOctets();

        tempSeq = (SequenceNode) seq.get(3);
        secondaryVectors = new byte[tempSeq.size()][];
        for (int i = 0; i < tempSeq.size(); i++) {
            secondaryVectors[i] = ((OctetStringNode) tempSeq.get(i)).getOctets();
        }

        tempSeq = (SequenceNode) seq.get(4);
        secondaryMeta = ((OctetStringNode) tempSeq.get(0)).getOctets();

        tempSeq = (SequenceNode) seq.get(5);
        indices = ((OctetStringNode) tempSeq.get(0)).getOctets();

        tempSeq = (SequenceNode) seq.get(6);
        // Each record is a sequence of first neighbours, second neighbours, features and labels.
        // The neighbour entries nest to three levels of octet strings.
        byte[][][][] neighbour1Array = new byte[tempSeq.size()][][][];
        byte[][][][] neighbour2Array = new byte[tempSeq.size()][][][];
        byte[][][] featureArray = new byte[tempSeq.size()][][];
        byte[][] labelArray = new byte[tempSeq.size()][];
        for (int i = 0; i < tempSeq.size(); i++) {
            SequenceNode recordSeq = (SequenceNode) tempSeq.get(i);
            int neighbourSize = ((SequenceNode) recordSeq.get(0)).size();
            SequenceNode seq1 = (SequenceNode) recordSeq.get(0);
            neighbour1Array[i] = new byte[neighbourSize][][];
            for (int j = 0; j < neighbourSize; j++) {
                int regionSize = ((SequenceNode) seq1.get(j)).size();
                SequenceNode regionSeq = (SequenceNode) seq1.get(j);
                neighbour1Array[i][j] = new byte[regionSize][];
                for (int k = 0; k < regionSize; k++) {
                    neighbour1Array[i][j][k] = ((OctetStringNode) regionSeq.get(k)).getOctets();
                }
            }

            neighbourSize = ((SequenceNode) recordSeq.get(1)).size();
            SequenceNode seq2 = (SequenceNode) recordSeq.get(1);
            neighbour2Array[i] = new byte[neighbourSize][][];
            for (int j = 0; j < neighbourSize; j++) {
                int regionSize = ((SequenceNode) seq2.get(j)).size();
                SequenceNode regionSeq = (SequenceNode) seq2.get(j);
                neighbour2Array[i][j] = new byte[regionSize][];
                for (int k = 0; k < regionSize; k++) {
                    neighbour2Array[i][j][k] = ((OctetStringNode) regionSeq.get(k)).getOctets();
                }
            }

            int featureSize = ((SequenceNode) recordSeq.get(2)).size();
            SequenceNode featureSeq = (SequenceNode) recordSeq.get(2);
            featureArray[i] = new byte[featureSize][];
            for (int j = 0; j < featureSize; j++) {
                featureArray[i][j] = ((OctetStringNode) featureSeq.get(j)).getOctets();
            }

            labelArray[i] = ((OctetStringNode) recordSeq.get(3)).getOctets();
        }

        // The record count comes from indices, not from the records sequence. For example, 5 index
        // bytes give 4 records, and record i takes indices[i] and indices[i+1] as bounds. Empty
        // indices gives a negative array size and throws. More index entries than parsed records
        // throws out of bounds.
        int len = indices.length - 1;
        records = new TemplateRecord[len];
        for (int i = 0; i < len; i++) {
            records[i] = new TemplateRecord(indices[i], indices[i + 1], ArrayConverter.toShorts3D(neighbour1Array[i]), ArrayConverter.toShorts3D(neighbour2Array[i]), ArrayConverter.toShorts2D(featureArray[i]), ArrayConverter.toShorts(labelArray[i]));
        }
    }

    /**
     * Templates built here always get version 1 and never a subject id.
     */
    public FacialTemplate(short[][] featureVectors, short[] featureMeta, short[][] secondaryVectors, short[] secondaryMeta, int[] indices, TemplateRecord[] records) {
        this.version = new IntegerNode(1L);
        this.featureVectors = ArrayConverter.toBytes2D(featureVectors);
        this.featureMeta = ArrayConverter.toBytes(featureMeta);
        this.secondaryVectors = ArrayConverter.toBytes2D(secondaryVectors);
        this.secondaryMeta = ArrayConverter.toBytes(secondaryMeta);
        this.indices = ArrayConverter.intsToBytes(indices);
        this.records = records;
    }

    /**
     * Null gives null. An existing instance is returned as it is. Anything else is parsed as a
     * sequence.
     */
    public static FacialTemplate fromObject(Object obj) {
        if (obj instanceof FacialTemplate) {
            return (FacialTemplate) obj;
        } else if (obj != null) {
            return new FacialTemplate(SequenceNode.getInstance(obj));
        }

        return null;
    }

    /**
     * Writes the same seven-part layout that the parsing constructor reads, so the output can be
     * parsed back. subjectId is written only when version is null.
     */
    @Override
    public PrimitiveNode toAsn1Object() {
        NodeVector mainVector = new NodeVector();
        PrimitiveNode temp = version;
        mainVector.add(temp == null ? subjectId : version);

        NodeVector vector = new NodeVector();
        for (int i = 0; i < featureVectors.length; i++) {
            vector.add(new DerOctetStringNode(featureVectors[i]));
        }
        mainVector.add(new DerSequenceNode(vector));

        vector = new NodeVector();
        vector.add(new DerOctetStringNode(featureMeta));
        mainVector.add(new DerSequenceNode(vector));

        vector = new NodeVector();
        for (int i = 0; i < secondaryVectors.length; i++) {
            vector.add(new DerOctetStringNode(secondaryVectors[i]));
        }
        mainVector.add(new DerSequenceNode(vector));

        vector = new NodeVector();
        vector.add(new DerOctetStringNode(secondaryMeta));
        mainVector.add(new DerSequenceNode(vector));

        vector = new NodeVector();
        vector.add(new DerOctetStringNode(indices));
        mainVector.add(new DerSequenceNode(vector));

        vector = new NodeVector();
        for (int i = 0; i < records.length; i++) {
            NodeVector recordVector = new NodeVector();

            byte[][][] neighbours1 = ArrayConverter.toBytes3D(records[i].getFirstNeighbours());
            NodeVector subVector = new NodeVector();
            for (int j = 0; j < neighbours1.length; j++) {
                NodeVector subSubVector = new NodeVector();
                for (int k = 0; k < neighbours1[j].length; k++) {
                    subSubVector.add(new DerOctetStringNode(neighbours1[j][k]));
                }
                subVector.add(new DerSequenceNode(subSubVector));
            }
            recordVector.add(new DerSequenceNode(subVector));

            byte[][][] neighbours2 = ArrayConverter.toBytes3D(records[i].getSecondNeighbours());
            subVector = new NodeVector();
            for (int j = 0; j < neighbours2.length; j++) {
                NodeVector subSubVector = new NodeVector();
                for (int k = 0; k < neighbours2[j].length; k++) {
                    subSubVector.add(new DerOctetStringNode(neighbours2[j][k]));
                }
                subVector.add(new DerSequenceNode(subSubVector));
            }
            recordVector.add(new DerSequenceNode(subVector));

            byte[][] features = ArrayConverter.toBytes2D(records[i].getFeatures());
            subVector = new NodeVector();
            for (int j = 0; j < features.length; j++) {
                subVector.add(new DerOctetStringNode(features[j]));
            }
            recordVector.add(new DerSequenceNode(subVector));

            recordVector.add(new DerOctetStringNode(ArrayConverter.toBytes(records[i].getLabels())));
            vector.add(new DerSequenceNode(recordVector));
        }
        mainVector.add(new DerSequenceNode(vector));

        return new DerSequenceNode(mainVector);
    }

    /**
     * The getters convert the stored bytes again on every call.
     */
    public short[] getFeatureMeta() {
        return ArrayConverter.toShorts(featureMeta);
    }

    public short[] getSecondaryMeta() {
        return ArrayConverter.toShorts(secondaryMeta);
    }

    public short[][] getFeatureVectors() {
        return ArrayConverter.toShorts2D(featureVectors);
    }

    public short[][] getSecondaryVectors() {
        return ArrayConverter.toShorts2D(secondaryVectors);
    }

    public TemplateRecord[] getRecords() {
        return records;
    }

    public int[] getIndices() {
        return ArrayConverter.bytesToInts(indices);
    }
}
