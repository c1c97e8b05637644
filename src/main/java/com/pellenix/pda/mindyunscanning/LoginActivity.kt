/*
 * Runs the login screen in two network steps. Leaving the user-code field looks up the user and
 * stores it in currentUser. onLogin then fetches that user's accounts with the password. A single
 * account logs in at once; otherwise a one-level picker chooses the account. LoginAccount stores
 * the returned token, opens Realm for the account and finishes with RESULT_FIRST_USER, so the
 * focus lookup must succeed before login can proceed.
 */
package com.pellenix.pda.mindyunscanning

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.pellenix.pda.mindyunscanning.AppUpdater.PelleNixAppUpdater

class LoginActivity : AppCompatActivity(), View.OnFocusChangeListener {
    /**
     * Set only by the focus-change lookup; onLogin stops while it is null, and LoginAccount
     * dereferences it with !!.
     */
    private var currentUser: ResultUserInfo? = null
    /**
     * Replaced on each successful account fetch; the picker callback indexes it by the selected
     * position.
     */
    var accLists : Array<ResultAccInfo> = arrayOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        var version = packageManager.getPackageInfo(packageName,0)
        title = "智云手持端V" + version.versionName
        setContentView(R.layout.activity_login)
        val txtUserCode = findViewById<EditText>(R.id.txtUserCode)
        // Registering the activity as listener makes losing focus on the user-code field trigger
        // the user lookup.
        txtUserCode.onFocusChangeListener = this
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is consumed, so this screen cannot be left with it; other keys get the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            return
        }
        val txtUserCode = findViewById<EditText>(R.id.txtUserCode)
        // An empty code sends no request, so currentUser keeps whatever the last lookup set.
        if (txtUserCode.text.toString() == "") {
            showToast(this, "用户登录代码不能为空！")
            return
        }
        APIService.instance().getUserInfo(findViewById<EditText>(R.id.txtUserCode).text.toString(),
                {
                    // Only status 0 sets currentUser; a failed lookup forgets the earlier user, so
                    // onLogin does nothing until a lookup has succeeded.
                    if ( it.status == 0) {
                        currentUser = it.result
                        findViewById<TextView>(R.id.labUserName).text = currentUser?.userName
                    } else {
                        currentUser = null
                        showToast(this, it.msg)
                    }
                },
                {
                    currentUser = null
                    showToast(this, it.localizedMessage)
                })
    }

    fun onLogin(view: View) {
        val txtUserCode = findViewById<EditText>(R.id.txtUserCode)
        if (txtUserCode.text.toString() == "") {
            showToast(this, "用户登录代码不能为空！")
            return
        }
        val txtPwd = findViewById<EditText>(R.id.txtPwd)
        if (txtPwd.text.toString() == "") {
            showToast(this, "用户密码代码不能为空！")
            return
        }
        // Returns with no message when no lookup has succeeded yet.
        if (currentUser == null) {
            return
        }

        val inputManager = applicationContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the clicked view's window token to hide the soft keyboard before the request.
        inputManager.hideSoftInputFromWindow(view.windowToken, 0)

        APIService.instance().GetUserAccounts(currentUser!!.userID, currentUser!!.userCode, findViewById<EditText>(R.id.txtPwd).text.toString(),
                {
                    if ( it.status == 0) {
                        accLists = it.result.accounts.toTypedArray()
                        // With exactly one account, login runs at once with no picker; zero or
                        // several accounts go to the picker branch.
                        if (accLists.size == 1){
                            LoginAccount(accLists[0].accID)
                        }
                        else {
                            val pvOptions = OptionsPickerBuilder(this, OnOptionsSelectListener {
                                options1, option2, options3, v ->
                                //返回的分别是三个级别的选中位置
                                val tx = accLists[options1].accID
                                Log.d("SELECTED",tx.toString())
                                LoginAccount(tx)
                            }).build<ResultAccInfo>()
                            pvOptions.setPicker(accLists.toList())
                            pvOptions.show()
                        }
                    } else {
                        showToast(this, it.msg)
                    }
                },
                {
                    showToast(this, it.localizedMessage)
                })

    }

    fun LoginAccount(accID:Int){
        APIService.instance().loginAccount(currentUser!!.userID,accID, findViewById<EditText>(R.id.txtPwd).text.toString(),
                {
                    if (it.status == 0) {
                        // initRealm reads accID back from the global, so it must run after
                        // setToken.
                        PelleNixGlobal.instance().setToken(it.result,true)
                        PelleNixGlobal.instance().initRealm(applicationContext, PelleNixGlobal.instance().accID)
                        // This result code is set only on a successful login, and this is the only
                        // place the activity finishes itself.
                        setResult(Activity.RESULT_FIRST_USER)
                        finish()
                    } else {
                        showToast(this, it.msg)
                    }
                },
                {
                    err ->showToast(this,err.localizedMessage)
                })
    }

    fun onAppUpdate(view: View) {
        PelleNixAppUpdater().MdyUpdateApp(this)
    }
}
