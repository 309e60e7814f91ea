/*
 * Stand-in for the app's backend REST service (the one spikko_sdk/api/ServiceRequests.java calls),
 * which can't be had here. A plain JDK HTTP server on 127.0.0.1: its state lives in memory, loaded at
 * start from stubs/server/data.json in the JSON shapes the app reads, and every /api/... call answers
 * from that state and changes it where the call means a change. Audio named in the data file under
 * /files/ is served as a short generated tone; uploaded audio is stored and served under /files/.
 *
 * Arguments: [port (0 = any free port)] [data file (default stubs/server/data.json)].
 */
package com.drarenex.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import java.util.UUID;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class BackendServer implements HttpHandler {

    private static final int PAGE_SIZE = 20;
    private static final int SESSION_MINUTES = 20;
    private static final String FILES = "/files/";

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject data;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new SecureRandom();
    private int nextId = 1000;
    private HttpServer http;

    public BackendServer(Path dataFile) throws IOException {
        data = JsonParser.parseString(Files.readString(dataFile)).getAsJsonObject();
        walk(data, s -> {
            if (s.startsWith(FILES)) files.putIfAbsent(s.substring(FILES.length()), tone(s.hashCode()));
            return s;
        });
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(Paths.get(args.length > 1 ? args[1] : "stubs/server/data.json"));
        server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + server.port() + "/");
    }

    public BackendServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this);
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String[] s = path.replaceAll("^/+|/+$", "").split("/", -1);
        int status = 200;
        JsonElement out;
        try {
            synchronized (this) {
                out = route(ex, s);
                if (out == null) return;
                out = out.deepCopy();
            }
        } catch (ApiError e) {
            status = e.status;
            out = error(e.status, e.getMessage(), e.getMessage(), s);
        } catch (RuntimeException e) {
            status = 400;
            out = error(400, "The request is invalid.", e.toString(), s);
        }
        System.out.println(ex.getRequestMethod() + " " + path + " -> " + status);
        String base = "http://" + ex.getRequestHeaders().getFirst("Host");
        walk(out, v -> v.startsWith(FILES) ? base + v : v);
        send(ex, status, "application/json; charset=utf-8", gson.toJson(out).getBytes(UTF_8));
    }

    private static JsonObject error(int status, String description, String internal, String[] s) {
        JsonObject e = new JsonObject();
        e.addProperty("Description", description);
        e.addProperty("ErrorCode", status);
        e.addProperty("InternalDescription", internal);
        e.addProperty("MethodName", s.length > 2 ? s[2] : String.join("/", s));
        return e;
    }

    private JsonElement route(HttpExchange ex, String[] s) throws IOException {
        if (s.length == 2 && s[0].equals("files")) {
            byte[] audio = files.get(s[1]);
            if (audio == null) throw new ApiError(404, "File not found");
            String type = URLConnection.guessContentTypeFromName(s[1]);
            send(ex, 200, type == null ? "application/octet-stream" : type, audio);
            return null;
        }
        if (s.length < 3 || !s[0].equals("api")) throw new ApiError(404, "No such method");
        String call = s[1] + "/" + s[2];
        switch (call) {
            case "Provisioning/Login": {
                JsonObject b = body(ex);
                JsonObject u = user(req(b, "username"), req(b, "password"));
                if (u == null) throw new ApiError(401, "The user name or password is incorrect.");
                JsonObject r = new JsonObject();
                r.addProperty("Verified", true);
                r.add("PasswordExpired", info(u).get("PasswordExpired"));
                return r;
            }
            case "Provisioning/StartSession": {
                String key = UUID.randomUUID().toString();
                sessions.put(key, System.currentTimeMillis() + SESSION_MINUTES * 60_000L);
                JsonObject r = new JsonObject();
                r.addProperty("SessionKey", key);
                r.addProperty("SessionValidityInMinutes", SESSION_MINUTES);
                return r;
            }
            case "Provisioning/UpdateUserDetails": {
                String h = ex.getRequestHeaders().getFirst("Authorization");
                Long until = h == null ? null : sessions.get(h.replaceFirst("(?i)^Bearer\\s+", ""));
                if (until == null || until < System.currentTimeMillis()) throw new ApiError(401, "The session has expired.");
                JsonObject b = body(ex);
                JsonObject u = byName(req(b, "username"));
                if (u == null) throw new ApiError(404, "User not found");
                updateUser(u, str(b, "emailaddress"), str(b, "firstname"), str(b, "lastname"), str(b, "password"));
                return new JsonObject();
            }
        }

        JsonObject u = auth(ex);
        JsonObject info = info(u);
        switch (call) {
            case "Account/GetUserByUsername": {
                own(info, seg(s, 3));
                JsonObject r = info.deepCopy();
                for (JsonElement p : r.getAsJsonArray("Packages")) {
                    p.getAsJsonObject().remove("Extensions");
                    p.getAsJsonObject().remove("AutoAttendantFeature");
                }
                return r;
            }
            case "Utils/GetApplicationVisuals":
                own(info, seg(s, 3));
                return u.get("Visuals");
            case "Account/GetCallsForUser": {
                account(info, seg(s, 3));
                List<JsonElement> calls = new ArrayList<>();
                u.getAsJsonArray("CallLogs").forEach(calls::add);
                calls.sort(Comparator.comparing((JsonElement c) -> c.getAsJsonObject().get("StartCallUTC").getAsString()).reversed());
                int from = Math.min(Integer.parseInt(seg(s, 4)), calls.size());
                JsonArray r = new JsonArray();
                calls.subList(from, Math.min(from + PAGE_SIZE, calls.size())).forEach(r::add);
                return r;
            }
            case "Account/RemoveCallsFromUserHistory": {
                String id = req(body(ex), "callid");
                JsonArray calls = u.getAsJsonArray("CallLogs");
                int before = calls.size();
                calls.asList().removeIf(c -> id.equals("all") || id.equals(str(c.getAsJsonObject(), "CallId")));
                if (calls.size() == before && !id.equals("all")) throw new ApiError(404, "Call not found");
                return new JsonObject();
            }
            case "Account/GetAvailableCLIToSend_Balance":
                account(info, seg(s, 3));
                return u.get("CallerIds");
            case "Utils/GetAuthorizedCLIs":
                return u.get("AuthorizedCLIs");
            case "Account/GetAccountCallerId":
                account(info, seg(s, 3));
                return u.get("AccountCallerId");
            case "Account/UpdateAccountCallerId": {
                JsonObject b = body(ex);
                account(info, req(b, "accountid"));
                String number = req(b, "overridenumber");
                if (!number.isEmpty() && !number.equals("1") && !number.equalsIgnoreCase("Blocked") && !ownsCli(u, number)) {
                    throw new ApiError(400, "This caller ID is not available to the account.");
                }
                JsonObject country = countryOf(number);
                JsonObject r = u.getAsJsonObject("AccountCallerId");
                r.addProperty("OverrideNumber", number);
                r.addProperty("OverridePrefix", country == null ? "" : str(country, "IntlPrefix"));
                return new JsonObject();
            }
            case "Call/InitiateOutgoingCallRequest_V2": {
                JsonObject b = body(ex);
                String destination = digits(req(b, "destination"));
                JsonObject r = new JsonObject();
                if (destination.isEmpty() || countryOf(destination) == null) {
                    r.addProperty("RequestId", -1);
                    r.addProperty("Error", "Calls to this destination are not supported.");
                    return r;
                }
                String accessNumber = str(info.getAsJsonObject("CustomAccessNumber"), "CurrentAccessNumber");
                if (accessNumber == null || accessNumber.isEmpty()) {
                    accessNumber = str(sorted(data.getAsJsonArray("AccessNumbers")).get(0).getAsJsonObject(), "DIDShortNumber");
                }
                r.addProperty("RequestId", ++nextId);
                r.addProperty("CallType", str(b, "calltype"));
                r.addProperty("SourceACK", accessNumber);
                r.addProperty("Error", "");
                return r;
            }
            case "Users/UpdateDeviceToken": {
                JsonObject b = body(ex);
                account(info, req(b, "accountid"));
                u.addProperty("DeviceToken", req(b, "devicetoken"));
                return new JsonObject();
            }
            case "Feature/SetPersonalGreeting":
            case "Feature/SetAutoAttendantMenu": {
                Map<String, String[]> parts = multipart(ex);
                String[] file = parts.get("file");
                JsonObject p = pkg(u, parts.containsKey("packageregistrationid") ? parts.get("packageregistrationid")[1] : null);
                if (file == null || file[1].isEmpty()) throw new ApiError(400, "No audio file was sent.");
                String name = str(p, "PackageRegistrationID") + "-" + (++nextId) + (file[0] != null && file[0].contains(".") ? file[0].substring(file[0].lastIndexOf('.')) : "");
                files.put(name, file[1].getBytes(ISO_8859_1));
                boolean greeting = s[2].equals("SetPersonalGreeting");
                feature(p, greeting ? "VoiceMail" : "Extensions").addProperty(greeting ? "PersonalGreetingPath" : "AutoAttendantMenuPath", FILES + name);
                JsonObject r = new JsonObject();
                r.addProperty("URL", FILES + name);
                return r;
            }
            case "Feature/GetFeature":
                return feature(pkg(u, seg(s, 3)), seg(s, 4));
            case "Feature/SetFeatureOptions":
                feature(pkg(u, seg(s, 3)), seg(s, 4)).addProperty("IsEnabled", Boolean.parseBoolean(req(body(ex), "isenabled")));
                return new JsonObject();
            case "Feature/EnableAAM":
                feature(pkg(u, seg(s, 4)), "Extensions").addProperty("IsEnabled", Boolean.parseBoolean(seg(s, 3)));
                return new JsonObject();
            case "Feature/EnableVMG":
                feature(pkg(u, seg(s, 4)), "VoiceMail").addProperty("PersonalGreetingEnabled", Boolean.parseBoolean(seg(s, 3)));
                return new JsonObject();
            case "Feature/SetVoiceMailOptions": {
                JsonObject b = body(ex);
                JsonObject vm = feature(pkg(u, req(b, "packageregistrationid")), "VoiceMail");
                vm.addProperty("Options", Integer.parseInt(req(b, "voicemailoption")));
                if (str(b, "timetovoicemail") != null) vm.addProperty("TimeToVM", Integer.parseInt(str(b, "timetovoicemail")));
                if (str(b, "email") != null) vm.addProperty("Email", str(b, "email"));
                return new JsonObject();
            }
            case "Feature/GetExtensions":
                return extensions(pkg(u, req(body(ex), "packageregistrationid")));
            case "Feature/InsertExtension":
            case "Feature/UpdateExtension": {
                JsonObject b = body(ex);
                JsonArray list = extensions(pkg(u, req(b, "packageregistrationid")));
                String number = req(b, "extnumber");
                String current = s[2].equals("InsertExtension") ? null : req(b, "currentextnumber");
                if (!number.matches("\\d{1,4}")) throw new ApiError(400, "The extension number must have 1 to 4 digits.");
                JsonObject ext = null;
                for (JsonElement e : list) {
                    String n = str(e.getAsJsonObject(), "Number");
                    if (n.equals(current)) ext = e.getAsJsonObject();
                    else if (n.equals(number)) throw new ApiError(400, "Extension " + number + " already exists.");
                }
                if (current != null && ext == null) throw new ApiError(404, "Extension " + current + " not found.");
                if (ext == null) {
                    ext = new JsonObject();
                    ext.addProperty("DidPoolId", String.valueOf(++nextId));
                    list.add(ext);
                }
                ext.addProperty("Number", number);
                ext.addProperty("Divert", str(b, "divert"));
                ext.addProperty("Description", str(b, "desc"));
                ext.addProperty("DirectToVM", Integer.parseInt(req(b, "directtovm")));
                ext.addProperty("Active", Integer.parseInt(req(b, "active")));
                return new JsonObject();
            }
            case "Package/SetDivertNumber": {
                JsonObject b = body(ex);
                JsonObject product = null;
                String productId = req(b, "productregistrationid");
                for (JsonElement e : pkg(u, req(b, "packageregistrationid")).getAsJsonArray("Product")) {
                    if (productId.equals(str(e.getAsJsonObject(), "ProductID"))) product = e.getAsJsonObject();
                }
                if (product == null) throw new ApiError(404, "Product not found");
                String number = digits(req(b, "phonenumber"));
                JsonObject country = countryOf(number);
                if (!number.isEmpty() && country == null) throw new ApiError(400, "Diverting to this destination is not supported.");
                product.addProperty("Divert", number);
                product.addProperty("DivertLocation", country == null ? "" : str(country, "CountryName"));
                product.addProperty("DivertLocationISO", country == null ? "" : str(country, "CountryCode"));
                return new JsonObject();
            }
            case "Package/PostLineName": {
                JsonObject b = body(ex);
                pkg(u, req(b, "packageregistrationid")).getAsJsonArray("Product").get(0).getAsJsonObject().addProperty("Freetext", req(b, "linename"));
                return new JsonObject();
            }
            case "Utils/GetSMSPriceByPrefix": {
                JsonObject r = new JsonObject();
                r.addProperty("Price", smsPrice(seg(s, 3)));
                return r;
            }
            case "SMS/GetSMSMessages": {
                String did = seg(s, 3);
                String since = seg(s, 5);
                account(info, seg(s, 4));
                pkgByDid(u, did);
                JsonArray r = new JsonArray();
                for (JsonElement m : u.getAsJsonArray("SMS")) {
                    JsonObject o = m.getAsJsonObject();
                    if (did.equals(str(o, "DID")) && (since.equals("0") || str(o, "ReceiveTime").compareTo(since) > 0)) r.add(o);
                }
                return r;
            }
            case "SMS/SendSMS": {
                JsonObject b = body(ex);
                String src = digits(req(b, "src"));
                String dst = digits(req(b, "dst"));
                String msg = req(b, "msg");
                JsonObject p = pkgByDid(u, src);
                if (!p.get("IsSmsSupported").getAsBoolean()) throw new ApiError(400, "SMS is not supported on this line.");
                if (msg.isEmpty()) throw new ApiError(400, "The message is empty.");
                String multiplier = str(b, "pricemultiplier");
                double price = smsPrice(dst) * (multiplier == null ? 1 : Integer.parseInt(multiplier));
                u.getAsJsonArray("SMS").add(sms(info, src, dst, msg, src, price));
                for (JsonElement other : data.getAsJsonArray("Users")) {
                    for (JsonElement q : info(other.getAsJsonObject()).getAsJsonArray("Packages")) {
                        if (dst.equals(did(q.getAsJsonObject())) && feature(q.getAsJsonObject(), "IncomingSMS").get("IsEnabled").getAsBoolean()) {
                            other.getAsJsonObject().getAsJsonArray("SMS").add(sms(info(other.getAsJsonObject()), src, dst, msg, dst, 0));
                        }
                    }
                }
                return new JsonObject();
            }
            case "Account/SetUserHomeCountry": {
                String iso2 = req(body(ex), "homecountry").toUpperCase();
                if (!iso2.equals("0") && country("CountryCode2", iso2) == null) throw new ApiError(400, "This country is not supported.");
                info.addProperty("HomeCountry", iso2);
                return new JsonObject();
            }
            case "Account/SetUserShortDialingOptions":
                info.addProperty("APP_AlwaysUseDTMF", Boolean.parseBoolean(req(body(ex), "dtmfoption")));
                return new JsonObject();
            case "Account/SetAccountCustomAccessNumber": {
                JsonObject b = body(ex);
                account(info, req(b, "accountid"));
                String number = req(b, "customnumber");
                int type = Integer.parseInt(str(b, "selectiontype") == null ? "0" : str(b, "selectiontype"));
                boolean known = number.isEmpty();
                for (JsonElement a : data.getAsJsonArray("AccessNumbers")) {
                    known |= number.equals(str(a.getAsJsonObject(), "DIDShortNumber")) || number.equals(str(a.getAsJsonObject(), "DIDNumber"));
                }
                if (!known) throw new ApiError(400, "Unknown access number " + number + ".");
                JsonObject r = info.getAsJsonObject("CustomAccessNumber");
                r.addProperty("CurrentAccessNumber", number);
                r.addProperty("AccessNumberSelectionType", type);
                return r;
            }
            case "Utils/GetAccessNumberForRegion": {
                String region = seg(s, 3);
                JsonArray r = new JsonArray();
                for (JsonElement a : sorted(data.getAsJsonArray("AccessNumbers"))) {
                    JsonObject o = a.getAsJsonObject();
                    if (region.equalsIgnoreCase("ALL") || region.equalsIgnoreCase(str(o, "CountryCode2")) || region.equalsIgnoreCase(str(o, "CountryCode"))) r.add(o);
                }
                return r;
            }
            case "Utils/GetSupportedDestinations":
                return data.get("SupportedDestinations");
            case "Utils/IP2Location":
                return data.get("IP2Location");
            case "Utils/ApplicationUserLog": {
                JsonObject b = body(ex);
                System.out.println("[user log] " + str(info, "UserName") + " " + str(b, "devicetype") + " action " + str(b, "action") + ": " + str(b, "message"));
                return new JsonObject();
            }
            case "Utils/SendSMSAuthorization": {
                String phone = digits(seg(s, 3));
                JsonObject country = countryOf(phone);
                if (country == null || phone.length() == str(country, "IntlPrefix").length()) throw new ApiError(400, "This phone number is not supported.");
                String code = String.format("%04d", random.nextInt(10000));
                smsCodes.put(str(info, "AccountId") + ":" + phone, code);
                System.out.println("[SMS to +" + phone + "] Your verification code is " + code);
                return new JsonObject();
            }
            case "Utils/AuothorizeSMSCode": {
                String phone = seg(s, 3);
                String key = str(info, "AccountId") + ":" + digits(phone);
                if (!seg(s, 4).equals(smsCodes.get(key))) throw new ApiError(400, "The verification code is incorrect.");
                smsCodes.remove(key);
                JsonObject country = countryOf(digits(phone));
                JsonObject cli = new JsonObject();
                cli.addProperty("DeviceType", "android");
                cli.addProperty("ModificationDate", now());
                cli.addProperty("DeviceId", "");
                cli.addProperty("CallerID", phone);
                cli.addProperty("Iso3", str(country, "CountryCode"));
                cli.addProperty("Iso2", str(country, "CountryCode2"));
                cli.addProperty("ServerOverride", false);
                u.getAsJsonArray("AuthorizedCLIs").asList().removeIf(c -> digits(str(c.getAsJsonObject(), "CallerID")).equals(digits(phone)));
                u.getAsJsonArray("AuthorizedCLIs").add(cli);
                return new JsonObject();
            }
            case "Call/GetAuthenticatedCallerId": {
                String device = str(body(ex), "deviceid");
                JsonObject forced = info.getAsJsonObject("CustomAuthNumber");
                String number = str(forced, "AuthNumber");
                for (JsonElement c : u.getAsJsonArray("AuthorizedCLIs")) {
                    JsonObject o = c.getAsJsonObject();
                    if (device == null || device.isEmpty() ? forced.get("Forced").getAsBoolean() && digits(str(o, "CallerID")).equals(digits(number))
                            : device.equals(str(o, "DeviceId"))) return o;
                }
                JsonObject r = new JsonObject();
                r.addProperty("CallerID", "no callerid");
                return r;
            }
            case "Call/ClearAuthenticatedCallerIdOverride": {
                String number = digits(seg(s, 3));
                JsonObject forced = info.getAsJsonObject("CustomAuthNumber");
                if (digits(str(forced, "AuthNumber")).equals(number)) {
                    forced.addProperty("AuthNumber", "");
                    forced.addProperty("Forced", false);
                }
                for (JsonElement c : u.getAsJsonArray("AuthorizedCLIs")) {
                    if (digits(str(c.getAsJsonObject(), "CallerID")).equals(number)) c.getAsJsonObject().addProperty("ServerOverride", false);
                }
                return new JsonObject();
            }
            case "Call/IncomingCallInquiry": {
                account(info, URLDecoder.decode(seg(s, 3), UTF_8));
                String caller = digits(URLDecoder.decode(seg(s, 4), UTF_8));
                JsonObject line = info.getAsJsonArray("Packages").get(0).getAsJsonObject();
                for (JsonElement c : u.getAsJsonArray("CallLogs")) {
                    JsonObject o = c.getAsJsonObject();
                    if (o.get("Incoming").getAsBoolean() && caller.equals(digits(str(o, "Source")))) line = pkgByDid(u, str(o, "DID"));
                }
                JsonObject r = new JsonObject();
                r.addProperty("LineName", str(line.getAsJsonArray("Product").get(0).getAsJsonObject(), "Freetext"));
                r.addProperty("OriginalCli", caller);
                r.addProperty("DIDNumber", did(line));
                r.addProperty("SpikkoCli", caller);
                return r;
            }
            case "Users/UpdateUserEmail":
            case "Users/UpdateUserName":
            case "Users/UpdateUserPassword": {
                JsonObject b = body(ex);
                own(info, req(b, "username"));
                if (s[2].equals("UpdateUserEmail")) updateUser(u, req(b, "email"), null, null, null);
                else if (s[2].equals("UpdateUserName")) updateUser(u, null, req(b, "firstname"), req(b, "lastname"), null);
                else updateUser(u, null, null, null, req(b, "newpassword"));
                return new JsonObject();
            }
            default:
                throw new ApiError(404, "No such method");
        }
    }

    /** The user whose Basic credentials the call carries, else 401. */
    private JsonObject auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h != null && h.regionMatches(true, 0, "Basic ", 0, 6)) {
            try {
                String c = new String(Base64.getDecoder().decode(h.substring(6).trim()), ISO_8859_1);
                int i = c.indexOf(':');
                JsonObject u = i < 0 ? null : user(c.substring(0, i), c.substring(i + 1));
                if (u != null) return u;
            } catch (IllegalArgumentException ignored) {
                // not base64: refused below
            }
        }
        throw new ApiError(401, "Authorization has been denied for this request.");
    }

    private JsonObject user(String name, String password) {
        JsonObject u = byName(name);
        return u != null && password.equals(str(u, "Password")) ? u : null;
    }

    private JsonObject byName(String name) {
        for (JsonElement u : data.getAsJsonArray("Users")) {
            if (name.equalsIgnoreCase(str(info(u.getAsJsonObject()), "UserName"))) return u.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject info(JsonObject user) {
        return user.getAsJsonObject("UserInfo");
    }

    private static void own(JsonObject info, String userName) {
        if (!userName.equalsIgnoreCase(str(info, "UserName"))) throw new ApiError(403, "Access to another user's data is denied.");
    }

    private static void account(JsonObject info, String accountId) {
        if (!accountId.equals(str(info, "AccountId"))) throw new ApiError(403, "Access to another account is denied.");
    }

    private void updateUser(JsonObject u, String email, String firstName, String lastName, String password) {
        JsonObject info = info(u);
        if (email != null && !email.equalsIgnoreCase(str(info, "UserName"))) {
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new ApiError(400, "The e-mail address is invalid.");
            if (byName(email) != null) throw new ApiError(400, "This e-mail address is already in use.");
        }
        if (password != null && password.length() < 6) throw new ApiError(400, "The password must have at least 6 characters.");
        if (email != null) info.addProperty("UserName", email);
        if (firstName != null) info.addProperty("FirstName", firstName);
        if (lastName != null) info.addProperty("LastName", lastName);
        if (password != null) {
            u.addProperty("Password", password);
            info.addProperty("PasswordExpired", false);
        }
    }

    private static JsonObject pkg(JsonObject u, String id) {
        for (JsonElement p : info(u).getAsJsonArray("Packages")) {
            if (p.getAsJsonObject().get("PackageRegistrationID").getAsString().equals(id)) return p.getAsJsonObject();
        }
        throw new ApiError(404, "Package " + id + " not found.");
    }

    private static JsonObject pkgByDid(JsonObject u, String did) {
        for (JsonElement p : info(u).getAsJsonArray("Packages")) {
            if (digits(did).equals(did(p.getAsJsonObject()))) return p.getAsJsonObject();
        }
        throw new ApiError(403, "The number " + did + " is not one of the account's lines.");
    }

    private static String did(JsonObject pkg) {
        return digits(str(pkg.getAsJsonArray("Product").get(0).getAsJsonObject(), "DID"));
    }

    /** The package's feature by the name the app uses; "Extensions" is the auto attendant. */
    private static JsonObject feature(JsonObject pkg, String name) {
        JsonObject f = pkg.getAsJsonObject(name.equals("Extensions") ? "AutoAttendantFeature" : name + "Feature");
        if (f == null) throw new ApiError(404, "Feature " + name + " not found.");
        return f;
    }

    private static JsonArray extensions(JsonObject pkg) {
        if (!pkg.has("Extensions")) pkg.add("Extensions", new JsonArray());
        return pkg.getAsJsonArray("Extensions");
    }

    private boolean ownsCli(JsonObject u, String number) {
        for (JsonElement c : u.getAsJsonArray("CallerIds")) {
            if (digits(str(c.getAsJsonObject(), "CLINumber")).equals(digits(number))) return true;
        }
        for (JsonElement c : u.getAsJsonArray("AuthorizedCLIs")) {
            if (digits(str(c.getAsJsonObject(), "CallerID")).equals(digits(number))) return true;
        }
        return false;
    }

    /** The supported destination whose international prefix starts the number (the longest one). */
    private JsonObject countryOf(String number) {
        JsonObject best = null;
        for (JsonElement c : data.getAsJsonArray("SupportedDestinations")) {
            String prefix = str(c.getAsJsonObject(), "IntlPrefix");
            if (digits(number).startsWith(prefix) && (best == null || prefix.length() > str(best, "IntlPrefix").length())) best = c.getAsJsonObject();
        }
        return best;
    }

    private JsonObject country(String key, String value) {
        for (JsonElement c : data.getAsJsonArray("SupportedDestinations")) {
            if (value.equalsIgnoreCase(str(c.getAsJsonObject(), key))) return c.getAsJsonObject();
        }
        return null;
    }

    /** The price of the longest SMS price prefix that starts the number, else 404. */
    private double smsPrice(String number) {
        JsonObject best = null;
        for (JsonElement p : data.getAsJsonArray("SMSPrices")) {
            String prefix = str(p.getAsJsonObject(), "Prefix");
            if (digits(number).startsWith(prefix) && (best == null || prefix.length() > str(best, "Prefix").length())) best = p.getAsJsonObject();
        }
        if (best == null) throw new ApiError(404, "SMS to this destination is not supported.");
        return best.get("Price").getAsDouble();
    }

    private JsonObject sms(JsonObject info, String from, String to, String text, String did, double price) {
        JsonObject m = new JsonObject();
        m.addProperty("Id", UUID.randomUUID().toString());
        m.addProperty("AccountId", str(info, "AccountId"));
        m.addProperty("From", from);
        m.addProperty("To", to);
        m.addProperty("DID", did);
        m.addProperty("Direction", did.equals(from) ? "1" : "0");
        m.addProperty("Message", text);
        m.addProperty("ReceiveTime", now());
        m.addProperty("InsertTime", now());
        m.addProperty("Status", 1);
        m.addProperty("Visible", 1);
        m.addProperty("TotalPrice", price);
        m.add("RelatedIds", new JsonArray());
        m.addProperty("IsRead", "false");
        return m;
    }

    private static JsonArray sorted(JsonArray accessNumbers) {
        JsonArray r = new JsonArray();
        accessNumbers.asList().stream().sorted(Comparator.comparingInt((JsonElement a) -> a.getAsJsonObject().get("Priority").getAsInt())).forEach(r::add);
        return r;
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f.format(new Date());
    }

    private static String digits(String s) {
        return s == null ? "" : s.replaceAll("\\D", "");
    }

    private static String seg(String[] s, int i) {
        return s.length > i ? s[i] : "";
    }

    /** The value under the key, matched without regard to case. */
    private static String str(JsonObject o, String key) {
        if (o == null) return null;
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && !e.getValue().isJsonNull()) return e.getValue().getAsString();
        }
        return null;
    }

    private static String req(JsonObject o, String key) {
        String v = str(o, key);
        if (v == null) throw new ApiError(400, "The field " + key + " is required.");
        return v;
    }

    private static JsonObject body(HttpExchange ex) throws IOException {
        String text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
        JsonElement e = text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
        if (!e.isJsonObject()) throw new ApiError(400, "A JSON object was expected.");
        return e.getAsJsonObject();
    }

    /** The parts of a multipart/form-data body: name -> {file name or null, content as ISO-8859-1 text}. */
    private static Map<String, String[]> multipart(HttpExchange ex) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!m.find()) throw new ApiError(400, "A multipart/form-data body was expected.");
        Map<String, String[]> parts = new HashMap<>();
        for (String part : new String(ex.getRequestBody().readAllBytes(), ISO_8859_1).split(Pattern.quote("--" + m.group(1)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head < 0 ? "" : part.substring(0, head));
            if (!name.find() || !part.endsWith("\r\n")) continue;
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, head));
            parts.put(name.group(1), new String[]{file.find() ? file.group(1) : null, part.substring(head + 4, part.length() - 2)});
        }
        return parts;
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** Replaces every string value in the tree by f's result. */
    private static void walk(JsonElement e, UnaryOperator<String> f) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
                if (en.getValue().isJsonPrimitive() && en.getValue().getAsJsonPrimitive().isString()) en.setValue(new JsonPrimitive(f.apply(en.getValue().getAsString())));
                else walk(en.getValue(), f);
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                if (a.get(i).isJsonPrimitive() && a.get(i).getAsJsonPrimitive().isString()) a.set(i, new JsonPrimitive(f.apply(a.get(i).getAsString())));
                else walk(a.get(i), f);
            }
        }
    }

    /** Two seconds of a sine tone as 8 kHz 16-bit mono WAV: the sound of a recording named in the data file. */
    private static byte[] tone(int seed) {
        int rate = 8000;
        int n = rate * 2;
        double hz = 300 + Math.floorMod(seed, 500);
        ByteBuffer b = ByteBuffer.allocate(44 + n * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(ISO_8859_1)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(ISO_8859_1)).putInt(16)
                .putShort((short) 1).putShort((short) 1).putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(ISO_8859_1)).putInt(n * 2);
        for (int i = 0; i < n; i++) b.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * i / rate)));
        return b.array();
    }

    private static class ApiError extends RuntimeException {
        final int status;

        ApiError(int status, String description) {
            super(description);
            this.status = status;
        }
    }
}
