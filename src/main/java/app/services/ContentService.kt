/*
 * Keeps a list of ContentIndex entries in a LiveData and a JSON copy in app storage. On
 * construction, an IO coroutine reads and posts the cached list, then fetches the supported
 * countries, picks a country and requests fresh content. A fetched "data" array has its names
 * rewritten by the text replacements, and it is written to the cache when it differs from the
 * cached list. It is posted only if it is non-empty and differs from that list. A failed load is
 * retried after a delay that doubles with each attempt.
 */
package app.services

import android.content.Context
import android.util.Log
import androidx.lifecycle.MutableLiveData
import analytics.FirebaseAnalyticsProvider
import app.settings.AppSettings
import utilities.TextReplacements
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixvivo.memeinstants.models.ContentIndex
import java.io.File
import java.net.URL
import kotlin.math.pow
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONException
import org.json.JSONObject

class ContentService(val context: Context) {
    val logTag = "ContentService"
    val content = MutableLiveData<List<ContentIndex>>(listOf())
    private val cacheFileName = "content_cache.json"
    val analytics = lazy { FirebaseAnalyticsProvider.getInstance() }
    /**
     * Read at each load; a value missing from the supported country list, including null, falls
     * back to AppSettings.defaultCountry.
     */
    var currentCountry: String? = null
    var currentLanguage: String? = null
    var lastUrl: String? = null

    init {
        Log.d(logTag, "Initializing ContentService")
        // The list read from the cache becomes the baseline that fetched content is compared
        // against before it is saved or posted.
        GlobalScope.launch(Dispatchers.IO) { loadContentAsync(loadContentFromFile(), 0) }
    }

    private fun fetchContent(country: String?, existingContent: List<ContentIndex>): List<ContentIndex> {
        Log.d(logTag, "Fetching content")
        val client = OkHttpClient()
        val url = AppSettings.api.contentUrl
        // The millisecond timestamp makes each request URL distinct.
        val fullUrl = "$url?t=${System.currentTimeMillis()}&country=$country"

        val request = Request.Builder().url(fullUrl).build()

        return try {
            val response = client.newCall(request).execute()

            if (response.isSuccessful) {
                // A null body throws here and ends in the catch below, which falls back to the
                // cache.
                val responseData = response.body!!.string()
                Log.d(logTag, "Successfully fetched content data from server")
                parseResponse(responseData, existingContent)
            } else {
                Log.w(logTag, "Response from server unsuccessful, returning empty content")
                // The success path needs no close call, because OkHttp's ResponseBody.string()
                // closes the body after reading it.
                response.close()
                listOf()
            }
        } catch (e: Exception) {
            // Gson parse errors from parseAndSaveContent also land here, since parseResponse
            // catches only JSONException.
            Log.e(logTag, "Error fetching content, loading from file instead", e)

            loadContentFromFile()
        }
    }

    suspend fun getSupportedCountries(): List<String> {
        Log.d(logTag, "Getting supported countries")
        return try {
            withContext(Dispatchers.IO) {
                val url = URL(AppSettings.api.countriesUrl)
                val responseData = url.readText()
                // The array is turned back into JSON text so that Gson can map it to a
                // List<String>.
                val countries = JSONObject(responseData).getJSONArray("data").toString()

                val countriesResponseType = object : TypeToken<List<String>>() {}
                val gson = Gson()
                gson.fromJson<List<String>>(countries, countriesResponseType.type)
            }
        } catch (e: Exception) {
            Log.e(logTag, "Error getting supported countries", e)
            listOf()
        }
    }

    suspend fun loadContentAsync(currentContent: List<ContentIndex>, currentRetry: Int) {
        Log.d(logTag, "Loading content asynchronously")

        try {
            val supportedCountries = getSupportedCountries()
            val countryCode = if (supportedCountries.contains(currentCountry)) currentCountry else AppSettings.defaultCountry
            val newContent = fetchContent(countryCode, currentContent)

            // An empty result from a failed or keyless response never replaces what observers
            // already hold.
            if (newContent.isNotEmpty() && currentContent != newContent)
                content.postValue(newContent)
        } catch (e: Exception) {
            Log.e(logTag, "Error loading content, attempt: $currentRetry", e)
            // Attempt 0 failing gives newRetry 1 and a wait of 2000 ms, logged as 2 seconds;
            // further failures wait 4000 ms, then 8000 ms, and so on.
            val newRetry = currentRetry + 1
            // Exponential backoff before the next attempt
            val backoff = (1000 * 2.0.pow(newRetry)).toLong()
            Log.i(logTag, "Retrying in ${backoff / 1000} seconds...")
            // The retry runs in a new scope, so this call returns at once and the retry goes on
            // without it.
            CoroutineScope(Dispatchers.IO).launch {
                kotlinx.coroutines.delay(backoff)
                loadContentAsync(currentContent, newRetry)
            }
        }
    }

    /**
     * Called from init and as the fallback after a failed fetch, so each call posts the cached
     * list again.
     */
    fun loadContentFromFile(): List<ContentIndex> {
        Log.d(logTag, "Loading content from file")
        val file = File(context.filesDir, cacheFileName)
        val contentList = if (file.exists()) {
            try {
                val contentText = file.reader().use { it.readText() }

                val contentResponseType = object : TypeToken<List<ContentIndex>>() {}
                val gson = Gson()
                // The file holds the raw names, so they pass through the replacements as fetched ones do.
                replaceNames(gson.fromJson<List<ContentIndex>>(contentText, contentResponseType.type))
            } catch (e: Exception) {
                // A corrupt or truncated cache counts as none; the next fetch writes it again.
                Log.e(logTag, "Error reading cached content", e)
                listOf()
            }
        } else {
            listOf()
        }
        // Posted even when empty, so observers get an empty list when there is no cache.
        content.postValue(contentList)

        return contentList
    }

    /**
     * Replacements apply one after another to the same name, so text produced by one replacement
     * can be rewritten by a later one; copy keeps the other fields of each entry.
     */
    private fun replaceNames(data: List<ContentIndex>): MutableList<ContentIndex> {
        val processedContent = mutableListOf<ContentIndex>()
        for (newEntry in data) {
            var newEntryName = newEntry.name
            for (replacement in TextReplacements.replacements)
                newEntryName = newEntryName.replace(replacement.key, replacement.value)

            processedContent.add(newEntry.copy(name = newEntryName))
        }
        return processedContent
    }

    /**
     * The raw JSON is written, not the rewritten names, which is why loadContentFromFile runs
     * replaceNames again after reading it.
     */
    private fun parseAndSaveContent(contentJson: String, cachedContent: List<ContentIndex>): MutableList<ContentIndex> {
        val contentResponseType = object : TypeToken<List<ContentIndex>>() {}
        val data = Gson().fromJson<List<ContentIndex>>(contentJson, contentResponseType.type)
        Log.d(logTag, "Successfully parsed content index list from JSON data")
        Log.d(logTag, "New Content: $data")

        val processedContent = replaceNames(data)
        Log.d(logTag, "Successfully processed ${processedContent.size} content items")

        // Both sides have been through replaceNames, so list equality finds unchanged content and
        // skips the write.
        if (processedContent != cachedContent) {
            Log.d(logTag, "Saving content to file")
            val file = File(context.filesDir, cacheFileName)
            file.outputStream().use { it.write(contentJson.toByteArray()) }
        }

        return processedContent
    }

    private fun parseResponse(contentJson: String, cachedContent: List<ContentIndex>): List<ContentIndex> {
        val emptyList = listOf<ContentIndex>()
        return try {
            val jsonObject = JSONObject(contentJson)
            if (jsonObject.has("data")) {
                // If "data" is not an array, getJSONArray throws a JSONException, which is handled
                // below.
                val newContentJson = jsonObject.getJSONArray("data").toString()
                parseAndSaveContent(newContentJson, cachedContent)
            } else {
                Log.w(logTag, "Data key not found in JSON data, returning empty list")
                emptyList
            }
        } catch (e: JSONException) {
            Log.e(logTag, "Error processing fetched JSON data", e)
            emptyList
        }
    }
}
