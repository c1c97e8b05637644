/*
 * Stand-in for Realm's list adapter base (io.realm.RealmBaseAdapter), over the in-memory store in
 * Realm.kt: rows come from the collection and the list is redrawn after a change to its class.
 */
package io.realm

import android.widget.BaseAdapter

abstract class RealmBaseAdapter<T : RealmObject>(data: OrderedRealmCollection<T>?) : BaseAdapter() {
    var adapterData: OrderedRealmCollection<T>? = data

    init {
        (data as? RealmResults<T>)?.addChangeListener { _, _ -> notifyDataSetChanged() }
    }

    override fun getCount() = adapterData?.size ?: 0

    override fun getItem(position: Int): T? = adapterData?.get(position)

    override fun getItemId(position: Int) = position.toLong()
}
