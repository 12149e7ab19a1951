/*
 * Small support types and helpers for the library code: marker interfaces, exception-suppression
 * helpers, identity symbols, and index mapping for reversed lists. updateThreadContext and
 * restoreThreadContext must be called as a pair: the first returns the states that the second
 * undoes, in reverse order. The annotation and type models are plain holders, apart from
 * SupertypeSearch, which walks Type.supertypes breadth first, with lowerBound supplying a flexible
 * type's lower end.
 */
package io.talbevo.sdk

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.jvm.internal.CoroutineStackFrame
import kotlinx.coroutines.ThreadContextElement

/*
 * The types and functions that the library pieces (arrays, coroutines, consensus,
 * suppression, annotation and type models) use.
 */

interface Item
interface ItemContainer
interface ScanState
interface Named
interface Owned
interface Rule
interface Marker
interface Scoped
abstract class TargetBase
abstract class ConstantValueBase

object StackTraceMode {
    /**
     * desiredAssertionStatus is true only when assertions are enabled for that class.
     */
    val isEnabled: Boolean = CoroutineCancellation::class.java.desiredAssertionStatus()
}

open class BaseSuppressionHelper {
    companion object {
        @JvmStatic
        fun addSuppressed(target: Throwable, exception: Throwable) {
            // Throwable.addSuppressed throws IllegalArgumentException when an exception is added
            // to itself, and the identity check avoids that.
            if (target !== exception) target.addSuppressed(exception)
        }
    }
}

open class PlatformSuppressingStrategy {
    open fun addSuppressed(cause: Throwable, exception: Throwable) = BaseSuppressionHelper.addSuppressed(cause, exception)
}

/**
 * The marker of a consensus that has not decided yet.
 */
val NO_DECISION: Any = Symbol("NO_DECISION")

/**
 * This follows whether assertions are enabled for Consensus.
 */
val assertionsEnabled: Boolean = Consensus::class.java.desiredAssertionStatus()

/**
 * Symbols are compared by identity, and NO_DECISION prints as <NO_DECISION>.
 */
private class Symbol(val name: String) {
    override fun toString() = "<$name>"
}

val Any.simpleClassName: String get() = javaClass.simpleName

/**
 * This is the identity hash in hex, so 255 prints as ff.
 */
val Any.hexAddress: String get() = Integer.toHexString(System.identityHashCode(this))

/**
 * A reversed list shows its delegate in reverse: element i is the delegate's element
 * size - 1 - i, and insertion position i is the delegate's position size - i.
 */
fun List<*>.reverseElementIndex(index: Int): Int =
    if (index in 0 until size) size - 1 - index else throw IndexOutOfBoundsException("Element index $index must be in range [0, ${size - 1}].")

/**
 * For a list of size 5, position 0 maps to 5 and position 5 maps to 0, while 6 throws; element
 * indexes map 0 to 4.
 */
fun List<*>.reversePositionIndex(index: Int): Int =
    if (index in 0..size) size - index else throw IndexOutOfBoundsException("Position index $index must be in range [0, $size].")

class CompletedExceptionally(val cause: Throwable)

/**
 * A coroutine's completion, as runInScope drives it.
 */
abstract class Coroutine<in T>(val uCont: Continuation<*>) : Continuation<T> {
    abstract fun makeCompleting(state: Any?): Any?
}

val COMPLETING_WAITING_CHILDREN: Any = Symbol("COMPLETING_WAITING_CHILDREN")

/**
 * Installs the context's thread-context elements on this thread; the result restores them.
 */
@Suppress("UNCHECKED_CAST")
fun updateThreadContext(context: CoroutineContext, countOrElement: Any?): Any? =
    context.fold(ArrayList<Pair<ThreadContextElement<Any?>, Any?>>()) { states, element ->
        if (element is ThreadContextElement<*>) {
            val threadElement = element as ThreadContextElement<Any?>
            // Each element's updateThreadContext returns the state it replaced, and that state is
            // kept paired with its element in context order.
            states.add(threadElement to threadElement.updateThreadContext(context))
        }
        states
    }

/**
 * The pairs are undone last-first, so nested elements are restored in reverse; oldState must be
 * the list returned by updateThreadContext, or the cast throws ClassCastException.
 */
@Suppress("UNCHECKED_CAST")
fun restoreThreadContext(context: CoroutineContext, oldState: Any?) {
    (oldState as List<Pair<ThreadContextElement<Any?>, Any?>>).asReversed().forEach { (element, state) ->
        element.restoreThreadContext(context, state)
    }
}

fun <T> Continuation<T>.wrapForResume(): Continuation<T> = this

fun Throwable.recoverStackTrace(frame: CoroutineStackFrame): Throwable = this

/**
 * A CompletedExceptionally state yields its cause, and any other value, null included, is returned
 * unchanged.
 */
fun Any?.unboxState(): Any? = if (this is CompletedExceptionally) cause else this

/*
 * Annotation and type models that a caller hands in.
 */
class Name private constructor(val identifier: String) {
    /**
     * Names are equal when their identifiers are, so two Name.identifier("value") calls give equal
     * names.
     */
    override fun equals(other: Any?) = other is Name && other.identifier == identifier
    override fun hashCode() = identifier.hashCode()
    override fun toString() = identifier

    companion object {
        fun identifier(name: String) = Name(name)
    }
}

data class ClassId(val packageName: String, val className: String)

object ClassIdUtils {
    /**
     * A class without a package gets "", and a nested class keeps its $ form: java.util.Map$Entry
     * gives ClassId("java.util", "Map$Entry").
     */
    fun fromClass(type: Class<*>) = ClassId(type.`package`?.name ?: "", type.name.substringAfterLast('.'))
}

val Class<*>.classId: ClassId get() = ClassIdUtils.fromClass(this)

abstract class AnnotationArgument(open val name: Name)

interface EnumValue {
    val enumClassId: ClassId
}

class ReflectClass(val type: Class<*>)

interface AnnotationArgumentModel {
    val name: Name
    val value: Any?
}

object ReflectAnnotationArgument {
    fun create(value: Any?, name: Name): AnnotationArgumentModel = object : AnnotationArgumentModel {
        override val name = name
        override val value = value
    }
}

interface AnnotationModel {
    val classId: ClassId
    val annotationClass: ReflectClass
    val arguments: Collection<AnnotationArgumentModel>
}

interface AnnotationDescriptor
interface ConstantValue<out T> {
    val value: T
}

interface StorageManager {
    fun <T> createLazyValue(computable: () -> T): Lazy<T>
}

interface LazyJavaResolverContext {
    val storageManager: StorageManager
}

abstract class LazyAnnotationDescriptor(val c: LazyJavaResolverContext, val annotation: AnnotationDescriptor, val fqName: String) {
    /**
     * This returns the annotation descriptor itself.
     */
    val argument: Any? get() = annotation
    abstract val allValueArguments: Map<Name, ConstantValue<*>>
}

object StandardNames {
    object FqNames {
        const val annotationFqName = "kotlin.Annotation"
    }
}

object AnnotationArgumentMapper {
    /**
     * Null maps to null, and any other argument is wrapped unchanged.
     */
    fun mapArgument(argument: Any?): ConstantValue<*>? = argument?.let { object : ConstantValue<Any> { override val value = it } }
}

object AnnotationArgumentNames {
    val argumentName = Name.identifier("value")
}

enum class NullabilityQualifier { NULLABLE, NOT_NULL, FORCE_FLEXIBILITY }

data class NullabilityQualifierWithMigrationStatus(val qualifier: NullabilityQualifier, val isForWarningOnly: Boolean = false)

enum class AnnotationQualifierApplicabilityType { METHOD_RETURN_TYPE, VALUE_PARAMETER, FIELD, TYPE_USE, TYPE_PARAMETER_BOUNDS, TYPE_PARAMETER }

interface KotlinTypeRef
interface KotlinType

/**
 * A type as the subtype checker sees it: its nullability, its supertypes, and the lower bound of
 * a flexible type.
 */
interface Type {
    val isMarkedNullable: Boolean
    val supertypes: List<Type>
    /**
     * A null lower bound means the type is its own lower bound, the fallback that lowerBound
     * applies.
     */
    val lowerBound: Type? get() = null
}

interface ModuleBuiltins {
    val unitType: KotlinType
    val intType: KotlinType
    val booleanType: KotlinType
}

interface FunctionDescriptor {
    val returnType: KotlinType?
    val module: ModuleBuiltins
}

interface TypeChecker {
    val description: String
    fun matches(functionDescriptor: FunctionDescriptor): Boolean
    /**
     * The result is null when the function matches; otherwise it is the checker's description.
     */
    fun explain(functionDescriptor: FunctionDescriptor): String? = if (matches(functionDescriptor)) null else description
}

class CheckerContext(val errorTypesEqualToAnything: Boolean, val stubTypesEqualToAnything: Boolean)

object ClassicTypeSystem {
    fun newCheckerContext(errorTypesEqualToAnything: Boolean, stubTypesEqualToAnything: Boolean) =
        CheckerContext(errorTypesEqualToAnything, stubTypesEqualToAnything)
}

object CheckerState {
    enum class SupertypeMode { LowerBound, UpperBound }
}

/**
 * Searches a type and its supertypes, breadth first, for one that is not nullable.
 */
object SupertypeSearch {
    fun hasSupertype(context: CheckerContext, type: Type, mode: CheckerState.SupertypeMode): Boolean {
        val seen = HashSet<Type>()
        val queue = ArrayDeque(listOf(type))
        while (queue.isNotEmpty()) {
            // In LowerBound mode, each queued type is replaced by its lower bound before it is
            // checked.
            val next = queue.removeFirst().let { if (mode == CheckerState.SupertypeMode.LowerBound) lowerBound(it) else it }
            // The seen set relies on Type's equals and hashCode, so cycles and shared supertypes
            // are visited once.
            if (!seen.add(next)) continue
            // A nullable T whose supertype is a non-nullable Any returns true on the second step;
            // if every reachable type is nullable, the search ends false.
            if (!next.isMarkedNullable) return true
            queue.addAll(next.supertypes)
        }
        return false
    }
}

fun lowerBound(type: Type): Type = type.lowerBound ?: type

/**
 * A protobuf-lite message with extensions.
 */
interface LiteMessage {
    interface ExtensionField<M, T>

    interface Extendable<M : Extendable<M>> {
        fun <T> hasExtension(extension: ExtensionField<M, T>): Boolean
        fun <T> getExtension(extension: ExtensionField<M, T>): T
        /**
         * Repeated extensions are read by count and index through getRepeatedExtension.
         */
        fun <T> getExtensionCount(extension: ExtensionField<M, List<T>>): Int
        fun <T> getRepeatedExtension(extension: ExtensionField<M, List<T>>, index: Int): T
    }
}
