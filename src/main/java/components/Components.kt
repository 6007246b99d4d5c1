/*
 * ComponentRegistry looks up single instances and sets by class, and getProvider wraps a lookup in
 * a Supplier that runs it only when called.
 */
package components

import java.util.function.Supplier

fun interface ComponentFactory {
    fun create(container: ComponentContainer): Any?
}

interface ComponentContainer

/** Components by class: single ones in [instances], sets in [sets]. */
@Suppress("UNCHECKED_CAST")
class ComponentRegistry(private val instances: Map<Class<*>, Any>, private val sets: Map<Class<*>, Set<*>>) : ComponentContainer {
    /**
     * A class with no entry yields null through the unchecked cast.
     */
    fun <T> get(type: Class<T>): T = instances[type] as T

    fun <T> getSet(type: Class<T>): Set<T> = (sets[type] ?: emptySet<T>()) as Set<T>

    fun <T> getProvider(type: Class<T>) = Supplier { get(type) }
}
