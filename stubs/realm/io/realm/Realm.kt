/*
 * Stand-in for the Realm database (io.realm): Realm's native engine cannot load on a JVM, so this
 * is a small in-memory object store with only the members the app calls. One store per
 * configuration name, shared by all threads; one writer at a time; a cancelled transaction
 * restores what it wrote; change listeners are told on the main looper after a commit that
 * changed their class. A new Application (a new process) starts with empty stores.
 */
package io.realm

import android.content.Context
import android.os.Handler
import android.os.Looper
import io.realm.annotations.PrimaryKey
import java.io.Closeable
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import java.util.concurrent.locks.ReentrantLock

class RealmConfiguration private constructor(val name: String) {
    val path: String get() = "memory://$name"

    class Builder {
        private var name = "default.realm"
        fun name(name: String) = apply { this.name = name }
        /**
         * The migration and schema-version options are ignored here, whereas Realm records them in
         * the configuration it builds.
         */
        fun deleteRealmIfMigrationNeeded() = this
        fun schemaVersion(version: Long) = this
        fun build() = RealmConfiguration(name)
    }
}

internal class RealmStore {
    private val tables = HashMap<Class<*>, MutableList<RealmObject>>()
    private val writeLock = ReentrantLock()
    private var snapshot: Map<Class<*>, List<Pair<RealmObject, List<Any?>>>> = emptyMap()
    private val listeners = mutableListOf<Triple<Realm, Class<*>, () -> Unit>>()

    val inTransaction get() = writeLock.isHeldByCurrentThread

    @Synchronized
    fun <E> all(clazz: Class<E>): List<E> = tables[clazz].orEmpty().map { clazz.cast(it) }

    @Synchronized
    fun add(obj: RealmObject): RealmObject {
        check(inTransaction) { "Cannot modify managed objects outside of a write transaction." }
        val table = tables.getOrPut(obj.javaClass) { mutableListOf() }
        val key = primaryKey(obj.javaClass)
        val existing = table.firstOrNull { it === obj || (key != null && key.get(it) == key.get(obj)) }
        if (existing == null) {
            table.add(obj)
            obj.realmStore = this
            return obj
        }
        if (existing !== obj) fields(obj.javaClass).forEach { it.set(existing, it.get(obj)) }
        return existing
    }

    @Synchronized
    fun remove(obj: RealmObject) {
        tables[obj.javaClass]?.removeIf { it === obj }
        obj.realmStore = null
    }

    fun begin() {
        check(!inTransaction) { "The Realm is already in a write transaction." }
        writeLock.lock()
        synchronized(this) { snapshot = tables.mapValues { (_, rows) -> rows.map { it to values(it) } } }
    }

    fun commit() {
        val changed = synchronized(this) {
            (tables.keys + snapshot.keys).filter { cls ->
                val before = snapshot[cls].orEmpty()
                val now = tables[cls].orEmpty()
                before.size != now.size || before.zip(now).any { (old, obj) -> old.first !== obj || old.second != values(obj) }
            }.toSet()
        }
        writeLock.unlock()
        val handler = Handler(Looper.getMainLooper())
        synchronized(listeners) { listeners.filter { it.second in changed } }.forEach { handler.post(it.third) }
    }

    fun cancel() {
        synchronized(this) {
            tables.clear()
            snapshot.forEach { (cls, rows) ->
                tables[cls] = rows.mapTo(mutableListOf()) { (obj, saved) ->
                    fields(cls).zip(saved).forEach { (field, value) ->
                        if (value is List<*>) (field.get(obj) as MutableList<Any?>).apply { clear(); addAll(value) }
                        else field.set(obj, value)
                    }
                    obj.realmStore = this
                    obj
                }
            }
        }
        writeLock.unlock()
    }

    fun listen(realm: Realm, clazz: Class<*>, listener: () -> Unit) = synchronized(listeners) { listeners.add(Triple(realm, clazz, listener)) }

    fun forget(realm: Realm) = synchronized(listeners) { listeners.removeIf { it.first === realm } }

    private fun values(obj: RealmObject) = fields(obj.javaClass).map { f -> f.get(obj).let { if (it is List<*>) ArrayList(it) else it } }

    companion object {
        private val stores = HashMap<String, RealmStore>()
        private var application: Context? = null

        @Synchronized
        fun reset(context: Context) {
            if (application !== context.applicationContext) stores.clear()
            application = context.applicationContext
        }

        @Synchronized
        fun of(name: String) = stores.getOrPut(name) { RealmStore() }

        fun fields(clazz: Class<*>): List<Field> = generateSequence<Class<*>>(clazz) { it.superclass }
            .takeWhile { it != RealmObject::class.java && it != Any::class.java }
            .flatMap { it.declaredFields.asSequence() }
            .filter { !Modifier.isStatic(it.modifiers) && !Modifier.isTransient(it.modifiers) }
            .onEach { it.isAccessible = true }
            .toList()

        fun primaryKey(clazz: Class<*>) = fields(clazz).firstOrNull { it.isAnnotationPresent(PrimaryKey::class.java) }
    }
}

class Realm private constructor(private val configuration: RealmConfiguration) : Closeable {
    internal val store = RealmStore.of(configuration.name)

    val isInTransaction: Boolean get() = store.inTransaction

    fun <E : RealmObject> where(clazz: Class<E>) = RealmQuery(this, clazz)

    fun beginTransaction() = store.begin()

    fun commitTransaction() = store.commit()

    fun cancelTransaction() = store.cancel()

    /**
     * When an object with this primary key already exists, this stub copies the new object's
     * fields onto it and returns the unstored new object. Realm instead throws
     * RealmPrimaryKeyConstraintException.
     */
    fun <E : RealmObject> createObject(clazz: Class<E>, primaryKeyValue: Any?): E {
        val obj = clazz.getDeclaredConstructor().newInstance()
        RealmStore.primaryKey(clazz)?.set(obj, primaryKeyValue)
        store.add(obj)
        return obj
    }

    @Suppress("UNCHECKED_CAST")
    fun <E : RealmObject> copyToRealmOrUpdate(obj: E): E = store.add(obj) as E

    fun <E : RealmObject> copyToRealmOrUpdate(objects: Iterable<E>): List<E> = objects.map { copyToRealmOrUpdate(it) }

    fun insertOrUpdate(obj: RealmObject?) {
        obj?.let { store.add(it) }
    }

    fun insertOrUpdate(objects: Collection<RealmObject>) = objects.forEach { store.add(it) }

    /**
     * Only drops this instance's listeners; Realm closes the instance, and using it afterwards
     * throws.
     */
    override fun close() {
        store.forget(this)
    }

    companion object {
        private var defaultConfiguration: RealmConfiguration? = null

        @JvmStatic
        fun init(context: Context) = RealmStore.reset(context)

        @JvmStatic
        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        @JvmStatic
        fun getDefaultConfiguration() = defaultConfiguration

        @JvmStatic
        fun getDefaultInstance() = Realm(checkNotNull(defaultConfiguration) { "Call `Realm.init(Context)` before calling this method." })
    }
}
