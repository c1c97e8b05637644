/*
 * Keeps one Realm row per table name with that table's last sync time and a tablePK value.
 */
package com.pellenix.pda.mindyunscanning.model

import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey
import io.realm.annotations.Required

import java.util.Date

open class LastSyncTime:RealmObject() {
    @PrimaryKey
    @Required
    var tableName:String
    var lastUpdateTime:Date? = null
    var tablePK: String
    init {
        tableName = ""
        tablePK = ""
    }
}

/**
 * Because tableName is the primary key, this inserts a new row or overwrites the one for that
 * table. It must run inside a Realm write transaction, and it returns true whenever it completes.
 */
fun Realm.addLastSyncTime(tableName: String,updateTime:Date?,tablePK:String):Boolean{
    val t = LastSyncTime()
    t.tableName = tableName
    t.lastUpdateTime = updateTime
    t.tablePK = tablePK
    copyToRealmOrUpdate(t)
    return true
}
