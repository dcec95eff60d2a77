package backend;

import static backend.Backend.eq;
import static backend.Backend.fail;
import static backend.Backend.i;
import static backend.Backend.list;
import static backend.Backend.ok;
import static backend.Backend.pick;
import static backend.Backend.s;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import backend.Backend.Req;

/**
 * The backend stand-in's account side: users (SMS codes, register, login, password and profile,
 * avatar), the address lists and house certification, switching and deleting houses,
 * do-not-disturb periods and face photos.
 */
final class Account {

    private final Backend b;
    private final Random random = new Random();
    /** Certificate codes to their names. */
    private static final Map<String, String> CARD_NAMES = new HashMap<>(Map.of("S", "居民身份证",
            "X", "港澳居民来往内地通行证（香港）", "A", "港澳居民来往内地通行证（澳门）",
            "T", "台湾居民来往大陆通行证", "WJ", "外国人永久居留证", "WH", "外国护照"));
    /** Mobile number to the SMS code last sent to it. */
    private final Map<String, String> codes = new HashMap<>();

    Account(Backend backend) {
        b = backend;
    }

    // ---- users ----

    JsonObject getVerifyCode(Req r) {
        String mobile = r.p("MOBILE");
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            return fail("102", "手机号码格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("[SMS] " + mobile + " " + code);
        return ok("验证码已发送");
    }

    String sms(String mobile) {
        return codes.get(mobile);
    }

    private boolean codeMatches(String mobile, String code) {
        if (code != null && code.equals(codes.get(mobile))) {
            codes.remove(mobile);
            return true;
        }
        return false;
    }

    JsonObject register(Req r) {
        String mobile = r.p("MOBILE");
        if (b.find("users", "MOBILE", mobile) != null) {
            return fail("102", "该手机号已注册");
        }
        if (empty(r.p("PASSWORD")) || empty(r.p("REALNAME")) || empty(r.p("CARDNO"))) {
            return fail("102", "注册信息不完整");
        }
        if (!codeMatches(mobile, r.p("CODE"))) {
            return fail("103", "验证码错误");
        }
        JsonObject user = new JsonObject();
        user.addProperty("MOBILE", mobile);
        user.addProperty("PASSWORD", r.p("PASSWORD"));
        user.addProperty("REALNAME", r.p("REALNAME"));
        user.addProperty("CARDTYPE", r.p("CARDTYPE"));
        user.addProperty("CARDNO", r.p("CARDNO"));
        user.addProperty("IMALIAS", "u" + mobile);
        user.addProperty("IMPASSWORD", String.format("%08d", random.nextInt(100000000)));
        user.addProperty("UNITID", 0);
        b.insert("users", "RID", user);
        return ok("注册成功");
    }

    JsonObject resetPassword(Req r) {
        JsonObject user = b.find("users", "MOBILE", r.p("MOBILE"));
        if (user == null) {
            return fail("102", "该手机号尚未注册");
        }
        if (empty(r.p("PASSWORD"))) {
            return fail("102", "请输入新密码");
        }
        if (!codeMatches(r.p("MOBILE"), r.p("CODE"))) {
            return fail("103", "验证码错误");
        }
        user.addProperty("PASSWORD", r.p("PASSWORD"));
        return ok("密码重置成功");
    }

    JsonObject login(Req r) {
        JsonObject user = b.find("users", "MOBILE", r.p("MOBILE"));
        if (user == null) {
            return fail("102", "该手机号尚未注册");
        }
        if (!s(user, "PASSWORD").equalsIgnoreCase(String.valueOf(r.p("PASSWORD")))) {
            return fail("102", "密码错误");
        }
        JsonObject data = pick(user, "REALNAME", "HEADIMGURL", "CARDNO", "IMALIAS", "IMPASSWORD");
        // The certificate is stored by its code (as register and editMyInfo send it) and named in the reply.
        data.addProperty("CARDTYPE", CARD_NAMES.get(s(user, "CARDTYPE")));
        data.addProperty("IDCARD", s(user, "CARDNO"));
        data.addProperty("RID", s(user, "RID"));

        List<JsonObject> bindings = bindings(user);
        JsonObject current = null;
        JsonArray units = new JsonArray();
        for (JsonObject binding : bindings) {
            units.add(unitEntry(binding));
            if (eq(binding, "UNITID", s(user, "UNITID"))) {
                current = binding;
            }
        }
        if (current == null && !bindings.isEmpty()) {
            current = bindings.get(0);
            user.addProperty("UNITID", i(current, "UNITID"));
        }
        JsonObject unit = new JsonObject();
        unit.addProperty("UNITID", current == null ? 0 : i(current, "UNITID"));
        unit.add("UNITLIST", units);
        JsonObject community = current == null ? null : community(i(current, "UNITID"));
        unit.add("LOCKLIST", locks(community));
        if (community != null && s(community, "BANNERPIC") != null) {
            unit.add("ADLIST", adList(community));
        }
        data.add("UNIT", unit);

        JsonArray periods = new JsonArray();
        for (JsonObject period : b.where("nodisturb", "USERID", s(user, "RID"))) {
            periods.add(pick(period, "STARTTIME", "ENDTIME", "STATUS", "RID"));
        }
        data.add("NODISTURBLIST", periods);

        JsonObject upgrade = b.seed.has("upgrade") && b.seed.get("upgrade").isJsonObject()
                ? b.seed.getAsJsonObject("upgrade") : null;
        if (upgrade != null && !eq(upgrade, "VERSIONNAME", r.p("VERSION"))) {
            data.add("UPGRADE", pick(upgrade, "FORCEUPDATING", "SIZE", "URL", "VERSIONNAME", "VERSIONNUMBER"));
        }
        JsonObject reply = ok("登录成功");
        reply.add("data", data);
        return reply;
    }

    JsonObject editPassword(Req r) {
        JsonObject user = b.find("users", "RID", r.p("RID"));
        if (user == null) {
            return fail("102", "用户不存在");
        }
        if (!s(user, "PASSWORD").equalsIgnoreCase(String.valueOf(r.p("PASSWORD")))) {
            return fail("102", "原密码错误");
        }
        if (empty(r.p("NEWPASSWORD"))) {
            return fail("102", "请输入新密码");
        }
        user.addProperty("PASSWORD", r.p("NEWPASSWORD"));
        return ok("密码修改成功");
    }

    JsonObject editMyInfo(Req r) {
        JsonObject user = b.find("users", "RID", r.p("USERID"));
        if (user == null) {
            return fail("102", "用户不存在");
        }
        String mobile = r.p("MOBILE");
        JsonObject owner = b.find("users", "MOBILE", mobile);
        if (owner != null && owner != user) {
            return fail("102", "该手机号已被使用");
        }
        if (empty(mobile) || empty(r.p("REALNAME")) || empty(r.p("CARDNO"))) {
            return fail("102", "资料不完整");
        }
        if (!codeMatches(mobile, r.p("CODE"))) {
            return fail("103", "验证码错误");
        }
        user.addProperty("MOBILE", mobile);
        user.addProperty("REALNAME", r.p("REALNAME"));
        user.addProperty("CARDNO", r.p("CARDNO"));
        if (r.p("CARDTYPE") != null) {
            user.addProperty("CARDTYPE", r.p("CARDTYPE"));
        }
        return ok("资料修改成功");
    }

    JsonObject addUserHeader(Req r) {
        JsonObject user = b.find("users", "RID", r.p("USERID"));
        if (user == null) {
            return fail("102", "用户不存在");
        }
        if (r.files("FILE").isEmpty()) {
            return fail("102", "请选择头像图片");
        }
        String path = "files/" + b.putUpload(r.files("FILE").get(0));
        user.addProperty("HEADIMGURL", path);
        JsonObject reply = ok("头像上传成功");
        reply.addProperty("data", path);
        reply.addProperty("rid", s(user, "RID"));
        return reply;
    }

    // ---- addresses and houses ----

    JsonObject getCity(Req r) {
        return list(b.table("cities"), "CITY", "GROUPS", "RID");
    }

    JsonObject getCommunity(Req r) {
        return list(b.where("communities", "CITYID", r.p("CITYID")),
                "ADDRESS", "CELLENABLE", "COMMUNITYNAME", "DISTRICTENABLE", "RID");
    }

    JsonObject getDistrict(Req r) {
        return list(b.where("districts", "COMMUNITYID", r.p("COMMUNITYID")), "DISTRICTNAME", "RID");
    }

    JsonObject getBlock(Req r) {
        List<JsonObject> blocks = b.where("blocks", "COMMUNITYID", r.p("COMMUNITYID"));
        if (r.p("DISTRICTID") != null) {
            blocks.removeIf(block -> !eq(block, "DISTRICTID", r.p("DISTRICTID")));
        }
        return list(blocks, "BLOCKNAME", "BLOCKNO", "RID");
    }

    JsonObject getCell(Req r) {
        return list(b.where("cells", "BLOCKID", r.p("BLOCKID")), "CELLNAME", "RID");
    }

    JsonObject getUnit(Req r) {
        List<JsonObject> units = b.where("units", "BLOCKID", r.p("BLOCKID"));
        if (r.p("CELLID") != null) {
            units.removeIf(unit -> !eq(unit, "CELLID", r.p("CELLID")));
        }
        JsonObject block = b.find("blocks", "RID", r.p("BLOCKID"));
        JsonObject reply = list(units, "RID", "STATE", "UNITAREA", "UNITNAME", "UNITNO", "UNITTYPE");
        for (Object unit : reply.getAsJsonArray("data")) {
            ((JsonObject) unit).addProperty("COMMUNITYID", i(block, "COMMUNITYID"));
        }
        return reply;
    }

    JsonObject authentication(Req r) {
        JsonObject user = b.find("users", "RID", r.p("USERID"));
        if (user == null || b.find("units", "RID", r.p("UNITID")) == null) {
            return fail("102", "用户或房屋不存在");
        }
        for (JsonObject binding : b.where("bindings", "USERID", r.p("USERID"))) {
            if (eq(binding, "UNITID", r.p("UNITID"))) {
                return eq(binding, "AUDIT", "T") ? fail("102", "该房屋已认证")
                        : fail("102", "认证申请已提交，请等待物业审核");
            }
        }
        JsonObject binding = new JsonObject();
        binding.addProperty("USERID", i(user, "RID"));
        binding.addProperty("UNITID", Integer.parseInt(r.p("UNITID")));
        binding.addProperty("STATE", "N");
        binding.addProperty("USERTYPE", "住户");
        binding.addProperty("OPERID", 0);
        binding.addProperty("APPADREQD", "0");
        binding.addProperty("AUDIT", "P");
        b.insert("bindings", "RID", binding);
        return ok("认证申请已提交，请等待物业审核");
    }

    JsonObject switchUnit(Req r) {
        JsonObject binding = binding(r.p("RID"), r.p("USERID"));
        if (binding == null) {
            return fail("102", "房屋不存在或尚未认证");
        }
        b.find("users", "RID", r.p("USERID")).addProperty("UNITID", i(binding, "UNITID"));
        JsonObject community = community(i(binding, "UNITID"));
        JsonObject data = new JsonObject();
        data.add("LOCKLIST", locks(community));
        if (s(community, "BANNERPIC") != null) {
            data.add("ADLIST", adList(community));
        }
        JsonObject reply = ok("切换成功");
        reply.add("data", data);
        return reply;
    }

    JsonObject delMyUnit(Req r) {
        JsonObject binding = null;
        for (JsonObject row : b.where("bindings", "RID", r.p("RID"))) {
            if (eq(row, "USERID", r.p("USERID"))) {
                binding = row;
            }
        }
        if (binding == null) {
            return fail("102", "房屋不存在");
        }
        b.table("bindings").remove(binding);
        JsonObject user = b.find("users", "RID", r.p("USERID"));
        if (eq(user, "UNITID", s(binding, "UNITID"))) {
            user.addProperty("UNITID", 0);
        }
        return ok("删除成功");
    }

    /** The user's certified houses. */
    private List<JsonObject> bindings(JsonObject user) {
        List<JsonObject> rows = b.where("bindings", "USERID", s(user, "RID"));
        rows.removeIf(row -> !eq(row, "AUDIT", "T"));
        return rows;
    }

    /** A certified house by its RID, if it belongs to the user. */
    private JsonObject binding(String rid, String userId) {
        JsonObject row = b.find("bindings", "RID", rid);
        return row != null && eq(row, "USERID", userId) && eq(row, "AUDIT", "T") ? row : null;
    }

    private JsonObject community(int unitId) {
        JsonObject unit = b.find("units", "RID", unitId);
        JsonObject block = b.find("blocks", "RID", s(unit, "BLOCKID"));
        return b.find("communities", "RID", s(block, "COMMUNITYID"));
    }

    /** One UNITLIST entry: the house with every level of its address. */
    private JsonObject unitEntry(JsonObject binding) {
        JsonObject unit = b.find("units", "RID", s(binding, "UNITID"));
        JsonObject cell = b.find("cells", "RID", s(unit, "CELLID"));
        JsonObject block = b.find("blocks", "RID", s(unit, "BLOCKID"));
        JsonObject district = b.find("districts", "RID", s(block, "DISTRICTID"));
        JsonObject community = b.find("communities", "RID", s(block, "COMMUNITYID"));
        JsonObject entry = pick(binding, "RID", "UNITID", "STATE", "OPERID", "APPADREQD", "USERTYPE");
        entry.addProperty("COMMUNITYID", i(community, "RID"));
        entry.addProperty("COMMUNITYNAME", s(community, "COMMUNITYNAME"));
        entry.addProperty("FACEFROMAPP", s(community, "FACEFROMAPP"));
        entry.addProperty("DISTRICTID", i(district, "RID"));
        entry.addProperty("DISTRICTNAME", String.valueOf(s(district, "DISTRICTNAME")));
        entry.addProperty("DISTRICTNO", String.valueOf(s(district, "DISTRICTNO")));
        entry.addProperty("BLOCKID", i(block, "RID"));
        entry.addProperty("BLOCKNAME", s(block, "BLOCKNAME"));
        entry.addProperty("BLOCKNO", s(block, "BLOCKNO"));
        entry.addProperty("CELLID", i(cell, "RID"));
        entry.addProperty("CELLNAME", String.valueOf(s(cell, "CELLNAME")));
        entry.addProperty("CELLNO", String.valueOf(s(cell, "CELLNO")));
        entry.addProperty("UNITNO", s(unit, "UNITNO"));
        entry.addProperty("UNITNAME", s(unit, "UNITNAME"));
        return entry;
    }

    private JsonArray locks(JsonObject community) {
        JsonArray locks = new JsonArray();
        if (community != null) {
            for (JsonObject lock : b.where("locks", "COMMUNITYID", s(community, "RID"))) {
                locks.add(pick(lock, "LOCKID", "LOCKNAME", "ALIAS", "VISITPWD"));
            }
        }
        return locks;
    }

    private static JsonObject adList(JsonObject community) {
        JsonObject ads = pick(community, "BANNERPIC", "KEYBAGPIC");
        ads.addProperty("FOLDER", "files/");
        return ads;
    }

    // ---- do-not-disturb periods ----

    JsonObject addMyNoDisturbTime(Req r) {
        if (b.find("users", "RID", r.p("USERID")) == null) {
            return fail("102", "用户不存在");
        }
        if (!period(r.p("STARTTIME"), r.p("ENDTIME"))) {
            return fail("102", "时间段不正确");
        }
        JsonObject row = new JsonObject();
        row.addProperty("USERID", Integer.parseInt(r.p("USERID")));
        row.addProperty("STARTTIME", r.p("STARTTIME"));
        row.addProperty("ENDTIME", r.p("ENDTIME"));
        row.addProperty("STATUS", "T");
        b.insert("nodisturb", "RID", row);
        JsonObject reply = ok("添加成功");
        reply.add("data", pick(row, "STATUS", "STARTTIME", "ENDTIME", "RID"));
        return reply;
    }

    JsonObject editMyNoDisturbTime(Req r) {
        JsonObject row = b.find("nodisturb", "RID", r.p("RID"));
        if (row == null || !eq(row, "USERID", r.p("USERID"))) {
            return fail("102", "免打扰时间不存在");
        }
        if (!period(r.p("STARTTIME"), r.p("ENDTIME"))) {
            return fail("102", "时间段不正确");
        }
        String status = r.p("STATUS");
        if (status != null && !status.equals("T") && !status.equals("F")) {
            return fail("102", "状态不正确");
        }
        row.addProperty("STARTTIME", r.p("STARTTIME"));
        row.addProperty("ENDTIME", r.p("ENDTIME"));
        if (status != null) {
            row.addProperty("STATUS", status);
        }
        return ok("修改成功");
    }

    JsonObject delMyNoDisturbTime(Req r) {
        JsonObject row = b.find("nodisturb", "RID", r.p("RID"));
        if (row == null || !eq(row, "USERID", r.p("USERID"))) {
            return fail("102", "免打扰时间不存在");
        }
        b.table("nodisturb").remove(row);
        return ok("删除成功");
    }

    private static boolean period(String start, String end) {
        String time = "([01]\\d|2[0-3]):[0-5]\\d";
        return start != null && end != null && start.matches(time) && end.matches(time) && start.compareTo(end) < 0;
    }

    // ---- face photos ----

    /** The face record of a user in a community, or null. */
    private JsonObject findFace(String userId, String communityId) {
        for (JsonObject face : b.where("faces", "USERID", userId)) {
            if (eq(face, "COMMUNITYID", communityId)) {
                return face;
            }
        }
        return null;
    }

    /** The face record of a user in a community, made when first asked for. */
    private JsonObject face(String userId, String communityId) {
        JsonObject face = findFace(userId, communityId);
        if (face != null) {
            return face;
        }
        face = new JsonObject();
        face.addProperty("USERID", Integer.parseInt(userId));
        face.addProperty("COMMUNITYID", Integer.parseInt(communityId));
        face.addProperty("IMAGES", "");
        face.addProperty("LOCKS", "");
        return b.insert("faces", "RID", face);
    }

    /** Keeps the uploaded FILE parts with the face record and returns how many were kept. */
    private int addPhotos(JsonObject face, Req r) {
        StringBuilder images = new StringBuilder(s(face, "IMAGES"));
        for (Object[] upload : r.files("FILE")) {
            images.append(images.length() == 0 ? "" : ",").append(b.putUpload(upload));
        }
        face.addProperty("IMAGES", images.toString());
        return r.files("FILE").size();
    }

    private boolean livesIn(JsonObject user, String communityId) {
        for (JsonObject binding : bindings(user)) {
            if (eq(community(i(binding, "UNITID")), "RID", communityId)) {
                return true;
            }
        }
        return false;
    }

    JsonObject faceUser(Req r) {
        JsonObject user = b.find("users", "MOBILE", r.p("MOBILE"));
        JsonObject lock = b.find("locks", "LOCKID", r.p("LOCKID"));
        if (user == null) {
            return fail("102", "用户不存在");
        }
        if (lock == null || !eq(lock, "COMMUNITYID", r.p("COMMUNITYID"))) {
            return fail("102", "设备不存在");
        }
        if (!livesIn(user, r.p("COMMUNITYID"))) {
            return fail("102", "您不是该小区的认证住户");
        }
        JsonObject data = new JsonObject();
        data.addProperty("RID", i(face(s(user, "RID"), r.p("COMMUNITYID")), "RID"));
        JsonObject reply = ok("查询成功");
        reply.add("data", data);
        return reply;
    }

    JsonObject facePicture(Req r) {
        JsonObject face = b.find("faces", "RID", r.p("USERID"));
        if (face == null || !eq(face, "COMMUNITYID", r.p("COMMUNITYID"))) {
            return fail("102", "人脸用户不存在");
        }
        int kept = addPhotos(face, r);
        JsonObject data = new JsonObject();
        data.addProperty("RID", i(face, "RID"));
        data.addProperty("VSUCCESS", kept);
        JsonObject reply = ok(kept > 0 ? "上传成功" : "未收到照片");
        reply.add("data", data);
        return reply;
    }

    JsonObject registerFace(Req r) {
        JsonObject user = b.find("users", "RID", r.p("USERID"));
        if (user == null || !eq(user, "MOBILE", r.p("MOBILE"))) {
            return fail("102", "用户信息不符");
        }
        JsonObject community = community(i(user, "UNITID"));
        if (community == null || !livesIn(user, s(community, "RID"))) {
            return fail("102", "房屋尚未认证");
        }
        if (r.files("FILE").isEmpty()) {
            return fail("102", "请上传人脸照片");
        }
        addPhotos(face(s(user, "RID"), s(community, "RID")), r);
        return ok("人脸注册成功");
    }

    JsonObject activateFace(Req r) {
        JsonObject binding = b.find("bindings", "RID", r.p("RID"));
        if (binding == null || !eq(binding, "AUDIT", "T")) {
            return fail("102", "房屋尚未认证");
        }
        JsonObject community = community(i(binding, "UNITID"));
        JsonObject lock = b.find("locks", "LOCKID", r.p("LOCKID"));
        if (lock == null || !eq(lock, "COMMUNITYID", s(community, "RID"))) {
            return fail("102", "设备不存在");
        }
        JsonObject face = findFace(s(binding, "USERID"), s(community, "RID"));
        if (face == null || s(face, "IMAGES").isEmpty()) {
            return fail("102", "请先注册人脸");
        }
        String locks = s(face, "LOCKS");
        if (!("," + locks + ",").contains("," + r.p("LOCKID") + ",")) {
            face.addProperty("LOCKS", locks.isEmpty() ? r.p("LOCKID") : locks + "," + r.p("LOCKID"));
        }
        return ok("人脸下发中，请稍后");
    }

    // ---- helpers ----

    static boolean empty(String value) {
        return value == null || value.trim().isEmpty();
    }
}
