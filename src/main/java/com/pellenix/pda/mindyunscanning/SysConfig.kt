package com.pellenix.pda.mindyunscanning

import com.google.gson.annotations.SerializedName

/**
 * Holds system settings read from JSON; each annotated field is matched to the exact JSON key
 * named in its annotation, so renaming a property leaves its key unchanged.
 */
data class SysConfig constructor(var initOK: Boolean) {
    @SerializedName(value = "dbversion")
    var dbVersion:String="";

    /**
     * Wholesale and ship-in each have a matching set of three settings: enable check, allow-more
     * mode, deny-less flag.
     */
    @SerializedName(value = "sys_cfg_shipcheck_allowmore_wholesale")
    var shipCheck_AllowMore_WholeSale:ShipCheckAllowMoreEunm = ShipCheckAllowMoreEunm.NotAllowMore;


    @SerializedName(value = "sys_cfg_useshipcheck_wholesale")
    var useShipCheck_WholeSale:Boolean=false;


    @SerializedName(value = "sys_cfg_shipcheck_allowmore_shipin")
    var shipCheck_AllowMore_ShipIn:ShipCheckAllowMoreEunm = ShipCheckAllowMoreEunm.NotAllowMore;

    @SerializedName(value = "sys_cfg_useshipcheck_shipin")
    var useShipCheck_ShipIn:Boolean=false;

    @SerializedName(value = "sys_cfg_shipcheck_denyless_wholesale")
    var shipCheck_DenyLess_WholeSale:Boolean=false;


    /**
     * The type is inferred as Boolean from the false initializer.
     */
    @SerializedName(value = "sys_cfg_shipcheck_denyless_shipin")
    var shipCheck_DenyLess_ShipIn=false;

}
