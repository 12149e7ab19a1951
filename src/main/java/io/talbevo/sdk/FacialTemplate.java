/*
 * Holds a facial template and converts it to and from a seven-element DER sequence: an INTEGER
 * version or an object identifier, then wrapper sequences of octet strings for the feature
 * vectors, feature metadata, secondary vectors, secondary metadata and indices, and last a
 * sequence of records. Short arrays are stored as bytes through ArrayConverter and converted back
 * into shorts or ints on each getter call. Parsing and toASN1Primitive walk the same layout in the
 * same order, so a change to one must be mirrored in the other.
 */
package io.talbevo.sdk;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;

public class FacialTemplate
    extends ASN1Object {
    /**
     * The public constructor sets this to 1; when parsing, exactly one of version and subjectId is
     * filled, depending on the first element's type.
     */
    private ASN1Integer version;
    private ASN1ObjectIdentifier subjectId;
    private byte[][] featureVectors;
    private byte[] featureMeta;
    private byte[][] secondaryVectors;
    private byte[] secondaryMeta;
    private byte[] indices;
    private TemplateRecord[] records;

    /**
     * Each element is cast to its expected ASN.1 type, so a sequence with a missing or differently
     * typed element fails with a ClassCastException or an index exception rather than a parse
     * message.
     */
    private FacialTemplate(ASN1Sequence seq) {
        if (seq.getObjectAt(0) instanceof ASN1Integer) {
            version = ASN1Integer.getInstance(seq.getObjectAt(0));
        } else {
            subjectId = ASN1ObjectIdentifier.getInstance(seq.getObjectAt(0));
        }
        ASN1Sequence tempSeq = (ASN1Sequence) seq.getObjectAt(1);

        featureVectors = new byte[tempSeq.size()][];
        for (int i = 0; i < tempSeq.size(); i++) {
            featureVectors[i] = ((ASN1OctetString) tempSeq.getObjectAt(i)).getOctets();
        }

        tempSeq = (ASN1Sequence) seq.getObjectAt(2);
        // Only the first octet string of this wrapper sequence is read; any later entries are
        // ignored.
        featureMeta = ((ASN1OctetString) tempSeq.getObjectAt(0)).getOctets();

        tempSeq = (ASN1Sequence) seq.getObjectAt(3);
        secondaryVectors = new byte[tempSeq.size()][];
        for (int i = 0; i < tempSeq.size(); i++) {
            secondaryVectors[i] = ((ASN1OctetString) tempSeq.getObjectAt(i)).getOctets();
        }

        tempSeq = (ASN1Sequence) seq.getObjectAt(4);
        secondaryMeta = ((ASN1OctetString) tempSeq.getObjectAt(0)).getOctets();

        tempSeq = (ASN1Sequence) seq.getObjectAt(5);
        indices = ((ASN1OctetString) tempSeq.getObjectAt(0)).getOctets();

        tempSeq = (ASN1Sequence) seq.getObjectAt(6);
        // Each record is a sequence of four: two neighbour sets, each a sequence of regions that
        // are themselves sequences of octet strings, then a sequence of feature octet strings,
        // then one octet string of labels. These four arrays gather the parts of each record
        // before the records are built.
        byte[][][][] neighbour1Array = new byte[tempSeq.size()][][][];
        byte[][][][] neighbour2Array = new byte[tempSeq.size()][][][];
        byte[][][] featureArray = new byte[tempSeq.size()][][];
        byte[][] labelArray = new byte[tempSeq.size()][];
        for (int i = 0; i < tempSeq.size(); i++) {
            ASN1Sequence recordSeq = (ASN1Sequence) tempSeq.getObjectAt(i);
            int neighbourSize = ((ASN1Sequence) recordSeq.getObjectAt(0)).size();
            ASN1Sequence seq1 = (ASN1Sequence) recordSeq.getObjectAt(0);
            neighbour1Array[i] = new byte[neighbourSize][][];
            for (int j = 0; j < neighbourSize; j++) {
                int regionSize = ((ASN1Sequence) seq1.getObjectAt(j)).size();
                ASN1Sequence regionSeq = (ASN1Sequence) seq1.getObjectAt(j);
                neighbour1Array[i][j] = new byte[regionSize][];
                for (int k = 0; k < regionSize; k++) {
                    neighbour1Array[i][j][k] = ((ASN1OctetString) regionSeq.getObjectAt(k)).getOctets();
                }
            }

            neighbourSize = ((ASN1Sequence) recordSeq.getObjectAt(1)).size();
            ASN1Sequence seq2 = (ASN1Sequence) recordSeq.getObjectAt(1);
            neighbour2Array[i] = new byte[neighbourSize][][];
            for (int j = 0; j < neighbourSize; j++) {
                int regionSize = ((ASN1Sequence) seq2.getObjectAt(j)).size();
                ASN1Sequence regionSeq = (ASN1Sequence) seq2.getObjectAt(j);
                neighbour2Array[i][j] = new byte[regionSize][];
                for (int k = 0; k < regionSize; k++) {
                    neighbour2Array[i][j][k] = ((ASN1OctetString) regionSeq.getObjectAt(k)).getOctets();
                }
            }

            int featureSize = ((ASN1Sequence) recordSeq.getObjectAt(2)).size();
            ASN1Sequence featureSeq = (ASN1Sequence) recordSeq.getObjectAt(2);
            featureArray[i] = new byte[featureSize][];
            for (int j = 0; j < featureSize; j++) {
                featureArray[i][j] = ((ASN1OctetString) featureSeq.getObjectAt(j)).getOctets();
            }

            labelArray[i] = ((ASN1OctetString) recordSeq.getObjectAt(3)).getOctets();
        }

        // One record is built per adjacent pair of index bytes: with five index bytes, records 0
        // to 3 get the bounds (indices[0],indices[1]) through (indices[3],indices[4]). The parsed
        // record sequence needs at least that many entries or the loop fails, and extra entries
        // are dropped. An empty indices array gives a length of -1 and a
        // NegativeArraySizeException.
        int len = indices.length - 1;
        records = new TemplateRecord[len];
        for (int i = 0; i < len; i++) {
            records[i] = new TemplateRecord(indices[i], indices[i + 1], ArrayConverter.toShorts3D(neighbour1Array[i]), ArrayConverter.toShorts3D(neighbour2Array[i]), ArrayConverter.toShorts2D(featureArray[i]), ArrayConverter.toShorts(labelArray[i]));
        }
    }

    /**
     * Always writes version 1 and no subject id; indices go through intsToBytes, while the other
     * arrays use the short converters.
     */
    public FacialTemplate(short[][] featureVectors, short[] featureMeta, short[][] secondaryVectors, short[] secondaryMeta, int[] indices, TemplateRecord[] records) {
        this.version = new ASN1Integer(1L);
        this.featureVectors = ArrayConverter.toBytes2D(featureVectors);
        this.featureMeta = ArrayConverter.toBytes(featureMeta);
        this.secondaryVectors = ArrayConverter.toBytes2D(secondaryVectors);
        this.secondaryMeta = ArrayConverter.toBytes(secondaryMeta);
        this.indices = ArrayConverter.intsToBytes(indices);
        this.records = records;
    }

    /**
     * Returns the same instance for a FacialTemplate, parses anything ASN1Sequence.getInstance
     * accepts, and returns null for null.
     */
    public static FacialTemplate fromObject(Object obj) {
        if (obj instanceof FacialTemplate) {
            return (FacialTemplate) obj;
        } else if (obj != null) {
            return new FacialTemplate(ASN1Sequence.getInstance(obj));
        }

        return null;
    }

    @Override
    public ASN1Primitive toASN1Primitive() {
        ASN1EncodableVector mainVector = new ASN1EncodableVector();
        // The version wins when set; otherwise the subject id is written, keeping whichever choice
        // parsing made.
        ASN1Primitive temp = version;
        mainVector.add(temp == null ? subjectId : version);

        ASN1EncodableVector vector = new ASN1EncodableVector();
        for (int i = 0; i < featureVectors.length; i++) {
            vector.add(new DEROctetString(featureVectors[i]));
        }
        mainVector.add(new DERSequence(vector));

        vector = new ASN1EncodableVector();
        // Each single value is wrapped in its own one-element sequence to match the layout the
        // parser reads.
        vector.add(new DEROctetString(featureMeta));
        mainVector.add(new DERSequence(vector));

        vector = new ASN1EncodableVector();
        for (int i = 0; i < secondaryVectors.length; i++) {
            vector.add(new DEROctetString(secondaryVectors[i]));
        }
        mainVector.add(new DERSequence(vector));

        vector = new ASN1EncodableVector();
        vector.add(new DEROctetString(secondaryMeta));
        mainVector.add(new DERSequence(vector));

        vector = new ASN1EncodableVector();
        vector.add(new DEROctetString(indices));
        mainVector.add(new DERSequence(vector));

        vector = new ASN1EncodableVector();
        // Records are written in array order with the same four-part structure the parser expects,
        // but their index bounds are not written here; on parsing they come back from the indices
        // element.
        for (int i = 0; i < records.length; i++) {
            ASN1EncodableVector recordVector = new ASN1EncodableVector();

            byte[][][] neighbours1 = ArrayConverter.toBytes3D(records[i].getFirstNeighbours());
            ASN1EncodableVector subVector = new ASN1EncodableVector();
            for (int j = 0; j < neighbours1.length; j++) {
                ASN1EncodableVector subSubVector = new ASN1EncodableVector();
                for (int k = 0; k < neighbours1[j].length; k++) {
                    subSubVector.add(new DEROctetString(neighbours1[j][k]));
                }
                subVector.add(new DERSequence(subSubVector));
            }
            recordVector.add(new DERSequence(subVector));

            byte[][][] neighbours2 = ArrayConverter.toBytes3D(records[i].getSecondNeighbours());
            subVector = new ASN1EncodableVector();
            for (int j = 0; j < neighbours2.length; j++) {
                ASN1EncodableVector subSubVector = new ASN1EncodableVector();
                for (int k = 0; k < neighbours2[j].length; k++) {
                    subSubVector.add(new DEROctetString(neighbours2[j][k]));
                }
                subVector.add(new DERSequence(subSubVector));
            }
            recordVector.add(new DERSequence(subVector));

            byte[][] features = ArrayConverter.toBytes2D(records[i].getFeatures());
            subVector = new ASN1EncodableVector();
            for (int j = 0; j < features.length; j++) {
                subVector.add(new DEROctetString(features[j]));
            }
            recordVector.add(new DERSequence(subVector));

            // The labels are a bare octet string, not wrapped in a sequence, matching how the
            // parser reads position 3.
            recordVector.add(new DEROctetString(ArrayConverter.toBytes(records[i].getLabels())));
            vector.add(new DERSequence(recordVector));
        }
        mainVector.add(new DERSequence(vector));

        return new DERSequence(mainVector);
    }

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

    /**
     * Returns the held array itself, so changes made by the caller show up in later encodings.
     */
    public TemplateRecord[] getRecords() {
        return records;
    }

    public int[] getIndices() {
        return ArrayConverter.bytesToInts(indices);
    }
}
