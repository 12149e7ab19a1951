/*
 * Builds DG1 from the MRZ fields and DG2 from a JPEG face with JMRTD; sod() hashes both with
 * SHA-256 and signs the hashes, so a reader can check the groups against it. Passing another array
 * to sod() hashes that array under data group 1 instead, which gives an SOD that dg1 no longer
 * matches.
 */
package io.talbevo.sdk

import java.io.ByteArrayInputStream
import java.math.BigInteger
import java.security.KeyPairGenerator
import java.security.MessageDigest
import java.util.Date
import net.sf.scuba.data.Gender
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.jmrtd.lds.SODFile
import org.jmrtd.lds.icao.DG1File
import org.jmrtd.lds.icao.DG2File
import org.jmrtd.lds.icao.MRZInfo
import org.jmrtd.lds.iso19794.FaceImageInfo
import org.jmrtd.lds.iso19794.FaceInfo

/**
 * A passport's data groups as a chip holds them: DG1 with the MRZ, DG2 with a face image, and an
 * SOD signed over their hashes.
 */
class TestPassport(val number: String = "L898902C3", val birth: String = "740812", val expiry: String = "320415") {
    val dg1: ByteArray = DG1File(MRZInfo("P<", "UTO", "ERIKSSON", "ANNA MARIA", number, "UTO", birth, Gender.FEMALE, expiry, "")).encoded
    val face = jpeg("face=passport")
    /**
     * The face bytes go in both as the image stream and as face.size, so the record's stated
     * length matches the data it reads.
     */
    val dg2: ByteArray = DG2File(listOf(FaceInfo(listOf(FaceImageInfo(
        Gender.FEMALE, FaceImageInfo.EyeColor.UNSPECIFIED, 0, FaceImageInfo.HAIR_COLOR_UNSPECIFIED.toInt(), FaceImageInfo.EXPRESSION_UNSPECIFIED.toInt(),
        intArrayOf(0, 0, 0), intArrayOf(0, 0, 0), FaceImageInfo.FACE_IMAGE_TYPE_FULL_FRONTAL, FaceImageInfo.IMAGE_COLOR_SPACE_RGB24,
        FaceImageInfo.SOURCE_TYPE_STATIC_PHOTO_DIGITAL_CAM, 0, 0, emptyArray(), 64, 48,
        ByteArrayInputStream(face), face.size, FaceImageInfo.IMAGE_DATA_TYPE_JPEG
    ))))).encoded

    fun sod(dg1Hashed: ByteArray = dg1): ByteArray {
        // Each call makes a new 2048-bit RSA key pair and a certificate valid from now for
        // 86,400,000 ms (one day). Its issuer and subject are the same name, so the certificate is
        // signed by the key it certifies.
        val keys = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()
        val issuer = X500Name("CN=Test document signer")
        val certificate = JcaX509CertificateConverter().getCertificate(
            JcaX509v3CertificateBuilder(issuer, BigInteger.ONE, Date(), Date(System.currentTimeMillis() + 86_400_000L), issuer, keys.public)
                .build(JcaContentSignerBuilder("SHA256withRSA").build(keys.private))
        )
        val sha256 = MessageDigest.getInstance("SHA-256")
        val hashes = mapOf(1 to sha256.digest(dg1Hashed), 2 to sha256.digest(dg2))
        return SODFile("SHA-256", "SHA256withRSA", hashes, keys.private, certificate).encoded
    }
}
