/*
 * Stand-in for the cloud API server's data side (see CloudServer): holds what the app uploads and
 * answers each service method the app's request classes send from it, grouped by family (backup,
 * backupaddr, idpw). Replies carry stat "ok" with a "response" object, or stat "fail" with code
 * and subcode: 01100 when no token is sent, 01101/01 when a required parameter is missing,
 * 01101/02 when the named file is not held.
 */
package cloudserver;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicLong;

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
    }

    private final Gson mGson = new Gson();
    private final AtomicLong mNextId = new AtomicLong(1);
    /** Keeps upload order, so searches list oldest first. */
    private final Map<String, Item> mItems = new LinkedHashMap<>();
    private final File mFolder;

    CloudStore(File folder) {
        mFolder = folder;
        if (folder != null) {
            folder.mkdirs();
        }
    }

    synchronized CloudServer.Reply answer(String method, CloudServer.Call call) throws IOException {
        if (method == null) {
            return null;
        }
        if (call.get("cpAuoneToken") == null) {
            return fail("01100", null, "no token");
        }
        switch (method) {
            // backup
            case "auone.api.backup.upload":
            case "auone.api.backup.uploadInPara":
                return upload("backup", call, "type");
            case "auone.api.backup.fileSearch":
                return search("backup", call);
            case "auone.api.backup.download":
                return backupDownload(call);
            case "auone.api.backup.delete":
                return backupDelete(call);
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
            case "auone.api.idpw.deletePw":
                return deleteIds("idpw", call.get("file_id"));
            default:
                return null;
        }
    }

    // ---- shared ----

    private CloudServer.Reply upload(String family, CloudServer.Call call, String typeKey) throws IOException {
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
        if (mFolder != null) {
            Files.write(new File(mFolder, item.id).toPath(), item.data);
        }
        Map<String, Object> uploaded = new LinkedHashMap<>();
        uploaded.put("id", item.id);
        uploaded.put("type", item.type);
        uploaded.put("upload_date", item.uploadDate);
        // idpw replies name the entry "file", the others "uploaded".
        return ok(Map.of("idpw".equals(family) ? "file" : "uploaded", uploaded));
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
        if (mFolder != null) {
            new File(mFolder, id).delete();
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

    /** By the ids sent; with none, every backup of the sent types (for the sent IMEI). */
    private CloudServer.Reply backupDelete(CloudServer.Call call) {
        String ids = first(call.get("file_id"), call.get("media_id"), call.get("address_id"));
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
