/*
 * Binds each stock-check bill from a Realm collection into a list row inflated from the bill item
 * layout. RealmBaseAdapter supplies adapterData, and getView reuses a recycled row when one is
 * given. The row's ViewHolder is kept in the view tag, so the four TextView lookups run only when
 * a row is inflated.
 */
package com.pellenix.pda.mindyunscanning.stockcheck

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.TextView

import com.pellenix.pda.mindyunscanning.R
import com.pellenix.pda.mindyunscanning.formatDate
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheck

import io.realm.OrderedRealmCollection
import io.realm.RealmBaseAdapter

class BillListAdapter(realmResults: OrderedRealmCollection<Bill_StockCheck>) : RealmBaseAdapter<Bill_StockCheck>(realmResults),ListAdapter {
    class ViewHolder(viewItem: View) {
        var titleView: TextView = viewItem.findViewById<TextView>(R.id.title)
        var descView: TextView = viewItem.findViewById<TextView>(R.id.desc)
        var dateView: TextView = viewItem.findViewById<TextView>(R.id.labDate)
        var scanView: TextView = viewItem.findViewById<TextView>(R.id.labStatus)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val holder: ViewHolder
        // A non-null convertView must carry the ViewHolder stored at inflation, or the cast below
        // throws.
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.activity_bill_item, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        // When adapterData is null the row is returned unchanged, so a recycled row keeps its
        // earlier text.
        if (adapterData != null) {
            val item = adapterData!![position]
            holder.titleView.text = item.billCode + ' ' + item.stockCode+' '+item.stockName
            holder.descView.text = "范围:"+item.goodsCaption
            holder.dateView.text = "截止日期:" + formatDate(item.checkBillDate)
            // Uploaded bills show only a fixed label. Other bills show a label followed by
            // checkQty, so a checkQty of 12 ends in "12".
            holder.scanView.text = if (item.isUpload) "已上传" else "已扫描:" + item.checkQty
        }
        return view
    }



}
