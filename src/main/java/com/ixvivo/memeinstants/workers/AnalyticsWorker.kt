/*
 * Sends locally stored user actions to the analytics endpoint in pages of 100. doWork reads a
 * page, sums the rows per content id and action name, and posts the sums as JSON. Only after the
 * post succeeds does it delete the posted rows and fetch the next page. The loop stops when a
 * fetch comes back empty. A rejected post returns retry and an exception returns failure; pages
 * deleted earlier in the same run stay deleted.
 */
package com.ixvivo.memeinstants.workers

import android.content.Context
import android.util.Log

import androidx.room.Room
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.settings.AppSettings

import com.google.gson.Gson
import com.ixvivo.memeinstants.models.AnalyticsEvent
import com.ixvivo.memeinstants.persistence.AppDatabase
import dao.UserActionDao

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class AnalyticsWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    /**
     * Set at the start of doWork. deleteEvents reads it, so it must only run after that.
     */
    private lateinit var appDatabase: AppDatabase

    override suspend fun doWork(): Result {
        Log.d("AnalyticsWorker", "Processing analytics events")

        // Each run builds its own instance, and every return path closes it.
        appDatabase =
            Room.databaseBuilder(
                applicationContext,
                AppDatabase::class.java,
                "app_analytics_events"
            ).build()

        val pageSize = 100 // Process events in batches of 100.
        var rows = appDatabase.userActionDao().getLatestEvents(pageSize)

        while (rows.isNotEmpty()) {
            val events = toEvents(rows)
            // Rows (c1, play), (c1, play), (c2, play) become [(c1, play, 2), (c2, play, 1)].
            val aggregatedEvents = events
                .groupBy { Pair(it.id, it.name) }
                .map { (key, group) ->
                    AnalyticsEvent(
                        id = key.first,
                        count = group.sumOf { it.count },
                        name = key.second
                    )
                }

            try {
                val submissionSuccess = submitEvents(ArrayList(aggregatedEvents))

                // The rows in this page are not deleted, so a retried run posts them again.
                if (!submissionSuccess) {
                    Log.e("AnalyticsWorker", "Failed to send events to server")
                    appDatabase.close()
                    return Result.retry()
                }


                // The delete happens only after a successful post. If the delete throws, the catch
                // returns failure and the rows remain, so a later run can post them again.
                deleteEvents(rows)

                Log.d("AnalyticsWorker", "Batch of events processed successfully")
            } catch (e: Exception) {
                Log.e("AnalyticsWorker", "Error: ${e.localizedMessage}")
                appDatabase.close()
                return Result.failure()
            }

            rows = appDatabase.userActionDao().getLatestEvents(pageSize)
        }

        Log.d("AnalyticsWorker", "No more events to process")
        Log.d("AnalyticsWorker", "All events processed successfully")
        appDatabase.close()
        return Result.success()
    }

    /**
     * An empty list of rows ends the loop in doWork.
     */
    private fun toEvents(rows: List<UserActionDao.UserActionEntity>): List<AnalyticsEvent> {
        // Each stored action counts as a single occurrence
        return rows.map { entity -> AnalyticsEvent(id = entity.contentId, count = 1, name = entity.action) }
    }

    // Only the posted rows are deleted, by row id: other rows of the same content id are kept.
    private suspend fun deleteEvents(rows: List<UserActionDao.UserActionEntity>) {
        val rowIds = rows.map { row -> row.id }

        appDatabase.userActionDao().deleteByIds(rowIds)
    }

    /**
     * Blocks until the response arrives. It returns true only for a 2xx status. `use` closes the
     * response, and network errors propagate to the caller.
     */
    private fun submitEvents(events: ArrayList<AnalyticsEvent?>): Boolean {
        val client = OkHttpClient()

        val mediaType = "application/json".toMediaType()
        val json = Gson().toJson(events)
        val body = json.toRequestBody(mediaType)

        val request = Request.Builder()
            .url(AppSettings.api.analyticsUrl)
            .post(body)
            .build()

        return client.newCall(request).execute().use { response ->
            response.isSuccessful
        }
    }
}
