/*
 * Keeps the nested generic BaseResult<ResultIP?> available to Gson despite type erasure.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

class HelloPelleNixType : TypeToken<BaseResult<ResultIP?>>()
