/*
 * Keeps BaseResult<ResultSyncGoodses?> intact for Gson despite generic type erasure.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

class SyncGoodsListParserType : TypeToken<BaseResult<ResultSyncGoodses?>>()
