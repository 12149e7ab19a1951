/*
 * transceive counts each command. Once the count passes loseAfter, it throws LostException, sets
 * loseAfter back to -1 and drops the session key, so every later protected command answers 6988
 * until a new MUTUAL AUTHENTICATE. The counter keeps running across losses, so a new loseAfter is
 * compared with the total since creation. Any command whose class byte has both 0x0C bits set goes
 * to secure(), which checks the MAC over SSC, header and data objects before acting. The SSC
 * starts from the last four bytes of both nonces and rises once for the command and once for the
 * answer.
 */
package io.talbevo.chip

import java.io.ByteArrayOutputStream
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.Mac
import javax.crypto.SecretKey
import javax.crypto.spec.IvParameterSpec
import org.jmrtd.Util

/**
 * Stand-in for a passport's chip (a device, not rebuilt): it answers the ICAO 9303 commands a
 * reader sends over IsoDep from the files it holds (DG1 0x0101, DG2 0x0102, SOD 0x011D) and the
 * basic access key of its MRZ values: GET CHALLENGE and MUTUAL AUTHENTICATE set up secure
 * messaging with 3DES session keys, then SELECT FILE and READ BINARY answer through it. A wrong
 * key is refused. [loseAfter] makes the chip leave the field after that many commands, once.
 */
class StandInPassportChip(
    documentNumber: String,
    dateOfBirth: String,
    dateOfExpiry: String,
    private val files: Map<Int, ByteArray>,
    var loseAfter: Int = -1
) {
    class LostException : Exception("the chip left the field")

    private val random = SecureRandom()
    private val keySeed = Util.computeKeySeed(documentNumber, dateOfBirth, dateOfExpiry, "SHA-1", true)
    private var challenge: ByteArray? = null
    private var sessionEnc: SecretKey? = null
    private var sessionMac: SecretKey? = null
    private var ssc = 0L
    private var selected: ByteArray? = null
    private var commands = 0

    fun transceive(apdu: ByteArray): ByteArray {
        if (loseAfter >= 0 && ++commands > loseAfter) {
            loseAfter = -1
            sessionEnc = null
            throw LostException()
        }
        val ins = apdu[1].toInt() and 0xFF
        if (apdu[0].toInt() and 0x0C == 0x0C) return secure(apdu)
        return when (ins) {
            0xA4 -> SW_OK
            0x84 -> ByteArray(8).also { random.nextBytes(it); challenge = it } + SW_OK
            0x82 -> mutualAuthenticate(apdu.copyOfRange(5, 5 + (apdu[4].toInt() and 0xFF)))
            else -> SW_NOT_SUPPORTED
        }
    }

    private fun mutualAuthenticate(data: ByteArray): ByteArray {
        val kEnc = Util.deriveKey(keySeed, Util.ENC_MODE)
        val kMac = Util.deriveKey(keySeed, Util.MAC_MODE)
        val encrypted = data.copyOfRange(0, 32)
        if (!mac(kMac, Util.pad(encrypted, 8)).contentEquals(data.copyOfRange(32, 40))) return SW_SECURITY_NOT_SATISFIED
        val plain = cipher(Cipher.DECRYPT_MODE, kEnc, encrypted)
        val rndIfd = plain.copyOfRange(0, 8)
        val rndIc = challenge ?: return SW_SECURITY_NOT_SATISFIED
        if (!plain.copyOfRange(8, 16).contentEquals(rndIc)) return SW_SECURITY_NOT_SATISFIED
        val kIc = ByteArray(16).also { random.nextBytes(it) }
        val seed = ByteArray(16) { (plain[16 + it].toInt() xor kIc[it].toInt()).toByte() }
        sessionEnc = Util.deriveKey(seed, Util.ENC_MODE)
        sessionMac = Util.deriveKey(seed, Util.MAC_MODE)
        ssc = (rndIc.copyOfRange(4, 8) + rndIfd.copyOfRange(4, 8)).fold(0L) { value, b -> (value shl 8) or (b.toLong() and 0xFF) }
        val answer = cipher(Cipher.ENCRYPT_MODE, kEnc, rndIc + rndIfd + kIc)
        return answer + mac(kMac, Util.pad(answer, 8)) + SW_OK
    }

    private fun secure(apdu: ByteArray): ByteArray {
        val enc = sessionEnc ?: return SW_NO_SECURE_MESSAGING
        val body = if (apdu.size > 5) apdu.copyOfRange(5, 5 + (apdu[4].toInt() and 0xFF)) else ByteArray(0)
        val objects = parse(body)
        ssc++
        val header = Util.pad(byteArrayOf(apdu[0], apdu[1], apdu[2], apdu[3]), 8)
        val macInput = header + (objects[0x87]?.let { tlv(0x87, it) } ?: ByteArray(0)) + (objects[0x97]?.let { tlv(0x97, it) } ?: ByteArray(0))
        if (!mac(sessionMac!!, Util.pad(sscBytes() + macInput, 8)).contentEquals(objects[0x8E])) return SW_NO_SECURE_MESSAGING
        val data = objects[0x87]?.let { Util.unpad(cipher(Cipher.DECRYPT_MODE, enc, it.copyOfRange(1, it.size))) } ?: ByteArray(0)
        val (answer, status) = when (apdu[1].toInt() and 0xFF) {
            0xA4 -> files[((data[0].toInt() and 0xFF) shl 8) or (data[1].toInt() and 0xFF)]?.let { selected = it; ByteArray(0) to SW_OK }
                ?: (ByteArray(0) to SW_FILE_NOT_FOUND)
            0xB0 -> read(((apdu[2].toInt() and 0x7F) shl 8) or (apdu[3].toInt() and 0xFF), objects[0x97]?.get(0)?.toInt()?.and(0xFF) ?: 0)
            else -> ByteArray(0) to SW_NOT_SUPPORTED
        }
        ssc++
        val encrypted = if (answer.isEmpty()) ByteArray(0) else tlv(0x87, byteArrayOf(1) + cipher(Cipher.ENCRYPT_MODE, enc, Util.pad(answer, 8)))
        val protectedAnswer = encrypted + tlv(0x99, status)
        return protectedAnswer + tlv(0x8E, mac(sessionMac!!, Util.pad(sscBytes() + protectedAnswer, 8))) + status
    }

    private fun read(offset: Int, length: Int): Pair<ByteArray, ByteArray> {
        val file = selected ?: return ByteArray(0) to SW_FILE_NOT_FOUND
        if (offset > file.size) return ByteArray(0) to SW_WRONG_OFFSET
        return file.copyOfRange(offset, minOf(file.size, offset + if (length == 0) 256 else length)) to SW_OK
    }

    private fun sscBytes() = ByteArray(8) { (ssc shr (56 - 8 * it)).toByte() }

    private fun cipher(mode: Int, key: SecretKey, data: ByteArray): ByteArray =
        Cipher.getInstance("DESede/CBC/NoPadding").apply { init(mode, key, IvParameterSpec(ByteArray(8))) }.doFinal(data)

    private fun mac(key: SecretKey, data: ByteArray): ByteArray =
        Mac.getInstance("ISO9797Alg3Mac", Util.getBouncyCastleProvider()).apply { init(key) }.doFinal(data)

    private fun parse(body: ByteArray): Map<Int, ByteArray> {
        val objects = HashMap<Int, ByteArray>()
        var i = 0
        while (i < body.size) {
            val tag = body[i].toInt() and 0xFF
            val first = body[i + 1].toInt() and 0xFF
            val lengthBytes = if (first > 0x80) first - 0x80 else 0
            val length = if (lengthBytes == 0) first else (0 until lengthBytes).fold(0) { n, k -> (n shl 8) or (body[i + 2 + k].toInt() and 0xFF) }
            val start = i + 2 + lengthBytes
            objects[tag] = body.copyOfRange(start, start + length)
            i = start + length
        }
        return objects
    }

    private fun tlv(tag: Int, value: ByteArray): ByteArray = ByteArrayOutputStream().apply {
        write(tag)
        when {
            value.size < 0x80 -> write(value.size)
            value.size < 0x100 -> { write(0x81); write(value.size) }
            else -> { write(0x82); write(value.size shr 8); write(value.size) }
        }
        write(value)
    }.toByteArray()

    private companion object {
        val SW_OK = byteArrayOf(0x90.toByte(), 0)
        val SW_SECURITY_NOT_SATISFIED = byteArrayOf(0x69, 0x82.toByte())
        val SW_NO_SECURE_MESSAGING = byteArrayOf(0x69, 0x88.toByte())
        val SW_FILE_NOT_FOUND = byteArrayOf(0x6A, 0x82.toByte())
        val SW_WRONG_OFFSET = byteArrayOf(0x6B, 0)
        val SW_NOT_SUPPORTED = byteArrayOf(0x6D, 0)
    }
}
