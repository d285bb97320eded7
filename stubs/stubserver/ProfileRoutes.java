/*
 * Part of the replacement for the app's backend, which cannot be had (see StubServer).
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The profile paths of PersonalApi: the user home summary (with the price and rise of the market's
 * contract for the user's route, seed "routeContracts"), the car owner's and cargo owner's
 * profiles and their certification, vehicle types and cities (mainstay), uploaded pictures and
 * the user's QR image, and the files served back under "/files/".
 */
final class ProfileRoutes {
    private static final List<String> PICTURES = Arrays.asList("portrait", "vehicleLicence", "drivingLicence",
            "idCardFront", "companyOffice", "businessLicence", "businessCard");
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private ProfileRoutes() {
    }

    static void register(StubServer s) {
        Store store = s.store();
        Profiles profiles = store.domain(Profiles.class, Profiles::new);
        Files files = store.domain(Files.class, Files::new);
        Map<String, String> cities = new HashMap<>();
        for (JsonElement province : store.seed().getAsJsonArray("provinces")) {
            for (JsonElement city : province.getAsJsonObject().getAsJsonArray("cities")) {
                cities.put(city.getAsJsonObject().get("id").getAsString(), city.getAsJsonObject().get("name").getAsString());
            }
        }
        int vehicleTypes = store.seed().getAsJsonArray("vehicleTypes").size();

        s.route("/identity/usercenter/get-user-home.json?", IdentityRoutes.user((r, account) -> {
            Profiles.Profile profile = profiles.of(account);
            String content = profiles.sociality(account);
            String qr = "sociality/" + content + ".png";
            if (files.get(qr) == null) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                MatrixToImageWriter.writeToStream(new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, 300, 300),
                        "PNG", png);
                files.put(qr, png.toByteArray());
            }
            Map<String, Object> home = new LinkedHashMap<>();
            home.put("nickname", account.nickname);
            home.put("route", profile.details.getOrDefault("routeText", ""));
            JsonElement contract = store.seed().getAsJsonObject("routeContracts")
                    .get(profile.details.get("routeStart") + "-" + profile.details.get("routeEnd"));
            Market market = store.domain(Market.class, Market::new);
            Market.Contract traded = contract == null ? null : market.contract(contract.getAsString());
            if (traded != null) {
                Map<String, Object> quote = market.quote(traded);
                home.put("routePrice", quote.get("price"));
                home.put("routeRise", quote.get("riseScale"));
            }
            home.put("portrait", profile.details.get("portrait"));
            home.put("sociality", qr);
            home.put("identity", profile.identity);
            home.put("isPromoter", profile.promoter ? 1 : 0);
            home.put("isSalesman", account.salesman ? 1 : 0);
            return Reply.json(home);
        }));

        // The server stands in for the reviewer: each fetch moves an applied profile one step on.
        s.route("/identity/personalprofile/get-personal-profile.json?", IdentityRoutes.user((r, account) -> {
            Profiles.Profile profile = profiles.of(account);
            Map<String, Object> reply = new LinkedHashMap<>(profile.details);
            reply.put("account", account.mobile);
            reply.put("nickname", account.nickname);
            reply.put("companyNature", Integer.parseInt(profile.details.getOrDefault("companyNature", "0")));
            synchronized (profile) {
                reply.put("state", profile.state);
                if (profile.state == 2 || profile.state == 3) {
                    profile.state++;
                }
            }
            return Reply.json(reply);
        }));

        s.route("/identity/personalprofile/update-driver-profile.action", IdentityRoutes.user((r, account) -> {
            String type = r.param("vehicleType");
            if (!type.matches("\\d{1,4}") || Integer.parseInt(type) < 1 || Integer.parseInt(type) > vehicleTypes) {
                return Reply.refuse("请选择车辆类型");
            }
            for (String size : new String[]{"specLong", "specWidth", "specHeight"}) {
                if (!r.param(size).isEmpty() && !r.param(size).matches("\\d+(\\.\\d+)?")) {
                    return Reply.refuse("车辆尺寸有误");
                }
            }
            return save(r, account, profiles.of(account), cities, 1,
                    "plateNumber", "vehicleType", "specLong", "specWidth", "specHeight");
        }));

        s.route("/identity/personalprofile/update-shipper-profile.action", IdentityRoutes.user((r, account) -> {
            if (!r.param("companyNature").matches("[0-5]")) {
                return Reply.refuse("请选择公司性质");
            }
            return save(r, account, profiles.of(account), cities, 2, "companyName", "companyAddress", "companyNature");
        }));

        s.route("/identity/personalprofile/update-personal-profile.action", IdentityRoutes.user((r, account) -> {
            if (r.param("nickname").isEmpty()) {
                return Reply.refuse("请输入昵称");
            }
            account.nickname = r.param("nickname");
            if (!r.param("portrait").isEmpty()) {
                profiles.of(account).details.put("portrait", r.param("portrait"));
            }
            return Reply.ok(null);
        }));

        s.route("/identity/personalprofile/apply-validate-profile.action", IdentityRoutes.user((r, account) -> {
            Profiles.Profile profile = profiles.of(account);
            synchronized (profile) {
                if (profile.identity == 0) {
                    return Reply.refuse("请先完善资料");
                }
                if (profile.state != 1) {
                    return Reply.refuse(profile.state == 4 ? "资料已认证" : "资料正在审核，请耐心等待");
                }
                profile.state = 2;
            }
            return Reply.ok(null);
        }));

        s.route("/vehicle/vehicletype/load-all-types.json?", r -> {
            List<Map<String, Object>> types = new ArrayList<>();
            for (JsonElement name : store.seed().getAsJsonArray("vehicleTypes")) {
                types.add(Reply.pair(types.size() + 1, name.getAsString()));
            }
            return Reply.json(types);
        });

        s.route("/city/citydistrict/load-linkage-hierarchy.json?", r -> {
            List<Map<String, Object>> provinces = new ArrayList<>();
            for (JsonElement element : store.seed().getAsJsonArray("provinces")) {
                JsonObject province = element.getAsJsonObject();
                List<Map<String, Object>> children = new ArrayList<>();
                for (JsonElement city : province.getAsJsonArray("cities")) {
                    children.add(place(city.getAsJsonObject(), new ArrayList<>()));
                }
                provinces.add(place(province, children));
            }
            return Reply.json(Collections.singletonMap("value", provinces));
        });

        s.route("/resource/resourcefile/upload-file.action", r -> {
            byte[] file = readMultipart(r);
            Store.Account account = r.account();
            if (account == null) {
                return Reply.refuse("请先登录");
            }
            if (file == null || !r.param("classify").matches("[A-Za-z]+")) {
                return Reply.refuse("没有收到文件");
            }
            String path = r.param("classify") + "/" + store.secret() + ".jpg";
            files.put(path, file);
            return Reply.ok(path);
        });

        s.route("/files/", r -> {
            byte[] file = files.get(r.path.substring("/files/".length()));
            return file == null ? Reply.status(404, "no such file")
                    : Reply.bytes(r.path.endsWith(".png") ? "image/png" : "image/jpeg", file);
        });
    }

    /**
     * Saves a full profile of the identity (1 car owner, 2 cargo owner) unless it is in review or
     * verified: the nickname, the route, the given text keys, and each picture sent (a picture
     * not sent keeps the one saved).
     */
    private static Reply save(Request r, Store.Account account, Profiles.Profile profile, Map<String, String> cities,
                              int identity, String... keys) {
        String start = cities.get(r.param("routeStart"));
        String end = cities.get(r.param("routeEnd"));
        if (r.param("nickname").isEmpty()) {
            return Reply.refuse("请输入昵称");
        }
        if (start == null || end == null) {
            return Reply.refuse("请选择线路");
        }
        synchronized (profile) {
            if (profile.state == 3 || profile.state == 4) {
                return Reply.refuse("资料审核中或已认证，只能修改昵称和头像");
            }
            account.nickname = r.param("nickname");
            profile.details.keySet().retainAll(PICTURES);
            for (String key : keys) {
                if (!r.param(key).isEmpty()) {
                    profile.details.put(key, r.param(key));
                }
            }
            for (String key : PICTURES) {
                if (!r.param(key).isEmpty()) {
                    profile.details.put(key, r.param(key));
                }
            }
            profile.details.put("routeStart", r.param("routeStart"));
            profile.details.put("routeEnd", r.param("routeEnd"));
            profile.details.put("routeText", start + "至" + end);
            profile.identity = identity;
        }
        return Reply.ok(null);
    }

    /** A province or city as the address wheels read it: id, name and children. */
    private static Map<String, Object> place(JsonObject seed, List<Map<String, Object>> children) {
        Map<String, Object> place = new LinkedHashMap<>();
        place.put("id", seed.get("id").getAsInt());
        place.put("name", seed.get("name").getAsString());
        place.put("children", children);
        return place;
    }

    /**
     * Reads a multipart/form-data body: each field into the request's parameters; returns the
     * part named "file", or null.
     */
    private static byte[] readMultipart(Request r) {
        String type = r.header("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        // ISO-8859-1 maps each byte to one char, so indexes in the text are indexes in the body.
        String body = new String(r.body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(at + "boundary=".length()).replace("\"", "").trim();
        byte[] file = null;
        for (int start = body.indexOf(boundary); start >= 0; ) {
            int next = body.indexOf("\r\n" + boundary, start + boundary.length());
            int headersEnd = body.indexOf("\r\n\r\n", start);
            if (next < 0 || headersEnd < 0 || headersEnd > next) {
                break;
            }
            Matcher name = PART_NAME.matcher(body.substring(start, headersEnd));
            if (name.find()) {
                byte[] content = Arrays.copyOfRange(r.body, headersEnd + 4, next);
                if (name.group(1).equals("file")) {
                    file = content;
                } else {
                    r.params.put(name.group(1), new String(content, StandardCharsets.UTF_8));
                }
            }
            start = next + 2;
        }
        return file;
    }
}
