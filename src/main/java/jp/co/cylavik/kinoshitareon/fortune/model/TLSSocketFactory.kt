/*
 * Provides an SSLSocketFactory that hands socket creation to a factory from a TLSv1.2 SSLContext.
 * It then limits each resulting SSLSocket to TLSv1.2, TLSv1.1 and TLSv1 before returning it. All
 * five createSocket overloads funnel through enableTLSOnSocket, while cipher suite queries pass
 * straight through to the inner factory.
 */
package jp.co.cylavik.kinoshitareon.fortune.model

import java.io.IOException
import java.net.InetAddress
import java.net.Socket
import java.net.UnknownHostException
import java.security.KeyManagementException
import java.security.NoSuchAlgorithmException
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLParameters
import javax.net.ssl.SSLSocket
import javax.net.ssl.SSLSocketFactory

// TLSファクトリクラス
class TLSSocketFactory @Throws(KeyManagementException::class, NoSuchAlgorithmException::class) constructor() :
    SSLSocketFactory() {
    private val internalSSLSocketFactory: SSLSocketFactory

    init {
        // Throws NoSuchAlgorithmException if the platform offers no provider for this protocol
        // name.
        val context = SSLContext.getInstance("TLSv1.2")
        // Passing null key managers, trust managers and random source makes the context use the
        // platform defaults for each.
        context.init(null, null, null)
        internalSSLSocketFactory = context.socketFactory
    }

    /**
     * Reports the inner factory's defaults, which are not narrowed by the protocol list applied
     * later.
     */
    override fun getDefaultCipherSuites(): Array<String> {
        return internalSSLSocketFactory.defaultCipherSuites
    }

    override fun getSupportedCipherSuites(): Array<String> {
        return internalSSLSocketFactory.supportedCipherSuites
    }

    @Throws(IOException::class)
    override fun createSocket(s: Socket, host: String, port: Int, autoClose: Boolean): Socket {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes s.
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(s, host, port, autoClose))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int): Socket {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port))
    }

    @Throws(IOException::class, UnknownHostException::class)
    override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port, localHost, localPort))
    }

    @Throws(IOException::class)
    override fun createSocket(host: InetAddress, port: Int): Socket {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(host, port))
    }

    @Throws(IOException::class)
    override fun createSocket(address: InetAddress, port: Int, localAddress: InetAddress, localPort: Int): Socket {
        return enableTLSOnSocket(internalSSLSocketFactory.createSocket(address, port, localAddress, localPort))
    }

    private fun enableTLSOnSocket(socket: Socket?): Socket {
        if (socket != null && socket is SSLSocket) {
            // TLSv1.2, TLSv1.1, TLSv1.0のみ有効にする。
            val sins = arrayOf("TLSv1.2", "TLSv1.1", "TLSv1")
            // Throws IllegalArgumentException if the socket does not support one of these protocol
            // names.
            socket.setEnabledProtocols(sins)
            // Rebuilds the parameters from the values now enabled on the socket and sets them back
            // onto it.
            val sslParameters = SSLParameters(socket.enabledCipherSuites, socket.enabledProtocols)
            socket.setSSLParameters(sslParameters)
            System.out.print("")
        }
        // Non-SSL sockets are returned unchanged, and only a null result from the inner factory
        // ends in this exception.
        if (socket == null) {
            throw NullPointerException()
        }
        return socket
    }
}
