/*
 * Keeps the nested generic BaseResult<LoginToken?> available to Gson despite type erasure.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken
import com.pellenix.pda.mindyunscanning.model.LoginToken

class LoginAccountType : TypeToken<BaseResult<LoginToken?>>()
