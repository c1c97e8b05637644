/*
 * Keeps BaseResult<ResultSyncBarRule?> intact for Gson despite generic type erasure.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

class SyncBarRuleParserType : TypeToken<BaseResult<ResultSyncBarRule?>>()
