/*
 * Plain JUnit tests, run without Robolectric, that fix expected outputs for helper code in the SDK
 * package. They cover range, coercion and array extensions, a reversed list view, a Consensus that
 * must decide once when two threads propose together, exception suppression, ASN.1 encoding of
 * FacialTemplate and BerSequence with Bouncy Castle types, coroutine cancellation and context
 * helpers, and annotation and type model classes. Each test builds small inputs inline and checks
 * exact results, so a change in any helper's output shows up as a precise mismatch.
 */
package io.talbevo.sdk

import java.util.concurrent.CountDownLatch
import java.util.concurrent.CyclicBarrier
import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.ThreadContextElement
import org.bouncycastle.asn1.ASN1EncodableVector
import org.bouncycastle.asn1.ASN1Integer
import org.bouncycastle.asn1.DEROctetString
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class LibraryPiecesTest {

    @Test
    fun rangesAndCoercions() {
        assertEquals(listOf(3, 2, 1), 3.downTo(1).toList())
        assertEquals(listOf(0, 1, 2), 0.until(3).toList())
        // An end below the start gives an empty range; Int.MIN_VALUE checks that the bound does
        // not wrap around.
        assertTrue(0.until(Int.MIN_VALUE).isEmpty())
        // 9 is clamped to the upper bound 5, while a minimum greater than the maximum is rejected
        // with IllegalArgumentException.
        assertEquals(5, 9.coerceInRange(1, 5))
        assertThrows(IllegalArgumentException::class.java) { 1.coerceInRange(5, 1) }
        assertEquals(4L, 2L.coerceAtLeast(4L))
        assertEquals(3, 7.coerceAtMost(3))
    }

    @Test
    fun arrayHelpersGiveTheStandardLibrarysAnswers() {
        val words = arrayOf("b", "a", "c", "a")
        assertEquals(3, words.lastIndex())
        assertEquals(1, words.indexOf("a"))
        // A limit of 2 keeps "b" and "a", then adds "..." before the postfix, giving "<b|a|...>".
        assertEquals("<b|a|...>", words.joinToString("|", "<", ">", 2))
        assertEquals(listOf("B", "A", "C", "A"), words.map { it.uppercase() })
        assertEquals(listOf("a", "a", "b", "c"), words.sortedWith(naturalOrder()))
        assertEquals(setOf("b", "a", "c"), words.toSet())
        assertEquals(listOf("b", "a", "c", "a", "d"), words + arrayOf("d"))
        assertTrue("c" in words)
        // Null because the array has four elements, not exactly one.
        assertNull(words.singleOrNull())
        assertEquals("a", words.last())
        assertNull(emptyArray<String>().firstOrNull())
        assertThrows(NoSuchElementException::class.java) { emptyArray<String>().first() }
        assertNull(intArrayOf(1).getOrNull(1))
        assertEquals(listOf(1, 2), intArrayOf(1, 2).toList())
        assertArrayEquals(floatArrayOf(2f, 3f), floatArrayOf(1f, 2f, 3f).sliceArray(1..2), 0f)
        assertArrayEquals(floatArrayOf(1f, 2f), floatArrayOf(1f).plus(floatArrayOf(2f)), 0f)
        // copyInto writes [1, 2] starting at index 1 of a zeroed array of 3 and returns the
        // destination, giving [0, 1, 2].
        assertArrayEquals(byteArrayOf(0, 1, 2), byteArrayOf(1, 2).copyInto(ByteArray(3), 1))
        // Filling from index 1 to the end leaves index 0 at its default 0.
        val filled = IntArray(3).apply { fill(7, 1) }
        assertEquals(listOf(0, 7, 7), filled.asList())
        assertEquals(listOf("b", "a"), words.asSequence().take(2).toList())
        assertEquals(0..2, floatArrayOf(1f, 2f, 3f).indices)
    }

    @Test
    fun reversedListShowsItsDelegateInReverse() {
        val delegate = mutableListOf(1, 2, 3)
        // Traced: the view of [1, 2, 3] reads [3, 2, 1]; add(0, 4) at the front of the view
        // appends 4 to the delegate, giving [1, 2, 3, 4]; removeAt(1) in the view then removes 3,
        // leaving [1, 2, 4].
        val list = delegate.asReversedList()
        assertEquals(listOf(3, 2, 1), list.toList())
        list.add(0, 4)
        list.removeAt(1)
        assertEquals(listOf(1, 2, 4), delegate)
        // The view has size 3, so index 3 is out of range.
        assertThrows(IndexOutOfBoundsException::class.java) { list[3] }
    }

    @Test
    fun consensusDecidesOnceUnderTwoProposers() {
        val decisions = java.util.Collections.synchronizedList(mutableListOf<Any?>())
        // The barrier holds each proposer inside proposeDecision until both have arrived, so the
        // two proposals really overlap.
        val barrier = CyclicBarrier(2)
        val consensus = object : Consensus<String>() {
            override fun proposeDecision(affected: String): Any? {
                barrier.await()
                return affected
            }

            override fun onDecided(affected: String, failure: Any?) {
                decisions.add(failure)
            }
        }
        val done = CountDownLatch(2)
        listOf("first", "second").forEach { Thread { consensus.apply(it); done.countDown() }.start() }
        done.await()

        // Two proposals may record two callbacks, but every recorded value must be the same one
        // decision.
        assertEquals(1, decisions.toSet().size)
        // A later decide call must return the stored decision rather than "late".
        assertEquals(decisions[0], consensus.decide("late"))
        assertSame(consensus, consensus.key)
        assertFalse(consensus isBefore consensus)
        assertTrue(consensus.toString().startsWith(consensus.javaClass.simpleName + "@"))
    }

    @Test
    fun suppressionKeepsTheSecondFailure() {
        val cause = IllegalStateException("first")
        // After SuppressingStrategy attaches "second", suppressing the cause with itself must
        // neither throw nor add an entry, leaving only "second".
        SuppressingStrategy().addSuppressed(cause, RuntimeException("second"))
        SuppressionHelper.addSuppressed(cause, cause)
        assertEquals(listOf("second"), cause.suppressed.map { it.message })
    }

    @Test
    fun facialTemplateEncodesAndParsesBack() {
        // The record holds values such as -2 and 300, so the round trip checks signs and values
        // beyond one byte.
        val record = TemplateRecord(
            0, 2, arrayOf(arrayOf(shortArrayOf(1, -2))), arrayOf(arrayOf(shortArrayOf(3))), arrayOf(shortArrayOf(300, 4)), shortArrayOf(7, 8)
        )
        val template = FacialTemplate(arrayOf(shortArrayOf(1000, -1)), shortArrayOf(5), arrayOf(shortArrayOf(9)), shortArrayOf(6), intArrayOf(0, 2), arrayOf(record))

        // The template is encoded as DER and parsed back into a new object.
        val copy = FacialTemplate.fromObject(template.getEncoded("DER"))

        assertArrayEquals(shortArrayOf(1000, -1), copy.featureVectors[0])
        assertArrayEquals(shortArrayOf(6), copy.secondaryMeta)
        assertArrayEquals(intArrayOf(0, 2), copy.indices)
        assertArrayEquals(shortArrayOf(300, 4), copy.records[0].features[0])
        assertArrayEquals(shortArrayOf(-2), shortArrayOf(copy.records[0].firstNeighbours[0][0][1]))
        // Encoding the parsed copy must give byte-for-byte the same DER output as the original.
        assertArrayEquals(template.getEncoded("DER"), copy.getEncoded("DER"))
    }

    @Test
    fun berSequenceWrapsItsElementsInAnApplicationTag() {
        val elements = ASN1EncodableVector().apply {
            add(ASN1Integer(5))
            add(DEROctetString(byteArrayOf(1, 2)))
        }
        // The 7 is the byte count of the two encoded elements after it: 3 bytes for the integer
        // and 4 for the octet string.
        assertArrayEquals(
            byteArrayOf(0x7f, 0x61, 7, 2, 1, 5, 4, 2, 1, 2),
            BerSequence(0x61, elements).getEncoded("BER")
        )
        // An empty vector with tag 1 encodes to a single tag byte followed by length 0.
        assertArrayEquals(byteArrayOf(0x61, 0), BerSequence(1, ASN1EncodableVector()).getEncoded("BER"))
    }

    @Test
    fun coroutineCancellationEqualityAndCopy() {
        val job = Job()
        val cause = IllegalStateException("why")
        val cancellation = CoroutineCancellation("stop", cause, job)
        // Equality and hashCode depend on message, cause and job; a different Job makes two
        // cancellations unequal.
        assertEquals(cancellation, CoroutineCancellation("stop", cause, job))
        assertEquals(cancellation.hashCode(), CoroutineCancellation("stop", cause, job).hashCode())
        assertNotEquals(cancellation, CoroutineCancellation("stop", cause, Job()))
        assertSame(cause, cancellation.cause)
        // A copy whose cause is the original exists only when StackTraceMode is enabled; otherwise
        // the copy or its cause is null.
        assertEquals(if (StackTraceMode.isEnabled) cancellation else null, cancellation.createCopy()?.cause)
        assertTrue(cancellation.toString().endsWith("; job=$job"))
    }

    @Test
    fun coroutineHelpersRunABlockWithItsThreadContext() {
        val names = mutableListOf<String>()
        val element = object : ThreadContextElement<String>, CoroutineContext.Element {
            override val key = object : CoroutineContext.Key<ThreadContextElement<String>> {}
            override fun updateThreadContext(context: CoroutineContext): String {
                names.add("in")
                return "old"
            }

            override fun restoreThreadContext(context: CoroutineContext, oldState: String) {
                names.add("out:$oldState")
            }
        }
        var result: Result<Int>? = null
        val block: Function2<String, Continuation<Int>, Any?> = { receiver, _ -> receiver.length }
        // The block runs with receiver "four" and finishes at once with 4. The context element is
        // updated once before the block runs and restored once after it, receiving the "old" state
        // it returned.
        block.startCoroutine("four", Continuation(element) { result = it })
        assertEquals(listOf("in", "out:old"), names)
        assertEquals(4, result!!.getOrThrow())

        val coroutine = object : Coroutine<Int>(Continuation<Int>(EmptyCoroutineContext) {}) {
            override val context = EmptyCoroutineContext
            override fun resumeWith(result: Result<Int>) {}
            override fun makeCompleting(state: Any?) = state
        }
        // runInScope returns the block's value directly, and an exception thrown by the block
        // reaches the caller.
        assertEquals(2, coroutine.runInScope("ab") { receiver, _ -> receiver.length })
        assertThrows(IllegalStateException::class.java) { coroutine.runInScope("ab") { _, _ -> throw IllegalStateException() } }
    }

    @Test
    fun annotationAndTypeModels() {
        // Retention's own @Target annotation gives a real reflected annotation to model.
        val annotation = Retention::class.java.getAnnotation(Target::class.java)!!
        val reflected = ReflectAnnotationValue(annotation)
        assertEquals(ClassId("kotlin.annotation", "Target"), reflected.classId)
        assertEquals(reflected, ReflectAnnotationValue(annotation))
        // Target has exactly one argument, so single() also checks that no extra arguments are
        // reported.
        assertEquals(Name.identifier("allowedTargets"), reflected.arguments.single().name)

        val enumValue = EnumAnnotationValue(Name.identifier("retention"), AnnotationRetention.SOURCE)
        assertEquals(Name.identifier("retention") to Name.identifier("SOURCE"), enumValue.name to enumValue.entryName)
        assertEquals(ClassId("kotlin.annotation", "AnnotationRetention"), enumValue.enumClassId)

        val notNull = NullabilityQualifierWithMigrationStatus(NullabilityQualifier.NOT_NULL)
        // isNotNull holds by default and turns false once affectsTypeParameterBasedTypes is false,
        // even with a NOT_NULL qualifier.
        assertTrue(JavaDefaultQualifiers(notNull, emptyList()).isNotNull)
        assertFalse(JavaDefaultQualifiers(notNull, emptyList(), affectsTypeParameterBasedTypes = false).isNotNull)

        class TestType(override val isMarkedNullable: Boolean, override val supertypes: List<Type> = emptyList()) : Type
        // A nullable type with a non-null supertype passes the check, while one whose only
        // supertype is also nullable fails it.
        assertTrue(SubtypeChecker.isSubtype(TestType(true, listOf(TestType(false)))))
        assertFalse(SubtypeChecker.isSubtype(TestType(true, listOf(TestType(true)))))

        val unit = object : KotlinType {}
        val builtins = object : ModuleBuiltins {
            override val unitType = unit
            override val intType = object : KotlinType {}
            override val booleanType = object : KotlinType {}
        }
        val function = object : FunctionDescriptor {
            override val returnType = unit
            override val module = builtins
        }
        // The function returns unit, so UnitType matches and has nothing to explain, while IntType
        // gives its "must return Int" reason.
        assertTrue(TypeRule.UnitType.matches(function))
        assertNull(TypeRule.UnitType.explain(function))
        assertEquals("must return Int", TypeRule.IntType.explain(function))
    }
}
