package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

/**
 * Keeps BaseResult<ResultUserAccount> as a runtime Type so Gson can deserialize the generic
 * wrapper despite erasure.
 */
class UserAccountsResultType : TypeToken<BaseResult<ResultUserAccount>>()
