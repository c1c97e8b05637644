/*
 * Keeps the nested generic BaseResult<ResultUserInfo?> available to Gson despite type erasure.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

class UserInfoType : TypeToken<BaseResult<ResultUserInfo?>>()
