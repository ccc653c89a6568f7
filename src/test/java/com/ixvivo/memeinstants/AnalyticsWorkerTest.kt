/*
 * Tests the analytics path from start to finish. Sounds played through SoundService reach the
 * user_actions table through the component's event bus. AnalyticsWorker is then run directly and
 * should post grouped counts to the test server and empty the table. Rows are read and inserted as
 * "id action" strings, and work() runs a single doWork call on the IO dispatcher. settle waits for
 * asynchronous effects such as the bus's IO inserts. The cases cover scheduling, success, retry
 * versus failure on server errors, and batching of large tables.
 */
package com.ixvivo.memeinstants

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker.Result
import androidx.work.NetworkType
import androidx.work.WorkManager
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import app.settings.AppSettings
import com.ixvivo.memeinstants.workers.AnalyticsWorker
import java.io.File
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo
import org.robolectric.shadows.util.DataSource
import testing.AppTestSupport

class AnalyticsWorkerTest : AppTestSupport() {
    private val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Read through the component so the test sees the same database that the bus observer writes
     * to.
     */
    private val dao get() = component.database.userActionDao()

    /**
     * The limit of 1000 is above any number of rows these tests insert, so every row is returned.
     */
    private fun rows() = runBlocking(Dispatchers.IO) { dao.getLatestEvents(1000).map { "${it.contentId} ${it.action}" } }

    /**
     * Splits on the first space, so "a SOUND" stores content id a with action SOUND.
     */
    private fun insert(vararg rows: String) = runBlocking(Dispatchers.IO) {
        rows.forEach { dao.insert(it.substringBefore(" "), it.substringAfter(" ")) }
    }

    private fun work(): Result = runBlocking(Dispatchers.IO) {
        val wm = WorkManagerImpl.getInstance(ctx)
        val (db, te) = wm.workDatabase to wm.workTaskExecutor
        // Built from WorkManagerImpl's own work database, task executor and worker factory, so the
        // worker runs in the test process without being scheduled. It has no input data and no
        // tags.
        val params = WorkerParameters(UUID.randomUUID(), Data.EMPTY, listOf(), WorkerParameters.RuntimeExtras(), 0, 0,
            wm.configuration.executor, te, wm.configuration.workerFactory,
            WorkProgressUpdater(db, te), WorkForegroundUpdater(db, wm.processor, te))
        AnalyticsWorker(ctx, params).doWork()
    }

    /** Playing three sounds, two the same, stores three user_actions rows. */
    @Test
    fun playingSoundsStoresRows() {
        for (id in listOf("airhorn", "trombone", "airhorn")) {
            // Registers a 1000 ms media entry for the cache file each sound plays from, so the
            // shadow player can prepare it.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(File(ctx.cacheDir, "$id.wav").path), MediaInfo(1000, 0))
            runBlocking {
                // Dispatchers.Unconfined runs the playback coroutine on the calling thread until
                // its first suspension.
                component.soundService.startPlayingSound(id, "${server.baseUrl}/files/$id.wav", id, CoroutineScope(Dispatchers.Unconfined))
            }
            settle()
        }
        // The rows arrive from IO coroutines, so the count is polled until all three exist before
        // the order is compared.
        assertTrue(settle { rows().size == 3 })
        assertEquals(listOf("airhorn SOUND", "trombone SOUND", "airhorn SOUND"), rows())
    }

    /** The app schedules the unique periodic "analytics" work that needs a network. */
    @Test
    fun schedulesAnalyticsWork() {
        val info = WorkManager.getInstance(ctx).getWorkInfosForUniqueWork("analytics").get().single()
        val spec = runBlocking(Dispatchers.IO) {
            WorkManagerImpl.getInstance(ctx).workDatabase.workSpecDao().getWorkSpec(info.id.toString())!!
        }
        assertTrue(spec.isPeriodic)
        assertEquals(AnalyticsWorker::class.java.name, spec.workerClassName)
        assertEquals(NetworkType.CONNECTED, spec.constraints.requiredNetworkType)
    }

    /** The worker posts the counts per id and name, deletes the rows and succeeds. */
    @Test
    fun workerPostsCountsAndDeletesRows() {
        insert("a SOUND", "b SOUND", "a SOUND")
        assertEquals(Result.success(), work())
        // Rows are grouped by id and action: the two "a SOUND" rows become one entry with count 2,
        // in order of first appearance.
        assertEquals(listOf("""[{"id":"a","count":2,"name":"SOUND"},{"id":"b","count":1,"name":"SOUND"}]"""), server.received)
        assertEquals(listOf<String>(), rows())
    }

    /** A server error keeps the rows and retries; an unreachable server fails. */
    @Test
    fun serverErrorsKeepRows() {
        insert("a SOUND")
        AppSettings.api = AppSettings.api.copy(analyticsUrl = "${server.baseUrl}/missing")
        // A non-success response keeps the rows and asks for a retry. Once the server is closed,
        // the connection failure gives failure instead, and the rows are kept in both cases.
        assertEquals(Result.retry(), work())
        assertEquals(listOf("a SOUND"), rows())
        server.close()
        AppSettings.api = AppSettings.api.copy(analyticsUrl = "${server.baseUrl}/analytics")
        assertEquals(Result.failure(), work())
        assertEquals(listOf("a SOUND"), rows())
    }

    /** Counts group by id and name; over 100 rows go in batches until none is left, none lost. */
    @Test
    fun aggregatesAndBatches() {
        insert("a SOUND", "a SHARE", "a SOUND")
        assertEquals(Result.success(), work())
        assertEquals(listOf("""[{"id":"a","count":2,"name":"SOUND"},{"id":"a","count":1,"name":"SHARE"}]"""), server.received)
        // 250 rows alternating between a and b, so 125 of each.
        insert(*Array(250) { "${"ab"[it % 2]} SOUND" })
        assertEquals(Result.success(), work())
        // One request comes from the first run and three from the 250 rows. The summed counts
        // equal 250, so no row was dropped or sent twice across batches.
        assertEquals(4, server.received.size)
        assertEquals(250, server.received.drop(1).sumOf { Regex("\"count\":(\\d+)").findAll(it).sumOf { m -> m.groupValues[1].toInt() } })
        assertEquals(listOf<String>(), rows())
    }
}
