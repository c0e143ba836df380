/*
 * Registers the REST routes on the StubServer and answers every call from the in-memory StubData,
 * so files, shares, uploads, contacts, follows and check-ins last only as long as that data does.
 * Nothing is sent to a payment service or to Weibo: payment orders are only recorded as unpaid,
 * and the Weibo post only adds its bonus to the account's quota.
 */
package stubserver;

import static stubserver.StubData.date;
import static stubserver.StubData.md5;
import static stubserver.StubData.norm;
import static stubserver.StubData.sha1;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import stubserver.StubData.Account;
import stubserver.StubData.Node;
import stubserver.StubData.Share;
import stubserver.StubData.Upload;
import stubserver.StubServer.Ex;
import stubserver.StubServer.Fail;

/**
 * The calls of the app's REST interfaces (com.sina.vdisk2.rest.api.*) on the cloud-disk server
 * stand-in (see StubServer): paths under /2/ plus the storage host's segment path. Every answer is
 * computed from StubData.
 */
final class RestHandlers {

    /** Items per page of the shared-resource lists. */
    static final int PAGE_SIZE = 20;
    /** Size of the daily check-in bonus and of the extra bonus for the Weibo post, in MB. */
    static final int CHECK_IN_MB = 20;
    static final int WEIBO_POST_MB = 10;
    static final String SHARE_HOST = "https://vdisk.example/s/";
    static final String FILES_HOST = "https://files.cloud.example/2/";

    private RestHandlers() {
    }

    static void register(StubServer s) {
        StubData d = s.data();

        // ---- sign-in and account ----
        s.on("POST", "/2/auth/sauth", ex -> {
            ex.need("sauth");
            Account a = d.mailAccount;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("access_token", d.issueToken(a));
            entry.put("expires_in", 30L * 24 * 3600);
            entry.put("uid", a.uid);
            Map<String, Object> resp = new LinkedHashMap<>();
            resp.put("r", 0);
            resp.put("d", entry);
            ex.json(resp);
        });
        s.on("POST", "/2/auth/weibo_refresh", ex -> {
            Account a = d.refreshTokens.get(ex.need("refresh_token"));
            if (a == null) a = d.mailAccount;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("access_token", d.issueToken(a));
            m.put("refresh_token", d.issueRefreshToken(a));
            m.put("uid", a.sinaUid);
            m.put("expires_in", 30 * 24 * 3600);
            m.put("remind_in", String.valueOf(30 * 24 * 3600));
            ex.json(m);
        });
        s.on("GET", "/2/account/info", ex -> ex.json(accountInfo(d, ex.account())));
        s.on("POST", "/2/account/cancel", ex -> {
            Account a = ex.account();
            a.cancelRequested = true;
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("appkey", "YOUR_APP_KEY");
            m.put("result", "applied");
            m.put("uid", a.uid);
            ex.json(m);
        });
        s.on("GET", "/2/version/android", ex -> {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("date", date(d.tick()));
            m.put("readable_size", size(d.latestApk.length));
            m.put("size", String.valueOf(d.latestApk.length));
            m.put("downloadURL", FILES_HOST + "version/apk");
            m.put("verName", d.latestVersionName);
            m.put("verCode", String.valueOf(d.latestVersionCode));
            m.put("md5", md5(d.latestApk));
            m.put("addition", "");
            ex.json(m);
        });
        s.on("GET", "/2/version/apk", ex -> ex.bytes(200, "application/vnd.android.package-archive", d.latestApk));

        // ---- payment: an order is made, and it stays unpaid ----
        s.on("POST", "/2/pay/(alipay|wxpay)", ex -> {
            Account a = ex.account();
            String tradeNo = d.nextId("order-");
            d.orders.add(tradeNo + " " + a.uid + " " + ex.group(1) + " " + ex.need("type") + " unpaid");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("out_trade_no", tradeNo);
            if (ex.group(1).equals("alipay")) {
                m.put("order_info", "out_trade_no=" + tradeNo + "&subject=" + ex.need("type")
                        + "&sub_type=" + ex.param("sub_type", "") + "&status=unpaid");
            } else {
                Map<String, Object> order = new LinkedHashMap<>();
                order.put("package", "Sign=WXPay");
                order.put("appid", "YOUR_WX_APP_ID");
                order.put("sign", md5(StubData.utf8(tradeNo)));
                order.put("partnerid", "stand-in");
                order.put("prepayid", tradeNo);
                order.put("noncestr", UUID.randomUUID().toString().replace("-", ""));
                order.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                m.put("order_info", order);
            }
            ex.json(m);
        });

        // ---- files ----
        s.on("GET", "/2/metadata/([^/]+)(?:/(.*))?", ex -> {
            Account a = ex.account();
            Node n = d.need(a, ex.group(2));
            String hash = ex.param("hash");
            if (n.dir && hash != null && hash.equals(d.folderHash(a, n.path))) {
                ex.status(304);
                return;
            }
            ex.json(meta(d, a, n, true));
        });
        s.on("POST", "/2/fileops/create_folder", ex -> {
            Account a = ex.account();
            String path = norm(ex.need("path"));
            if (d.node(a, path) != null) throw new Fail(403, 40315, "same dir already exist in the specified path");
            ex.json(meta(d, a, d.mkdirs(a, path), false));
        });
        s.on("POST", "/2/fileops/delete", ex -> {
            Account a = ex.account();
            ex.json(deleted(d, a, d.delete(a, ex.need("path"))));
        });
        s.on("POST", "/2/fileops/batch_delete", ex -> {
            Account a = ex.account();
            String folder = norm(ex.param("path", "/"));
            List<Object> out = new ArrayList<>();
            for (String name : names(ex)) out.add(deleted(d, a, d.delete(a, folder + "/" + name)));
            ex.json(out);
        });
        s.on("POST", "/2/fileops/move", ex -> {
            Account a = ex.account();
            ex.json(meta(d, a, d.move(a, ex.need("from_path"), ex.need("to_path")), false));
        });
        s.on("POST", "/2/fileops/batch_move", ex -> {
            Account a = ex.account();
            String from = norm(ex.need("from_path"));
            String to = norm(ex.need("to_path"));
            List<Object> out = new ArrayList<>();
            for (String name : names(ex)) out.add(meta(d, a, d.move(a, from + "/" + name, to + "/" + name), false));
            ex.json(out);
        });
        s.on("POST", "/2/fileops/copy", ex -> {
            Account a = ex.account();
            String to = norm(ex.need("to_path"));
            String copyRef = ex.param("from_copy_ref");
            if (copyRef == null) {
                ex.json(meta(d, a, d.copy(a, ex.need("from_path"), to), false));
                return;
            }
            Shared item = open(d, copyRef, ex.param("access_code"));
            Share share = item.share;
            Node target = d.node(a, to);
            if (target != null && target.dir) to = norm(to + "/" + item.node.name());
            if (d.node(a, to) != null) throw new Fail(403, 40302, "file already exist");
            d.mkdirs(a, StubData.parent(to));
            for (Node c : d.subtree(share.owner, item.node.path)) {
                String p = to + c.path.substring(item.node.path.length());
                if (c.dir) d.mkdirs(a, p);
                else d.put(a, p, c.bytes);
            }
            share.copies++;
            ex.json(meta(d, a, d.node(a, to), false));
        });
        s.on("GET", "/2/search(?:/(.*))?", ex -> {
            Account a = ex.account();
            List<Object> out = new ArrayList<>();
            for (Node n : d.search(a, ex.param("path", ex.group(1)), ex.need("query"))) out.add(meta(d, a, n, false));
            ex.json(out);
        });
        s.on("GET", "/2/files(?:/(.*))?", ex -> {
            Account a = ex.account();
            Node n = d.need(a, ex.param("path", ex.group(1)));
            if (n.dir) throw new Fail(403, 40303, "invalidate operation");
            ranged(ex, n.bytes);
        });
        // without a path (the older app's image loader given an empty address) it is the root's;
        // the image's address comes as a 302 (the older image viewer reads it from Location, the
        // lists follow it): the image below, named by owner and content as the preview links are,
        // with the size asked
        s.on("GET", "/2/thumbnails/[^/]+(?:/(.*))?", ex -> {
            Account a = ex.account();
            Node n = d.need(a, ex.group(1));
            if (n.dir || !mime(n).startsWith("image")) throw new Fail(415, 41501, "no thumbnail");
            ex.header("Location", s.url() + "/2/thumbnail?ref=" + a.uid + "-" + sha1(n.bytes) + "&size=" + ex.param("size", ""));
            ex.status(302);
        });
        s.on("GET", "/2/thumbnail", ex -> {
            Node n = OldSdkHandlers.previewed(d, ex.need("ref"));
            ex.bytes(200, mime(n), n.bytes);
        });

        // ---- uploads ----
        s.on("PUT", "/2/files_put/([^/]+)/(.*)", ex -> {
            Account a = ex.account();
            byte[] bytes = ex.body();
            if (!sha1(bytes).equalsIgnoreCase(ex.need("sha1"))) throw new Fail(400, 40310, "check sha1 failed");
            String path = norm(ex.group(2));
            d.mkdirs(a, StubData.parent(path));
            ex.json(meta(d, a, d.put(a, path, bytes), false));
        });
        s.on("POST", "/2/multipart/init", ex -> {
            Account a = ex.account();
            String path = norm(ex.need("path"));
            String sha1 = ex.need("sha1");
            long bytes = Long.parseLong(ex.need("bytes"));
            for (Node n : a.files.values()) {
                if (!n.dir && n.bytes.length == bytes && sha1(n.bytes).equalsIgnoreCase(sha1)) {
                    d.mkdirs(a, StubData.parent(path));
                    ex.json(meta(d, a, d.put(a, path, n.bytes), false));
                    return;
                }
            }
            Upload u = new Upload();
            u.id = d.nextId("upload-");
            u.key = UUID.randomUUID().toString();
            u.owner = a;
            u.root = ex.param("root", "basic");
            u.path = path;
            u.bytes = bytes;
            u.sha1 = sha1;
            u.count = Integer.parseInt(ex.need("part_count"));
            d.uploads.put(u.id, u);
            Map<String, Object> signs = new LinkedHashMap<>();
            for (int i = 1; i <= u.count; i++) {
                Map<String, Object> sign = new LinkedHashMap<>();
                sign.put("part_number", i);
                sign.put("uri", "/vdisk-upload/" + u.key + "?partNumber=" + i + "&uploadId=" + u.id);
                signs.put(String.valueOf(i), sign);
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("upload_id", u.id);
            m.put("upload_key", u.key);
            m.put("part_sign", signs);
            ex.json(m);
        });
        s.on("PUT", "/vdisk-upload/([^/]+)", ex -> {
            Upload u = d.uploads.get(ex.need("uploadId"));
            if (u == null || !u.key.equals(ex.group(1))) throw new Fail(404, 40625, "task has not been received");
            int part = Integer.parseInt(ex.need("partNumber"));
            if (part < 1 || part > u.count) throw new Fail(400, 40002, "no such part");
            byte[] bytes = ex.body();
            u.parts.put(part, bytes);
            ex.header("ETag", md5(bytes));
            ex.status(200);
        });
        s.on("POST", "/2/multipart/complete", ex -> {
            Account a = ex.account();
            Upload u = d.uploads.get(ex.need("upload_id"));
            if (u == null || u.owner != a || !u.key.equals(ex.need("upload_key"))) {
                throw new Fail(404, 40625, "task has not been received");
            }
            String[] md5s = ex.need("md5_list").split(",");
            List<Object> mismatches = new ArrayList<>();
            for (int i = 1; i <= u.count; i++) {
                byte[] part = u.parts.get(i);
                String remote = part == null ? "" : md5(part);
                String local = i <= md5s.length ? md5s[i - 1] : "";
                if (!remote.equalsIgnoreCase(local)) {
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("part_number", String.valueOf(i));
                    m.put("md5", local);
                    m.put("s3_md5", remote);
                    mismatches.add(m);
                }
            }
            if (!mismatches.isEmpty()) {
                Map<String, Object> body = new LinkedHashMap<>();
                body.put("error_detail_code", "40310");
                body.put("error", "40310:check md5 failed");
                body.put("data", mismatches);
                ex.json(400, body);
                return;
            }
            java.io.ByteArrayOutputStream all = new java.io.ByteArrayOutputStream();
            for (byte[] part : u.parts.values()) all.write(part);
            byte[] bytes = all.toByteArray();
            if (bytes.length != u.bytes || !sha1(bytes).equalsIgnoreCase(u.sha1)) {
                throw new Fail(400, 40309, "upload merge failed");
            }
            d.uploads.remove(u.id);
            d.mkdirs(a, StubData.parent(u.path));
            ex.json(meta(d, a, d.put(a, u.path, bytes), false));
        });

        // ---- share links ----
        s.on("POST", "/2/shares/public/basic(?:/(.*))?", ex -> {
            Account a = ex.account();
            String path = ex.group(1);
            Map<String, Object> m = new LinkedHashMap<>();
            if ("false".equals(ex.param("public"))) {
                d.unshare(a, path);
                m.put("url", null);
            } else {
                m.put("url", SHARE_HOST + d.share(a, path, null).copyRef);
            }
            m.put("added_space", 0);
            ex.json(m);
        });
        s.on("POST", "/2/shares/private", ex -> {
            Account a = ex.account();
            String code = Long.toString(Math.abs(UUID.randomUUID().getLeastSignificantBits()), 36).substring(0, 4);
            Share share = d.share(a, ex.need("path"), code);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("path", share.path);
            m.put("copy_ref", share.copyRef);
            m.put("access_code", share.accessCode);
            m.put("url", SHARE_HOST + share.copyRef);
            ex.json(m);
        });
        s.on("GET", "/2/share/info", ex -> {
            ex.account();
            Shared item = open(d, copyRef(ex.need("link")), ex.param("access_code"));
            ex.json(shareFile(d, item.share, item.node, true, true));
        });
        s.on("GET", "/2/share/folder/([^/]+)", ex -> {
            ex.account();
            Shared item = open(d, ex.group(1), ex.param("access_code"));
            String folder = ex.param("folder_id") == null ? item.node.path : norm(item.share.path + "/" + ex.param("folder_id"));
            ex.json(shareFile(d, item.share, d.need(item.share.owner, folder), true, true));
        });
        s.on("GET", "/2/share/download/([^/]+)", ex -> {
            Shared item = open(d, ex.group(1), ex.param("access_code"));
            Share share = item.share;
            Node n = ex.param("path") == null ? item.node : d.need(share.owner, norm(share.path + "/" + ex.param("path")));
            if (n.dir) throw new Fail(403, 40303, "invalidate operation");
            if (ex.header("Range") == null) share.downloads++;
            ranged(ex, n.bytes);
        });

        // ---- shared resources ----
        s.on("GET", "/2/share/hot", ex -> {
            ex.account();
            List<Share> list = d.publicShares();
            list.sort(Comparator.comparingInt((Share x) -> -x.downloads).thenComparing(x -> -x.time));
            ex.json(page(d, list, ex));
        });
        s.on("GET", "/2/share/list", ex -> {
            ex.account();
            List<Share> list = d.publicShares();
            // The older app sends category_id: its fixed "23" (novels: text files) and "36" (apps:
            // .apk files), or the number /share/category gives a type (its place in CATEGORY_TYPES).
            String id = ex.param("category_id");
            String cate = id == null || id.equals("23") || id.equals("36") ? id : CATEGORY_TYPES.get(Integer.parseInt(id) - 1);
            if (cate != null) list.removeIf(x -> !cate.equals(category(x.owner.files.get(x.path))));
            list.sort(Comparator.comparingLong((Share x) -> -x.time));
            ex.json(page(d, list, ex));
        });
        s.on("GET", "/2/share/recommend", ex -> {
            ex.account();
            List<Share> list = d.publicShares();
            list.sort(Comparator.comparingInt((Share x) -> -x.copies).thenComparing(x -> -x.time));
            ex.json(page(d, list, ex));
        });
        s.on("GET", "/2/share/search_allowed", ex -> {
            Account a = ex.account();
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("allowFriendsSharing", true);
            m.put("allowSubscribe", true);
            m.put("type_describe", a.vip ? "vip" : "normal");
            m.put("allowSearch", true);
            m.put("search_interface", "/share/search");
            m.put("allowShare", true);
            ex.json(m);
        });
        s.on("GET", "/2/share/search", ex -> {
            ex.account();
            String q = ex.need("query").toLowerCase(Locale.ROOT);
            String sharer = ex.param("sina_uid", "");
            List<Share> list = new ArrayList<>();
            for (Share share : d.publicShares()) {
                if (!sharer.isEmpty() && !share.owner.sinaUid.equals(sharer)) continue;
                if (share.owner.files.get(share.path).name().toLowerCase(Locale.ROOT).contains(q)) list.add(share);
            }
            ex.json(page(d, list, ex).get("data"));
        });
        s.on("GET", "/2/share/user_list", ex -> {
            ex.account();
            Account owner = user(d, ex.need("sina_uid"));
            List<Share> list = new ArrayList<>();
            for (Share share : d.publicShares()) if (share.owner == owner) list.add(share);
            list.sort(Comparator.comparingLong((Share x) -> -x.time));
            ex.json(page(d, list, ex));
        });
        s.on("GET", "/2/share/user", ex -> {
            Account me = ex.account();
            String uid = ex.param("sina_uid");
            ex.json(shareUser(d, me, uid == null || uid.isEmpty() ? me : user(d, uid)));
        });
        s.on("POST", "/2/share/follow", ex -> {
            Account me = ex.account();
            Account other = user(d, ex.need("sina_uid"));
            if (other == me) throw new Fail(403, 40628, "do not follow yourself");
            String method = ex.need("method");
            if (method.equals("new")) {
                if (!me.following.add(other.sinaUid)) throw new Fail(403, 20506, "already followed");
            } else if (method.equals("delete")) {
                if (!me.following.remove(other.sinaUid)) throw new Fail(403, 20522, "not followed");
            } else {
                throw new Fail(400, 40002, "unknown method " + method);
            }
            ex.json(shareUser(d, me, other));
        });
        s.on("GET", "/2/share/subscriptions", ex -> {
            Account me = ex.account();
            List<Object> out = new ArrayList<>();
            for (String uid : me.following) {
                Account other = d.bySinaUid(uid);
                if (other == null) continue;
                Share latest = null;
                int count = 0;
                for (Share share : d.publicShares()) {
                    if (share.owner != other) continue;
                    count++;
                    if (latest == null || share.time > latest.time) latest = share;
                }
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("count_public", String.valueOf(count));
                m.put("screen_name", other.screenName);
                m.put("id", Long.parseLong(other.sinaUid));
                m.put("like", false);
                m.put("following", true);
                m.put("follow_me", other.following.contains(me.sinaUid));
                m.put("share_time", latest == null ? "" : date(latest.time));
                m.put("sina_uid", other.sinaUid);
                m.put("member_status", other.vip ? "1" : "0");
                m.put("is_vip", other.vip); // the older SDK reads this name
                if (latest != null) {
                    Map<String, Object> info = new LinkedHashMap<>();
                    info.put("name", other.files.get(latest.path).name());
                    info.put("share_time", date(latest.time));
                    m.put("share_info_new", info);
                }
                m.put("avatar_large", "");
                out.add(m);
            }
            ex.json(out);
        });
        s.on("POST", "/2/share/report", ex -> {
            ex.account();
            String cid = ex.need("cid");
            if (d.shares.get(cid.split("\\.")[0]) == null) throw new Fail(404, 40405, "reference file not found");
            d.reports.add(ex.need("uid") + " " + cid);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("error", "");
            m.put("error_code", 0);
            ex.json(m);
        });
        s.on("POST", "/2/feedback", ex -> {
            Account a = ex.account();
            Map<String, StubServer.Part> parts = ex.parts();
            Map<String, Object> m = new LinkedHashMap<>();
            StubServer.Part text = parts.get("text");
            if (text == null || text.text().trim().isEmpty()) {
                m.put("err_msg", "content is null");
                m.put("err_code", 20008);
            } else {
                d.feedback.add(a.uid + " " + text.text() + " (parts " + parts.keySet() + ")");
                m.put("err_msg", "");
                m.put("err_code", 0);
            }
            ex.json(m);
        });

        // ---- contacts backup ----
        s.on("GET", "/2/contacts/versions", ex -> {
            Account a = ex.account();
            List<Object> out = new ArrayList<>();
            for (int i = a.contacts.size() - 1; i >= 0; i--) {
                StubData.Contacts c = a.contacts.get(i);
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("thumb_exists", false);
                m.put("rev", c.rev);
                m.put("icon", "page_white");
                m.put("ext_info", c.extInfo);
                m.put("revision", String.valueOf(i + 1));
                m.put("sha1", sha1(c.bytes));
                m.put("path", "/contacts.vcf");
                m.put("is_deleted", false);
                m.put("size", size(c.bytes.length));
                m.put("mime_type", "text/x-vcard");
                m.put("bytes", String.valueOf(c.bytes.length));
                m.put("is_dir", false);
                m.put("root", "contacts");
                m.put("modified", date(c.modified));
                m.put("md5", md5(c.bytes));
                out.add(m);
            }
            ex.json(out);
        });
        s.on("POST", "/2/contacts/upload", ex -> {
            Account a = ex.account();
            if (!a.contacts.isEmpty() && "false".equals(ex.param("overwrite"))) {
                throw new Fail(403, 40302, "file already exist");
            }
            StubData.Contacts c = new StubData.Contacts();
            c.bytes = ex.body();
            c.extInfo = ex.param("ext_info", "0");
            c.modified = d.tick();
            c.rev = md5(c.bytes).substring(0, 10);
            a.contacts.add(c);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rev", c.rev);
            m.put("bytes", c.bytes.length);
            m.put("ext_info", c.extInfo);
            ex.json(m);
        });
        s.on("GET", "/2/contacts/download", ex -> {
            Account a = ex.account();
            if (a.contacts.isEmpty()) throw new Fail(404, 40403, "no contacts backup");
            ex.bytes(200, "text/x-vcard", a.contacts.get(a.contacts.size() - 1).bytes);
        });

        // ---- check-in and Weibo bonus ----
        s.on("POST", "/2/weibo/checkin", ex -> {
            Account a = ex.account();
            Map<String, Object> m = new LinkedHashMap<>();
            if (checkedIn(a) != null) {
                m.put("errcode", 1);
                m.put("msg", "already checked in today");
                m.put("data", new ArrayList<>());
            } else {
                a.checkIns.add(today() + " 0");
                a.quota += CHECK_IN_MB * 1024L * 1024;
                m.put("errcode", 0);
                m.put("msg", "");
                m.put("data", java.util.Arrays.asList(CHECK_IN_MB, a.checkIns.size()));
            }
            ex.json(m);
        });
        s.on("GET", "/2/weibo/checkin", ex -> {
            Account a = ex.account();
            String record = checkedIn(a);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("errcode", 0);
            m.put("msg", "");
            if (record == null) {
                m.put("data", false);
            } else {
                int sent = Integer.parseInt(record.substring(record.indexOf(' ') + 1));
                Map<String, Object> data = new LinkedHashMap<>();
                data.put("date", today());
                data.put("sina_uid", a.sinaUid);
                data.put("size", String.valueOf(CHECK_IN_MB));
                data.put("star", String.valueOf(a.checkIns.size()));
                data.put("quota", String.valueOf(a.quota));
                data.put("sent_weibo_size", sent);
                data.put("time", date(System.currentTimeMillis()));
                data.put("sent_weibo", sent > 0 ? "1" : "0");
                m.put("data", data);
            }
            ex.json(m);
        });
        s.on("POST", "/2/weibo/checkin_post", ex -> {
            Account a = ex.account();
            String msg = ex.param("msg", "");
            String record = checkedIn(a);
            Map<String, Object> m = new LinkedHashMap<>();
            if (msg.trim().isEmpty()) {
                m.put("errcode", 20008);
                m.put("msg", "content is null");
            } else if (record == null) {
                m.put("errcode", 2);
                m.put("msg", "check in first");
            } else if (!record.endsWith(" 0")) {
                m.put("errcode", 20017);
                m.put("msg", "repeat content");
            } else {
                a.checkIns.set(a.checkIns.size() - 1, today() + " " + WEIBO_POST_MB);
                a.quota += WEIBO_POST_MB * 1024L * 1024;
                m.put("errcode", 0);
                m.put("msg", "");
                m.put("data", WEIBO_POST_MB);
            }
            ex.json(m);
        });
        s.on("POST", "/2/weibo/friendship", ex -> {
            Account a = ex.account();
            boolean added = a.following.add("official");
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("request", "/2/weibo/friendship");
            data.put("error_code", added ? 0 : 20506);
            data.put("error", added ? "" : "already followed");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("data", data);
            m.put("err_msg", "");
            m.put("err_code", 0);
            ex.json(m);
        });

        // ---- ads ----
        s.on("GET", "/2/ad/show", ex -> {
            String spot = ex.need("advert_id");
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("name", "spot " + spot);
            m.put("is_show", Boolean.TRUE.equals(d.ads.get(spot)));
            m.put("advert_id", spot);
            ex.json(m);
        });
    }

    // ---- answers ----

    static Map<String, Object> accountInfo(StubData d, Account a) {
        Map<String, Object> quota = new LinkedHashMap<>();
        quota.put("consumed", String.valueOf(d.used(a)));
        quota.put("quota", String.valueOf(a.quota));
        Map<String, Object> member = new LinkedHashMap<>();
        // a membership that ended (member_end_time in seconds) is expired; renewal runs 31 days on
        long endedFor = a.vip || a.memberEnd.isEmpty() ? -1 : System.currentTimeMillis() / 1000 - Long.parseLong(a.memberEnd);
        member.put("isVdiskMemberExpired", endedFor > 0);
        member.put("isVdiskMemberInRenewalPeriod", endedFor > 0 && endedFor < 31 * 24 * 3600);
        member.put("isVdiskMember", a.vip);
        member.put("isUnionMember", false);
        member.put("isWeiboMember", false);
        member.put("isMailVip", false);
        Map<String, Object> level = new LinkedHashMap<>();
        level.put("uid", Integer.parseInt(a.uid));
        level.put("type_describe", a.vip ? "vip" : "normal");
        level.put("level", a.level != null ? a.level : a.vip ? 1 : 0);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("gender", a.gender);
        m.put("user_name", a.userName);
        m.put("verified", "false");
        m.put("profile_image_url", "");
        m.put("quota_info", quota);
        m.put("uid", a.uid);
        m.put("avatar_large", "");
        m.put("member_end_time", a.memberEnd);
        m.put("sina_uid", a.sinaUid);
        m.put("screen_name", a.screenName);
        m.put("member_start_time", "");
        m.put("member_status", a.vip ? "1" : "0");
        m.put("member_union", false);
        m.put("location", a.location);
        m.put("member_status_all", member);
        m.put("account_level", level);
        return m;
    }

    static Map<String, Object> meta(StubData d, Account a, Node n, boolean withChildren) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("path", n.path);
        m.put("size", size(n.bytes.length));
        m.put("bytes", (long) n.bytes.length);
        m.put("icon", n.dir ? "folder" : "page_white");
        m.put("is_dir", n.dir);
        m.put("is_deleted", false);
        m.put("modified", date(n.modified));
        m.put("rev", Integer.toHexString(n.rev + 1) + "0" + Integer.toHexString(n.path.hashCode() & 0xfff));
        m.put("revision", String.valueOf(n.rev + 1));
        m.put("root", "basic");
        m.put("thumb_exists", !n.dir && mime(n).startsWith("image"));
        Share share = n.copyRef == null ? null : d.shares.get(n.copyRef);
        m.put("share_status", share == null ? "" : share.accessCode == null ? "public" : "private");
        m.put("share_copy_ref", share == null ? "" : share.copyRef);
        m.put("sharefriend", "");
        m.put("linkcommon", share == null || share.accessCode == null ? "" : SHARE_HOST + share.copyRef);
        m.put("access_code", share == null || share.accessCode == null ? "" : share.accessCode);
        if (!n.dir) {
            m.put("mime_type", mime(n));
            m.put("md5", md5(n.bytes));
            m.put("sha1", sha1(n.bytes));
            // the older SDK opens audio and video in its player only when these links are given
            m.put("audio_mp3_url", mime(n).startsWith("audio") ? FILES_HOST + "files" + n.path : "");
            m.put("video_mp4_url", mime(n).startsWith("video") ? FILES_HOST + "files" + n.path : "");
            OldSdkHandlers.previews(a, n, m);
        } else if (withChildren) {
            // only the listed folder carries its hash: a child's hash would answer 304 before its
            // contents were ever fetched
            m.put("hash", d.folderHash(a, n.path));
            {
                List<Object> children = new ArrayList<>();
                for (Node c : d.children(a, n.path)) children.add(meta(d, a, c, false));
                m.put("contents", children);
            }
        }
        return m;
    }

    private static Map<String, Object> deleted(StubData d, Account a, Node n) {
        Map<String, Object> m = meta(d, a, n, false);
        m.put("is_deleted", true);
        return m;
    }

    static Map<String, Object> shareFile(StubData d, Share share, Node n, boolean withChildren) {
        return shareFile(d, share, n, withChildren, false);
    }

    /**
     * ownRefs: an item inside a shared folder gets a copy_ref of its own (the folder's, a dot, and
     * its path inside the share in URL-safe Base64), by which the current app opens, saves and
     * downloads it; {@link #open} reads it back.
     */
    static Map<String, Object> shareFile(StubData d, Share share, Node n, boolean withChildren, boolean ownRefs) {
        Map<String, Object> m = new LinkedHashMap<>();
        boolean image = !n.dir && mime(n).startsWith("image");
        String inner = n.path.substring(share.path.length());
        m.put("thumb_exists", image);
        m.put("type", n.dir ? "folder" : "file");
        m.put("path", inner.isEmpty() ? "/" + n.name() : inner);
        m.put("copy_ref", ownRefs && !inner.isEmpty() ? share.copyRef + "."
                + Base64.getUrlEncoder().withoutPadding().encodeToString(inner.getBytes(StandardCharsets.UTF_8)) : share.copyRef);
        m.put("modified", date(n.modified));
        m.put("thumbnail", "");
        m.put("sha1", n.dir ? "" : sha1(n.bytes));
        m.put("size", size(n.bytes.length));
        m.put("mime_type", n.dir ? "" : mime(n));
        m.put("name", n.name());
        m.put("share_time", date(share.time));
        m.put("share_status", share.accessCode == null ? "public" : "private");
        m.put("icon", n.dir ? "folder" : "page_white");
        m.put("link", SHARE_HOST + share.copyRef);
        m.put("sina_uid", share.owner.sinaUid);
        m.put("is_dir", n.dir);
        m.put("root", "basic");
        m.put("count_copy", String.valueOf(share.copies));
        m.put("count_download", String.valueOf(share.downloads));
        m.put("url", n.dir ? "" : FILES_HOST + "share/download/" + share.copyRef
                + (inner.isEmpty() ? "" : "?path=" + encode(inner))
                + (share.accessCode == null ? "" : (inner.isEmpty() ? "?" : "&") + "access_code=" + share.accessCode));
        m.put("bytes", (long) n.bytes.length);
        m.put("md5", n.dir ? "" : md5(n.bytes));
        OldSdkHandlers.previews(share.owner, n, m);
        if (n.dir) {
            List<Node> children = d.children(share.owner, n.path);
            m.put("contents_total", String.valueOf(children.size()));
            if (withChildren) {
                List<Object> list = new ArrayList<>();
                for (Node c : children) list.add(shareFile(d, share, c, false, ownRefs));
                m.put("contents", list);
            }
        }
        return m;
    }

    static Map<String, Object> shareUser(StubData d, Account me, Account a) {
        int count = 0;
        for (Share share : d.publicShares()) if (share.owner == a) count++;
        int followers = 0;
        for (Account other : d.accounts.values()) if (other.following.contains(a.sinaUid)) followers++;
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("count_public", count);
        m.put("screen_name", a.screenName);
        m.put("id", Long.parseLong(a.sinaUid));
        m.put("following", me.following.contains(a.sinaUid));
        m.put("follow_me", a.following.contains(me.sinaUid));
        m.put("gender", a.gender);
        m.put("city", a.location);
        m.put("user_name", a.userName);
        m.put("description", a.description);
        m.put("created_at", "");
        m.put("count_follow", String.valueOf(followers));
        m.put("followers_count", String.valueOf(followers)); // Weibo's name for it, which the older SDK reads
        m.put("sina_uid", a.sinaUid);
        m.put("member_status", a.vip ? "1" : "0");
        m.put("is_vip", a.vip); // the older SDK reads this name
        m.put("avatar_large", "");
        m.put("profile_image_url", "");
        return m;
    }

    /** One page ("page" from 1) of the shares: {"totalnum": all, "data": [...]}. */
    static Map<String, Object> page(StubData d, List<Share> shares, Ex ex) throws IOException {
        int page;
        try {
            page = Integer.parseInt(ex.param("page", "1"));
        } catch (NumberFormatException e) {
            throw new Fail(400, 40002, "bad page");
        }
        if (page < 1) throw new Fail(400, 40002, "bad page");
        List<Object> data = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(shares.size(), page * PAGE_SIZE); i++) {
            Share share = shares.get(i);
            data.add(shareFile(d, share, share.owner.files.get(share.path), false));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("totalnum", shares.size());
        m.put("data", data);
        return m;
    }

    /** The whole body, or the part a "bytes=N-" / "bytes=N-M" Range asks for (206). */
    static void ranged(Ex ex, byte[] bytes) throws IOException {
        String range = ex.header("Range");
        ex.header("ETag", md5(bytes));
        ex.header("Accept-Ranges", "bytes");
        if (range == null) {
            ex.bytes(200, "application/octet-stream", bytes);
            return;
        }
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
        if (!m.matches()) throw new Fail(416, 40002, "bad range");
        int from = Integer.parseInt(m.group(1));
        int to = m.group(2).isEmpty() ? bytes.length - 1 : Math.min(bytes.length - 1, Integer.parseInt(m.group(2)));
        if (from >= bytes.length || from > to) {
            ex.header("Content-Range", "bytes */" + bytes.length);
            ex.bytes(416, "application/octet-stream", new byte[0]);
            return;
        }
        byte[] part = new byte[to - from + 1];
        System.arraycopy(bytes, from, part, 0, part.length);
        ex.header("Content-Range", "bytes " + from + "-" + to + "/" + bytes.length);
        ex.bytes(206, "application/octet-stream", part);
    }

    private static List<String> names(Ex ex) throws IOException {
        List<String> out = new ArrayList<>();
        for (String name : ex.need("names").split("\\|")) if (!name.isEmpty()) out.add(name);
        return out;
    }

    private static Account user(StubData d, String sinaUid) {
        Account a = d.bySinaUid(sinaUid);
        if (a == null) throw new Fail(404, 40401, "user not found");
        return a;
    }

    /** A shared item: the share and the item a copy_ref names in it. */
    static final class Shared {
        final Share share;
        final Node node;

        Shared(Share share, Node node) {
            this.share = share;
            this.node = node;
        }
    }

    /** The item of a share's copy_ref, or of an item's own copy_ref inside a shared folder (see shareFile). */
    static Shared open(StubData d, String copyRef, String accessCode) {
        String[] parts = copyRef.split("\\.", 2);
        Share share = d.openShare(parts[0], accessCode);
        if (parts.length == 1) return new Shared(share, share.owner.files.get(share.path));
        String inner = new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8);
        return new Shared(share, d.need(share.owner, norm(share.path + "/" + inner)));
    }

    static String copyRef(String link) {
        String s = link;
        int q = s.indexOf('?');
        if (q >= 0) s = s.substring(0, q);
        while (s.endsWith("/")) s = s.substring(0, s.length() - 1);
        return s.substring(s.lastIndexOf('/') + 1);
    }

    private static String checkedIn(Account a) {
        if (a.checkIns.isEmpty()) return null;
        String last = a.checkIns.get(a.checkIns.size() - 1);
        return last.startsWith(today() + " ") ? last : null;
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    /** The older app's category ids are numbers: a type's is its place here, from 1. */
    static final List<String> CATEGORY_TYPES = Arrays.asList("folder", "image", "audio", "video", "application");

    static String category(Node n) {
        if (n.dir) return "folder";
        if (n.name().toLowerCase(Locale.ROOT).endsWith(".apk")) return "36";
        return mime(n).startsWith("text/") ? "23" : mime(n).substring(0, mime(n).indexOf('/'));
    }

    static String mime(Node n) {
        String name = n.name().toLowerCase(Locale.ROOT);
        if (name.endsWith(".jpg") || name.endsWith(".jpeg")) return "image/jpeg";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".txt")) return "text/plain";
        if (name.endsWith(".pdf")) return "application/pdf";
        if (name.endsWith(".mp3")) return "audio/mpeg";
        if (name.endsWith(".mp4")) return "video/mp4";
        if (name.endsWith(".vcf")) return "text/x-vcard";
        return "application/octet-stream";
    }

    /** A size as the app writes one: two decimals in the largest unit above 1 ("23.00 B", "1024.00 B", "1.50 KB"). */
    static String size(long bytes) {
        double value = bytes;
        int unit = 0;
        for (; unit < 4 && value / 1024 > 1; unit++) value /= 1024;
        return String.format(Locale.US, "%.2f %s", value, new String[]{"B", "KB", "MB", "GB", "TB"}[unit]);
    }

    private static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8.name());
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
