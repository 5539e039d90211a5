package lte.trunk.tapp.start;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * The XMPP server of a run on this machine: Debian's prosody (apt-get install prosody), started
 * on 127.0.0.1 from a configuration written into its own temporary directory (data, pid file, log,
 * a free client port), with plain-text streams and the server's own password check (PLAIN and
 * SCRAM-SHA-1 over internal_plain storage), no TLS and no server-to-server links. Accounts are
 * added with prosodyctl. Tests point the app at it through the data center keys the code reads.
 */
public final class XmppServer
{
    private final String mDomain;

    private final File mDir;

    private final File mConfig;

    private final int mPort;

    private Process mProcess;

    /** A server for the XMPP domain (virtual host), e.g. "127.0.0.1"; nothing runs yet. */
    public XmppServer(String domain) throws IOException
    {
        mDomain = domain;
        mDir = Files.createTempDirectory("prosody").toFile();
        mConfig = new File(mDir, "prosody.cfg.lua");
        try (ServerSocket probe = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1")))
        {
            mPort = probe.getLocalPort();
        }
        new File(mDir, "data").mkdirs();
        new File(mDir, "certs").mkdirs();
        try (PrintWriter out = new PrintWriter(mConfig, "UTF-8"))
        {
            out.println("run_as_root = true");
            out.println("pidfile = \"" + new File(mDir, "prosody.pid") + "\"");
            out.println("data_path = \"" + new File(mDir, "data") + "\"");
            out.println("certificates = \"" + new File(mDir, "certs") + "\"");
            out.println("log = { info = \"" + new File(mDir, "prosody.log") + "\" }");
            out.println("modules_enabled = { \"roster\", \"saslauth\", \"disco\", \"ping\", \"offline\", \"posix\" }");
            out.println("modules_disabled = { \"s2s\", \"tls\" }");
            out.println("c2s_ports = { " + mPort + " }");
            out.println("c2s_interfaces = { \"127.0.0.1\" }");
            out.println("s2s_ports = { }");
            out.println("c2s_require_encryption = false");
            out.println("allow_unencrypted_plain_auth = true");
            out.println("authentication = \"internal_plain\"");
            out.println("storage = \"internal\"");
            out.println("VirtualHost \"" + domain + "\"");
        }
    }

    public String getDomain()
    {
        return mDomain;
    }

    /** The client port on 127.0.0.1. */
    public int getPort()
    {
        return mPort;
    }

    /** Serves a further domain too, e.g. "broadcast." + domain where the app addresses server accounts; before start. */
    public XmppServer addVirtualHost(String host) throws IOException
    {
        Files.write(mConfig.toPath(), ("VirtualHost \"" + host + "\"\n").getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.APPEND);
        return this;
    }

    /** Registers an account user@domain (before or after start). */
    public XmppServer addUser(String user, String password) throws IOException, InterruptedException
    {
        return addUser(user, mDomain, password);
    }

    /** Registers an account user@host of a domain this server serves. */
    public XmppServer addUser(String user, String host, String password) throws IOException, InterruptedException
    {
        Process p = new ProcessBuilder("prosodyctl", "--config", mConfig.getPath(), "register", user, host, password)
                .directory(mDir).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0)
        {
            throw new IOException("prosodyctl register " + user + " failed: " + out);
        }
        return this;
    }

    /** Starts prosody in the foreground of a child process and waits until its port answers. */
    public int start() throws IOException, InterruptedException
    {
        final Process process = new ProcessBuilder("prosody", "--config", mConfig.getPath(), "-F").directory(mDir)
                .redirectErrorStream(true).redirectOutput(new File(mDir, "stdout.txt")).start();
        mProcess = process;
        // A test JVM that ends without stop() takes its server with it.
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        for (int i = 0; i < 100; i++)
        {
            try (Socket s = new Socket())
            {
                s.connect(new InetSocketAddress("127.0.0.1", mPort), 200);
                return mPort;
            }
            catch (IOException e)
            {
                if (!mProcess.isAlive())
                {
                    break;
                }
                Thread.sleep(100);
            }
        }
        String log = new String(Files.readAllBytes(new File(mDir, "stdout.txt").toPath()), StandardCharsets.UTF_8);
        stop();
        throw new IOException("prosody did not start on port " + mPort + ": " + log);
    }

    /** Stops the server that start() began and removes its directory. */
    public void stop() throws InterruptedException
    {
        if (mProcess != null)
        {
            mProcess.destroy();
            if (!mProcess.waitFor(10, TimeUnit.SECONDS))
            {
                mProcess.destroyForcibly().waitFor();
            }
            mProcess = null;
        }
        delete(mDir);
    }

    private static void delete(File f)
    {
        File[] children = f.listFiles();
        for (int i = 0; children != null && i < children.length; i++)
        {
            delete(children[i]);
        }
        f.delete();
    }
}
