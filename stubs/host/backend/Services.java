package backend;

import static backend.Account.empty;
import static backend.Backend.eq;
import static backend.Backend.fail;
import static backend.Backend.i;
import static backend.Backend.list;
import static backend.Backend.now;
import static backend.Backend.ok;
import static backend.Backend.page;
import static backend.Backend.pick;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import backend.Backend.Req;

/**
 * The backend stand-in's community services: opening doors and the door and call records,
 * notices, suggestions, repairs, visitor passwords, and smart-home gateways with their
 * sub-devices and alarms.
 */
final class Services {

    private final Backend b;
    private final Random random = new Random();

    Services(Backend backend) {
        b = backend;
    }

    /** The user's certified house for this unit, or null. */
    private JsonObject house(String userId, String unitId) {
        for (JsonObject binding : b.where("bindings", "USERID", userId)) {
            if (eq(binding, "UNITID", unitId) && eq(binding, "AUDIT", "T")) {
                return binding;
            }
        }
        return null;
    }

    private JsonObject block(String unitId) {
        return b.find("blocks", "RID", s(b.find("units", "RID", unitId), "BLOCKID"));
    }

    /** The row of the table with this RID, if it belongs to the user. */
    private JsonObject own(String table, String rid, String userId) {
        JsonObject row = b.find(table, "RID", rid);
        return row != null && eq(row, "USERID", userId) ? row : null;
    }

    // ---- doors and records ----

    JsonObject open(Req r) {
        JsonObject house = house(r.p("USERID"), r.p("UNITID"));
        if (house == null) {
            return fail("102", "房屋尚未认证");
        }
        if (eq(house, "STATE", "H")) {
            return fail("103", "您已被禁止开门");
        }
        JsonObject lock = b.find("locks", "LOCKID", r.p("LOCKID"));
        if (lock == null || !eq(lock, "COMMUNITYID", s(block(r.p("UNITID")), "COMMUNITYID"))) {
            return fail("102", "无权开启此门");
        }
        JsonObject record = new JsonObject();
        record.addProperty("USERID", Integer.parseInt(r.p("USERID")));
        record.addProperty("LOCKNAME", s(lock, "LOCKNAME"));
        record.addProperty("CREDATE", now("yyyy-MM-dd HH:mm:ss"));
        record.addProperty("STATUS", "T");
        record.addProperty("TYPE", "A");
        b.table("access").add(record);
        // The door station opens and the server tells the phone over the link.
        b.toPhone("{\"action\":\"openDoorCallback\",\"state\":1}");
        return ok("开门指令已发送");
    }

    JsonObject getAccess(Req r) {
        return list(page(b.where("access", "USERID", r.p("USERID")), "CREDATE", r),
                "LOCKNAME", "CREDATE", "STATUS", "TYPE");
    }

    JsonObject getCall(Req r) {
        return list(page(b.where("calls", "USERID", r.p("USERID")), "STARTTIME", r),
                "LOCKNAME", "STARTTIME", "STATE", "DURATION");
    }

    // ---- notices and suggestions ----

    JsonObject getNotice(Req r) {
        return list(page(b.where("notices", "COMMUNITYID", r.p("COMMUNITYID")), "CREDATE", r),
                "NOTICETITLE", "CREDATE", "REMARK", "CREBY", "CREBYNAME");
    }

    JsonObject addSuggestion(Req r) {
        if (b.find("users", "RID", r.p("USERID")) == null || b.find("communities", "RID", r.p("COMMUNITYID")) == null) {
            return fail("102", "用户或小区不存在");
        }
        if (!"0".equals(r.p("TYPE")) && !"1".equals(r.p("TYPE"))) {
            return fail("102", "类型不正确");
        }
        if (empty(r.p("MEMO"))) {
            return fail("102", "请填写内容");
        }
        JsonObject row = new JsonObject();
        row.addProperty("COMMUNITYID", Integer.parseInt(r.p("COMMUNITYID")));
        row.addProperty("USERID", Integer.parseInt(r.p("USERID")));
        row.addProperty("TYPE", r.p("TYPE"));
        row.addProperty("MEMO", r.p("MEMO"));
        row.addProperty("CREDATE", now("yyyy-MM-dd HH:mm:ss"));
        b.insert("suggestions", "RID", row);
        return ok("1".equals(r.p("TYPE")) ? "投诉已提交，我们会尽快处理" : "建议已提交，感谢您的反馈");
    }

    // ---- repairs ----

    JsonObject getMyTrouble(Req r) {
        List<JsonObject> rows = b.where("troubles", "USERID", r.p("USERID"));
        rows.removeIf(row -> !eq(row, "UNITID", r.p("UNITID")));
        return list(page(rows, "CREDATE", r),
                "RID", "TROUBLETITLE", "STATE", "REMARK", "CREDATE", "IMAGES", "FOLDER", "COMPLETEDATE");
    }

    JsonObject addMyTrouble(Req r) {
        JsonObject user = b.find("users", "RID", r.p("USERID"));
        if (user == null || house(r.p("USERID"), r.p("UNITID")) == null) {
            return fail("102", "房屋尚未认证");
        }
        if (empty(r.p("TROUBLETITLE")) || empty(r.p("REMARK"))) {
            return fail("102", "请填写标题和描述");
        }
        List<String> images = new ArrayList<>();
        for (String part : new String[]{"IMAGE1", "IMAGE2", "IMAGE3"}) {
            for (Object[] upload : r.files(part)) {
                images.add(b.putUpload(upload));
            }
        }
        JsonObject block = block(r.p("UNITID"));
        JsonObject row = new JsonObject();
        row.addProperty("USERID", r.p("USERID"));
        row.addProperty("UNITID", r.p("UNITID"));
        row.addProperty("BLOCKID", i(block, "RID"));
        row.addProperty("COMMUNITYID", i(block, "COMMUNITYID"));
        row.addProperty("TROUBLETITLE", r.p("TROUBLETITLE"));
        row.addProperty("REMARK", r.p("REMARK"));
        row.addProperty("STATE", "N");
        row.addProperty("CREDATE", now("yyyy-MM-dd HH:mm:ss"));
        row.addProperty("IMAGES", String.join(",", images));
        row.addProperty("FOLDER", "files/");
        row.addProperty("COMPLETEDATE", "");
        b.insert("troubles", "RID", row);
        JsonObject data = row.deepCopy();
        data.addProperty("USERNAME", s(user, "REALNAME"));
        data.addProperty("TIMESTAMP", r.p("TIMESTAMP"));
        data.addProperty("FKEY", r.p("FKEY"));
        JsonObject reply = ok("报修提交成功");
        reply.addProperty("rid", s(row, "RID"));
        reply.add("data", data);
        return reply;
    }

    JsonObject delMyTrouble(Req r) {
        JsonObject row = own("troubles", r.p("RID"), r.p("USERID"));
        if (row == null) {
            return fail("102", "报修不存在");
        }
        if (!eq(row, "STATE", "N")) {
            return fail("102", "只能删除待处理的报修");
        }
        b.table("troubles").remove(row);
        return ok("删除成功");
    }

    JsonObject editMyTrouble(Req r) {
        JsonObject row = own("troubles", r.p("RID"), r.p("USERID"));
        if (row == null) {
            return fail("102", "报修不存在");
        }
        if (eq(row, "STATE", "N")) {
            return fail("102", "维修尚未完成");
        }
        if (eq(row, "STATE", "D")) {
            return fail("102", "该报修已完成");
        }
        row.addProperty("STATE", "D");
        row.addProperty("COMPLETEDATE", now("yyyy-MM-dd HH:mm:ss"));
        return ok("已确认维修完成");
    }

    // ---- visitor passwords ----

    JsonObject reduceGuestPassword(Req r) {
        JsonObject house = house(r.p("USERID"), r.p("UNITID"));
        if (house == null) {
            return fail("102", "房屋尚未认证");
        }
        if (eq(house, "STATE", "H")) {
            return fail("103", "您已被禁止开门");
        }
        int hours = r.i("HOUR", 0);
        if (hours < 1 || hours > 12) {
            return fail("102", "有效时间须为1到12小时");
        }
        long now = System.currentTimeMillis();
        SimpleDateFormat minutes = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JsonObject row = new JsonObject();
        row.addProperty("USERID", Integer.parseInt(r.p("USERID")));
        row.addProperty("UNITID", Integer.parseInt(r.p("UNITID")));
        row.addProperty("PHONE", s(b.find("users", "RID", r.p("USERID")), "MOBILE"));
        row.addProperty("PASSWORD", String.format("%06d", random.nextInt(1000000)));
        row.addProperty("CREDATE", minutes.format(new Date(now)));
        row.addProperty("ENDDATE", minutes.format(new Date(now + hours * 3600_000L)));
        row.addProperty("STATUS", "ES");
        b.insert("guests", "RID", row);
        return ok("访客密码已生成");
    }

    JsonObject getMyGuest(Req r) {
        List<JsonObject> rows = b.where("guests", "USERID", r.p("USERID"));
        rows.removeIf(row -> !eq(row, "UNITID", r.p("UNITID")) || !eq(row, "STATUS", "ES"));
        return list(page(rows, "CREDATE", r), "RID", "PHONE", "PASSWORD", "CREDATE", "ENDDATE", "STATUS");
    }

    JsonObject updateGuestStatus(Req r) {
        JsonObject row = own("guests", r.p("RID"), r.p("USERID"));
        if (row == null) {
            return fail("102", "访客密码不存在");
        }
        row.addProperty("STATUS", "LA");
        return ok("访客密码已作废");
    }

    // ---- gateways ----

    /** The user's gateways (not sub-devices) in this unit. */
    private List<JsonObject> gateways(String userId, String unitId) {
        List<JsonObject> rows = b.where("gateways", "USERID", userId);
        rows.removeIf(row -> !eq(row, "UNITID", unitId) || !eq(row, "PID", 0));
        return rows;
    }

    JsonObject getGateway(Req r) {
        JsonArray data = new JsonArray();
        for (JsonObject gateway : gateways(r.p("USERID"), r.p("UNITID"))) {
            JsonObject entry = pick(gateway, "RID", "NAME", "UUID");
            entry.add("LIST", list(b.where("gateways", "PID", s(gateway, "RID")), "RID", "NAME", "TYPE", "UUID").get("data"));
            data.add(entry);
        }
        JsonObject reply = ok("查询成功");
        reply.add("data", data);
        return reply;
    }

    JsonObject addGateway(Req r) {
        if (house(r.p("USERID"), r.p("UNITID")) == null) {
            return fail("102", "房屋尚未认证");
        }
        if (empty(r.p("NAME")) || empty(r.p("UUID"))) {
            return fail("102", "请填写名称并扫描设备");
        }
        JsonObject row = new JsonObject();
        if ("0".equals(r.p("PID"))) {
            if (!r.p("UUID").matches("[^#]+#[^#]+")) {
                return fail("102", "网关编号无效");
            }
            for (JsonObject gateway : gateways(r.p("USERID"), r.p("UNITID"))) {
                if (eq(gateway, "UUID", r.p("UUID"))) {
                    return fail("102", "该网关已添加");
                }
            }
            row.addProperty("STATUS", "T");
            row.addProperty("TYPE", "0");
        } else {
            JsonObject gateway = own("gateways", r.p("PID"), r.p("USERID"));
            if (gateway == null || !eq(gateway, "PID", 0)) {
                return fail("102", "网关不存在");
            }
            if (b.find("gatewayTypes", "TYPE", r.p("TYPE")) == null) {
                return fail("102", "不支持的设备类型");
            }
            row.addProperty("TYPE", r.p("TYPE"));
        }
        row.addProperty("USERID", Integer.parseInt(r.p("USERID")));
        row.addProperty("UNITID", Integer.parseInt(r.p("UNITID")));
        row.addProperty("PID", Integer.parseInt(r.p("PID")));
        row.addProperty("NAME", r.p("NAME"));
        row.addProperty("UUID", r.p("UUID"));
        b.insert("gateways", "RID", row);
        return ok("添加成功");
    }

    JsonObject delGateway(Req r) {
        JsonObject row = own("gateways", r.p("RID"), r.p("USERID"));
        if (row == null) {
            return fail("102", "设备不存在");
        }
        if (!b.where("gateways", "PID", s(row, "RID")).isEmpty()) {
            return fail("102", "请先删除子设备");
        }
        b.table("gateways").remove(row);
        return ok("删除成功");
    }

    JsonObject initAddGateway(Req r) {
        JsonObject data = new JsonObject();
        data.add("GATEWAYLIST", list(gateways(r.p("USERID"), r.p("UNITID")), "NAME", "RID", "STATUS", "TYPE", "UUID").get("data"));
        data.add("TYPELIST", list(b.table("gatewayTypes"), "TYPE", "TYPEDESC").get("data"));
        JsonObject reply = ok("查询成功");
        reply.add("data", data);
        return reply;
    }

    JsonObject getGatewayAlarm(Req r) {
        List<JsonObject> alarms = new ArrayList<>();
        for (JsonObject gateway : gateways(r.p("USERID"), r.p("UNITID"))) {
            for (JsonObject alarm : b.where("alarms", "GATEWAYID", s(gateway, "RID"))) {
                JsonObject entry = pick(alarm, "RID", "CREATEDATE", "TYPE", "TYPEDESC");
                entry.addProperty("GATEWAYNAME", s(gateway, "NAME"));
                alarms.add(entry);
            }
        }
        return list(page(alarms, "CREATEDATE", r), "RID", "CREATEDATE", "GATEWAYNAME", "TYPE", "TYPEDESC");
    }
}
