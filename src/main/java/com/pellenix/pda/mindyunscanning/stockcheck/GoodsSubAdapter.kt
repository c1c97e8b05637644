/*
 * Lists the goods lines of a stock-check bill. Each row is coloured by how its counted amount
 * compares with its book amount, and one chosen row can be highlighted. getPos stores the chosen
 * key in currentAutoPK, and getView compares every row's autoPK against it, so the highlight
 * appears only once the list redraws. Rows reuse their ViewHolder through the view tag.
 */
package com.pellenix.pda.mindyunscanning.stockcheck

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.TextView

import com.pellenix.pda.mindyunscanning.R
import com.pellenix.pda.mindyunscanning.model.Bill_StockCheckSub

import io.realm.OrderedRealmCollection
import io.realm.RealmBaseAdapter

class GoodsSubAdapter(realmResults: OrderedRealmCollection<Bill_StockCheckSub>) : RealmBaseAdapter<Bill_StockCheckSub>(realmResults),ListAdapter {
    class ViewHolder(viewItem: View) {
        var labGoods: TextView = viewItem.findViewById<TextView>(R.id.labGoods)
        var labSKU: TextView = viewItem.findViewById<TextView>(R.id.labSKU)
        var labQty: TextView = viewItem.findViewById<TextView>(R.id.labQty)
        var labBarcode: TextView = viewItem.findViewById<TextView>(R.id.labBarCode)
        var labAccQty: TextView = viewItem.findViewById<TextView>(R.id.labAccQty)
        var labAccTitle: TextView = viewItem.findViewById<TextView>(R.id.labAccTitle)
    }

    /**
     * Holds the key of the highlighted row. Only getPos changes it.
     */
    var currentAutoPK = "";
    // Marks the row with this key as current and returns its position, or -1 if absent
    fun getPos(autoPK: String): Int {
        // The key is stored even when no row matches, so a row with that key that appears later is
        // still highlighted.
        currentAutoPK = autoPK;
        var pos = 0;
        // A null adapterData throws here. The scan is linear, and with duplicate keys the first
        // match wins.
        for (item in adapterData!!){
            if(item.autoPK.equals(autoPK)){
                return pos;
            }
            pos++;
        }
        return  -1;

    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {

        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = LayoutInflater.from(parent.context).inflate(R.layout.activity_goods_info_item, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        if (adapterData != null) {
            val item = adapterData!![position]
            // goods, color and size are nullable, and a missing one is printed as the text "null"
            // by the string template.
            holder.labGoods.text = "${item.goods?.goodsCode} ${item.goods?.goodsName}"
            holder.labSKU.text = "规格:${item.color?.colorName} ${item.size?.sizeName}"
            // Book quantity and colour coding apply only to rows checked against a backup
            // sub-list.
            if(item.isChkFromBakSub) {
                holder.labAccQty.visibility = View.VISIBLE
                holder.labAccTitle.visibility = View.VISIBLE
                // An isOutRangeGoods value of 1 blanks the title, puts a fixed label in the
                // quantity field and sets the error background.
                if (item.isOutRangeGoods == 1) {
                    holder.labAccTitle.text = ""
                    holder.labAccQty.text = "范围外"
                    view.setBackgroundResource(R.color.color_PelleNix_Error_Background)

                } else {
                    holder.labAccTitle.text = "账面"
                    holder.labAccQty.text = "${item.accAmount}"

                    // For example, with accAmount 5, amount 5 gives the success colour, 7 gives
                    // the warning colour and 3 gives the plain background.
                    if (item.amount == item.accAmount) {
                        view.setBackgroundResource(R.color.color_PelleNix_Success_Background)
                    } else if (item.amount > item.accAmount) {
                        view.setBackgroundResource(R.color.color_PelleNix_Warning_background)
                    } else {
                        view.setBackgroundResource(R.color.color_PelleNix_Background)
                    }
                }
            }
            else{
                // INVISIBLE keeps the fields' space so rows keep the same layout. The background
                // is reset because a recycled row may still carry an earlier colour.
                holder.labAccQty.visibility = View.INVISIBLE
                holder.labAccTitle.visibility = View.INVISIBLE
                view.setBackgroundResource(R.color.color_PelleNix_Background)
            }
            holder.labQty.text = "${item.amount}"
            holder.labBarcode.text = "${item.barcode}"
            // This runs last, so the highlight overrides any status colour set above.
            if(item.autoPK.equals(currentAutoPK))
                view.setBackgroundResource(R.color.color_PelleNix_LightPrimary)
        }
        return view
    }


}
