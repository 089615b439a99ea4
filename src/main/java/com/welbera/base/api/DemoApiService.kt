/*
 * Retrofit service whose suspend call fetches Test records wrapped in BaseResp.
 */
package com.welbera.base.api

import com.welbera.base.entity.Test
import com.welbera.base.ktExt.BaseResp

import retrofit2.http.GET

interface DemoApiService {
    /**
     * desc:测试接口
     */
    @GET("https://www.apiopen.top/novelApi")
    suspend fun getTestApi(): BaseResp<List<Test>>

}
