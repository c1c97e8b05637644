/*
 * Wraps each server endpoint in one method that builds a parameter map, posts it under the
 * endpoint's name and turns the JSON reply into a typed BaseResult. There are two styles. Callback
 * methods go through doPost, which passes the parsed reply to a success lambda and errors to a
 * failure lambda. Blocking-style methods call doPostSync, unwrap its raw string inside Result.of
 * and return a Result whose failure side is a FuelError. Every caller reaches these methods
 * through the companion's instance(), which lazily builds one shared object.
 */
package com.pellenix.pda.mindyunscanning

import android.os.Build
import android.util.Log

import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.map
import com.github.kittinunf.result.mapError
import com.google.gson.Gson
import com.pellenix.pda.mindyunscanning.model.Bill_ShipCheck
import com.pellenix.pda.mindyunscanning.model.LoginToken

import java.util.Date

/**
 * Receives the parsed reply of a callback-style request; it is called only when doPost reports
 * success and the reply has been parsed.
 */
typealias apiSuccess<T> = (T) -> Unit
/**
 * Receives the FuelError of a callback-style request, in place of apiSuccess.
 */
typealias apiFailure = (FuelError) -> Unit

/**
 * The private constructor forces all use through instance() in the companion, so every caller
 * shares one object.
 */
class  APIService private constructor(){

    //region HelloMindYun请求
    fun helloPelleNix(
        success: apiSuccess<BaseResult<ResultIP>>,
        failure: apiFailure
    ){
        // Sends a null parameter map. The success lambda parses the raw reply as
        // BaseResult<ResultIP> before handing it on, and failure is passed to doPost unchanged.
        doPost("HelloPelleNix",null,{ success(Gson().fromJson<BaseResult<ResultIP>>(it)) },failure)
    }
    //endregion


    //region PDA_CheckRegDevice请求
    fun checkRegDevice(
        model: String,
        devId: String
    ):Result<BaseResult<ResultDevReg>,FuelError> {
        val param = mapOf<String, Any?>(
            "model" to model,
            "devid" to devId
        )
        // Unlike doPost, this call returns its outcome to the caller instead of delivering it
        // through callbacks.
        val rawResult = doPostSync("PDA_CheckRegDevice", param)

        // Result.of turns an exception thrown by get() into a Failure. map then parses the JSON
        // only on the success side, and mapError wraps the caught exception in a FuelError, so the
        // failure type matches the callback-style methods.
        return Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultDevReg>>(it) }
            .mapError { FuelError.wrap(it) }
    }
    //endregion


    //region GetUserInfo请求
    fun getUserInfo(
        userCode: String,
        success: apiSuccess<BaseResult<ResultUserInfo>>,
        failure: apiFailure
    ){
        val queryParam = mapOf<String, Any?>(
            "usercode" to userCode
        )
        // The reply is parsed into BaseResult<ResultUserInfo> inside the success lambda, and
        // errors reach failure untouched.
        doPost("GetUserInfo", queryParam,{ success(Gson().fromJson<BaseResult<ResultUserInfo>>(it)) }, failure)
    }
    //endregion


    //region GetUserAccounts请求
    fun GetUserAccounts(userID:Int,userCode: String, userPwd: String,
                        success: apiSuccess<BaseResult<ResultUserAccount>>,
                        failure: apiFailure){
        // Zero-pads the user id to ten digits, so 42 becomes 0000000042 and the salted string has
        // a fixed layout whatever the id's size. A negative id keeps its sign, so -5 gives
        // -000000005.
        val dynamicSealPwd = String.format("%010d",userID)
        // The typed password is never sent as is. It is placed between fixed prefix and suffix
        // strings together with the padded id, then passed through mindsoftMD5. loginAccount
        // builds the same value, so the two must change together.
        val pwd = mindsoftMD5("MindSoft${dynamicSealPwd}${userPwd}MindSoft2014")
        val queryParam = mapOf<String,Any>(
            "usercode" to userCode,
            "userpwd" to pwd)
        doPost("GetUserAccounts",queryParam,{ success(Gson().fromJson<BaseResult<ResultUserAccount>>(it)) }, failure)
    }
    //endregion


    //region LoginAccount请求
    fun loginAccount(userID:Int,accID:Int,userPwd:String,
                     success:apiSuccess<BaseResult<LoginToken>>,
                     failure:apiFailure){
        val dynamicSealPwd = String.format("%010d",userID)
        // Same salted hash as GetUserAccounts. The server must receive identical values from both
        // calls for one user and password.
        val pwd = mindsoftMD5("MindSoft${dynamicSealPwd}${userPwd}MindSoft2014")
        val queryParam = mapOf<String,Any>(
            "userid" to userID,
            "accid" to accID,
            "userpwd" to pwd,
            "devtoken" to  "PDAX-" + mindsoftMD5("${Build.MODEL}-${Build.SERIAL}"),
            "devname" to "${Build.MODEL}-${Build.SERIAL}",
            "releasedate" to "PDAX-2018-12-27"
        )

        doPost("LoginAccount", queryParam, { success(Gson().fromJson<BaseResult<LoginToken>>(it)) },failure)
    }
    //endregion


    //region CheckToken请求
    fun checkToken(accessToken:String):Result<BaseResult<Boolean?>,FuelError>{
        val param = mapOf<String, Any?>("accesstoken" to accessToken)
        // Only the access token is sent, and the outcome comes back as a Result instead of through
        // callbacks.
        val rawResult = doPostSync("CheckToken", param)


        // Same unwrap, parse and wrap chain as checkRegDevice, with the reply typed as
        // BaseResult<Boolean?>.
        return Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<Boolean?>>(it) }
            .mapError { FuelError.wrap(it) }
    }
    //endregion


    //region PDA_SyncColorList请求
    fun syncColorList(lastUpdateTime: Date?):Result<BaseResult<ResultSyncColors>,FuelError>{
        // When lastUpdateTime is null the whole parameter map is null, so doPostSync receives no
        // parameters at all. Otherwise the date is turned into text by format and sent as
        // lastupdatetime.
        val param = lastUpdateTime?.let { mapOf("lastupdatetime" to format(lastUpdateTime)) }

        val rawResult = doPostSync("PDA_SyncColorList",param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultSyncColors>>(it) }
            .mapError { FuelError.wrap(it) }
        // component1() gives the success value, or null on failure, so a failed request logs null.
        // This logging is diagnostic only and does not change ret.
        Log.d("PDA_SyncColorList", "${ret.component1()?.result?.lastUpdateTime}")
        Log.d("PDA_SyncColorList", "COMPLETE")
        return ret
    }
    //endregion


    //region PDA_SyncSizeList请求
    fun syncSizeList(lastUpdateTime: Date?):Result<BaseResult<ResultSyncSizes>,FuelError>{
        // Same null handling as syncColorList: no date means no parameter map at all.
        val param = lastUpdateTime?.let { mapOf("lastupdatetime" to format(lastUpdateTime)) }

        val rawResult = doPostSync("PDA_SyncSizeList",param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultSyncSizes>>(it) }
            .mapError { FuelError.wrap(it) }
        // Logs the lastUpdateTime carried in the parsed result, or null when the request failed.
        Log.d("PDA_SyncSizeList", "${ret.component1()?.result?.lastUpdateTime}")
        Log.d("PDA_SyncSizeList", "COMPLETE")
        return ret
    }
    //endregion


    //region PDA_SyncShopList请求
    fun syncShopList(lastUpdateTime: Date?):Result<BaseResult<ResultSyncShops>,FuelError>{
        // Same null handling as syncColorList.
        val param = lastUpdateTime?.let { mapOf("lastupdatetime" to format(lastUpdateTime)) }

        val rawResult = doPostSync("PDA_SyncShopList",param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultSyncShops>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("PDA_SyncShopList", "${ret.component1()?.result?.lastUpdateTime}")
        Log.d("PDA_SyncShopList", "COMPLETE")
        return ret
    }
    //endregion


    //region PDA_SyncStorageList请求
    fun syncStorageList(lastUpdateTime: Date?):Result<BaseResult<ResultSyncStorages>,FuelError>{
        // Same null handling as syncColorList.
        val param = lastUpdateTime?.let { mapOf("lastupdatetime" to format(lastUpdateTime)) }

        val rawResult = doPostSync("PDA_SyncStorageList",param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultSyncStorages>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("PDA_SyncStorageList", "${ret.component1()?.result?.lastUpdateTime}")
        Log.d("PDA_SyncStorageList", "COMPLETE")
        return ret
    }
    //endregion


    //region PDA_SyncGoodsList请求
    fun syncGoodsList(lastUpdateTime: Date?, page: Int):Result<BaseResult<ResultSyncGoodses>,FuelError>{
        // The paging keys are always sent, at 200 rows per page. The map is mutable so that
        // lastupdatetime can be added only when a date is given. For example, page 3 with no date
        // sends only page=3 and pagesize=200.
        val param = mutableMapOf<String,Any?>("page" to page ,"pagesize" to 200)

        lastUpdateTime?.let { param.put("lastupdatetime",format(lastUpdateTime)) }

        val rawResult = doPostSync("PDA_SyncGoodsList",param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultSyncGoodses>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("PDA_SyncGoodsList", "${ret.component1()?.result?.lastUpdateTime}")
        Log.d("PDA_SyncGoodsList", "COMPLETE")
        return ret
    }
    //endregion


    //region PDA_SyncBarRule请求
    fun syncBarRule(lastUpdateTime: Date?):Result<BaseResult<ResultSyncBarRule>, FuelError>{
        // Same null handling as syncColorList; only the endpoint and the result type differ.
        val param = lastUpdateTime?.let { mapOf("lastupdatetime" to format(lastUpdateTime)) }

        val rawResult = doPostSync("PDA_SyncBarRule", param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultSyncBarRule>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("PDA_SyncBarRule", "${ret.component1()?.result?.lastUpdateTime}")
        Log.d("PDA_SyncBarRule", "COMPLETE")
        return ret
    }
    //endregion


    //region GetGoodsProperty1请求
    fun GetGoodsProperty1(
        success:apiSuccess<BaseResult<out List<Property1>>>,
        failure: apiFailure){
        // A fixed lastupdatetime is sent, so the request is the same on every call and does not
        // depend on any stored sync time.
        val queryParam = mapOf<String,Any>("lastupdatetime" to "2000-01-01")
        // The result type is BaseResult of a List of Property1, parsed inside the success lambda.
        doPost("GetGoodsProperty1",queryParam,{ success(Gson().fromJson<BaseResult<out List<Property1>>>(it)) },failure)
    }
    //endregion


    //region PDA_GetStockCheckList请求
    fun getStockCheckList(
        billType: StockCheckBillTypeEnum,
        status: Int,
        page: Int,
        success: apiSuccess<BaseResult<PagingStockCheckList>>,
        failure: apiFailure
    ){
        // billtype is the enum's ordinal, so reordering or inserting StockCheckBillTypeEnum
        // constants changes the number the server receives.
        val queryParam = mapOf<String,Any>(
            "billtype" to billType.ordinal,
            "status" to status,
            "page" to page
        )
        doPost("PDA_GetStockCheckList",queryParam,{ success(Gson().fromJson<BaseResult<PagingStockCheckList>>(it)) },failure)
    }
    //endregion


    //region PDA_GetStopckCheckBakSub请求
    fun downStockCheckBaksub(
        billType: StockCheckBillTypeEnum,
        billCode: String,
        page: Int
    ):Result<BaseResult<ResultDownStorageCheckBakSub>,FuelError>{
        // Pages are fixed at 200 rows. The caller moves page forward to fetch the rest of
        // billCode's lines.
        val param = mutableMapOf<String, Any?>("billtype" to billType.ordinal,"page" to page,"pagesize" to 200,"billcode" to billCode)

        val rawResult = doPostSync("PDA_GetStopckCheckBakSub", param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultDownStorageCheckBakSub>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("downStockCheckBaksub", "COMPLETE")
        return ret
    }
    //endregion


    //region PDA_UploadStockSub请求
    fun uploadStockSub(
        billType: StockCheckBillTypeEnum,
        billCode: String,
        subsMap:List<Map<String, Any?>>
    ):Result<BaseResult<Boolean>, FuelError> {
        // goods carries the caller's list of per-line maps as given. Each map's keys and values go
        // into the request unchanged.
        val param = mutableMapOf<String, Any?>("billtype" to billType.ordinal,"billcode" to billCode,"goods" to subsMap)

        val rawResult = doPostSync("PDA_UploadStockSub", param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<Boolean>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("downStockCheckBaksub", "COMPLETE")
        return ret
    }
    //endregion


    //region PDA_ShipCheckList请求 获取发货稽查单据列表
    fun getShipCheckBillList(
        billkind: ShipCheckBillKindEunm, page: Int,
        success: apiSuccess<BaseResult<PagingShipCheckList>>,
        failure: apiFailure){
        // This list uses a page size of 10 and the key billtype. downShipChecksub and
        // uploadShipCheckSub send the same enum ordinal under billkind instead.
        val queryParam = mapOf<String,Any>(
            "billtype" to billkind.ordinal,
            "pagesize" to 10,
            "page" to page
        )

        doPost("PDA_ShipCheckList",queryParam,{ success(Gson().fromJson<BaseResult<PagingShipCheckList>>(it)) },failure)
    }
    //endregion


    //region PDA_GetShipCheckBill请求 获取发货稽查单
    fun getShipCheckBillDetail(billkind: ShipCheckBillKindEunm, billCode:String):Result<BaseResult<Bill_ShipCheck>,FuelError>
    {
        // The ordinal of billkind goes under billtype here, matching getShipCheckBillList.
        val param = mapOf<String, Any?>(
            "billtype" to billkind.ordinal,
            "billcode" to billCode
        )

        val rawResult = doPostSync("PDA_GetShipCheckBill", param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<Bill_ShipCheck>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("PDA_GetShipCheckBill", "COMPLETE")
        return ret
    }
    //endregion


    //region PDA_GetShipCheckSub请求
    fun downShipChecksub(
        billKind: ShipCheckBillKindEunm,
        billCode: String,
        lastDownTime:Date?,
        page: Int
    ):Result<BaseResult<ResultDownShipCheckSub>,FuelError>{
        // The ordinal goes under billkind, with a page size of 200. lastupdatetime is added only
        // when lastDownTime is given, as in syncGoodsList.
        val param = mutableMapOf<String, Any?>("billkind" to billKind.ordinal,"page" to page,"pagesize" to 200,"billcode" to billCode)
        lastDownTime?.let { param.put("lastupdatetime",format(lastDownTime)) }

        val rawResult = doPostSync("PDA_GetShipCheckSub", param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultDownShipCheckSub>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("PDA_GetShipCheckSub", "COMPLETE")
        return ret
    }
    //endregion


    //region PDA_UploadShipCheckSub请求
    fun uploadShipCheckSub(
        billKind: ShipCheckBillKindEunm,
        billCode: String,
        subsMap: List<Map<String, Any?>>
    ):Result<BaseResult<Boolean>, FuelError> {
        // Same shape as uploadStockSub, but the bill type is keyed as billkind.
        val param = mutableMapOf<String, Any?>(
            "billkind" to billKind.ordinal,
            "billcode" to billCode,
            "goods" to subsMap
        )

        val rawResult = doPostSync("PDA_UploadShipCheckSub", param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<Boolean>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("PDA_UploadShipCheckSub", "COMPLETE")
        return ret
    }
    //endregion


    //region GetSysConfig请求
    fun getSysConfig():Result<BaseResult<ResultConfig>,FuelError>{
        // configtype is always 1, so no other config type can be requested through this method.
        val param = mutableMapOf<String, Any?>("configtype" to 1)

        val rawResult = doPostSync("GetSysConfig",param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultConfig>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("GetSysConfig", "COMPLETE")
        return ret
    }
    //endregion


    //region GetBillLastUpdateTime请求
    fun getBillLastUpdateTime(
        billName:String,
        billCode:String
    ):Result<BaseResult<ResultBillLastUpdateTime>,FuelError>{
        // Both strings are sent exactly as given. The server's last update time for that bill
        // comes back in ResultBillLastUpdateTime.
        val param = mutableMapOf<String,Any?>("billname" to billName,"billcode" to billCode)

        val rawResult = doPostSync("GetBillLastUpdateTime",param)
        val ret = Result.of<String, Exception> { rawResult.get() }
            .map { Gson().fromJson<BaseResult<ResultBillLastUpdateTime>>(it) }
            .mapError { FuelError.wrap(it) }
        Log.d("GetBillLastUpdateTime", "COMPLETE")
        return ret
    }
    //endregion


    companion object {
        //region 创建单例对象
        private var instanceSingle: APIService? = null
            get() {
                // The getter creates the object on the first read. The getter itself is not
                // synchronized, so one-time creation depends on instance() being the only reader.
                if (field == null) {
                    field = APIService()
                }
                return field
            }

        /**
         * 单例对象
         */
        @Synchronized
        fun instance(): APIService {
            // The !! cannot fail, because the getter assigns field before returning it.
            // @Synchronized makes concurrent first calls build only one object.
            return instanceSingle!!
        }
        //endregion
    }
}
