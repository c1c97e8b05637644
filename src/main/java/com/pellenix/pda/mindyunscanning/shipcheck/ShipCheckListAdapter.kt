/*
 * Binds each stored ship-check bill to a row of activity_bill_item, with RealmBaseAdapter
 * supplying the collection and ViewHolder caching the four text views of each inflated row so
 * recycled rows skip findViewById.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.TextView
import com.pellenix.pda.mindyunscanning.R
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck
import io.realm.OrderedRealmCollection
import io.realm.RealmBaseAdapter

class ShipCheckListAdapter(realmResults: OrderedRealmCollection<Bill_ShipCheck>) : RealmBaseAdapter<Bill_ShipCheck>(realmResults), ListAdapter {
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view: View
        var holder : ViewHolder
        // A row is inflated only when no recycled view is given; its holder is stored as the tag
        // so later reuse can fetch it.
        if (convertView == null){
            view = LayoutInflater.from(parent.context).inflate(R.layout.activity_bill_item, parent, false);
            holder = ViewHolder(view)

            view.setTag(holder);


        }
        else{
            view = convertView
            holder = view.tag as ViewHolder;

        }

        // bind the bill at this position to the row views
        // adapterData can be null; the row is then returned without rebinding and keeps whatever
        // text a recycled view had.
        adapterData?.let {
            var bill = it.get(position);
            holder.titleView.text = "${bill.billCode} ${bill.outStock}";
            holder.dateView.text = "${bill.description}";

            holder.descView.text = "应发:${bill.shouldAmount}件 已发:${bill.amount}";

            // Status shows "已核对" only for bills marked sendComplete and is blanked otherwise,
            // since a recycled row may still hold an earlier value.
            holder.scanView.text = if(bill.sendComplete) "已核对" else ""

        }

        return view
    }

    class ViewHolder(viewItem: View){
        var titleView: TextView
        var descView: TextView
        var dateView: TextView
        var scanView: TextView

        init {
            titleView = viewItem.findViewById<TextView>(R.id.title)
            descView = viewItem.findViewById<TextView>(R.id.desc)
            dateView = viewItem.findViewById<TextView>(R.id.labDate)
            scanView = viewItem.findViewById<TextView>(R.id.labStatus)
        }
    }

}
