/*
 * Holds the app-wide session state for the logged-in user and account behind one lazily created
 * instance. setToken copies a LoginToken into the fields, fetches system configuration on a
 * background thread when it is not yet loaded, and can save the token as JSON in the UserToken
 * preference. loadToken replays that saved JSON through setToken, and clearToken blanks
 * everything. initRealm opens the account's database and loads the sound that playScanError plays.
 */
package com.pellenix.pda.mindyunscanning

import android.content.Context
import android.media.SoundPool
import android.util.Log

import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.reflect.TypeToken
import com.pellenix.pda.mindyunscanning.model.LoginToken

import io.realm.Realm
import io.realm.RealmConfiguration

//统一管理全局变量/常量
class PelleNixGlobal private constructor() {
    companion object {
        private var instanceSingle: PelleNixGlobal? = null

        /**
         * Synchronized makes the null check and the assignment one step, so threads racing on
         * first use still share a single instance.
         */
        @Synchronized
        fun instance() = instanceSingle ?: PelleNixGlobal().also { instanceSingle = it }
    }

    var accID = 0 //帐套ID
    var userID = 0 //当前用户ID
    var userCode = ""      //当前用户代码
    var userName = ""      //当前用户名

    var accSN = ""         //帐套序列号
    var accName = ""       //帐套名

    var accessToken = "" //当前访问Token
    var accessTokenExpirein = 0 //当前访问Token过期时长

    var refreshToken = ""   //刷新Token
    var refreshTokenExpirein = 0 //刷新Token过期时长

    var isLoadToken = false  //是否已获取Token

    lateinit var sysConfig : SysConfig  //系统配置信息

    //网络状态（用于处理无网络状态时的业务）
    var networkStatus: NetWorkStatusEnum = NetWorkStatusEnum.NETWORK_NONE

    /**
     * One pool for the whole process, allowing up to 20 sounds to play at once.
     */
    private val scanSoundPool = SoundPool.Builder().setMaxStreams(20).build()

    var scanErrorSoundID = 0

    /**
     * Assigns a starting SysConfig so the lateinit field is set before setToken reads its initOK
     * flag.
     */
    init {
        sysConfig = SysConfig(false)
    }

    fun setToken(token: LoginToken, needSave: Boolean) {
        userID = token.userID
        userCode = token.userCode
        userName = token.userName

        accID = token.accID
        accSN = token.accSN
        accName = token.accName

        accessToken = token.accessToken
        accessTokenExpirein = token.accessTokenExpirein

        refreshToken = token.refreshToken
        refreshTokenExpirein = token.refreshTokenExpirein

        isLoadToken = true

        //读取系统配置信息
        if(sysConfig.initOK == false){
            kotlin.concurrent.thread {
                val result = APIService.instance().getSysConfig()
                when(result){
                    is Result.Success -> {
                        print(result.value.result)
                        sysConfig =  result.value.result.sysConfig
                        sysConfig.initOK = true
                    }
                    is Result.Failure -> {
                        print(result.error.message)
                        Log.e("getSysConfig",result.error.message)
                    }
                }
            }
        }

        if (needSave) {
            // Writing through the Preference delegate stores the JSON under UserToken; loadToken
            // passes false so a restored token is not written back.
            var userToken by Preference("UserToken", "")
            val infoJson = Gson().toJson(token)
            userToken = infoJson
            print(userToken)
        }
    }

    /**
     * Keeps the refresh token and user fields, dropping only the access token.
     */
    fun clearAccessToken() {
        accessToken = ""
        accessTokenExpirein = 0
    }

    fun clearToken() {
        Log.e("TOKEN", "正在删除Token")
        isLoadToken = false
        userID = 0
        userCode = ""
        userName = ""

        accID = 0
        accSN = ""
        accName = ""

        accessToken = ""
        accessTokenExpirein = 0

        refreshToken = ""
        refreshTokenExpirein = 0

        // Makes the next setToken fetch the configuration again.
        sysConfig.initOK = false

        var userToken by Preference("UserToken", "")
        userToken = ""
        print(userToken)
    }

    fun loadToken(): Unit {
        val userToken by Preference("UserToken", "")
        if (userToken !="") {
            val type = object : TypeToken<LoginToken>() {}.type
            // Stored dates are read with the yyyy-MM-dd HH:mm:ss pattern before the token is
            // applied.
            val tmToken: LoginToken = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(userToken,type)
            setToken(tmToken, false)
        }
    }

    fun initRealm(context: Context, accid: Int) {
        Log.d("REALM","正在初始化数据库")
        Realm.init(context)
        // One file per account, e.g. accid 3 opens MindSoftDB_3.realm; when the schema differs the
        // file is deleted rather than migrated, losing local data.
        val realmConfig = RealmConfiguration.Builder().name("MindSoftDB_$accid.realm").deleteRealmIfMigrationNeeded().schemaVersion(2).build()

        Realm.setDefaultConfiguration(realmConfig)
        Log.d("REALM",Realm.getDefaultConfiguration()?.path)

        // The id that load returns is the one play needs; playScanError before initRealm plays
        // with id 0.
        // The sample of an earlier login is released before it is loaded again.
        scanSoundPool.unload(scanErrorSoundID)
        scanErrorSoundID      = scanSoundPool.load(context, R.raw.s1_op_error, 1)
    }

    fun playScanError(){
        // Plays at full left and right volume, priority 1, once, at normal speed.
        scanSoundPool.play(scanErrorSoundID, 1f, 1f, 1, 0, 1f)
    }
}
