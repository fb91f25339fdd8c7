/*
 * Stand-in for the cloud API server's data side (see CloudServer): holds what the app uploads and
 * answers each service method the app's request classes send from it, grouped by family (backup,
 * media and trash, album, backupaddr, idpw). Photos and videos are backups of type 3 and 4: the
 * media methods list, hand out and trash those. Replies carry stat "ok" with a "response" object,
 * or stat "fail" with code and subcode: 01100 when no token is sent, 01101/01 when a required
 * parameter is missing, 01101/02 when the named file or album is not held (01002 for a media
 * download).
 */
package cloudserver;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Answers each call through the synchronized answer method: a missing method name gives null, a
 * call without cpAuoneToken gets a fail reply, and any other call goes to one handler chosen by
 * method name. All families share one insertion-ordered item map, and items and albums take their
 * ids from one counter, so no id names both. Deleting goes through remove, which also drops the id
 * from every album and moves a removed cover to the album's first remaining medium, or to null.
 * Handlers build plain maps that ok and fail turn into Gson JSON; download handlers then add file
 * parts to the reply.
 */
class CloudStore {

    /** One stored upload. Families: backup, addr (address book), idpw. */
    static class Item {
        String id;
        String family;
        String type;
        String name;
        String hash;
        String imei;
        String device;
        String backupDate;
        String takenDate;
        String dataCount;
        String uploadDate;
        String text;
        byte[] data;
        boolean trashed;
    }

    static class Album {
        String id;
        String title;
        String coverId;
        String createDate;
        String updateDate;
        final List<String> mediaIds = new ArrayList<>();
    }

    /** The storage each user gets; used and remaining bytes are computed against it. */
    private static final long MAX_BYTES = 50L * 1024 * 1024 * 1024;
    private static final String PHOTO = "3";
    private static final String VIDEO = "4";
    /** backup.status names each type's totals by these prefixes (<prefix>_bytes, <prefix>_count). */
    private static final Map<String, String> STATUS_PREFIX = Map.ofEntries(
            Map.entry("3", "photo"), Map.entry("4", "video"), Map.entry("5", "email"), Map.entry("6", "sms"),
            Map.entry("7", "wallpaper"), Map.entry("8", "ringtone"), Map.entry("9", "noticetone"),
            Map.entry("10", "wifi"), Map.entry("11", "bookmark"), Map.entry("12", "calender"),
            Map.entry("13", "tellog"), Map.entry("14", "userdict"), Map.entry("15", "applist"),
            Map.entry("16", "apploc"), Map.entry("17", "setting"), Map.entry("19", "address"));

    private final Gson mGson = new Gson();
    private final AtomicLong mNextId = new AtomicLong(1);
    /** Keeps upload order, so searches list oldest first. */
    private final Map<String, Item> mItems = new LinkedHashMap<>();
    private final Map<String, Album> mAlbums = new LinkedHashMap<>();
    /** What the user agreed to and chose: agree_ver, agree_date, analyze_flg and their dates. */
    private final Map<String, Object> mSettings = new LinkedHashMap<>();
    /** Each inquiry as sent: its parameters, and its attached file (the app's zip) under the part's name. */
    private final List<Map<String, Object>> mInquiries = new ArrayList<>();
    /** False unless a test's own call grants membership. */
    private boolean mMember;

    synchronized CloudServer.Reply answer(String method, CloudServer.Call call) {
        if (method == null) {
            return null;
        }
        if (call.get("cpAuoneToken") == null) {
            return fail("01100", null, "no token");
        }
        switch (method) {
            // backup
            case "auone.api.backup.uploadInPara":
                return upload("backup", call, "type");
            case "auone.api.backup.fileSearch":
                return search("backup", call);
            case "auone.api.backup.download":
                return backupDownload(call);
            case "auone.api.backup.delete":
                return backupDelete(call);
            case "auone.api.backup.getDeviceList":
                return deviceList();
            case "auone.api.backup.status":
                return status(call);
            case "auone.openapi.backup.getContractStatus":
                // The app reads the totals (address_count, max_bytes...) from this answer too.
                return status(call);
            case "auone.openapi.backup.getUserData":
                return userData(call);
            case "auone.api.backup.correctUserCapa":
                return ok(capacity(new LinkedHashMap<>()));
            case "auone.api.backup.getServerData":
                return serverData();
            case "auone.api.backup.getTermsOfService":
                return ok(mSettings);
            case "auone.api.backup.setTermsOfService":
                return setSetting(call, "agree_ver", "agree_date");
            case "auone.api.backup.setAutomaticAnalysis":
                return setSetting(call, "analyze_flg", null);
            case "auone.api.backup.getNotificationInfo":
                return notifications();
            case "auone.openapi.backup.inquiry":
                return inquiry(call);
            case "auone.photoapi.people.getAuoneIDInfo":
                return ok(Map.of("au_one_id", userId(call)));
            // media and trash
            case "auone.api.backup.mediaSearch":
                return backupMediaSearch(call);
            case "auone.api.backup.mediaExtSearch":
                return mediaExtSearch(call);
            case "auone.photoapi.media.download":
            case "auone.photoapi.media.exifOrientated.download":
                return mediaDownload(call);
            case "auone.photoapi.media.delete":
            case "auone.api.backup.deleteUnnecessaryMedia":
                return setTrashed(call.get("media_id"), true);
            case "auone.api.backup.getUnnecessaryMediaList":
                return unnecessaryList(call);
            case "auone.photoapi.trash.salvageMedia":
                return setTrashed(call.get("media_id"), false);
            case "auone.api.backup.salvageAllMedia":
                return setTrashed(join(trashedIds()), false);
            case "auone.photoapi.trash.deleteMedia":
                return deleteTrashed(call.get("media_id"));
            case "auone.api.backup.deleteAllMedia":
                return deleteTrashed(join(trashedIds()));
            // album
            case "auone.photoapi.album.create":
                return albumCreate(call);
            case "auone.photoapi.album.search":
                return albumSearch(call);
            case "auone.photoapi.album.getInfo":
                return albumGetInfo(call);
            case "auone.photoapi.album.getCover":
            case "auone.photoapi.album.setCover":
            case "auone.photoapi.album.setAlbumInfo":
            case "auone.photoapi.album.addMedia":
            case "auone.photoapi.album.removeMedia":
            case "auone.photoapi.album.delete":
                return albumChange(method, call);
            // the older file service: it holds no cloud mail files
            case "auone.fileapi.file.search":
                return ok(Map.of("file_list_count", "0", "file_list", List.of()));
            // backupaddr
            case "auone.api.backupaddr.upload":
                return upload("addr", call, "file_type");
            case "auone.api.backupaddr.search":
                return search("addr", call);
            case "auone.api.backupaddr.download":
                return addrDownload(call);
            // idpw
            case "auone.api.idpw.uploadPw":
                return upload("idpw", call, "type");
            case "auone.api.idpw.listPw":
                return ok(Map.of("file_list", idpwList(find("idpw", null, null))));
            case "auone.api.idpw.downloadPw":
                return idpwDownload(call);
            default:
                return null;
        }
    }

    // ---- shared ----

    private CloudServer.Reply upload(String family, CloudServer.Call call, String typeKey) {
        CloudServer.Part file = call.files.get("file_data");
        String type = call.get(typeKey);
        if (file == null || type == null) {
            return fail("01101", "01", "file_data and " + typeKey + " are required");
        }
        Item item = new Item();
        item.id = String.valueOf(mNextId.getAndIncrement());
        item.family = family;
        item.type = type;
        item.name = first(call.get("name"), call.get("file_name"), file.fileName);
        item.hash = call.get("hash");
        item.imei = call.get("imei");
        item.device = call.get("device");
        item.backupDate = call.get("backup_date");
        item.takenDate = call.get("taken_date");
        item.dataCount = call.get("data_count");
        item.text = call.get("text");
        item.uploadDate = now();
        item.data = file.data;
        mItems.put(item.id, item);
        Map<String, Object> uploaded = new LinkedHashMap<>();
        uploaded.put("id", item.id);
        uploaded.put("type", item.type);
        uploaded.put("upload_date", item.uploadDate);
        // idpw replies name the entry "file", the others "uploaded".
        return ok(Map.of("idpw".equals(family) ? "file" : "uploaded", uploaded));
    }

    /** The devices that hold backups here, each with its stored files and its latest upload date. */
    private CloudServer.Reply deviceList() {
        Map<String, Map<String, Object>> devices = new LinkedHashMap<>();
        for (Item item : find("backup", null, null)) {
            if (item.imei == null) {
                continue;
            }
            Map<String, Object> device = devices.computeIfAbsent(item.imei, imei -> {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("imei", imei);
                entry.put("device", item.device);
                entry.put("type_list", new ArrayList<Map<String, Object>>());
                return entry;
            });
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("backup_date", displayDate(item.backupDate, item.uploadDate));
            type.put("file_backup_date", item.uploadDate);
            type.put("file_bytes", String.valueOf(item.data.length));
            type.put("file_ID", item.id);
            type.put("file_type", item.type);
            ((List<Map<String, Object>>) device.get("type_list")).add(type);
            device.put("backup_date", item.uploadDate);
        }
        return ok(Map.of("device_list", new ArrayList<>(devices.values()),
                "device_result", String.valueOf(devices.size()),
                "has_next_page", "0", "page", "1", "pages", "1"));
    }

    /** Items of a family, narrowed to the given comma-separated types and IMEIs when sent. */
    private List<Item> find(String family, String types, String imeis) {
        List<String> typeList = types == null ? null : Arrays.asList(types.split(","));
        List<String> imeiList = imeis == null ? null : Arrays.asList(imeis.split(","));
        List<Item> found = new ArrayList<>();
        for (Item item : mItems.values()) {
            if (item.family.equals(family)
                    && (typeList == null || typeList.contains(item.type))
                    && (imeiList == null || item.imei == null || imeiList.contains(item.imei))) {
                found.add(item);
            }
        }
        return found;
    }

    private CloudServer.Reply search(String family, CloudServer.Call call) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Item item : find(family, call.get("file_type"), call.get("imei"))) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("file_id", item.id);
            entry.put("file_name", item.name);
            entry.put("file_type", item.type);
            entry.put("file_bytes", String.valueOf(item.data.length));
            entry.put("file_backup_date", displayDate(item.backupDate, item.uploadDate));
            entry.put("file_upload_date", item.uploadDate);
            entry.put("data_count", item.dataCount);
            entry.put("imei", item.imei);
            entry.put("device", item.device);
            if ("addr".equals(family)) {
                entry.put("address_id", item.id);
            }
            entry.put("protect", "0");
            list.add(entry);
        }
        if ("addr".equals(family)) {
            // The address book, its history and its delete screen read the first entry as the latest.
            Collections.reverse(list);
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("file_result", String.valueOf(list.size()));
        response.put("file_list", list);
        return ok(response);
    }

    private CloudServer.Reply deleteIds(String family, String ids) {
        if (ids == null) {
            return fail("01101", "01", "file_id is required");
        }
        for (String id : ids.split(",")) {
            Item item = mItems.get(id);
            if (item == null || !item.family.equals(family)) {
                return fail("01101", "02", "no file " + id);
            }
        }
        for (String id : ids.split(",")) {
            remove(id);
        }
        return ok(Map.of());
    }

    private void remove(String id) {
        mItems.remove(id);
        for (Album album : mAlbums.values()) {
            album.mediaIds.remove(id);
            if (id.equals(album.coverId)) {
                album.coverId = album.mediaIds.isEmpty() ? null : album.mediaIds.get(0);
            }
        }
    }

    // ---- backup ----

    private CloudServer.Reply backupDownload(CloudServer.Call call) {
        String id = first(call.get("file_id"), call.get("media_id"), null);
        if (id == null) {
            return fail("01101", "01", "file_id or media_id is required");
        }
        Item item = mItems.get(id);
        if (item == null || !item.family.equals("backup")) {
            return fail("01101", "02", "no file " + id);
        }
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("id", item.id);
        entry.put("name", item.name);
        entry.put("type", item.type);
        entry.put("backup_date", item.backupDate);
        entry.put("bytes", item.data.length);
        entry.put("data_count", item.dataCount);
        entry.put("hash", item.hash);
        entry.put("taken_date", item.takenDate);
        entry.put("upload_date", item.uploadDate);
        CloudServer.Reply reply = ok(Map.of("list", List.of(entry)));
        reply.files.add(new CloudServer.Part(item.name, item.data));
        return reply;
    }

    /**
     * By the ids sent; with none, every backup of the sent types (for the sent IMEI). The newest
     * address-book backup's address_id stands for the whole address book: all its backups go.
     */
    private CloudServer.Reply backupDelete(CloudServer.Call call) {
        String ids = first(call.get("file_id"), call.get("media_id"), call.get("address_id"));
        List<Item> book = find("addr", null, null);
        if (ids != null && !book.isEmpty() && ids.equals(call.get("address_id"))
                && ids.equals(book.get(book.size() - 1).id)) {
            for (Item item : book) {
                remove(item.id);
            }
            return ok(Map.of());
        }
        if (ids != null) {
            return deleteIds(call.get("address_id") != null && ids.equals(call.get("address_id")) ? "addr" : "backup", ids);
        }
        if (call.get("type") == null) {
            return fail("01101", "01", "type or an id is required");
        }
        for (Item item : find("backup", call.get("type"), call.get("imei"))) {
            remove(item.id);
        }
        return ok(Map.of());
    }

    // ---- status ----

    /**
     * Totals per type from what is held. The contract fields say "not member": this stand-in
     * grants no membership; only a test's own setMember call sets it otherwise.
     */
    private String userId(CloudServer.Call call) {
        // The stand-ins stand for one person: every token, from any sign-in on any phone, is theirs.
        return "user1";
    }

    private CloudServer.Reply status(CloudServer.Call call) {
        Map<String, Object> response = new LinkedHashMap<>();
        String membership = mMember ? "member" : "not member";
        // The person the token belongs to, as people.getAuoneIDInfo names them.
        response.put("au_id", userId(call));
        response.put("au_status", membership);
        response.put("talrino_status", membership);
        response.put("spass_status", membership);
        long trashBytes = 0;
        Map<String, long[]> totals = new LinkedHashMap<>();
        for (Item item : mItems.values()) {
            String prefix = STATUS_PREFIX.get(item.type);
            if (prefix == null || "idpw".equals(item.family)) {
                continue;
            }
            if (item.trashed) {
                prefix = "trash_" + prefix;
                trashBytes += item.data.length;
            }
            long[] total = totals.computeIfAbsent(prefix, k -> new long[2]);
            total[0] += item.data.length;
            // The address book counts the contacts its newest backup holds (uploads come in order).
            total[1] = "addr".equals(item.family) ? number(item.dataCount) : total[1] + 1;
        }
        for (Map.Entry<String, long[]> total : totals.entrySet()) {
            response.put(total.getKey() + "_bytes", String.valueOf(total.getValue()[0]));
            response.put(total.getKey() + "_count", String.valueOf(total.getValue()[1]));
        }
        response.put("trash_bytes", String.valueOf(trashBytes));
        capacity(response);
        return ok(response);
    }

    private Map<String, Object> capacity(Map<String, Object> response) {
        long used = 0;
        for (Item item : mItems.values()) {
            used += item.data.length;
        }
        response.put("max_bytes", String.valueOf(MAX_BYTES));
        response.put("used_bytes", String.valueOf(used));
        response.put("remaining_bytes", String.valueOf(MAX_BYTES - used));
        return response;
    }

    /** The status totals plus the date of the newest upload. */
    @SuppressWarnings("unchecked")
    private CloudServer.Reply userData(CloudServer.Call call) {
        CloudServer.Reply status = status(call);
        Map<String, Object> root = mGson.fromJson(status.json, Map.class);
        Map<String, Object> response = (Map<String, Object>) root.get("response");
        String latest = null;
        for (Item item : mItems.values()) {
            latest = item.uploadDate;
        }
        response.put("latest_upload_date", latest);
        return ok(response);
    }

    /** Upload settings: this server is never busy and asks for no retry. */
    private CloudServer.Reply serverData() {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("response_kind_manual", "1");
        response.put("response_kind_auto", "1");
        response.put("retry_flag", "0");
        return ok(response);
    }

    private CloudServer.Reply setSetting(CloudServer.Call call, String key, String dateKey) {
        if (call.get(key) == null) {
            return fail("01101", "01", key + " is required");
        }
        String date = now();
        mSettings.put(key, call.get(key));
        if (dateKey != null) {
            mSettings.put(dateKey, date);
        }
        mSettings.putIfAbsent("create_date", date);
        mSettings.put("update_date", date);
        return ok(Map.of());
    }

    /** This server sends no notices of its own. */
    private CloudServer.Reply notifications() {
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("notification_count", "0");
        response.put("notification_list", List.of());
        return ok(response);
    }

    /** Inquiries are kept as sent. */
    private CloudServer.Reply inquiry(CloudServer.Call call) {
        if (call.get("inquiry") == null) {
            return fail("01101", "01", "inquiry is required");
        }
        Map<String, Object> inquiry = new LinkedHashMap<>(call.params);
        for (Map.Entry<String, CloudServer.Part> file : call.files.entrySet()) {
            inquiry.put(file.getKey(), file.getValue().data);
        }
        mInquiries.add(inquiry);
        return ok(Map.of());
    }

    synchronized void setMember(boolean member) {
        mMember = member;
    }

    synchronized List<Map<String, Object>> inquiries() {
        return new ArrayList<>(mInquiries);
    }

    // ---- media and trash ----

    private List<Item> media() {
        List<Item> media = new ArrayList<>();
        for (Item item : mItems.values()) {
            if (item.family.equals("backup") && (PHOTO.equals(item.type) || VIDEO.equals(item.type))) {
                media.add(item);
            }
        }
        return media;
    }

    private List<String> trashedIds() {
        List<String> ids = new ArrayList<>();
        for (Item item : media()) {
            if (item.trashed) {
                ids.add(item.id);
            }
        }
        return ids;
    }

    /** Backup's own media listing: by hash and type; media_gettrash "1" leaves trashed media out. */
    private CloudServer.Reply backupMediaSearch(CloudServer.Call call) {
        List<String> hashes = list(call.get("media_hash"));
        List<String> types = list(call.get("media_type"));
        boolean withTrash = !"1".equals(call.get("media_gettrash"));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Item item : media()) {
            if ((hashes == null || hashes.contains(item.hash)) && (types == null || types.contains(item.type))
                    && (withTrash || !item.trashed)) {
                Map<String, Object> entry = new LinkedHashMap<>();
                entry.put("media_id", item.id);
                entry.put("media_name", item.name);
                entry.put("media_hash", item.hash);
                entry.put("media_type", item.type);
                entry.put("media_trash", item.trashed ? "1" : "0");
                entry.put("media_delete", "0");
                entry.put("media_bytes", String.valueOf(item.data.length));
                entry.put("media_upload_date", item.uploadDate);
                all.add(entry);
            }
        }
        Map<String, Object> response = page(all, call, "media_list");
        response.put("media_result", String.valueOf(all.size()));
        response.put("upload_limit_bytes", capacity(new LinkedHashMap<>()).get("remaining_bytes"));
        return ok(response);
    }

    /** The browse listing: newest taken first, narrowed by album, id, title, kind, dates, trash. */
    private CloudServer.Reply mediaExtSearch(CloudServer.Call call) {
        List<String> ids = list(call.get("media_id"));
        List<String> albumIds = list(call.get("album_id"));
        if (albumIds == null && call.get("album_title") != null) {
            albumIds = new ArrayList<>();
            for (Album album : mAlbums.values()) {
                if (album.title.equals(call.get("album_title"))) {
                    albumIds.add(album.id);
                }
            }
        }
        String trash = first(call.get("media_gettrash"), "0", null);
        String kind = call.get("media_kind");
        String title = call.get("media_title");
        String min = call.get("min_taken_date");
        String max = call.get("max_taken_date");
        List<Item> found = new ArrayList<>();
        for (Item item : media()) {
            String taken = first(item.takenDate, item.backupDate, "");
            if ((ids == null || ids.contains(item.id))
                    && (albumIds == null || inAlbums(item.id, albumIds))
                    && (trash.equals("2") || item.trashed == trash.equals("1"))
                    && (kind == null || kind.equals(kind(item)))
                    && (title == null || title.equals(item.name))
                    && (min == null || taken.compareTo(min) >= 0)
                    && (max == null || taken.compareTo(max) <= 0)) {
                found.add(item);
            }
        }
        found.sort((a, b) -> first(b.takenDate, b.backupDate, "").compareTo(first(a.takenDate, a.backupDate, "")));
        List<Map<String, Object>> all = new ArrayList<>();
        for (Item item : found) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", item.id);
            entry.put("title", item.name);
            entry.put("media_kind", kind(item));
            entry.put("media_hash", item.hash);
            entry.put("size", String.valueOf(item.data.length));
            entry.put("taken_date", item.takenDate);
            entry.put("create_date", item.uploadDate);
            entry.put("update_date", item.uploadDate);
            all.add(entry);
        }
        Map<String, Object> response = page(all, call, "media_list");
        response.put("media_list_count", String.valueOf(all.size()));
        return ok(response);
    }

    /** The held image or video itself, for each id (the stand-in makes no smaller thumbnails). */
    private CloudServer.Reply mediaDownload(CloudServer.Call call) {
        List<String> ids = list(call.get("media_id"));
        if (ids == null) {
            return fail("01101", "01", "media_id is required");
        }
        List<Map<String, Object>> list = new ArrayList<>();
        List<CloudServer.Part> files = new ArrayList<>();
        for (String id : ids) {
            Item item = mItems.get(id);
            if (item == null || !media().contains(item)) {
                return fail("01002", null, "no media " + id);
            }
            String fileName = item.id + "_" + item.name;
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", item.id);
            entry.put("title", item.name);
            entry.put("media_kind", kind(item));
            entry.put("media_data_file_name", fileName);
            list.add(entry);
            files.add(new CloudServer.Part(fileName, item.data));
        }
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("media_list", list);
        response.put("media_list_count", String.valueOf(list.size()));
        CloudServer.Reply reply = ok(response);
        reply.files.addAll(files);
        return reply;
    }

    /**
     * Deletion candidates of the kinds named in del_type. Similar: photos outside the trash that
     * share a hash, grouped. Out of focus and short movie need image and video analysis that this
     * server does not do, so those lists stay empty.
     */
    private CloudServer.Reply unnecessaryList(CloudServer.Call call) {
        List<String> kinds = list(call.get("del_type"));
        if (kinds == null) {
            return fail("01101", "01", "del_type is required");
        }
        Map<String, Object> response = new LinkedHashMap<>();
        for (String kind : kinds) {
            List<Map<String, Object>> all = new ArrayList<>();
            if (kind.equals("similar")) {
                Map<String, List<Item>> byHash = new LinkedHashMap<>();
                for (Item item : media()) {
                    if (PHOTO.equals(item.type) && !item.trashed && item.hash != null) {
                        byHash.computeIfAbsent(item.hash, k -> new ArrayList<>()).add(item);
                    }
                }
                for (List<Item> group : byHash.values()) {
                    if (group.size() < 2) {
                        continue;
                    }
                    List<Map<String, Object>> members = new ArrayList<>();
                    for (Item item : group) {
                        members.add(Map.of("media_id", item.id, "shoot_dtime", first(item.takenDate, item.uploadDate, ""),
                                "file_size", String.valueOf(item.data.length)));
                    }
                    Map<String, Object> entry = new LinkedHashMap<>();
                    entry.put("grouping_media_id", group.get(0).id);
                    entry.put("typical_shoot_dtime", members.get(0).get("shoot_dtime"));
                    entry.put("media_list", members);
                    all.add(entry);
                }
            }
            CloudServer.Call paging = new CloudServer.Call();
            paging.params.put("page", call.params.get(kind + "_page"));
            paging.params.put("per_page", call.params.get(kind + "_per_page"));
            String listKey = kind.equals("short_movie") ? "short_movie_info" : kind + "_media_info";
            Map<String, Object> page = page(all, paging, listKey);
            response.put(kind + "_has_next_page", page.get("has_next_page"));
            response.put(listKey, page.get(listKey));
            response.put(kind + "_media_list_count", String.valueOf(all.size()));
            response.put(kind + "_page", page.get("page"));
            response.put(kind + "_per_page", page.get("per_page"));
        }
        return ok(response);
    }

    /** media.delete moves media to the trash; salvage takes them out again. */
    private CloudServer.Reply setTrashed(String ids, boolean trashed) {
        List<Item> items = heldMedia(ids);
        if (items == null) {
            return fail("01101", "02", "media_id names no held media");
        }
        for (Item item : items) {
            item.trashed = trashed;
        }
        return ok(Map.of());
    }

    /** Deletes for good, and only what is in the trash. */
    private CloudServer.Reply deleteTrashed(String ids) {
        List<Item> items = heldMedia(ids);
        if (items == null) {
            return fail("01101", "02", "media_id names no held media");
        }
        for (Item item : items) {
            if (!item.trashed) {
                return fail("01101", "02", "media " + item.id + " is not in the trash");
            }
        }
        for (Item item : items) {
            remove(item.id);
        }
        return ok(Map.of());
    }

    /** Null when an id is missing or unknown; an empty list only for an empty trash. */
    private List<Item> heldMedia(String ids) {
        if (ids == null) {
            return null;
        }
        List<Item> items = new ArrayList<>();
        List<Item> media = media();
        for (String id : ids.split(",")) {
            if (id.isEmpty()) {
                continue;
            }
            Item item = mItems.get(id);
            if (item == null || !media.contains(item)) {
                return null;
            }
            items.add(item);
        }
        return items;
    }

    private static String kind(Item item) {
        return VIDEO.equals(item.type) ? "video" : "photo";
    }

    // ---- album ----

    private CloudServer.Reply albumCreate(CloudServer.Call call) {
        String name = call.get("album_name");
        if (name == null) {
            return fail("01101", "01", "album_name is required");
        }
        List<Item> media = heldMedia(first(call.get("media_id"), "", null));
        if (media == null) {
            return fail("01101", "02", "media_id names no held media");
        }
        Album album = new Album();
        album.id = String.valueOf(mNextId.getAndIncrement());
        album.title = name;
        album.createDate = now();
        album.updateDate = album.createDate;
        for (Item item : media) {
            album.mediaIds.add(item.id);
        }
        album.coverId = first(call.get("album_media_id"), album.mediaIds.isEmpty() ? null : album.mediaIds.get(0), null);
        mAlbums.put(album.id, album);
        return ok(Map.of("album", Map.of("id", album.id)));
    }

    private CloudServer.Reply albumSearch(CloudServer.Call call) {
        String title = call.get("album_title");
        List<Album> found = new ArrayList<>();
        for (Album album : mAlbums.values()) {
            if (title == null || album.title.contains(title)) {
                found.add(album);
            }
        }
        String sort = first(call.get("sort"), "create_date_desc", null);
        java.util.Comparator<Album> order = sort.startsWith("album_name")
                ? java.util.Comparator.comparing((Album a) -> a.title)
                : java.util.Comparator.comparing((Album a) -> a.createDate).thenComparing(a -> Long.parseLong(a.id));
        found.sort(sort.endsWith("_desc") ? order.reversed() : order);
        List<Map<String, Object>> all = new ArrayList<>();
        for (Album album : found) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", album.id);
            entry.put("title", album.title);
            entry.put("create_date", album.createDate);
            entry.put("update_date", album.updateDate);
            entry.put("album_media_id", album.coverId);
            entry.put("media_count", album.mediaIds.size());
            all.add(entry);
        }
        Map<String, Object> response = page(all, call, "album_list");
        response.put("album_list_count", String.valueOf(all.size()));
        return ok(response);
    }

    private CloudServer.Reply albumGetInfo(CloudServer.Call call) {
        Album album = call.get("album_id") == null ? null : mAlbums.get(call.get("album_id"));
        if (album == null) {
            return fail("01101", "02", "no album " + call.get("album_id"));
        }
        Map<String, Object> response = page(new ArrayList<>(album.mediaIds), call, "media_id_list");
        response.remove("media_id_list");
        response.put("title", album.title);
        response.put("album_media_id", album.coverId);
        return ok(response);
    }

    /** The album methods that change or read one album by album_id. */
    private CloudServer.Reply albumChange(String method, CloudServer.Call call) {
        Album album = call.get("album_id") == null ? null : mAlbums.get(call.get("album_id"));
        if (album == null) {
            return fail("01101", "02", "no album " + call.get("album_id"));
        }
        String action = method.substring(method.lastIndexOf('.') + 1);
        if (action.equals("getCover")) {
            return ok(Map.of("album_media", album.coverId == null ? Map.of() : Map.of("id", album.coverId)));
        }
        if (action.equals("delete")) {
            mAlbums.remove(album.id);
            return ok(Map.of());
        }
        if (action.equals("setAlbumInfo")) {
            if (call.get("album_title") == null) {
                return fail("01101", "01", "album_title is required");
            }
            album.title = call.get("album_title");
        } else {
            List<Item> media = heldMedia(first(call.get("media_id"), call.get("album_media_id"), null));
            if (media == null) {
                return fail("01101", "02", "media_id names no held media");
            }
            for (Item item : media) {
                if (action.equals("setCover")) {
                    album.coverId = item.id;
                } else if (action.equals("addMedia") && !album.mediaIds.contains(item.id)) {
                    album.mediaIds.add(item.id);
                } else if (action.equals("removeMedia")) {
                    album.mediaIds.remove(item.id);
                    if (item.id.equals(album.coverId)) {
                        album.coverId = album.mediaIds.isEmpty() ? null : album.mediaIds.get(0);
                    }
                }
            }
        }
        album.updateDate = now();
        return ok(Map.of());
    }

    private boolean inAlbums(String mediaId, List<String> albumIds) {
        for (String albumId : albumIds) {
            Album album = mAlbums.get(albumId);
            if (album != null && album.mediaIds.contains(mediaId)) {
                return true;
            }
        }
        return false;
    }

    /** One page of a listing: page counts from 1, and per_page 0 or absent means all on one page. */
    private static Map<String, Object> page(List<?> all, CloudServer.Call call, String listKey) {
        int perPage = number(call.get("per_page"));
        int page = Math.max(1, number(call.get("page")));
        int size = perPage > 0 ? perPage : Math.max(all.size(), 1);
        int from = Math.min(all.size(), (page - 1) * size);
        int to = Math.min(all.size(), from + size);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put(listKey, new ArrayList<>(all.subList(from, to)));
        response.put("page", String.valueOf(page));
        response.put("per_page", String.valueOf(size));
        response.put("pages", String.valueOf((all.size() + size - 1) / size));
        response.put("has_next_page", to < all.size() ? "1" : "0");
        return response;
    }

    private static int number(String value) {
        return value != null && value.matches("\\d{1,9}") ? Integer.parseInt(value) : 0;
    }

    private static List<String> list(String commaSeparated) {
        return commaSeparated == null ? null : Arrays.asList(commaSeparated.split(","));
    }

    private static String join(List<String> ids) {
        return String.join(",", ids);
    }

    // ---- backupaddr ----

    /** The newest address book of the sent type and IMEI. */
    private CloudServer.Reply addrDownload(CloudServer.Call call) {
        List<Item> found = find("addr", call.get("file_type"), call.get("imei"));
        if (found.isEmpty()) {
            return fail("01101", "02", "no address book held");
        }
        Item item = found.get(found.size() - 1);
        Map<String, Object> entry = new LinkedHashMap<>();
        entry.put("name", item.name);
        entry.put("data_count", item.dataCount);
        entry.put("type", item.type);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("result", 0);
        response.put("list", List.of(entry));
        CloudServer.Reply reply = ok(response);
        reply.files.add(new CloudServer.Part(item.name, item.data));
        return reply;
    }

    // ---- idpw ----

    private List<Map<String, Object>> idpwList(List<Item> items) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Item item : items) {
            Map<String, Object> entry = new LinkedHashMap<>();
            entry.put("id", item.id);
            entry.put("name", item.name);
            entry.put("type", item.type);
            entry.put("size", item.data.length);
            entry.put("uploaded_date", item.uploadDate);
            entry.put("text", item.text);
            list.add(entry);
        }
        return list;
    }

    private CloudServer.Reply idpwDownload(CloudServer.Call call) {
        String id = call.get("file_id");
        if (id == null) {
            return fail("01101", "01", "file_id is required");
        }
        Item item = mItems.get(id);
        if (item == null || !item.family.equals("idpw")) {
            return fail("01101", "02", "no file " + id);
        }
        CloudServer.Reply reply = ok(Map.of("file_list", idpwList(List.of(item))));
        reply.files.add(new CloudServer.Part(item.name, item.data));
        return reply;
    }

    // ---- replies ----

    private CloudServer.Reply ok(Map<String, ?> response) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("stat", "ok");
        root.put("response", response);
        return new CloudServer.Reply(mGson.toJson(root));
    }

    private CloudServer.Reply fail(String code, String subcode, String message) {
        Map<String, Object> root = new LinkedHashMap<>();
        root.put("stat", "fail");
        root.put("code", code);
        root.put("subcode", subcode);
        root.put("message", message);
        return new CloudServer.Reply(mGson.toJson(root));
    }

    private static String first(String a, String b, String c) {
        return a != null ? a : b != null ? b : c;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        return format.format(new Date());
    }

    /** backup_date comes as yyyyMMddHHmmss; searches report it as yyyy-MM-dd HH:mm:ss. */
    private static String displayDate(String compact, String fallback) {
        if (compact == null || compact.length() != 14) {
            return fallback;
        }
        return compact.substring(0, 4) + "-" + compact.substring(4, 6) + "-" + compact.substring(6, 8) + " "
                + compact.substring(8, 10) + ":" + compact.substring(10, 12) + ":" + compact.substring(12, 14);
    }
}
