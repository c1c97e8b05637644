/*
 * Exports a bill's counted barcodes to a text file. saveBarCodeToFile reads detail rows with the
 * given bill code from both the stock-check and the ship-check tables in the default Realm. It
 * keeps rows with a positive count and writes them as barcode,amount lines.
 */
package com.pellenix.pda.mindyunscanning.Utils

import android.util.Log
import com.pellenix.pda.mindyunscanning.PelleNixApp
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck_Sub
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheckSub
import io.realm.Realm
import java.io.File

object FileUtils {
    /**
     * Writes one line "barcode,amount" per counted row of the bill (stock check or ship check)
     * into <external files folder>/<billCode>.txt.
     */
    fun saveBarCodeToFile(billCode: String): FileSaveStatusEnum {
        // The Realm opened here is closed in finally on every path, including failure.
        val realm = Realm.getDefaultInstance()
        try {
            // Both tables are queried for every code; a code found in only one yields lines from
            // that one, and a code in neither writes an empty file.
            val stockLines = realm.where(Bill_StockCheckSub::class.java).equalTo("billCode", billCode)
                .findAll().filter { it.amount > 0 }.map { "${it.barcode},${it.amount}" }
            val shipLines = realm.where(Bill_ShipCheck_Sub::class.java).equalTo("billCode", billCode)
                .findAll().filter { it.shipAmount > 0 }.map { "${it.barcode},${it.shipAmount}" }
            val file = File(PelleNixApp.instance().getExternalFilesDir(null), "$billCode.txt")
            // Lines are joined with CRLF and have no trailing newline; writeText replaces any
            // earlier file of that name.
            file.writeText((stockLines + shipLines).joinToString("\r\n"))
            return FileSaveStatusEnum.Success
        } catch (e: Exception) {
            Log.e("saveBarCodeToFile", e.localizedMessage ?: e.toString())
            return FileSaveStatusEnum.Failed
        } finally {
            realm.close()
        }
    }
}
