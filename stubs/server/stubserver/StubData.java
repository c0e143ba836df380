package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The stand-in server's data (part of the cloud-disk server stand-in, see StubServer): accounts
 * and their tokens, each account's folders and files with their bytes, share links, multipart
 * uploads, contacts backups, check-ins, feedback, ad switches and version info. Callers hold the
 * lock ({@code synchronized (data)}); StubServer takes it around every handler.
 *
 * <p>Paths are absolute ("/", "/Documents/a.txt"), without a trailing slash.
 */
public final class StubData {

    public static final class Account {
        public String uid;
        public String sinaUid;
        public String email;
        public String userName;
        public String screenName;
        public String gender = "m";
        public String location = "";
        public long quota = 10L * 1024 * 1024 * 1024;
        /** VIP (paid) membership; nothing the stand-in does turns it on. */
        public boolean vip;
        /** The account level the server reports; when null: 1 for VIP, else 0. */
        public Integer level;
        public String memberEnd = "";
        public String description = "";
        public final Set<String> following = new LinkedHashSet<>();
        public final List<String> checkIns = new ArrayList<>();
        public final TreeMap<String, Node> files = new TreeMap<>();
        public final List<Contacts> contacts = new ArrayList<>();
        public boolean cancelRequested;
    }

    public static final class Node {
        public String path;
        public boolean dir;
        public byte[] bytes = new byte[0];
        public long modified;
        public int rev;
        /** copy_ref of this item's share link, or null. */
        public String copyRef;

        public String name() {
            return path.equals("/") ? "" : path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public static final class Share {
        public String copyRef;
        public Account owner;
        public String path;
        /** Null for a public link; the access code of a private one. */
        public String accessCode;
        public long time;
        public int downloads;
        public int copies;
    }

    public static final class Upload {
        public String id;
        public String key;
        public Account owner;
        public String root;
        public String path;
        public long bytes;
        public String sha1;
        public int count;
        public final TreeMap<Integer, byte[]> parts = new TreeMap<>();
    }

    public static final class Contacts {
        public String rev;
        public byte[] bytes;
        public String extInfo;
        public long modified;
    }

    public final Map<String, Account> accounts = new LinkedHashMap<>();
    public final Map<String, Account> tokens = new LinkedHashMap<>();
    public final Map<String, Account> refreshTokens = new LinkedHashMap<>();
    public final Map<String, Share> shares = new LinkedHashMap<>();
    public final Map<String, Upload> uploads = new LinkedHashMap<>();
    public final List<String> feedback = new ArrayList<>();
    public final List<String> reports = new ArrayList<>();
    public final List<String> orders = new ArrayList<>();
    /** Ad spot id -> shown. */
    public final Map<String, Boolean> ads = new LinkedHashMap<>();
    public String latestVersionName = "3.7.0";
    public int latestVersionCode = 370;
    public byte[] latestApk = "stand-in apk 3.7.0".getBytes(StandardCharsets.UTF_8);
    /** The account a mail sign-in signs in (credentials sealed with the app's key can't be read). */
    public Account mailAccount;
    private long clock = 1_700_000_000_000L;
    private int sequence;

    StubData() {
        mailAccount = addAccount("1001", "2001", "demo@mail.example", "demo");
        mkdirs(mailAccount, "/Documents");
        mkdirs(mailAccount, "/Photos");
        put(mailAccount, "/Documents/readme.txt", utf8("Welcome to the cloud disk.\n"));
        put(mailAccount, "/Documents/plan.txt", utf8("1. sign in\n2. list files\n3. share\n"));
        put(mailAccount, "/Photos/cat.jpg", picture(0xE08A3C));
        put(mailAccount, "/notes.txt", utf8("notes"));

        Account other = addAccount("1002", "2002", "share@mail.example", "sharer");
        mkdirs(other, "/Books");
        put(other, "/Books/novel.txt", utf8("Chapter 1\nIt was a quiet morning.\n"));
        put(other, "/Books/poems.txt", utf8("Roses are red.\n"));
        put(other, "/music-list.txt", utf8("track one\ntrack two\n"));
        share(other, "/Books", null);
        share(other, "/music-list.txt", null);
        share(other, "/Books/poems.txt", "abcd");
        mailAccount.following.add(other.sinaUid);

        for (String spot : new String[]{"15", "18", "21", "29", "46", "50"}) ads.put(spot, false);
    }

    // ---- accounts and tokens ----

    public Account addAccount(String uid, String sinaUid, String email, String name) {
        Account a = new Account();
        a.uid = uid;
        a.sinaUid = sinaUid;
        a.email = email;
        a.userName = name;
        a.screenName = name;
        a.files.put("/", node("/", true));
        accounts.put(uid, a);
        return a;
    }

    public Account bySinaUid(String sinaUid) {
        for (Account a : accounts.values()) if (a.sinaUid.equals(sinaUid)) return a;
        return null;
    }

    public String issueToken(Account a) {
        String token = "tok-" + a.uid + "-" + UUID.randomUUID();
        tokens.put(token, a);
        return token;
    }

    public String issueRefreshToken(Account a) {
        String token = "ref-" + a.uid + "-" + UUID.randomUUID();
        refreshTokens.put(token, a);
        return token;
    }

    public Account byToken(String token) {
        return token == null ? null : tokens.get(token);
    }

    /** Makes every access token invalid (as when they expire); refresh tokens stay. */
    public void expireTokens() {
        tokens.clear();
    }

    /** The access token in an Authorization header: a JSON "access_token" or the last word. */
    public static String tokenOf(String header) {
        if (header == null || header.isEmpty()) return null;
        Matcher m = Pattern.compile("\"access_token\"\\s*:\\s*\"([^\"]+)\"").matcher(header);
        if (m.find()) return m.group(1);
        return header.substring(header.lastIndexOf(' ') + 1);
    }

    // ---- files ----

    public static String norm(String path) {
        if (path == null) return "/";
        String p = path.replace('\\', '/');
        while (p.contains("//")) p = p.replace("//", "/");
        if (!p.startsWith("/")) p = "/" + p;
        if (p.length() > 1 && p.endsWith("/")) p = p.substring(0, p.length() - 1);
        return p;
    }

    public static String parent(String path) {
        int i = path.lastIndexOf('/');
        return i <= 0 ? "/" : path.substring(0, i);
    }

    public Node node(Account a, String path) {
        return a.files.get(norm(path));
    }

    public Node need(Account a, String path) {
        Node n = node(a, path);
        if (n == null) throw new StubServer.Fail(404, 40403, "no file found in the specified path");
        return n;
    }

    public List<Node> children(Account a, String folder) {
        String f = norm(folder);
        String prefix = f.equals("/") ? "/" : f + "/";
        List<Node> out = new ArrayList<>();
        for (Node n : a.files.tailMap(prefix, false).values()) {
            if (!n.path.startsWith(prefix)) break;
            if (n.path.indexOf('/', prefix.length()) < 0) out.add(n);
        }
        return out;
    }

    public Node mkdirs(Account a, String path) {
        String p = norm(path);
        Node n = a.files.get(p);
        if (n != null) {
            if (!n.dir) throw new StubServer.Fail(403, 40302, "file already exist");
            return n;
        }
        mkdirs(a, parent(p));
        n = node(p, true);
        a.files.put(p, n);
        return n;
    }

    /** Creates or replaces the file at path; its folder must exist. */
    public Node put(Account a, String path, byte[] bytes) {
        String p = norm(path);
        Node folder = a.files.get(parent(p));
        if (folder == null || !folder.dir) throw new StubServer.Fail(404, 40402, "parent path not exist");
        Node n = a.files.get(p);
        if (n != null && n.dir) throw new StubServer.Fail(403, 40315, "same dir already exist in the specified path");
        if (used(a) - (n == null ? 0 : n.bytes.length) + bytes.length > a.quota) {
            throw new StubServer.Fail(507, 50701, "vdisk storage is full");
        }
        if (n == null) {
            n = node(p, false);
            a.files.put(p, n);
        } else {
            n.rev++;
            n.modified = tick();
        }
        n.bytes = bytes;
        return n;
    }

    /** The node and everything under it, in path order. */
    public List<Node> subtree(Account a, String path) {
        String p = norm(path);
        List<Node> out = new ArrayList<>();
        Node n = a.files.get(p);
        if (n == null) return out;
        out.add(n);
        if (n.dir) {
            String prefix = p.equals("/") ? "/" : p + "/";
            for (Node c : a.files.tailMap(prefix, false).values()) {
                if (!c.path.startsWith(prefix)) break;
                out.add(c);
            }
        }
        return out;
    }

    public Node delete(Account a, String path) {
        String p = norm(path);
        if (p.equals("/")) throw new StubServer.Fail(403, 40613, "operation on root is forbidden");
        Node n = need(a, p);
        for (Node c : subtree(a, p)) {
            a.files.remove(c.path);
            if (c.copyRef != null) shares.remove(c.copyRef);
        }
        return n;
    }

    public Node move(Account a, String from, String to) {
        return relocate(a, from, to, true);
    }

    public Node copy(Account a, String from, String to) {
        return relocate(a, from, to, false);
    }

    private Node relocate(Account a, String from, String to, boolean move) {
        String f = norm(from);
        String t = norm(to);
        if (f.equals("/")) throw new StubServer.Fail(403, 40613, "operation on root is forbidden");
        need(a, f);
        if (a.files.containsKey(t)) throw new StubServer.Fail(403, 40302, "file already exist");
        if (t.startsWith(f + "/")) throw new StubServer.Fail(403, 40303, "invalidate operation");
        Node folder = a.files.get(parent(t));
        if (folder == null || !folder.dir) throw new StubServer.Fail(404, 40402, "parent path not exist");
        for (Node c : subtree(a, f)) {
            Node copy = node(t + c.path.substring(f.length()), c.dir);
            copy.bytes = c.bytes;
            if (move) {
                copy.rev = c.rev + 1;
                copy.copyRef = c.copyRef;
                a.files.remove(c.path);
                if (c.copyRef != null) shares.get(c.copyRef).path = copy.path;
            }
            a.files.put(copy.path, copy);
        }
        return a.files.get(t);
    }

    public List<Node> search(Account a, String folder, String query) {
        List<Node> out = new ArrayList<>();
        String q = query.toLowerCase(Locale.ROOT);
        for (Node n : subtree(a, folder)) {
            if (!n.path.equals(norm(folder)) && n.name().toLowerCase(Locale.ROOT).contains(q)) out.add(n);
        }
        return out;
    }

    public long used(Account a) {
        long sum = 0;
        for (Node n : a.files.values()) sum += n.bytes.length;
        return sum;
    }

    /** Changes whenever a child of the folder is added, removed or changed. */
    public String folderHash(Account a, String folder) {
        StringBuilder sb = new StringBuilder();
        for (Node c : children(a, folder)) sb.append(c.path).append(':').append(c.rev).append(':').append(c.modified).append('\n');
        return md5(utf8(sb.toString()));
    }

    // ---- shares ----

    public Share share(Account a, String path, String accessCode) {
        Node n = need(a, path);
        Share s = n.copyRef == null ? null : shares.get(n.copyRef);
        if (s == null) {
            s = new Share();
            s.copyRef = Long.toString(Math.abs(UUID.randomUUID().getMostSignificantBits()), 36).substring(0, 8);
            s.owner = a;
            s.path = n.path;
            s.time = tick();
            n.copyRef = s.copyRef;
            shares.put(s.copyRef, s);
        }
        s.accessCode = accessCode;
        return s;
    }

    public void unshare(Account a, String path) {
        Node n = need(a, path);
        if (n.copyRef != null) shares.remove(n.copyRef);
        n.copyRef = null;
    }

    /** The share of copyRef, checking a private link's access code; 404/403 otherwise. */
    public Share openShare(String copyRef, String accessCode) {
        Share s = shares.get(copyRef);
        if (s == null) throw new StubServer.Fail(404, 40405, "reference file not found");
        if (s.accessCode != null && !s.accessCode.equals(accessCode)) {
            throw new StubServer.Fail(403, 40301, "access forbidden");
        }
        return s;
    }

    public List<Share> publicShares() {
        List<Share> out = new ArrayList<>();
        for (Share s : shares.values()) if (s.accessCode == null) out.add(s);
        return out;
    }

    // ---- helpers ----

    public long tick() {
        clock += 60_000;
        return clock;
    }

    public String nextId(String prefix) {
        return prefix + (++sequence);
    }

    private Node node(String path, boolean dir) {
        Node n = new Node();
        n.path = path;
        n.dir = dir;
        n.modified = tick();
        return n;
    }

    public static String date(long millis) {
        SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(millis);
    }

    /** A small JPEG of one colour: a photo that image decoders can read. */
    public static byte[] picture(int rgb) {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(image, "jpg", out);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    public static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public static String sha1(byte[] bytes) {
        return digest("SHA-1", bytes);
    }

    public static String md5(byte[] bytes) {
        return digest("MD5", bytes);
    }

    private static String digest(String algorithm, byte[] bytes) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(bytes)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
