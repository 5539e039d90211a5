/*
 * Each accepted connection is served on its own thread: start loads the embedded PKCS12 key into a
 * TLS context, binds loopback on a free port and runs a daemon acceptor. serve reads one request
 * line, the headers and a length-delimited or chunked body, writes a single response and closes
 * the socket. Every answer is built under the server's own lock, the one the public setup methods
 * take. putGroup, and removeGroup when the group exists, raise the GEtag by one and log the DN
 * that groupsIncrement replays.
 */
package lte.trunk.terminal.contacts.server;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;

/**
 * Stand-in for the UDC server: the address book (/addressbook/1.0/) and the user group server
 * (/group/1.0/) that the contacts library talks to, over HTTPS on loopback with the certificate
 * that assets/ep820trust.bks trusts (the key of the tms stand-in, names localhost and 127.0.0.1).
 * It keeps the contacts and groups it is given and answers the library's XML requests from them:
 * login of a user it has as contact (sets the JSESSIONID cookie, else return_code 101; other
 * requests without a known session get return_code 102), the contact list and a user's profile
 * (POST contacts), the profile upload (PUT self-defined), the group list of the user (POST groups,
 * with the GEtag of the current group data), the changes since a GEtag (POST groupsincrement), the
 * attributes and the members of the groups asked for (POST attributes, members), the user's
 * scanning groups (PUT and POST scaninggroup), and the dynamic groups that users set up, modify
 * and delete (dynamicgroupsetup, dynamicgroupmodify, dynamicgroupdel). Any other path answers
 * return_code 3 (unknown method). Elements stand one to a line, as the library's flat parsers
 * expect. A plain socket server, since the library reads the header "set-cookie" by that exact
 * name from the JDK's case-sensitive header map. Every request path is recorded in order.
 */
public class UdcServer {

    private static final String KEYSTORE_PASSWORD = "aasstub";

    /** PKCS12 key and certificate of CN=tms-server.example, the same as the tms stand-in's */
    private static final String KEYSTORE =
            "MIIKPgIBAzCCCegGCSqGSIb3DQEHAaCCCdkEggnVMIIJ0TCCBagGCSqGSIb3DQEHAaCCBZkEggWVMIIFkTCCBY0GCyqGSIb3DQEMCgECoIIFQDCCBTwwZgYJKoZIhvcNAQUNMFkwOAYJKoZIhvcNAQUMMCsEFNVR0wQK2+bP5nWTCxgar6S5ZqCRAgInEAIBIDAMBggqhkiG9w0CCQUAMB0GCWCGSAFlAwQBKgQQQCpbvSke0e9uoKD+Rh8HAgSCBNBukGIH+IUYdDj9DbQzz+ftMmh/h3EAcKmCJOLy6Dx/LE6srOiIWZvUscUDb7UsEQ5BnyXcMxDhJRgToUK18Wr04zUH4bCbgnhbHi4z1MULOk7hyOkLPd8AmqNg9eBLydxIQ4ZLfClnHAczqaUpuYN9wSn2bxh8GUjvnUPx9NegQU7P8EemxQ49LJFFh8jmhw2I4eDcxka4TKgY2lBja6sWqWJSaSAXLFZ80SAmPbhKlxun5FAoSezwk9oo9ThdJMO0zIB9NbUNSoGBDPEpTeLT6p0seCxGH+8FYzfUU39MW1tXZ0zcwyXgnw/TNOo+xLrqFmUpkPOZJHd2YmK8G2EPhaKjxhduNs7BBO0MZ9nBoVZjmAdeWqXa+FrDsC6+6uJRd0AHmdMbvQs9Z0Yr9ouIw6ggtOquaCk3joBMu4lgGNLdNujnx9BfkLIuLQ3dORmjuYu8tNXdD9VkvyP9+umfUXIgW0t+bcD8W58aa6+DfKsxXeLOCXtp0kK4KZvSdkMI3EWydTO6Xt+bD+8wraY0m5qKhecbTjVM+A395tz9XlafhFwxEz/GoYdUnlUjn2FQHYfTJXorLm6Wl3e3sPpApJbaOhGXY88YKIUJQbQvaLVCwqizfOGn7JJH/tgVAsZv4MfJ+aMCXCDZWssdimFMpkSGcprdmMGwpr7f+3nRK6oEFq/Gd2zYfJmO5Qa56VJHDEnLfvEjDGMa1WsMaQgoeZZyFMG8RlUMFUPgIaBPGzQQVXyZzq4Qf2QiHBvaAXZtuAtCcpBZQAI6m38pj+nab7Xyw32o1VHT6fQiiXMzNVBZZmJ0Gv7CgVJujAEXrSDypBPOtMq8WTUbH5f612T2zYQNH7BmC/KOgC3OYTewWw0cB8R9HwLaOKB/ha9lUl08ybbSxAfSuwUX9SY7N7VZUUd323D0LVNEI3Vn09Zl9CxuMx4vrYGjr2kgR2Iin6h8eZQl11IeMOMTkjx/NfWTCePXHJy6kWyWCDsJPOZmU1LUxD5mGwSsKAszFG3di89whOa1Zjco0dSpHxrITv1WqNgCsPUK+VHlSOtiMdGUekybBCIISmgVnSNjHAlHYQC54DZTAcuRw163xI/joEpTcQ0d/uycs9cvBZcbsubUK/Ywm73Ld8k3URVUTBBnXRnHKhrIUnLBSrXo+QYaOcOkJbxyzttXJwHReDQWIosqI7hTxID1KZ88yvhf95YbHNwaut6JROMtuFkBJjY2SseVLaHZGgEcuTxCNtKbmn/6D55ODpEpaezJUW0LzQFv2PBzRz1CfWEAeGxzRr+oPRjC4uGyzG192OYdUpOVg6nGulZv3uXO/arMO6UJngWFQ0HQFR6FhKoJpIwPOgrTV/aoVnCWh5SQZrLJqC4rKkC/e1lml63mxptcKP7J59PYtBlVYWEN1L/ASyXn/444K0YBxT9tb61bCPka8UxOTYTGg7iSn069SgNCA76iHOt5R3fLKQqmEEmQKWOpdNbZsHT1mAkLhSTZnB0o8GxUvGg8mdPxJBNR6aF8f5fhjrveRrTvTJbYLq4BzoHv7aNy/L0+YcI913q7Vfw8IdvsIKquo4VRxLSYa9I3zGs6OmhLTD02NPAkJfOARRXQx07ngV6gjUa7ebB3W45Iq/c5gR4/pTE6MBUGCSqGSIb3DQEJFDEIHgYAYQBhAHMwIQYJKoZIhvcNAQkVMRQEElRpbWUgMTc5NzI1NjU5Mjk5ODCCBCEGCSqGSIb3DQEHBqCCBBIwggQOAgEAMIIEBwYJKoZIhvcNAQcBMGYGCSqGSIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBRdkb4m5yFB/PFI+QBz5h6zrdAHdAICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEACfRHOxZW7bF4s3JYoKfa+AggOQmGA4V49k1Jv3pBTEefvu+UKJolVKm6KUJGDG+Qt3Bqw+VafduE7T73yiQCp7Dh6cIdK7L5pBMWKMcNpTCiclE8ZxWf8TcTlofiOTBaFSYP5VwsPHDx1H2GLxMMWkpsNkkrzAJ9Pd1OfrCzeLlMQ7qkSoylrdK8rBKYHTc5KyI5c8kIzgMKJKzpmtYWBOpy8iKk8d+eRYTe9becwWuC9yfsLk8/7rdsiMiP7vsIQ6x7EgEvSgb6HrI8//7p4UiHlWVtWdhJeusBK+NpsC53JQEim+HMM2zEM2PUdIBDxBIaYqODcM0TuVQ83dbhcu8GkRN9Fbae5iU2ZVmVJWNDima3UiJUbAOO+PRFVi3c0r3X2tXzW/MG4rFeiOtY5h8XzZHHGZpaHogk9k94G+amP5fqQn3FhhybMjbv3rPuecsxRPg6/2ab4iUaXrS8jiDUGLwYy2VzPPngP87152v2i0uu2Ci98eYn3JPntrJUoiyoHxm/N2nLSr60Gsr8RsKNYElc/mOUhONcr61BwGsv7Q+YwL7vR16L4MkTYOAghBOmw6GlQ6t4Aez6svsob+IEt2U850FcOAGTnQCaw5LnbfOd8bEyW1MAL2oGVBwhTs6h86PA+myk2R3lEz8/Fua4FR/5Gi7kAoN8dokbIrU6qXTbsxt3Hkz1fhq0s9f+dkGmAjcY0VgeJ+vgx6M7ZB5iq7URVmnJt4JOD1JtqnaPpgNwXdiUWapSoANjEG5hfwlmteOluPHyGgl9Y9If6NnSQzyBMFpzNSZECXUgWVeb7madYisRH8iDGhUqVqPtRd8M3Cc2BybpgkHT6sNMAdGSPjVSWgbOFhHa0i4kDYWb69GM+Qa3WjoqpErEww3iI8PMgaU9Fpdip4oYTh5go8JcjAYYznn7+uAssVhDA8QzewR9xqm6xO4AKf4Whwz9yHnhhbIhRjYnBHoHAtZxQFeTVFnX9bFbIdyXPFf6FJtoDcpIHz/KRB9qSmMzmV9/o02EmjBZmaxxNCHhB4mfa3tqQuuMKWiJEqdNElLd7ZO93qwOraBFYdl4yRjvu5UXXGiOGfmGxR4B1h5yB+RfLKp9IKdzKe+H2A64ynRzp438Sy/+oS7opmxhxgETsvdvOWaRCeo51G/j6IXERAmVI1HbQtdoF0hDwXnOBlvDi+WqxyzNgl+D+WzrPgzBjMfr4m4TaPG1RYFrSaJjtJaO5jOlGMME0wMTANBglghkgBZQMEAgEFAAQgORXAM+/AZKUMXs3c4pTqh3OVYUBVxsuaiE0TGOfCGIIEFFRLY21SwjMbHf47RE5SFmm71m9GAgInEA==";

    /** One address book entry, with the elements of the contact list */
    public static class Contact {
        final Map<String, String> fields = new LinkedHashMap<String, String>();

        public Contact(String userDn, String userName, String mobilePhone) {
            fields.put("UserDN", userDn);
            fields.put("UserName", userName);
            fields.put("UserCategory", "1");
            fields.put("Department", "");
            fields.put("MobilePhone", mobilePhone);
            fields.put("FixedNumber", "");
            fields.put("E-mail", "");
            fields.put("FleetUserNumber", "");
        }

        public String get(String name) {
            return fields.get(name);
        }
    }

    private static class Group {
        String dn;
        String name;
        String owner;
        int type;
        int attrOpId = 1;
        int memberOpId = 1;
        final List<String> members = new ArrayList<String>();
    }

    private final Map<String, Contact> mContacts = new LinkedHashMap<String, Contact>();

    private final Map<String, Group> mGroups = new LinkedHashMap<String, Group>();

    /** JSESSIONID -> user DN */
    private final Map<String, String> mSessions = new HashMap<String, String>();

    private final List<String> mRequests = Collections.synchronizedList(new ArrayList<String>());

    private int mContactsModifyId = 1;

    /** The group type of a dynamic group */
    private static final int DYNAMIC_GROUP_TYPE = 3;

    /** The DN of the next dynamic group the server sets up */
    private int mNextDynamicGroup = 7001;

    /** user DN -> the scanning groups the user has set */
    private final Map<String, List<String>> mScanGroups = new HashMap<String, List<String>>();

    /** user DN -> the user's scanning switch, when one was sent */
    private final Map<String, String> mScanSwitches = new HashMap<String, String>();

    private int mGroupEtag = 1;

    /** The group DN changed by each GEtag step: index i holds the change that made GEtag i + 2 */
    private final List<String> mGroupChanges = new ArrayList<String>();

    private SSLServerSocket mServerSocket;

    /** Starts on 127.0.0.1 on a free port. */
    public synchronized void start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        ks.load(new ByteArrayInputStream(Base64.getDecoder().decode(KEYSTORE)), KEYSTORE_PASSWORD.toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        mServerSocket = (SSLServerSocket) ctx.getServerSocketFactory().createServerSocket(0, 50,
                InetAddress.getByName("127.0.0.1"));
        final SSLServerSocket serverSocket = mServerSocket;
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        }, "UdcServer-conn").start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "UdcServer");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public synchronized void stop() throws IOException {
        if (mServerSocket != null) {
            mServerSocket.close();
            mServerSocket = null;
        }
    }

    /** host:port as the terminal stores the server addresses */
    public String getAddress() {
        return "localhost:" + mServerSocket.getLocalPort();
    }

    public synchronized void addContact(Contact contact) {
        mContacts.put(contact.get("UserDN"), contact);
        mContactsModifyId++;
    }

    public synchronized Contact getContact(String userDn) {
        return mContacts.get(userDn);
    }

    /** A group with its members (user DNs); changes the group ETag. */
    public synchronized void putGroup(String dn, String name, int type, String owner, List<String> members) {
        Group group = mGroups.get(dn);
        if (group == null) {
            group = new Group();
            mGroups.put(dn, group);
        } else {
            group.attrOpId++;
            group.memberOpId++;
        }
        group.dn = dn;
        group.name = name;
        group.type = type;
        group.owner = owner;
        group.members.clear();
        group.members.addAll(members);
        mGroupEtag++;
        mGroupChanges.add(dn);
    }

    /** The GEtag of the current group data, as a push of the group list carries it */
    public synchronized int getGroupEtag() {
        return mGroupEtag;
    }

    /** The scanning groups the user has set, or null */
    public synchronized List<String> getScanGroups(String userDn) {
        return mScanGroups.get(userDn);
    }

    public synchronized void removeGroup(String dn) {
        if (mGroups.remove(dn) != null) {
            mGroupEtag++;
            mGroupChanges.add(dn);
        }
    }

    /** The request paths received, in order */
    public List<String> getRequests() {
        synchronized (mRequests) {
            return new ArrayList<String>(mRequests);
        }
    }

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            String requestLine = readLine(in);
            if (requestLine == null) {
                return;
            }
            String[] parts = requestLine.split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            for (String line = readLine(in); line != null && !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
            }
            String body = new String(readBody(in, headers), StandardCharsets.UTF_8);
            String path = parts[1];
            int query = path.indexOf('?');
            String file = query < 0 ? path : path.substring(0, query);
            mRequests.add(file);
            Map<String, String> extraHeaders = new LinkedHashMap<String, String>();
            String answer;
            synchronized (this) {
                answer = answer(parts[0], file, headers.get("cookie"), body, extraHeaders);
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            StringBuilder head = new StringBuilder("HTTP/1.1 200 OK\r\n");
            head.append("Content-Type: text/xml; charset=utf-8\r\n");
            head.append("Content-Length: ").append(bytes.length).append("\r\n");
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
            }
            head.append("Connection: close\r\n\r\n");
            OutputStream out = socket.getOutputStream();
            out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
            out.write(bytes);
            out.flush();
        } catch (IOException e) {
            // the client went away; nothing to answer
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                break;
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        if (c == -1 && line.size() == 0) {
            return null;
        }
        return new String(line.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    /** The request body, sent with a length or in chunks */
    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            for (String size = readLine(in); size != null; size = readLine(in)) {
                int length = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (length == 0) {
                    readLine(in);
                    break;
                }
                copy(in, body, length);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, body, Integer.parseInt(headers.get("content-length")));
        }
        return body.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream out, int length) throws IOException {
        byte[] buffer = new byte[length];
        int read = 0;
        while (read < length) {
            int n = in.read(buffer, read, length - read);
            if (n < 0) {
                throw new IOException("body too short");
            }
            read += n;
        }
        out.write(buffer);
    }

    private static List<String> values(String xml, String tag) {
        List<String> values = new ArrayList<String>();
        Matcher m = Pattern.compile("<" + Pattern.quote(tag) + ">([^<]*)</" + Pattern.quote(tag) + ">").matcher(xml);
        while (m.find()) {
            values.add(m.group(1).trim());
        }
        return values;
    }

    private static String value(String xml, String tag) {
        List<String> values = values(xml, tag);
        return values.isEmpty() ? null : values.get(0);
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void element(StringBuilder sb, String tag, Object text) {
        sb.append('<').append(tag).append('>').append(escape(String.valueOf(text))).append("</").append(tag).append(">\r\n");
    }

    private static String response(int returnCode, String content) {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n<Response>\r\n");
        element(sb, "return_code", returnCode);
        return sb.append(content).append("</Response>").toString();
    }

    private String answer(String method, String path, String cookie, String body, Map<String, String> extraHeaders) {
        boolean addressBook = path.startsWith("/addressbook/");
        boolean group = path.startsWith("/group/1.0/");
        if (!addressBook && !group) {
            return response(3, "");
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if ("login".equals(name)) {
            String userDn = value(body, "UserDN");
            if (userDn == null || !mContacts.containsKey(userDn)) {
                return response(101, "");
            }
            String session = UUID.randomUUID().toString().replace("-", "");
            mSessions.put(session, userDn);
            extraHeaders.put("set-cookie", "JSESSIONID=" + session + "; Path=/");
            return response(0, group ? "<ServerCap>scanningswitch;GroupDelta;GroupMemDelta</ServerCap>\r\n" : "");
        }
        String user = sessionUser(cookie);
        if (user == null) {
            return response(102, "");
        }
        if (addressBook && "contacts".equals(name)) {
            return contacts(body);
        }
        if (addressBook && "self-defined".equals(name) && "PUT".equals(method)) {
            Contact contact = mContacts.get(value(body, "UserDN"));
            if (contact == null) {
                return response(200, "");
            }
            for (String field : new String[] {"MobilePhone", "FixedNumber", "E-mail"}) {
                String text = value(body, field);
                if (text != null) {
                    contact.fields.put(field, text);
                }
            }
            mContactsModifyId++;
            return response(0, "");
        }
        if (group && "groups".equals(name)) {
            return groups(user);
        }
        if (group && "groupsincrement".equals(name)) {
            return groupsIncrement(user, value(body, "GEtag"));
        }
        if (group && "attributes".equals(name)) {
            return attributes(values(body, "GroupDN"));
        }
        if (group && "scaninggroup".equals(name)) {
            return scanGroups(method, user, body);
        }
        if (group && "dynamicgroupsetup".equals(name)) {
            return dynamicGroupSetup(body);
        }
        if (group && "dynamicgroupmodify".equals(name)) {
            return dynamicGroupModify(body);
        }
        if (group && "dynamicgroupdel".equals(name)) {
            Group dynamic = mGroups.get(value(body, "GroupDN"));
            if (dynamic == null || dynamic.type != DYNAMIC_GROUP_TYPE) {
                return response(200, "");
            }
            removeGroup(dynamic.dn);
            return response(0, "");
        }
        if (group && "members".equals(name)) {
            return members(values(body, "GroupDN"));
        }
        return response(3, "");
    }

    private String sessionUser(String cookie) {
        if (cookie == null) {
            return null;
        }
        for (String part : cookie.split(";")) {
            String session = part.trim();
            if (session.startsWith("JSESSIONID=")) {
                session = session.substring("JSESSIONID=".length());
            }
            if (mSessions.containsKey(session)) {
                return mSessions.get(session);
            }
        }
        return null;
    }

    private static void contact(StringBuilder sb, Contact contact) {
        sb.append("<contact>\r\n");
        for (Map.Entry<String, String> field : contact.fields.entrySet()) {
            element(sb, field.getKey(), field.getValue());
        }
        sb.append("</contact>\r\n");
    }

    /** One user's profile (a UserDN condition) or the whole contact list */
    private String contacts(String body) {
        StringBuilder sb = new StringBuilder();
        String userDn = value(body, "UserDN");
        if (userDn != null) {
            Contact contact = mContacts.get(userDn);
            if (contact == null) {
                return response(200, "");
            }
            element(sb, "offset", 0);
            element(sb, "count", 1);
            element(sb, "totalCount", 1);
            contact(sb, contact);
            return response(0, sb.toString());
        }
        element(sb, "offset", 0);
        element(sb, "count", mContacts.size());
        element(sb, "totalCount", mContacts.size());
        element(sb, "initContactsModifyID", mContactsModifyId);
        for (Contact contact : mContacts.values()) {
            contact(sb, contact);
        }
        return response(0, sb.toString());
    }

    private static String gmEtag(Group group) {
        return group.dn + "-" + group.memberOpId;
    }

    private static void groupInfo(StringBuilder sb, Group group, String opType) {
        sb.append("<GroupInfo>\r\n");
        element(sb, "GroupDN", group.dn);
        element(sb, "GroupName", group.name);
        element(sb, "GroupType", group.type);
        element(sb, "GroupAttrOPId", group.attrOpId);
        element(sb, "GroupMemberOPId", group.memberOpId);
        element(sb, "GroupOwner", group.owner);
        element(sb, "GMEtag", gmEtag(group));
        if (opType != null) {
            element(sb, "OpType", opType);
        }
        sb.append("</GroupInfo>\r\n");
    }

    /** The groups the user is a member of, with the current GEtag */
    private String groups(String user) {
        StringBuilder sb = new StringBuilder();
        for (Group group : mGroups.values()) {
            if (group.members.contains(user)) {
                groupInfo(sb, group, null);
            }
        }
        element(sb, "GEtag", mGroupEtag);
        return response(0, sb.toString());
    }

    /**
     * The user's groups changed since the GEtag the terminal holds: OpType 0 for a group the user
     * is (still or newly) a member of, 2 for one that is gone for the user; 205 (full download
     * needed) for a GEtag this server did not give.
     */
    private String groupsIncrement(String user, String etag) {
        int since;
        try {
            since = Integer.parseInt(etag);
        } catch (NumberFormatException e) {
            return response(205, "");
        }
        if (since < 1 || since > mGroupEtag) {
            return response(205, "");
        }
        StringBuilder sb = new StringBuilder();
        List<String> changed = new ArrayList<String>();
        for (String dn : mGroupChanges.subList(since - 1, mGroupChanges.size())) {
            if (!changed.contains(dn)) {
                changed.add(dn);
            }
        }
        for (String dn : changed) {
            Group group = mGroups.get(dn);
            if (group != null && group.members.contains(user)) {
                groupInfo(sb, group, "0");
            } else {
                sb.append("<GroupInfo>\r\n");
                element(sb, "GroupDN", dn);
                element(sb, "OpType", "2");
                sb.append("</GroupInfo>\r\n");
            }
        }
        element(sb, "GEtag", mGroupEtag);
        return response(0, sb.toString());
    }

    /**
     * PUT keeps the user's scanning groups (and switch); POST answers them, or 200 (resource does
     * not exist) while the user has set none.
     */
    private String scanGroups(String method, String user, String body) {
        if ("PUT".equals(method)) {
            mScanGroups.put(user, values(body, "GroupDN"));
            String scanSwitch = value(body, "UEScanningSwitch");
            if (scanSwitch != null) {
                mScanSwitches.put(user, scanSwitch);
            }
            return response(0, "");
        }
        List<String> groups = mScanGroups.get(user);
        if (groups == null) {
            return response(200, "");
        }
        StringBuilder sb = new StringBuilder();
        if (mScanSwitches.containsKey(user)) {
            element(sb, "UEScanningSwitch", mScanSwitches.get(user));
        }
        for (String dn : groups) {
            element(sb, "GroupDN", dn);
        }
        return response(0, sb.toString());
    }

    /** The text of one list element, e.g. AddUserDNList, or "" when the body has none */
    private static String section(String body, String tag) {
        int start = body.indexOf("<" + tag + ">");
        int end = body.indexOf("</" + tag + ">");
        return start < 0 || end < start ? "" : body.substring(start, end);
    }

    /** The group's members as the dynamic group answers list them */
    private String memberInfos(Group group) {
        StringBuilder sb = new StringBuilder();
        for (String member : group.members) {
            Contact contact = mContacts.get(member);
            sb.append("<UserInfo>\r\n");
            element(sb, "UserDN", member);
            element(sb, "UserName", contact == null ? member : contact.get("UserName"));
            sb.append("</UserInfo>\r\n");
        }
        return sb.toString();
    }

    /** Sets up a dynamic group owned by the requesting user with the users to add */
    private String dynamicGroupSetup(String body) {
        String owner = value(body, "UserDN");
        List<String> members = new ArrayList<String>();
        members.add(owner);
        for (String dn : values(section(body, "AddUserDNList"), "UserDN")) {
            if (!members.contains(dn)) {
                members.add(dn);
            }
        }
        String dn = String.valueOf(mNextDynamicGroup++);
        putGroup(dn, value(body, "GroupName"), DYNAMIC_GROUP_TYPE, owner, members);
        Group group = mGroups.get(dn);
        StringBuilder sb = new StringBuilder("<GroupAllocationResult>\r\n");
        element(sb, "MessageID", value(body, "MessageID"));
        element(sb, "GroupName", group.name);
        element(sb, "GroupDN", group.dn);
        sb.append(memberInfos(group));
        return response(0, sb.append("</GroupAllocationResult>\r\n").toString());
    }

    /** Renames a dynamic group, or adds or removes its users */
    private String dynamicGroupModify(String body) {
        Group group = mGroups.get(value(body, "GroupDN"));
        if (group == null || group.type != DYNAMIC_GROUP_TYPE) {
            return response(200, "");
        }
        List<String> members = new ArrayList<String>(group.members);
        for (String dn : values(section(body, "AddUserDNList"), "UserDN")) {
            if (!members.contains(dn)) {
                members.add(dn);
            }
        }
        members.removeAll(values(section(body, "DelUserDNList"), "UserDN"));
        String newName = value(body, "GroupName");
        putGroup(group.dn, newName == null ? group.name : newName, group.type, group.owner, members);
        StringBuilder sb = new StringBuilder("<GroupModificationResult>\r\n");
        element(sb, "MessageID", value(body, "MessageID"));
        element(sb, "GroupDN", group.dn);
        element(sb, "GroupName", group.name);
        sb.append(memberInfos(group));
        return response(0, sb.append("</GroupModificationResult>\r\n").toString());
    }

    /** The attributes of the groups asked for */
    private String attributes(List<String> groupDns) {
        StringBuilder sb = new StringBuilder();
        for (String dn : groupDns) {
            Group group = mGroups.get(dn);
            if (group == null) {
                continue;
            }
            sb.append("<GroupAttrs>\r\n");
            element(sb, "GroupDN", group.dn);
            element(sb, "GroupName", group.name);
            element(sb, "GroupAttrOPId", group.attrOpId);
            element(sb, "ExtendInfo", 0);
            sb.append("</GroupAttrs>\r\n");
        }
        return response(0, sb.toString());
    }

    private String members(List<String> groupDns) {
        StringBuilder sb = new StringBuilder("<GroupMemberList>\r\n");
        for (String dn : groupDns) {
            Group group = mGroups.get(dn);
            if (group == null) {
                continue;
            }
            sb.append("<GroupMembers>\r\n");
            element(sb, "GroupDN", group.dn);
            element(sb, "GroupMemberOPId", group.memberOpId);
            for (String member : group.members) {
                Contact contact = mContacts.get(member);
                sb.append("<MemberInfo>\r\n");
                element(sb, "UserDN", member);
                element(sb, "UserName", contact == null ? member : contact.get("UserName"));
                sb.append("</MemberInfo>\r\n");
            }
            element(sb, "GMEtag", gmEtag(group));
            sb.append("</GroupMembers>\r\n");
        }
        return response(0, sb.append("</GroupMemberList>\r\n").toString());
    }
}
