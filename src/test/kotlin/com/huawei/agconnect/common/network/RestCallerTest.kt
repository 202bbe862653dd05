/*
 * Checks that RestCaller posts a request object as JSON and turns the JSON reply into an object of
 * the given class, with a local HttpServer standing in for the gateway. The request class names
 * its target with @Url and its JSON field with @JsonProperty. The server reads the channel from
 * the posted body and echoes it back as the name. For "off-air" it sends no viewers, a null owner
 * and null tags. startServer runs before each test and also initialises AGConnectInstance and maps
 * the agcgw host to the server's port. call waits on a latch until either listener fires.
 */
package com.huawei.agconnect.common.network

import com.huawei.agconnect.AGConnectInstance
import com.huawei.agconnect.https.annotation.JsonProperty
import com.huawei.agconnect.https.annotation.Url
import com.huawei.async.tasks.OnFailureListener
import com.huawei.async.tasks.OnSuccessListener
import com.huawei.async.tasks.TaskExecutors
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

@Url("http://agcgw/channel/info")
class ChannelRequest {
    @JsonProperty("channel")
    var channel: String = "gmm25"
}

class ChannelReply {
    var name: String = ""
    var viewers: Int = 0
    var tags: List<String> = emptyList()
    var owner: ChannelOwner? = null
}

class ChannelOwner {
    var name: String = ""
}

@RunWith(RobolectricTestRunner::class)
class RestCallerTest {
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, and a backlog of 0 takes the system default.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/channel/info") { exchange ->
            val sent = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // If no channel field is found, channel is null and the reply names "null".
            val channel = Regex("\"channel\":\"([^\"]*)\"").find(sent)?.groupValues?.get(1)
            val reply = (if (channel == "off-air") "{\"name\":\"$channel\",\"owner\":null,\"tags\":null}"
                else "{\"name\":\"$channel\",\"viewers\":42,\"tags\":[\"news\",\"live\"]}").toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        AGConnectInstance.initialize(RuntimeEnvironment.getApplication())
        GatewayUrlInterceptor.addUrlMapping("http://agcgw", "127.0.0.1:${server.address.port}", false)
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    private fun call(request: ChannelRequest): Pair<ChannelReply?, Exception?> {
        val done = CountDownLatch(1)
        var reply: ChannelReply? = null
        var failure: Exception? = null
        RestCaller.request(request, 1, ChannelReply::class.java)
            .addOnSuccessListener(TaskExecutors.defaultExecutor(), OnSuccessListener { reply = it; done.countDown() })
            .addOnFailureListener(TaskExecutors.defaultExecutor(), OnFailureListener { failure = it; done.countDown() })

        // await returns false after 10 s without a reply, which is not checked here. A call that
        // never ends therefore returns (null, null).
        done.await(10, TimeUnit.SECONDS)
        return reply to failure
    }

    @Test
    fun postTurnsTheJsonReplyIntoAnObject() {
        val (reply, failure) = call(ChannelRequest())
        assertEquals(null, failure)
        assertEquals("gmm25", reply!!.name)
        assertEquals(42, reply.viewers)
        assertEquals(listOf("news", "live"), reply.tags)
    }

    @Test
    fun aNullObjectOrListInTheReplyIsLeftUnset() {
        val (reply, failure) = call(ChannelRequest().apply { channel = "off-air" })
        assertEquals(null, failure)
        assertEquals("off-air", reply!!.name)
        // JSON nulls leave owner at null and tags at the class default, an empty list.
        assertEquals(null, reply.owner)
        assertEquals(emptyList<String>(), reply.tags)
    }
}
