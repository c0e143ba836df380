/*
 * register binds each handler to the StubServer by HTTP method and path pattern. A handler reads
 * its parameters and sign-in through Ex, refuses by throwing Fail with a status, a code and a
 * message, and answers with ex.json or ex.bytes. The friend shares, the granted rewards and the
 * posts are kept in memory as locals of one register call, captured by the handlers that use them.
 * find locates a friend share by copy_ref, and received also requires the caller to be a receiver
 * or the owner. previews names a file as its owner's uid, a dash and the SHA-1 of its bytes, and
 * previewed scans that account's files for the match.
 */
package stubserver;

import static stubserver.RestHandlers.FILES_HOST;
import static stubserver.RestHandlers.SHARE_HOST;
import static stubserver.RestHandlers.meta;
import static stubserver.RestHandlers.mime;
import static stubserver.RestHandlers.shareFile;
import static stubserver.RestHandlers.shareUser;
import static stubserver.StubData.date;
import static stubserver.StubData.md5;
import static stubserver.StubData.norm;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import stubserver.StubData.Account;
import stubserver.StubData.Node;
import stubserver.StubData.Share;
import stubserver.StubServer.Ex;
import stubserver.StubServer.Fail;

/**
 * The calls that only the older version's SDK (com.ixsalix) makes, on the cloud-disk server
 * stand-in (see StubServer): token refresh, media links, friend shares, sharer lists, Weibo
 * users, tasks and space rewards, read pages and zip listings (the preview links a file's entry
 * carries), app lists, native ads and the report-log upload.
 * The SDK's other calls (files, uploads, shares, account, check-in, contacts) are RestHandlers'.
 * Every answer is computed from StubData and the friend shares and rewards kept here.
 */
final class OldSdkHandlers {

    /** Space granted once per task (such as "auto_backup"), in MB. */
    static final int TASK_MB = 1024;
    static final String TASK_PAGE = "https://vdisk.example/task";
    static final String OFFICIAL_UID = "YOUR_WEIPAN_UID";

    /** A file or folder shared with chosen friends (by Weibo uid). */
    static final class FriendShare {
        Share share;
        /** Carried by its thumbnail addresses, which image loaders fetch without signing in. */
        final String accessCode = java.util.UUID.randomUUID().toString().substring(0, 8);
        final Set<String> receivers = new LinkedHashSet<>();
        final Set<String> unread = new LinkedHashSet<>();
    }

    private OldSdkHandlers() {
    }

    static void register(StubServer s) {
        StubData d = s.data();
        List<FriendShare> friendShares = new ArrayList<>();
        Map<String, Integer> rewards = new LinkedHashMap<>();
        List<String> posts = new ArrayList<>();

        // ---- tokens and media links ----
        s.on("POST", "/2/oauth2/access_token", ex -> {
            if (!"refresh_token".equals(ex.need("grant_type"))) throw new Fail(400, 40002, "unsupported grant_type");
            Account a = d.refreshTokens.get(ex.need("refresh_token"));
            if (a == null) throw new Fail(401, 40102, "invalid refresh_token");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("access_token", d.issueToken(a));
            m.put("refresh_token", d.issueRefreshToken(a));
            m.put("expires_in", 30 * 24 * 3600);
            m.put("uid", a.uid);
            ex.json(m);
        });
        s.on("GET", "/2/media/[^/]+/(.*)", ex -> {
            Account a = ex.account();
            Node n = d.need(a, ex.group(1));
            if (n.dir) throw new Fail(403, 40303, "invalidate operation");
            ex.json(media(n, FILES_HOST + "files" + n.path));
        });
        s.on("GET", "/2/share/media", ex -> {
            ex.account();
            Share share = d.openShare(ex.need("copy_ref"), ex.param("access_code"));
            Node n = share.owner.files.get(share.path);
            if (n.dir) throw new Fail(403, 40303, "invalidate operation");
            ex.json(media(n, FILES_HOST + "share/download/" + share.copyRef));
        });
        s.on("POST", "/2/linkcommon/delete", ex -> {
            Account a = ex.account();
            // the app sends the copy_ref it was given, or the link the file's metadata carries
            Share share = d.shares.get(RestHandlers.copyRef(ex.need("copy_ref")));
            if (share == null || share.owner != a) throw new Fail(404, 40405, "reference file not found");
            d.unshare(a, share.path);
            ex.json(success(true));
        });
        s.on("GET", "/2/short_url/shorten", ex -> {
            String url = ex.need("url_long");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("url_long", url);
            m.put("url_short", "https://t.example/" + md5(url.getBytes(StandardCharsets.UTF_8)).substring(0, 7));
            ex.json(m);
        });
        s.on("GET", "/2/package/list/[^/]+/(.*)", ex -> {
            Account a = ex.account();
            List<Object> files = new ArrayList<>();
            for (Node n : d.subtree(a, d.need(a, ex.group(1)).path)) {
                if (n.dir) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("path", n.path);
                m.put("is_dir", false);
                m.put("bytes", (long) n.bytes.length);
                m.put("md5", md5(n.bytes));
                m.put("sha1", StubData.sha1(n.bytes));
                files.add(m);
            }
            ex.json(list(files, files.size()));
        });
        // the older app reads a file online by the read_url it was given (sent as copy_ref)
        s.on("GET", "/2/read/page", ex -> {
            Node n = previewed(d, ex.need("copy_ref"));
            if (!mime(n).startsWith("text")) throw new Fail(415, 41502, "not readable");
            String text = new String(n.bytes, StandardCharsets.UTF_8);
            int size = Math.max(1, Integer.parseInt(ex.param("page_size", "1000")));
            int pages = Math.max(1, (text.length() + size - 1) / size);
            int page = Integer.parseInt(ex.param("page", "1"));
            if (page < 1 || page > pages) throw new Fail(400, 40002, "no such page");
            String body = text.substring((page - 1) * size, Math.min(text.length(), page * size));
            ex.bytes(200, "text/html; charset=utf-8", ("{\"total_page\":" + pages + ",\"page\":" + page + "}\n"
                    + body).getBytes(StandardCharsets.UTF_8));
        });
        // one folder of a zip file, by the archive_url it was given ("path" inside the archive, "/" its root)
        s.on("GET", "/2/archive/list", ex -> {
            Node n = previewed(d, ex.need("ref"));
            Map<String, Long> entries = archive(n.bytes);
            if (entries == null) throw new Fail(415, 41503, "not an archive");
            String folder = norm(ex.param("path", "/"));
            String prefix = folder.equals("/") ? "/" : folder + "/";
            Map<String, Map<String, Object>> children = new java.util.TreeMap<>();
            for (Map.Entry<String, Long> e : entries.entrySet()) {
                if (!e.getKey().startsWith(prefix) || e.getKey().equals(prefix)) continue;
                int slash = e.getKey().indexOf('/', prefix.length());
                boolean dir = slash >= 0 || e.getValue() < 0;
                String path = slash >= 0 ? e.getKey().substring(0, slash) : e.getKey();
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("path", path);
                m.put("is_dir", dir);
                m.put("bytes", dir ? 0L : e.getValue());
                m.put("size", RestHandlers.size(dir ? 0L : e.getValue()));
                m.put("modified", date(n.modified));
                children.putIfAbsent(path, m);
            }
            if (!folder.equals("/") && children.isEmpty() && !entries.containsKey(prefix)) {
                throw new Fail(404, 40403, "no file found in the specified path");
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("path", folder);
            m.put("is_dir", true);
            m.put("contents", new ArrayList<Object>(children.values()));
            ex.json(m);
        });
        s.on("GET", "/2/share/category", ex -> {
            String pid = ex.param("pid", "0");
            Set<String> types = new LinkedHashSet<>();
            for (Share share : d.publicShares()) {
                // "23" and "36" are rows the app adds itself
                String type = RestHandlers.category(share.owner.files.get(share.path));
                if (!type.equals("23") && !type.equals("36")) types.add(type);
            }
            List<Object> out = new ArrayList<>();
            for (String type : types) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("category_id", String.valueOf(RestHandlers.CATEGORY_TYPES.indexOf(type) + 1));
                m.put("category_name", type);
                m.put("category_pid", pid);
                m.put("displayorder", String.valueOf(out.size() + 1));
                out.add(m);
            }
            ex.json(out);
        });

        // ---- sharing with friends ----
        s.on("POST", "/2/sharefriend/new", ex -> {
            Account a = ex.account();
            FriendShare f = new FriendShare();
            f.share = new Share();
            f.share.copyRef = d.nextId("sf");
            f.share.owner = a;
            f.share.path = d.need(a, ex.need("path")).path;
            f.share.time = d.tick();
            for (String uid : ex.need("sina_uids").split(",")) {
                user(d, uid);
                f.receivers.add(uid);
                f.unread.add(uid);
            }
            friendShares.add(f);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("copy_ref", f.share.copyRef);
            m.put("url", SHARE_HOST + f.share.copyRef);
            m.put("receiver_sina_uids", String.join(",", f.receivers));
            ex.json(m);
        });
        s.on("GET", "/2/sharefriend/list_items", ex -> {
            Account me = ex.account();
            String sender = ex.param("sina_uid");
            boolean read = "true".equals(ex.param("read"));
            List<Object> data = new ArrayList<>();
            for (FriendShare f : friendShares) {
                if (!f.receivers.contains(me.sinaUid)) continue;
                if (sender != null && !sender.equals(f.share.owner.sinaUid)) continue;
                Map<String, Object> m = friendFile(d, f, f.share.owner.files.get(f.share.path), false);
                m.put("ltime", date(f.share.time));
                m.put("sender", shareUser(d, me, f.share.owner));
                data.add(m);
                if (read) f.unread.remove(me.sinaUid);
            }
            ex.json(list(page(data, ex), data.size()));
        });
        s.on("GET", "/2/sharefriend/list_sender", ex -> {
            Account me = ex.account();
            Map<Account, Map<String, Object>> senders = new LinkedHashMap<>();
            int unread = 0;
            for (FriendShare f : friendShares) {
                if (!f.receivers.contains(me.sinaUid)) continue;
                Map<String, Object> m = senders.get(f.share.owner);
                if (m == null) {
                    m = shareUser(d, me, f.share.owner);
                    m.put("unreaded", "0");
                    senders.put(f.share.owner, m);
                }
                m.put("ltime", date(f.share.time));
                if (f.unread.contains(me.sinaUid)) {
                    m.put("unreaded", String.valueOf(Integer.parseInt((String) m.get("unreaded")) + 1));
                    unread++;
                }
            }
            if ("true".equals(ex.param("read"))) {
                for (FriendShare f : friendShares) f.unread.remove(me.sinaUid);
            }
            List<Object> data = new ArrayList<>(senders.values());
            Map<String, Object> m = list(page(data, ex), data.size());
            m.put("unreaded", String.valueOf(unread));
            ex.json(m);
        });
        s.on("GET", "/2/sharefriend/get", ex -> {
            Account me = ex.account();
            FriendShare f = received(friendShares, me, ex.need("from_copy_ref"));
            ex.json(friendFile(d, f, d.need(f.share.owner, inner(f, ex)), true));
        });
        s.on("GET", "/2/sharefriend/media", ex -> {
            Account me = ex.account();
            FriendShare f = received(friendShares, me, ex.need("from_copy_ref"));
            Node n = d.need(f.share.owner, inner(f, ex));
            if (n.dir) throw new Fail(403, 40303, "invalidate operation");
            ex.json(media(n, FILES_HOST + "sharefriend/download?from_copy_ref=" + f.share.copyRef + "&path="
                    + java.net.URLEncoder.encode(n.path.substring(f.share.path.length()), "UTF-8")));
        });
        s.on("GET", "/2/sharefriend/(thumbnail|download)", ex -> {
            FriendShare f = find(friendShares, ex.need("from_copy_ref"));
            if (f == null || !ex.group(1).equals("thumbnail") || !f.accessCode.equals(ex.param("access_code"))) {
                f = received(friendShares, ex.account(), ex.need("from_copy_ref"));
            }
            Node n = d.need(f.share.owner, inner(f, ex));
            if (n.dir) throw new Fail(403, 40303, "invalidate operation");
            if (ex.group(1).equals("thumbnail") && !mime(n).startsWith("image")) {
                throw new Fail(415, 41501, "no thumbnail");
            }
            ex.bytes(200, mime(n), n.bytes);
        });
        s.on("POST", "/2/sharefriend/copy", ex -> {
            Account me = ex.account();
            FriendShare f = received(friendShares, me, ex.need("from_copy_ref"));
            Node from = d.need(f.share.owner, inner(f, ex));
            String to = norm(ex.need("to_path"));
            Node target = d.node(me, to);
            if (target != null && target.dir) to = norm(to + "/" + from.name());
            if (d.node(me, to) != null) throw new Fail(403, 40302, "file already exist");
            d.mkdirs(me, StubData.parent(to));
            for (Node c : d.subtree(f.share.owner, from.path)) {
                String p = to + c.path.substring(from.path.length());
                if (c.dir) d.mkdirs(me, p);
                else d.put(me, p, c.bytes);
            }
            ex.json(meta(d, me, d.node(me, to), false));
        });
        s.on("POST", "/2/sharefriend/delete", ex -> {
            Account me = ex.account();
            boolean failed = false;
            for (String copyRef : ex.need("copy_ref").split(",")) {
                FriendShare f = find(friendShares, copyRef);
                if (f != null && f.share.owner == me) friendShares.remove(f);
                else if (f != null && f.receivers.remove(me.sinaUid)) f.unread.remove(me.sinaUid);
                else failed = true;
            }
            Map<String, Object> m = success(true);
            m.put("hasFailedItem", failed);
            ex.json(m);
        });
        s.on("POST", "/2/sharefriend/delete_sender", ex -> {
            Account me = ex.account();
            Set<String> senders = new LinkedHashSet<>(java.util.Arrays.asList(ex.need("sina_uids").split(",")));
            for (FriendShare f : friendShares) {
                if (senders.contains(f.share.owner.sinaUid)) {
                    f.receivers.remove(me.sinaUid);
                    f.unread.remove(me.sinaUid);
                }
            }
            ex.json(success(true));
        });
        s.on("POST", "/2/sharefriend/save_receiver", ex -> {
            Account me = ex.account();
            FriendShare f = find(friendShares, ex.need("copy_ref"));
            if (f == null || f.share.owner != me) throw new Fail(404, 40405, "reference file not found");
            // the receivers become the ones given; none (as the share screens send to cancel) ends the share
            Set<String> uids = new LinkedHashSet<>();
            for (String uid : ex.param("sina_uids", "").split(",")) {
                if (!uid.isEmpty()) uids.add(user(d, uid).sinaUid);
            }
            f.receivers.retainAll(uids);
            f.unread.retainAll(uids);
            for (String uid : uids) {
                if (f.receivers.add(uid)) f.unread.add(uid);
            }
            if (f.receivers.isEmpty()) friendShares.remove(f);
            ex.json(success(true));
        });
        s.on("GET", "/2/sharefriend/list_receiver", ex -> {
            Account me = ex.account();
            FriendShare f = find(friendShares, ex.need("copy_ref"));
            if (f == null || f.share.owner != me) throw new Fail(404, 40405, "reference file not found");
            List<Object> out = new ArrayList<>();
            for (String uid : f.receivers) out.add(shareUser(d, me, user(d, uid)));
            ex.json(out);
        });

        // ---- sharers and Weibo users ----
        s.on("GET", "/2/follow/(sharer_friends|sharer_ranking|search)", ex -> {
            Account me = ex.account();
            String q = ex.param("q", "").toLowerCase(Locale.ROOT);
            List<Account> users = new ArrayList<>();
            for (Account a : d.accounts.values()) {
                if (a == me || shareCount(d, a) == 0 && !ex.group(1).equals("search")) continue;
                if (ex.group(1).equals("sharer_friends") && me.following.contains(a.sinaUid)) continue;
                if (!a.screenName.toLowerCase(Locale.ROOT).contains(q)) continue;
                users.add(a);
            }
            if (!ex.group(1).equals("search")) users.sort(Comparator.comparingInt((Account a) -> -shareCount(d, a)));
            List<Object> out = new ArrayList<>();
            for (Account a : users) out.add(sharer(d, me, a));
            ex.json(page(out, ex));
        });
        s.on("GET", "/2/weibo/users_show", ex -> {
            Account me = ex.account();
            String uid = ex.param("uid");
            ex.json(shareUser(d, me, uid == null || uid.isEmpty() ? me : user(d, uid)));
        });
        s.on("GET", "/2/weibo/(friends|search_friends)", ex -> {
            Account me = ex.account();
            String q = ex.param("q", "").toLowerCase(Locale.ROOT);
            List<Object> out = new ArrayList<>();
            for (String uid : me.following) {
                Account a = d.bySinaUid(uid);
                if (a != null && a.screenName.toLowerCase(Locale.ROOT).contains(q)) out.add(shareUser(d, me, a));
            }
            if (ex.group(1).equals("search_friends")) {
                ex.json(out.subList(0, Math.min(out.size(), Integer.parseInt(ex.param("count", "50")))));
                return;
            }
            // the fans picker pages with "cursor" 1, 2, ... (a page number, not an offset)
            int count = Integer.parseInt(ex.param("count", "50"));
            int cursor = Math.max(0, Integer.parseInt(ex.param("cursor", "1")) - 1) * count;
            ex.json(list(out.subList(Math.min(cursor, out.size()), Math.min(out.size(), cursor + count)), out.size()));
        });
        s.on("POST", "/2/weibo/(direct_message|status_update)", ex -> {
            Account me = ex.account();
            String text = ex.group(1).equals("status_update") ? ex.need("status") : ex.need("text");
            // a message to the disk's own account (the app's Constants.WEIPAN_UID) is feedback
            if (ex.group(1).equals("direct_message") && ex.need("uid").equals(OFFICIAL_UID)) d.feedback.add(me.uid + " " + text);
            else if (ex.group(1).equals("direct_message")) user(d, ex.need("uid"));
            posts.add(me.sinaUid + " " + ex.group(1) + " " + ex.param("uid", "") + " " + text);
            Map<String, Object> m = success(true);
            m.put("id", posts.size());
            ex.json(m);
        });

        // ---- tasks, rewards and statistics ----
        s.on("POST", "/2/account/add_space", ex -> {
            Account a = ex.account();
            String key = a.uid + " " + ex.need("type");
            int mb = rewards.containsKey(key) ? 0 : TASK_MB;
            rewards.put(key, TASK_MB);
            a.quota += mb * 1024L * 1024;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("space", mb * 1024L * 1024);
            m.put("quota", a.quota);
            ex.json(m);
        });
        s.on("GET", "/2/task/info", ex -> {
            Account a = ex.account();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("img_url", FILES_HOST + "task/banner.png");
            m.put("link_url", TASK_PAGE + "?uid=" + a.uid);
            m.put("is_task_complete", rewards.containsKey(a.uid + " auto_backup"));
            ex.json(m);
        });
        // the banner picture that the task info names
        s.on("GET", "/2/task/banner.png", ex -> ex.bytes(200, "image/jpeg", StubData.picture(0x3C8AE0)));
        // the VIP page of the older app (VIPPayActivity): each plan calls the page's "callback" bridge
        s.on("GET", "/wap/vip/index", ex -> {
            String status = ex.account().vip ? "1" : "0";
            StringBuilder page = new StringBuilder("<html><body><p>member_status=" + status + "</p>");
            for (String plan : new String[]{"month", "year"}) {
                page.append("<a href=\"javascript:callback.clickOnAndroid('").append(status).append("','")
                        .append(plan).append("')\">").append(plan).append("</a>");
            }
            ex.bytes(200, "text/html; charset=utf-8", StubData.utf8(page.append("</body></html>").toString()));
        });
        // the terms pages both versions link to (user_service_url, privacy_protocol_policy_url)
        s.on("GET", "/wap/agreement/(service|privacy)", ex -> {
            String title = ex.group(1).equals("service") ? "用户服务协议" : "隐私政策";
            ex.bytes(200, "text/html; charset=utf-8", StubData.utf8("<html><head><meta charset=\"utf-8\"><title>" + title
                    + "</title></head><body><h1>" + title + "</h1><p>这是本机模拟服务器的" + title + "页面。</p></body></html>"));
        });
        s.on("GET", "/2/task/share_info", ex -> {
            Account a = ex.account();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("title", a.screenName + "'s cloud disk");
            m.put("body", a.screenName + " has " + (a.quota / (1024L * 1024 * 1024)) + " GB on the cloud disk");
            m.put("link", TASK_PAGE + "?from=" + a.sinaUid);
            m.put("pic", FILES_HOST + "task/banner.png");
            ex.json(m);
        });
        s.on("POST", "/2/report/new", ex -> {
            ex.need("app_key");
            ex.need("ssig");
            if (Long.parseLong(ex.need("expire")) * 1000 < System.currentTimeMillis()) {
                throw new Fail(403, 40301, "signature expired");
            }
            boolean gzip = ex.parts().containsKey("gzip") && ex.parts().get("gzip").text().trim().equals("true");
            int lines = 0;
            for (StubServer.Part part : ex.parts().values()) {
                if (part.filename == null) continue;
                byte[] log = part.bytes;
                if (gzip) log = StubServer.readAll(new java.util.zip.GZIPInputStream(new java.io.ByteArrayInputStream(log)));
                for (String line : new String(log, StandardCharsets.UTF_8).split("\n")) {
                    if (line.trim().isEmpty()) continue;
                    d.reports.add("log " + ex.header("x-vdisk-device-uuid") + " " + line);
                    lines++;
                }
            }
            Map<String, Object> m = success(true);
            m.put("lines", lines);
            ex.json(m);
        });
        s.on("POST", "/2/statistics/install", ex -> {
            ex.account();
            d.reports.add("install " + ex.need("version") + " " + ex.need("device_id"));
            ex.json(success(true));
        });

        // ---- apps and native ads ----
        s.on("GET", "/2/app/(recommend|reader)", ex -> {
            List<Object> apps = new ArrayList<>();
            for (Share share : d.publicShares()) {
                Node n = share.owner.files.get(share.path);
                if (n.dir || !n.name().endsWith(".apk")) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("name", n.name().substring(0, n.name().length() - 4));
                m.put("author", share.owner.screenName);
                m.put("summary", RestHandlers.size(n.bytes.length));
                m.put("description", n.path);
                m.put("pic", "");
                m.put("icon_url", "");
                m.put("file", FILES_HOST + "share/download/" + share.copyRef);
                m.put("download_url", FILES_HOST + "share/download/" + share.copyRef);
                m.put("package_name", "com.example." + n.name().replaceAll("[^A-Za-z0-9]", "").toLowerCase(Locale.ROOT));
                apps.add(m);
            }
            ex.json(ex.group(1).equals("reader") ? apps : list(page(apps, ex), apps.size()));
        });
        s.on("GET", "/2/ad/native", ex -> {
            List<Object> out = new ArrayList<>();
            for (String pdps : ex.need("pdps").split(",")) {
                if (!Boolean.TRUE.equals(d.ads.get(pdps))) continue;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("title", "spot " + pdps);
                m.put("url", "https://ads.example/" + pdps);
                m.put("img", "https://ads.example/" + pdps + ".png");
                m.put("templateid", "61");
                out.add(m);
            }
            ex.json(out);
        });
        // a native ad's picture (the "img" above)
        s.on("GET", "/(\\d+)\\.png", ex -> ex.bytes(200, "image/jpeg", StubData.picture(0x43A047)));
        s.on("GET", "/2/ad/native_config", ex -> {
            Map<String, Object> m = new LinkedHashMap<>();
            int i = 0;
            for (String name : new String[]{"share_list", "share_search"}) {
                List<Object> content = new ArrayList<>();
                for (String spot : d.ads.keySet()) {
                    if (spot.equals("29")) continue; // the splash's spot (SplashAdActivity), not a native one
                    Map<String, Object> c = new LinkedHashMap<>();
                    c.put("pdps", spot);
                    c.put("location", content.size() * 5 + 1);
                    content.add(c);
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("advert_id", new ArrayList<>(d.ads.keySet()).get(i++));
                item.put("content", content);
                m.put(name, item);
            }
            ex.json(m);
        });
    }

    /**
     * The older app's preview links of a file: read_url (a text file read online page by page) and
     * archive_url (a zip file whose folders are listed). Both name the file by its owner and its
     * content, so they stay good across renames and moves and need no sign-in.
     */
    static void previews(Account a, Node n, Map<String, Object> m) {
        if (n.dir) return;
        String ref = a.uid + "-" + StubData.sha1(n.bytes);
        m.put("read_url", mime(n).startsWith("text") ? ref : "");
        m.put("archive_url", archive(n.bytes) != null ? FILES_HOST + "archive/list?ref=" + ref : "");
    }

    /** The file a preview link names. */
    static Node previewed(StubData d, String ref) {
        int dash = ref.indexOf('-');
        Account a = dash < 0 ? null : d.accounts.get(ref.substring(0, dash));
        if (a != null) {
            for (Node n : a.files.values()) {
                if (!n.dir && ref.equals(a.uid + "-" + StubData.sha1(n.bytes))) return n;
            }
        }
        throw new Fail(404, 40405, "reference file not found");
    }

    /** The entries of a zip file ("/dir/a.txt" -> size, a folder's "/dir/" -> -1); null when it is none. */
    private static Map<String, Long> archive(byte[] bytes) {
        Map<String, Long> entries = new LinkedHashMap<>();
        try (java.util.zip.ZipInputStream zip = new java.util.zip.ZipInputStream(new java.io.ByteArrayInputStream(bytes))) {
            for (java.util.zip.ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry()) {
                long size = 0;
                byte[] buffer = new byte[8192];
                for (int r = zip.read(buffer); r > 0; r = zip.read(buffer)) size += r;
                entries.put("/" + e.getName(), e.isDirectory() ? -1L : size);
            }
        } catch (IOException e) {
            return null;
        }
        return entries.isEmpty() ? null : entries;
    }

    private static Map<String, Object> media(Node n, String url) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("url", url);
        m.put("expires", date(System.currentTimeMillis() + 3600_000L));
        String mime = mime(n);
        m.put("audio_mp3_url", mime.startsWith("audio") ? url : "");
        m.put("video_mp4_url", mime.startsWith("video") ? url : "");
        return m;
    }

    /**
     * Points "thumbnail" of the image items (and of a folder's contents) at the friend-share
     * thumbnail call, with the share's access code, as a private link's download address carries its code.
     */
    @SuppressWarnings("unchecked")
    private static Map<String, Object> thumbnails(FriendShare f, Map<String, Object> m) throws IOException {
        if (Boolean.TRUE.equals(m.get("thumb_exists"))) {
            String p = f.share.owner.files.get(f.share.path).dir ? (String) m.get("path") : "";
            m.put("thumbnail", FILES_HOST + "sharefriend/thumbnail?from_copy_ref=" + f.share.copyRef + "&path="
                    + java.net.URLEncoder.encode(p, "UTF-8") + "&access_code=" + f.accessCode);
        }
        if (m.get("contents") instanceof List) {
            for (Object c : (List<Object>) m.get("contents")) thumbnails(f, (Map<String, Object>) c);
        }
        return m;
    }

    /**
     * A friend-shared item as the older app reads it: the shared item itself has the path "/" (its
     * parent in the share, to which the app joins its name, and by which it lists the item's
     * contents); items inside it have their paths inside the share.
     */
    private static Map<String, Object> friendFile(StubData d, FriendShare f, Node n, boolean withChildren) throws IOException {
        Map<String, Object> m = thumbnails(f, shareFile(d, f.share, n, withChildren));
        if (n.path.equals(f.share.path)) m.put("path", "/");
        return m;
    }

    private static Map<String, Object> success(boolean success) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("success", success);
        return m;
    }

    private static Map<String, Object> list(List<Object> data, long total) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("total", total);
        m.put("data", data);
        return m;
    }

    /** Items of one page ("page" from 1, "page_size" items). */
    private static List<Object> page(List<Object> all, Ex ex) throws IOException {
        int page = Math.max(1, Integer.parseInt(ex.param("page", "1")));
        int size = Math.max(1, Integer.parseInt(ex.param("page_size", String.valueOf(RestHandlers.PAGE_SIZE))));
        return new ArrayList<>(all.subList(Math.min(all.size(), (page - 1) * size), Math.min(all.size(), page * size)));
    }

    private static Map<String, Object> sharer(StubData d, Account me, Account a) {
        Map<String, Object> m = shareUser(d, me, a);
        Share latest = null;
        for (Share share : d.publicShares()) {
            if (share.owner == a && (latest == null || share.time > latest.time)) latest = share;
        }
        if (latest != null) m.put("share_info_new", shareFile(d, latest, a.files.get(latest.path), false));
        return m;
    }

    private static int shareCount(StubData d, Account a) {
        int count = 0;
        for (Share share : d.publicShares()) if (share.owner == a) count++;
        return count;
    }

    private static Account user(StubData d, String sinaUid) {
        Account a = d.bySinaUid(sinaUid);
        if (a == null) throw new Fail(404, 40401, "user not found");
        return a;
    }

    private static FriendShare find(List<FriendShare> shares, String copyRef) {
        for (FriendShare f : shares) if (f.share.copyRef.equals(copyRef)) return f;
        return null;
    }

    private static FriendShare received(List<FriendShare> shares, Account me, String copyRef) {
        FriendShare f = find(shares, copyRef);
        if (f == null || !f.receivers.contains(me.sinaUid) && f.share.owner != me) {
            throw new Fail(404, 40405, "reference file not found");
        }
        return f;
    }

    /** The shared item's path plus the "path" parameter (a path inside a shared folder). */
    private static String inner(FriendShare f, Ex ex) throws IOException {
        String p = ex.param("path", "");
        boolean folder = f.share.owner.files.get(f.share.path).dir;
        return norm(f.share.path + (!folder || p.isEmpty() || p.equals("/") ? "" : "/" + p));
    }
}
