/*
 * Stand-in for Realm's queries and collections (io.realm), part of the in-memory store in
 * Realm.kt: conditions on fields and dotted link paths, sorting, limits, live results that are
 * read again on every access, lists and objects that can be deleted from the store.
 */
package io.realm

import java.util.AbstractList

enum class Sort { ASCENDING, DESCENDING }

abstract class RealmObject {
    @Transient
    internal var realmStore: RealmStore? = null

    fun deleteFromRealm() = checkNotNull(realmStore) { "Object is not managed by Realm." }.remove(this)
}

open class RealmList<E> : ArrayList<E>() {
    /**
     * Unlike Realm, which throws on an unmanaged list and returns a Boolean, this stub returns
     * nothing and always clears the list.
     */
    fun deleteAllFromRealm() {
        forEach { (it as? RealmObject)?.realmStore?.remove(it) }
        clear()
    }
}

interface OrderedRealmCollection<E> : List<E>

fun interface OrderedRealmCollectionChangeListener<T> {
    fun onChange(results: T, changeSet: Any?)
}

class RealmQuery<E : RealmObject>(private val realm: Realm, private val clazz: Class<E>) {
    private val conditions = mutableListOf<(E) -> Boolean>()
    private var order: Comparator<E>? = null
    private var limit = Long.MAX_VALUE

    fun equalTo(field: String, value: Any?) = apply { conditions.add { valueAt(it, field) == value } }

    fun notEqualTo(field: String, value: Any?) = apply { conditions.add { valueAt(it, field) != value } }

    fun sort(field: String, sortOrder: Sort = Sort.ASCENDING) = apply {
        val ascending = compareBy<E, Comparable<Any>?>(nullsFirst()) { valueAt(it, field) as Comparable<Any>? }
        order = if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()
    }

    /**
     * Realm throws IllegalArgumentException for a limit below 1; here 0 yields no rows and a
     * negative limit fails only once rows are read.
     */
    fun limit(limit: Long) = apply { this.limit = limit }

    fun findAll() = RealmResults(realm, clazz) { evaluate() }

    fun findFirst(): E? = evaluate().firstOrNull()

    fun count() = evaluate().size.toLong()

    private fun evaluate(): List<E> {
        val rows = realm.store.all(clazz).filter { row -> conditions.all { it(row) } }
        return (order?.let { rows.sortedWith(it) } ?: rows).take(minOf(limit, Int.MAX_VALUE.toLong()).toInt())
    }

    private fun valueAt(obj: Any?, path: String): Any? = path.split(".").fold(obj) { current, name ->
        current?.let { target -> RealmStore.fields(target.javaClass).first { it.name == name }.get(target) }
    }
}

class RealmResults<E : RealmObject> internal constructor(
    private val realm: Realm,
    private val clazz: Class<E>,
    private val query: () -> List<E>
) : AbstractList<E>(), OrderedRealmCollection<E> {
    override val size: Int get() = query().size

    override fun get(index: Int) = query()[index]

    override fun iterator() = query().toMutableList().iterator()

    fun deleteAllFromRealm(): Boolean {
        val rows = query()
        rows.forEach { it.deleteFromRealm() }
        return rows.isNotEmpty()
    }

    fun addChangeListener(listener: OrderedRealmCollectionChangeListener<RealmResults<E>>) =
        realm.store.listen(realm, clazz) { listener.onChange(this, null) }
}
