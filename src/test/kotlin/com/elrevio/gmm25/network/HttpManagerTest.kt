/*
 * Exercises the service from HttpManager against the data that TestApp.start sets up. It covers a
 * plain fetch of the home feed, a form post whose keyword filters the news list, multipart uploads
 * of text fields and of a file, and the message chosen for an error page that is not JSON. Each
 * call is made synchronous with blockingGet, so its response can be asserted on the test thread.
 */
package com.elrevio.gmm25.network

import com.elrevio.gmm25.R
import com.elrevio.gmm25.TestApp
import com.elrevio.gmm25.util.ErrorMessages
import com.elrevio.gmm25.util.MultipartUtil
import okhttp3.MediaType
import okhttp3.ResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {

    /**
     * Fetched again in every setUp, after TestApp.start, so each test uses the service as it is
     * after that start.
     */
    private lateinit var service: ServiceEndPoint

    @Before
    fun setUp() {
        TestApp.start()
        service = HttpManager.getInstance().getService()
    }

    @Test
    fun getFetchesAndParsesTheHomeFeed() {
        // blockingGet waits for the single result; the HTTP response is then checked for success
        // before its body is read.
        val response = service.fetchHomeData().blockingGet()
        assertTrue(response.isSuccessful)
        val home = response.body()!!
        assertEquals("xlive01", home.dailymotionID)
        assertTrue(home.vodRerun!!.isNotEmpty())
    }

    @Test
    fun formPostReachesTheServerWithItsFields() {
        // The map goes as form fields: "a" picks the action and "keyword" the search term.
        val found = service.postNewsList(mapOf("a" to "search", "keyword" to "flood")).blockingGet().body()!!
        assertEquals(200, found.status)
        assertTrue(found.data!!.isNotEmpty())
        // Every returned item must contain the keyword in its title or its description, compared
        // ignoring case, so "Flood" in a title also passes.
        assertTrue(found.data!!.all { it!!.title!!.contains("flood", true) || it.description!!.contains("flood", true) })
        // A keyword with no match must give an empty data list, not null, since data!! has to
        // pass.
        val none = service.postNewsList(mapOf("a" to "search", "keyword" to "no-such-word")).blockingGet().body()!!
        assertTrue(none.data!!.isEmpty())
    }

    @Test
    fun multipartUploadSendsItsParts() {
        val fields = mapOf("a" to "sendMessages", "token" to "demo-token-1", "room" to "all", "type" to "text", "text" to "hello from the test")
            .mapValues { MultipartUtil.createTextBody(it.value) }
        val sent = service.uploadMessages(fields).blockingGet().body()!!
        assertEquals("hello from the test", sent.data!!.text)

        val image = File.createTempFile("photo", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Adding a pair whose key already exists replaces it, so imageFields keeps every field
        // except "type", which becomes "image".
        val imageFields = fields + ("type" to MultipartUtil.createTextBody("image"))
        val uploaded = service.uploadMessage(imageFields, MultipartUtil.createFilePart(image, "imageFile")).blockingGet().body()!!
        // For an image the returned text is not the sent text but a path under /firebase/uploads/.
        assertTrue(uploaded.data!!.text!!.contains("/firebase/uploads/"))
    }

    @Test
    fun anErrorPageThatIsNotJsonGivesTheStatusCodesMessage() {
        val page = ResponseBody.create(MediaType.parse("text/html"), "<html><body>Bad gateway</body></html>")
        // A 502 whose body is HTML must map to the shared connect-server string, not to anything
        // taken from the page.
        assertEquals(ErrorMessages.getResourceString(R.string.all_error_connect_server), ErrorMessages.getErrorMessage(502, page))
    }
}
