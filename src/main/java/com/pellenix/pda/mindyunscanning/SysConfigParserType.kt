/*
 * Keeps BaseResult<ResultConfig?> intact for Gson despite generic type erasure.
 */
package com.pellenix.pda.mindyunscanning

import com.google.gson.reflect.TypeToken

class SysConfigParserType : TypeToken<BaseResult<ResultConfig?>>()
