// Stand-in for the backend that takes schedule requests and commands the machines: it keeps and prints what it is sent.
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.LinkedBlockingQueue

class ScheduleBackend(port: Int) {

    /** The JSON bodies of the schedule requests, in the order they came. */
    val requests = LinkedBlockingQueue<String>()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    init {
        server.createContext("/schedule") { exchange ->
            val body = exchange.requestBody.readBytes().decodeToString()
            println("schedule request (${exchange.requestMethod}): $body")
            requests.add(body)
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
    }

    fun stop() = server.stop(0)
}
