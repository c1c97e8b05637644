/*
 * Keeps BaseResult<ResultSyncColors?> intact for Gson despite generic type erasure.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

class SyncColorListParserType : TypeToken<BaseResult<ResultSyncColors?>>()
