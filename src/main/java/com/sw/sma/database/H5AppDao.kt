/*
 * Gives Room access to the h5app table: a bulk upsert, observable lookups by row id, by appId or
 * by a firstBizTypeIndex LIKE pattern, and a call that clears every row.
 */
package com.sw.sma.database

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.sw.sma.entity.H5AppListBean

@Dao
interface H5AppDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertAll(app: List<H5AppEntity?>?)

    /**
     * Only five columns are selected, so the other fields of a returned entity keep their
     * defaults, such as a null icon and url.
     */
    @Query("select id,appId,name,firstBizTypeIndex,describe from h5app where id = :id")
    fun loadH5App(id: Int): LiveData<H5AppEntity?>?

    @Query("select id,appId,name,firstBizTypeIndex,describe from h5app where appId = :id")
    fun loadH5AppById(id: String?): LiveData<H5AppEntity?>?

    @Query("select id,appId,name,firstBizTypeIndex,describe from h5app where firstBizTypeIndex like :like")
    fun findAllLikeH5App(like: String?): LiveData<List<H5AppListBean?>?>?

    @Query("delete from h5app")
    fun deleteAll()
}
