/*
 * Binds a Realm-backed collection of Bill_ShipCheck_Sub rows to list item views, showing goods,
 * SKU, shipped and expected quantities and barcode. getPos records an autoPK and returns that
 * row's index. getView compares each row's autoPK with the recorded value to highlight that row,
 * so a highlight shows only once views are rebound after getPos.
 */
package com.pellenix.pda.mindyunscanning.shipcheck

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListAdapter
import android.widget.TextView

import com.pellenix.pda.mindyunscanning.R
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck_Sub

import io.realm.OrderedRealmCollection
import io.realm.RealmBaseAdapter

class ShipCheckGoodsSubAdapter (
        realmResults: OrderedRealmCollection<Bill_ShipCheck_Sub>
):
        RealmBaseAdapter<Bill_ShipCheck_Sub>(realmResults), ListAdapter {

    class ViewHolder(viewItem: View) {
        var labGoods: TextView = viewItem.findViewById(R.id.labGoods)
        var labSKU: TextView = viewItem.findViewById(R.id.labSKU)
        var labQty: TextView = viewItem.findViewById(R.id.labQty)
        var labBarcode: TextView = viewItem.findViewById(R.id.labBarCode)

        var labAccQty: TextView = viewItem.findViewById(R.id.labAccQty)
        var labAccTitle: TextView = viewItem.findViewById(R.id.labAccTitle)
        var labQtyTitle: TextView = viewItem.findViewById(R.id.labQtyTitle)
    }

    /**
     * Set by getPos even when no row matches, so the highlight clears on the next rebind.
     */
    var currentAutoPK:String = ""
    /**
     * Linear scan that returns the first matching index, or -1 when none matches.
     */
    fun getPos(autoPK:String): Int {
        currentAutoPK = autoPK;
        var pos:Int = -1;
        adapterData!!.forEachIndexed { index, bill_ShipCheck_Sub ->
            if (bill_ShipCheck_Sub.autoPK == autoPK) {
                pos = index;
                // Non-local return leaves getPos at the first match, so duplicate keys resolve to
                // the earliest index.
                return pos;
            }
        }
        return pos
    }

    override fun getView(position: Int, contentView: View?, parent: ViewGroup): View {
        var view:View;
        val holder:ViewHolder;

        if(contentView == null) {
            view = LayoutInflater.from(parent.context)
                    .inflate(R.layout.activity_goods_info_item, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = contentView
            // A recycled view reuses its holder from the tag instead of repeating findViewById.
            holder = view.tag as ViewHolder
        }

        // Each bound property is set on every call, because a recycled view keeps text, visibility
        // and background from its previous row.
        holder.labQtyTitle.text = "实发";
        if (adapterData != null) {
            val item = adapterData!![position]
            holder.labGoods.text = "${item.goods?.goodsCode} ${item.goods?.goodsName}"
            holder.labSKU.text = "规格:${item.color?.colorName} ${item.size?.sizeName}"

            holder.labAccQty.visibility = View.VISIBLE;
            holder.labAccTitle.visibility = View.VISIBLE;
            holder.labAccTitle.text = "应发";
            holder.labAccQty.text = item.shouldAmount.toString();
            // Default first; shipped 5 versus expected 3 gives the error colour, 3 versus 3
            // success, 2 versus 3 the default.
            view.setBackgroundResource(R.color.color_PelleNix_Background)
            if (item.shipAmount > item.shouldAmount) {
                view.setBackgroundResource(R.color.color_PelleNix_Error_Background)
            }
            else if (item.shipAmount == item.shouldAmount) {
                view.setBackgroundResource(R.color.color_PelleNix_Success_Background)
            }
            else if (item.shipAmount < item.shouldAmount) {
                view.setBackgroundResource(R.color.color_PelleNix_Background)
            }
            holder.labQty.text = item.shipAmount.toString()
            holder.labBarcode.text = item.barcode.toString()

            // Applied last, so the selected row's highlight overrides the quantity colour.
            if (item.autoPK == currentAutoPK) {
                view.setBackgroundResource(R.color.color_PelleNix_LightPrimary)
            }
        }
        return view;
    }

}
