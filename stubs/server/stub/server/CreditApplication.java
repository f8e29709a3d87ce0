// Stand-in of the app's backend server (the real one can't be had): the credit-line ("白条")
// application: its six steps (invite code, real name, vehicle licence, bank card, basic
// information, mode), the signature that sends it to review, and applying again after a refusal.
// Uploaded photos are kept and served back at the /upload/image URLs the step data carries.
// Face matching and OCR can't be had either: a face match passes when both photos are images, and
// OCR recognises nothing and says so, so the user types the fields. review() plays the back office.
package stub.server;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class CreditApplication {

    /** The step status keys of applybn/status, in the app's row order. */
    static final List<String> STEPS = Arrays.asList("agent_status", "id_status", "driver_status", "bank_card_status",
            "base_status", "mode_status");
    private static final List<String> STEP_NAMES = Arrays.asList("邀请码", "实名认证", "行车证", "银行卡", "基本信息", "白条模式");
    private static final List<Map<String, Object>> AGENTS = Arrays.asList(
            map("id", "1", "name", "张经理", "phone", "13900000001", "code", "YY1001"),
            map("id", "2", "name", "李经理", "phone", "13900000002", "code", "YY1002"));
    /** mode_value: the credit line in yuan. */
    private static final List<Map<String, Object>> MODES = Arrays.asList(
            map("mode_id", "1", "mode_value", "5000"), map("mode_id", "2", "mode_value", "10000"),
            map("mode_id", "3", "mode_value", "20000"));

    static void register(Server server) {
        server.page("/upload/image", call -> {
            byte[] image = call.store.images.get(call.param("name"));
            if (image == null) throw new Fail("图片不存在");
            return image;
        });
        load(server, "applybn/get_agent", "agent_status");
        load(server, "applybn/get_real", "id_status");
        load(server, "applybn/get_driver", "driver_status");
        load(server, "applybn/get_bank_card", "bank_card_status");
        load(server, "applybn/get_baseinfo", "base_status");
        load(server, "applybn/get_mode", "mode_status");
        server.api("recommend/get_agent", call -> find(AGENTS, "code", call.need("code"), "邀请码不存在"));
        server.api("applybn/submit_agent", call -> {
            Map<String, Object> data = step(call, "agent_status");
            data.putAll(find(AGENTS, "id", call.need("agent_id"), "推荐人不存在"));
            return save(call, "agent_status", data);
        });
        server.open("/japi/authenticate/id_card_face.json", call -> {
            Store.User user = call.user();
            if (!isImage(call, "id_card") || !isImage(call, "user_jpg")) throw new Fail("人脸比对失败");
            // The selfie that matched is what the real-name record shows as its face.
            user.applyData.computeIfAbsent("id_status", k -> new LinkedHashMap<>()).put("id_face_code", saveImage(call, "user_jpg"));
            return null;
        });
        server.open("/japi/ocr/id_card.json", CreditApplication::ocr);
        server.open("/japi/ocr/vehicle_license.json", CreditApplication::ocr);
        server.open("/japi/ocr/bank_card.json", CreditApplication::ocr);
        server.api("applybn/submit_real", call -> {
            Map<String, Object> data = step(call, "id_status");
            if (data.get("id_face_code") == null) throw new Fail("请先完成人脸识别");
            fields(call, data, "id_name", "id_card", "id_sex", "id_nation", "id_birth", "id_address", "id_validity");
            data.put("id_office", call.param("id_office"));
            photo(call, data, "id_card_img1", true);
            photo(call, data, "id_card_img2", false);
            save(call, "id_status", data);
            call.user().trueName = call.param("id_name");
            call.user().idName = call.param("id_name");
            return null;
        });
        server.api("applybn/submit_driver", call -> {
            Map<String, Object> data = step(call, "driver_status");
            fields(call, data, "driver_address", "driver_number", "driver_register", "vehicle_code", "vehicle_mode",
                    "vehicle_number", "vehicle_type", "vehicle_use");
            photo(call, data, "driver_img1", true);
            photo(call, data, "driver_img2", true);
            return save(call, "driver_status", data);
        });
        // The card must be in the applicant's real name; the code was sent to the card's phone.
        server.api("applybn/submit_bank_card", call -> {
            Map<String, Object> data = step(call, "bank_card_status");
            fields(call, data, "bank_card_number", "bank_card_phone");
            data.put("card_name", call.user().trueName);
            photo(call, data, "bank_card_img", true);
            call.store.useSms(call.param("bank_card_phone"), call.param("vcode"));
            return save(call, "bank_card_status", data);
        });
        // The code was sent to the emergency contact's phone.
        server.api("applybn/submit_baseinfo", call -> {
            Map<String, Object> data = step(call, "base_status");
            fields(call, data, "education", "housing", "profession", "exigence_person", "exigence_phone",
                    "exigence_relation", "annual_income");
            call.store.useSms(call.param("exigence_phone"), call.param("vcode"));
            return save(call, "base_status", data);
        });
        server.api("bnmode/list_available", call -> MODES);
        server.api("applybn/submit_mode", call -> {
            Map<String, Object> data = step(call, "mode_status");
            data.putAll(find(MODES, "mode_id", call.need("mode_id"), "白条模式不存在"));
            return save(call, "mode_status", data);
        });
        // Sends a complete application to review: its steps go "审核中" (4).
        server.api("applybn/upload_signature", call -> {
            Store.User user = call.user();
            if (!"0".equals(user.apply.get("applybn_status"))) throw new Fail("申请已提交");
            for (String step : STEPS) {
                if (!"1".equals(user.apply.get(step)) && !"2".equals(user.apply.get(step))) {
                    throw new Fail(STEP_NAMES.get(STEPS.indexOf(step)) + "未填写");
                }
            }
            if (!call.files.containsKey("signature_file")) throw new Fail("签名不能为空");
            user.applyData.put("signature", map("signature_url", saveImage(call, "signature_file")));
            for (String step : STEPS) if ("1".equals(user.apply.get(step))) user.apply.put(step, "4");
            user.apply.put("applybn_status", "1");
            user.audit.clear();
            user.audit.add(audit("1", "1", "资料已提交"));
            user.audit.add(audit("2", "0", "资料审核中"));
            return null;
        });
        // After a refusal the refused steps are to be filled in again; passed steps stay passed.
        server.api("applybn/re_apply", call -> {
            Store.User user = call.user();
            if (!"3".equals(user.apply.get("applybn_status"))) throw new Fail("当前状态不能重新申请");
            for (String step : STEPS) if ("3".equals(user.apply.get(step))) user.apply.put(step, "0");
            user.apply.put("applybn_status", "0");
            user.audit.clear();
            return null;
        });
    }

    /** The back office refuses an application in review: the given steps fail, the others pass. */
    public static void review(Store store, Store.User user, String... refusedSteps) {
        synchronized (store) {
            List<String> refused = Arrays.asList(refusedSteps);
            StringBuilder names = new StringBuilder();
            for (String step : STEPS) {
                user.apply.put(step, refused.contains(step) ? "3" : "2");
                if (refused.contains(step)) names.append(names.length() > 0 ? "、" : "").append(STEP_NAMES.get(STEPS.indexOf(step)));
            }
            user.apply.put("applybn_status", "3");
            user.audit.set(user.audit.size() - 1, audit("2", "2", "审核未通过：" + names + "有误，请修改后重新申请"));
        }
    }

    /** get_*: the step's data as last saved, with its status. */
    private static void load(Server server, String route, String status) {
        server.api(route, call -> {
            Store.User user = call.user();
            Map<String, Object> data = new LinkedHashMap<>(user.applyData.getOrDefault(status, new LinkedHashMap<>()));
            data.put(status, user.apply.get(status));
            return data;
        });
    }

    /**
     * A copy of the step's data to fill in, if the step may change: only before review ("0" not
     * uploaded, "1" uploaded), and, but for the invite code, once the real name is done.
     */
    private static Map<String, Object> step(Call call, String status) {
        Store.User user = call.user();
        String state = user.apply.get(status);
        if (!"0".equals(state) && !"1".equals(state)) throw new Fail("当前状态不允许修改");
        if (!status.equals("agent_status") && !status.equals("id_status") && "0".equals(user.apply.get("id_status"))) {
            throw new Fail("你必须先完成实名认证！");
        }
        return new LinkedHashMap<>(user.applyData.getOrDefault(status, new LinkedHashMap<>()));
    }

    private static Object save(Call call, String status, Map<String, Object> data) {
        call.user().applyData.put(status, data);
        call.user().apply.put(status, "1");
        return null;
    }

    private static void fields(Call call, Map<String, Object> data, String... names) {
        for (String name : names) data.put(name, call.need(name));
    }

    /** A new photo replaces the kept one (at name + "_url"); a required one must be there either way. */
    private static void photo(Call call, Map<String, Object> data, String name, boolean required) {
        if (call.files.containsKey(name)) {
            data.put(name + "_url", saveImage(call, name));
        } else if (required && data.get(name + "_url") == null) {
            throw new Fail("缺少图片" + name);
        }
    }

    private static String saveImage(Call call, String file) {
        String name = Crypto.randomHex(8) + ".jpg";
        call.store.images.put(name, call.files.get(file).get(0));
        return "/upload/image?name=" + name;
    }

    private static boolean isImage(Call call, String file) {
        if (!call.files.containsKey(file)) return false;
        try {
            return ImageIO.read(new ByteArrayInputStream(call.files.get(file).get(0))) != null;
        } catch (IOException e) {
            return false;
        }
    }

    /** Recognises nothing in a photo: refuses, so the user types the fields. */
    private static Object ocr(Call call) {
        call.user();
        if (!isImage(call, "image")) throw new Fail("图片无法识别");
        throw new Fail("未能自动识别，请手动填写");
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value, String missing) {
        for (Map<String, Object> item : list) if (value.equals(item.get(key))) return item;
        throw new Fail(missing);
    }

    private static Map<String, String> audit(String id, String status, String content) {
        Map<String, String> audit = new LinkedHashMap<>();
        audit.put("audit_id", id);
        audit.put("audit_status", status);
        audit.put("audit_content", content);
        return audit;
    }

    private static Map<String, Object> map(String... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put(keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }
}
