/* Stand-in for the app's API server (network/NetInterface): serves every endpoint the app calls on
 * 127.0.0.1, with the reply envelope NetCall reads. Content comes from stubs/data/server-data.json;
 * users, SMS codes, tokens, orders, messages, sign logs, reminders, uploads and face tokens are kept
 * in memory. SMS codes are written to System.out in place of an SMS gateway. */
package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class StubServer {

    private static final String DATA = "stubs/data/server-data.json";
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final Charset BYTES = Charset.forName("ISO-8859-1");
    private static final String PHONE = "1\\d{10}";
    private static final String PASSWORD = "(?=.*\\d)(?=.*[A-Za-z])[A-Za-z0-9]{5,}";
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * Replies leave out the transient (server-only) fields; the seed reads them too.
     */
    private static final Gson GSON = new Gson();
    private static final Gson SEED = new GsonBuilder().excludeFieldsWithModifiers(Modifier.STATIC).create();

    private final HttpServer mHttp;
    private final ExecutorService mExecutor;
    private final String mUrl;
    private final JsonObject mData;
    private final List<JsonObject> mNews = new ArrayList<>();
    private final List<JsonObject> mBulletins = new ArrayList<>();
    private final List<JsonObject> mFaqs = new ArrayList<>();
    private final Map<String, JsonObject> mLoans = new LinkedHashMap<>();
    private final List<User> mUsers = new ArrayList<>();
    private final Map<String, User> mTokens = new HashMap<>();
    private final Map<String, String> mCodes = new HashMap<>();
    private final Map<String, byte[]> mUploads = new HashMap<>();
    private final Set<String> mFaceTokens = new HashSet<>();
    private final Map<String, byte[]> mImages = new HashMap<>();
    private final Random mRandom = new Random();
    private int mSequence = 1000;

    public static class User {
        public String id, token;
        public Long tokenTime;
        public String huanXinName, phone, nickName, headImgUrl, myId, myInvitationCode;
        public boolean faceLogin;
        public int authName = -1;
        public String realName, idCard, idCardImg1, idCardImg2, idCardImg3, idCardImg4;
        public int authCompany = -1;
        public String companyName, deptName, workCardUrl;
        public SignLog signInLog, signOutLog;
        public transient String loginId, password, openid, qq, blogId, email;
        public transient List<String> faceTokens = new ArrayList<>();
        public transient List<SignLog> signLogs = new ArrayList<>();
        public transient List<Order> orders = new ArrayList<>();
        public transient List<Message> messages = new ArrayList<>();
        public transient List<Record> records = new ArrayList<>();
    }

    public static class SignLog {
        public int signType;
        public Double longitude, latitude;
        public long loginTime;
    }

    /**
     * status: 0 unread, 1 read, -1 deleted.
     */
    public static class Message {
        public String id, content;
        public long sendTime;
        public transient int status;
    }

    public static class Record {
        public String id, loanTitle;
        public int loanNumber, loanCycle;
        public String loanMoney, loanUserName;
        public long loanTime;
        public int status;
    }

    public static class Order {
        public String id;
        public Named mainLoanType, loanType;
        public String orderId, loanUserName;
        public int loanUserSex;
        public String loanUserPhone, loanUserAddress, reallyLoanMoney, loanMoney;
        public int status;
        public long createTime;
        public transient String remark;
        public transient Map<String, String> conditions = new LinkedHashMap<>();
    }

    public static class Named {
        public String id, title;

        Named(String id, String title) {
            this.id = id;
            this.title = title;
        }
    }

    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "18080"));
        System.out.println("[StubServer] serving " + start(port).url());
    }

    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    private StubServer(int port) throws IOException {
        InputStream in = StubServer.class.getResourceAsStream("/" + DATA);
        String text = new String(read(in != null ? in : new FileInputStream(DATA)), UTF_8);
        mHttp = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        mUrl = "http://127.0.0.1:" + mHttp.getAddress().getPort() + "/";
        mData = new JsonParser().parse(text.replace("${server}", mUrl)).getAsJsonObject();
        JsonObject news = mData.getAsJsonObject("news");
        JsonArray templates = news.getAsJsonArray("templates");
        int count = news.get("count").getAsInt();
        for (int i = 0; i < count; i++) {
            JsonObject item = templates.get(i % templates.size()).getAsJsonObject().deepCopy();
            item.addProperty("title", item.get("title").getAsString().replace("{n}", String.valueOf(count - i)));
            mNews.add(content(item, "n" + (count - i), news.get("start").getAsLong() - i * DAY));
        }
        JsonArray bulletins = mData.getAsJsonArray("bulletins");
        for (int i = 0; i < bulletins.size(); i++) {
            JsonObject item = bulletins.get(i).getAsJsonObject();
            mBulletins.add(content(item, "b" + (i + 1), item.get("updateTime").getAsLong()));
        }
        JsonObject faqs = mData.getAsJsonObject("faqs");
        JsonArray items = faqs.getAsJsonArray("items");
        for (int i = 0; i < items.size(); i++) {
            mFaqs.add(content(items.get(i).getAsJsonObject(), "q" + (i + 1), faqs.get("start").getAsLong() - i * DAY));
        }
        for (JsonElement element : mData.getAsJsonArray("loans")) {
            JsonObject loan = element.getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : mData.getAsJsonObject("loanDefaults").entrySet()) {
                if (!loan.has(entry.getKey())) loan.add(entry.getKey(), entry.getValue().deepCopy());
            }
            mLoans.put(loan.get("loanID").getAsString(), loan);
        }
        for (JsonElement element : mData.getAsJsonArray("users")) {
            mUsers.add(SEED.fromJson(element, User.class));
        }
        mExecutor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "stub-server");
            thread.setDaemon(true);
            return thread;
        });
        mHttp.setExecutor(mExecutor);
        mHttp.createContext("/", this::handle);
        mHttp.start();
    }

    public void stop() {
        mHttp.stop(0);
        mExecutor.shutdownNow();
    }

    /**
     * The base URL, e.g. "http://127.0.0.1:18080/".
     */
    public String url() {
        return mUrl;
    }

    /**
     * The newest app version that checkAppVersion serves; tests change it in place.
     */
    public synchronized JsonObject version() {
        return mData.getAsJsonObject("version");
    }

    /**
     * The cities that citys serves; tests change them in place.
     */
    public synchronized JsonArray cities() {
        return mData.getAsJsonArray("cities");
    }

    /**
     * The loan products by id, each with its main type's id; tests add to them in place.
     */
    public synchronized Map<String, JsonObject> loans() {
        return mLoans;
    }

    /**
     * The code last sent to this phone for this type (register, pwd, resetPhone, resetPhone2,
     * login), or null.
     */
    public synchronized String smsCode(String phone, String type) {
        return mCodes.get(phone + "/" + type);
    }

    /**
     * The registered user with this phone, or null; its lists hold the user's orders, messages,
     * reminders and sign logs.
     */
    public synchronized User user(String phone) {
        return find(phone, false);
    }

    /**
     * Empties the news, bulletins and FAQs, as a server with no content yet.
     */
    public synchronized void clearContent() {
        mNews.clear();
        mBulletins.clear();
        mFaqs.clear();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = read(exchange.getRequestBody());
        byte[] reply;
        String type = "application/json; charset=utf-8";
        synchronized (this) {
            if (path.startsWith("/api/")) {
                reply = api(exchange, path, body).getBytes(UTF_8);
            } else if (path.matches("/img/[\\w-]+\\.png")) {
                String name = path.substring(5, path.length() - 4);
                if (!mImages.containsKey(name)) mImages.put(name, png(name));
                reply = mImages.get(name);
                type = "image/png";
            } else if (path.matches("/banner/\\w+\\.html")) {
                reply = banner(path.substring(8, path.length() - 5));
                type = "text/html; charset=utf-8";
            } else if (path.startsWith("/files/") && mUploads.containsKey(path.substring(7))) {
                reply = mUploads.get(path.substring(7));
                type = reply.length > 0 && reply[0] == (byte) 0x89 ? "image/png" : "image/jpeg";
            } else if (path.equals("/download/app.apk")) {
                reply = apk();
                type = "application/vnd.android.package-archive";
            } else {
                reply = null;
            }
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        }
        exchange.close();
    }

    /**
     * The page a banner links to: its title over its image; null for an unknown banner.
     */
    private byte[] banner(String id) {
        for (Map.Entry<String, JsonElement> group : mData.getAsJsonObject("banners").entrySet()) {
            for (JsonElement element : group.getValue().getAsJsonArray()) {
                JsonObject banner = element.getAsJsonObject();
                if (id.equals(banner.get("id").getAsString())) {
                    return ("<html><body><h3>" + banner.get("title").getAsString() + "</h3><img src=\""
                            + banner.get("imgUrl").getAsString() + "\"></body></html>").getBytes(UTF_8);
                }
            }
        }
        return null;
    }

    private String api(HttpExchange exchange, String path, byte[] body) {
        Map<String, String> query = new HashMap<>();
        Map<String, String> form = new HashMap<>();
        List<byte[]> files = new ArrayList<>();
        User me = null;
        JsonObject envelope = new JsonObject();
        Object data = null;
        try {
            parse(exchange.getRequestURI().getRawQuery(), query);
            form(exchange.getRequestHeaders().getFirst("Content-Type"), body, form, files);
            if (query.get("auth") == null) throw new Fail(1, "缺少auth参数");
            JsonElement token = new JsonParser().parse(query.get("auth")).getAsJsonObject().get("token");
            me = token == null || token.isJsonNull() ? null : mTokens.get(token.getAsString());
            data = call(path, form, files, me);
            envelope.addProperty("error_code", 0);
            envelope.addProperty("error_msg", "成功");
        } catch (Fail fail) {
            envelope.addProperty("error_code", fail.code);
            envelope.addProperty("error_msg", fail.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            envelope.addProperty("error_code", 500);
            envelope.addProperty("error_msg", "服务器错误");
        }
        envelope.add("data", data == null ? JsonNull.INSTANCE : GSON.toJsonTree(data));
        envelope.addProperty("msg_count", me == null ? 0 : count(me, 0));
        return envelope.toString();
    }

    private Object call(String path, Map<String, String> f, List<byte[]> files, User me) {
        User user;
        String key;
        switch (path) {
            case "/api/sms/getValidateCode": {
                String phone = text(f, "phone"), type = String.valueOf(text(f, "type"));
                if (phone == null || !phone.matches(PHONE)) throw fail("请输入正确的手机号");
                user = find(phone, false);
                if ((type.equals("register") || type.equals("resetPhone")) && user != null) throw fail("该手机号已注册");
                if (!Arrays.asList("register", "pwd", "resetPhone", "resetPhone2", "login").contains(type)) throw fail("验证码类型错误");
                if (user == null && !type.equals("register") && !type.equals("resetPhone")) throw new Fail(1003, "手机号未注册");
                String code = String.format("%06d", mRandom.nextInt(1000000));
                mCodes.put(phone + "/" + type, code);
                System.out.println("[StubServer] SMS code " + code + " for " + phone + " (" + type + ")");
                return null;
            }
            case "/api/user/register": {
                String loginId = text(f, "loginId"), phone = text(f, "phone"), password = text(f, "password");
                if (loginId == null) throw fail("请填写用户名");
                if (phone == null || !phone.matches(PHONE)) throw fail("请输入正确的手机号");
                if (find(phone, false) != null) throw fail("该手机号已注册");
                if (find(loginId, true) != null) throw fail("用户名已存在");
                if (password == null || !password.matches(PASSWORD)) throw fail("请输入5位以上数字加字母的密码");
                key = code(phone, "register", text(f, "validateCode"));
                String invited = text(f, "beInvitedCode");
                if (invited != null && mUsers.stream().noneMatch(u -> invited.equals(u.myInvitationCode))) throw fail("邀请码不存在");
                user = new User();
                user.id = next();
                user.loginId = loginId;
                user.phone = phone;
                user.password = password;
                user.nickName = text(f, "nickName") == null ? loginId : text(f, "nickName");
                user.huanXinName = "hx_" + user.id;
                user.myInvitationCode = "YQ" + user.id;
                mUsers.add(user);
                mCodes.remove(key);
                return login(user, null);
            }
            case "/api/user/login": {
                String token = text(f, "token"), name = text(f, "username");
                String openid = text(f, "openid"), qq = text(f, "qq"), blogId = text(f, "blogId");
                if (token != null) {
                    if (mTokens.get(token) == null) throw new Fail(2, "登录已过期，请重新登录");
                    return login(mTokens.get(token), token);
                }
                if (name != null) {
                    user = find(name, true);
                    if (user == null) throw fail("用户不存在");
                    if (!user.password.equals(text(f, "password"))) throw fail("密码错误");
                    return login(user, null);
                }
                for (User u : mUsers) {
                    if (openid != null && openid.equals(u.openid) || qq != null && qq.equals(u.qq)
                            || blogId != null && blogId.equals(u.blogId)) return login(u, null);
                }
                if (openid != null) throw new Fail(1008, "微信账号未绑定");
                if (qq != null) throw new Fail(1009, "QQ账号未绑定");
                if (blogId != null) throw new Fail(1010, "微博账号未绑定");
                throw fail("请输入用户名或手机");
            }
            case "/api/user/bindingThird": {
                String name = text(f, "userName") == null ? text(f, "loginId") : text(f, "userName");
                String openid = text(f, "openid"), qq = text(f, "qq"), blogId = text(f, "blogId");
                user = name == null ? null : find(name, true);
                if (user == null) throw new Fail(1003, "手机号未注册");
                key = code(user.phone, "login", text(f, "authCode"));
                if (openid == null && qq == null && blogId == null) throw fail("缺少第三方账号");
                for (User u : mUsers) {
                    if (openid != null && openid.equals(u.openid)) u.openid = null;
                    if (qq != null && qq.equals(u.qq)) u.qq = null;
                    if (blogId != null && blogId.equals(u.blogId)) u.blogId = null;
                }
                if (openid != null) user.openid = openid;
                if (qq != null) user.qq = qq;
                if (blogId != null) user.blogId = blogId;
                mCodes.remove(key);
                return login(user, null);
            }
            case "/api/user/resetPwd": {
                String phone = text(f, "phone"), password = text(f, "password");
                user = phone == null ? null : find(phone, false);
                if (user == null) throw new Fail(1003, "手机号未注册");
                key = code(phone, "pwd", text(f, "validateCode"));
                if (password == null || !password.matches(PASSWORD)) throw fail("请输入5位以上数字加字母的密码");
                user.password = password;
                mCodes.remove(key);
                return login(user, null);
            }
            case "/api/user/resetPhone": {
                user = need(me);
                String phone = text(f, "phone"), old = text(f, "phone2");
                if (old == null || !old.equals(user.phone)) throw fail("原手机号不正确");
                if (phone == null || !phone.matches(PHONE)) throw fail("请输入正确的手机号");
                if (find(phone, false) != null) throw fail("该手机号已注册");
                String oldKey = code(old, "resetPhone2", text(f, "validateCode2"));
                key = code(phone, "resetPhone", text(f, "validateCode"));
                user.phone = phone;
                mCodes.remove(key);
                mCodes.remove(oldKey);
                return view(user);
            }
            case "/api/user/userInfo":
                user = need(me);
                if (text(f, "id") != null && !text(f, "id").equals(user.id)) throw fail("无权查看该用户");
                return view(user);
            case "/api/user/resetUserInfo":
                user = need(me);
                if (text(f, "nickName") == null) throw fail("请填写昵称");
                user.nickName = text(f, "nickName");
                if (text(f, "myId") != null) user.myId = text(f, "myId");
                if (text(f, "headImgUrl") != null) user.headImgUrl = text(f, "headImgUrl");
                if (text(f, "email") != null) user.email = text(f, "email");
                return view(user);
            case "/api/user/validationIdCard":
                user = need(me);
                for (String name : new String[]{"realName", "idCard", "idCardImg1", "idCardImg2"}) {
                    if (text(f, name) == null) throw fail("请完整填写实名认证信息");
                }
                user.realName = text(f, "realName");
                user.idCard = text(f, "idCard");
                user.idCardImg1 = text(f, "idCardImg1");
                user.idCardImg2 = text(f, "idCardImg2");
                user.idCardImg3 = text(f, "idCardImg3");
                user.idCardImg4 = text(f, "idCardImg4");
                user.authName = 0;
                return view(user);
            case "/api/user/validationCompany":
                user = need(me);
                if (text(f, "companyName") == null || text(f, "deptName") == null || text(f, "workCardUrl") == null) throw fail("请完整填写工作认证信息");
                user.companyName = text(f, "companyName");
                user.deptName = text(f, "deptName");
                user.workCardUrl = text(f, "workCardUrl");
                user.authCompany = 0;
                return view(user);
            case "/api/user/feedBack":
                if (text(f, "content") == null || text(f, "content").length() > 200) throw fail("请填写200字以内的反馈内容");
                System.out.println("[StubServer] feedback from " + (me == null ? "guest" : me.id) + ": " + text(f, "content"));
                return null;
            case "/api/user/protocolDoc":
                return object("content", mData.get("protocol").getAsString());
            case "/api/user/sign": {
                user = view(need(me));
                int type = number(f, "signType", -1);
                if (type != 0 && type != 1) throw fail("签到类型错误");
                if (type == 0 && user.signInLog != null) throw fail("今天已签到");
                if (type == 1 && user.signInLog == null) throw fail("请先签到");
                if (type == 1 && user.signOutLog != null) throw fail("今天已退签");
                SignLog log = new SignLog();
                log.signType = type;
                log.longitude = decimal(f, "longitude");
                log.latitude = decimal(f, "latitude");
                log.loginTime = System.currentTimeMillis();
                if (type == 0) user.signInLog = log;
                else user.signOutLog = log;
                user.signLogs.add(log);
                return log;
            }
            case "/api/user/uploadFile":
                if (files.isEmpty() || files.get(0).length == 0) throw fail("请选择要上传的文件");
                key = next();
                mUploads.put(key, files.get(0));
                return object("fileUrl", mUrl + "files/" + key);
            case "/api/face/faceDetect": {
                String image = text(f, "faceImgUrl"), prefix = mUrl + "files/";
                byte[] bytes = image != null && image.startsWith(prefix) ? mUploads.get(image.substring(prefix.length())) : null;
                if (bytes == null) throw fail("图片不存在，请先上传");
                String token = md5(bytes);
                mFaceTokens.add(token);
                return object("faceToken", token);
            }
            case "/api/face/addFace": {
                user = need(me);
                List<String> tokens = Arrays.asList(String.valueOf(text(f, "faceTokens")).split(","));
                if (!mFaceTokens.containsAll(tokens)) throw fail("人脸数据无效，请重新认证");
                user.faceTokens = new ArrayList<>(tokens);
                user.faceLogin = true;
                return null;
            }
            case "/api/face/compareFace":
                user = text(f, "loginId") == null ? null : find(text(f, "loginId"), true);
                if (user == null) throw fail("用户不存在");
                if (!user.faceLogin || user.faceTokens.isEmpty()) throw fail("未开通刷脸登录");
                if (!user.faceTokens.contains(text(f, "faceToken"))) throw fail("人脸比对失败");
                return login(user, null);
            case "/api/order/orderList": {
                user = need(me);
                Integer status = text(f, "orderStatus") == null ? null : number(f, "orderStatus", 0);
                String main = text(f, "mainTypeId"), loan = text(f, "loanTypeId"), name = text(f, "loanUserName");
                long since = number(f, "startTime", 0) * 1000L;
                List<Order> list = new ArrayList<>();
                for (Order order : user.orders) {
                    if ((status == null ? order.status != -1 : order.status == status) && order.createTime >= since
                            && (main == null || main.equals(order.mainLoanType.id)) && (loan == null || loan.equals(order.loanType.id))
                            && (name == null || order.loanUserName.contains(name))) list.add(0, order);
                }
                return page(list, after(list, text(f, "lastId"), order -> order.id), number(f, "pageSize", 20));
            }
            case "/api/order/createOrder": {
                user = need(me);
                JsonObject loan = text(f, "loanId") == null ? null : mLoans.get(text(f, "loanId"));
                String name = text(f, "loanUserName"), phone = text(f, "loanUserPhone"), money = text(f, "loanMoney");
                int sex = number(f, "loanUserSex", 0);
                if (loan == null) throw fail("贷款产品不存在");
                if (name == null) throw fail("请填写客户姓名");
                if (sex < 0 || sex > 2) throw fail("客户性别错误");
                if (phone == null || !phone.matches(PHONE)) throw fail("请输入正确的客户手机号");
                if (money == null || !money.matches("\\d+(\\.\\d{1,2})?") || Double.parseDouble(money) <= 0) throw fail("请输入正确的贷款金额");
                Order order = new Order();
                for (JsonElement element : loan.getAsJsonArray("loanCondition")) {
                    String id = element.getAsJsonObject().get("conditionID").getAsString();
                    if (text(f, id) == null) throw fail("请上传" + element.getAsJsonObject().get("title").getAsString());
                    order.conditions.put(id, text(f, id));
                }
                String mainId = loan.get("mianLoanTypeID").getAsString(), title = loan.get("title").getAsString();
                for (JsonElement element : mData.getAsJsonArray("mainTypes")) {
                    JsonObject type = element.getAsJsonObject();
                    if (mainId.equals(type.get("mainTypeID").getAsString())) order.mainLoanType = new Named(mainId, type.get("title").getAsString());
                }
                order.loanType = new Named(loan.get("loanID").getAsString(), title);
                order.id = next();
                order.orderId = new SimpleDateFormat("yyyyMMdd").format(new Date()) + order.id;
                order.loanUserName = name;
                order.loanUserSex = sex;
                order.loanUserPhone = phone;
                order.loanUserAddress = text(f, "loanUserAddress");
                order.loanMoney = money;
                order.reallyLoanMoney = money;
                order.remark = text(f, "remark");
                order.createTime = System.currentTimeMillis();
                user.orders.add(order);
                Message message = new Message();
                message.id = next();
                message.content = mData.getAsJsonObject("texts").get("orderPlaced").getAsString()
                        .replace("{orderId}", order.orderId).replace("{loan}", title);
                message.sendTime = order.createTime;
                user.messages.add(message);
                return Collections.singletonList(object("orderId", order.orderId));
            }
            case "/api/index/banners": {
                JsonElement banners = mData.getAsJsonObject("banners").get(String.valueOf(number(f, "layoutId", 1)));
                return banners == null ? new JsonArray() : banners;
            }
            case "/api/index/news": {
                int type = number(f, "type", 0);
                if (type != 0 && type != 1) throw fail("资讯类型错误");
                List<JsonObject> list = type == 0 ? mNews : mBulletins;
                return page(list, after(list, text(f, "lastId"), item -> item.get("id").getAsString()), number(f, "pageSize", 20));
            }
            case "/api/index/newsInfo": {
                List<JsonObject> all = new ArrayList<>(mNews);
                all.addAll(mBulletins);
                return read(all, text(f, "newsId"), "资讯不存在");
            }
            case "/api/index/faqs":
                return page(mFaqs, after(mFaqs, text(f, "lastId"), item -> item.get("id").getAsString()), number(f, "pageSize", 20));
            case "/api/index/faqInfo":
                return read(mFaqs, text(f, "faqId"), "问题不存在");
            case "/api/index/citys":
                return mData.get("cities");
            case "/api/index/hotLoans": {
                List<JsonObject> list = new ArrayList<>();
                if (!served(text(f, "cityId"))) return list;
                for (JsonElement id : mData.getAsJsonArray("hotLoans")) list.add(mLoans.get(id.getAsString()));
                return list;
            }
            case "/api/index/checkAppVersion":
                return mData.get("version");
            case "/api/order/mainTypeList":
                return served(text(f, "cityId")) ? mData.get("mainTypes") : new JsonArray();
            case "/api/order/loanTypeList": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject loan : mLoans.values()) {
                    if (loan.get("mianLoanTypeID").getAsString().equals(text(f, "mainTypeId"))) list.add(loan);
                }
                return list;
            }
            case "/api/order/loanTypeInfo": {
                JsonObject loan = text(f, "loanId") == null ? null : mLoans.get(text(f, "loanId"));
                if (loan == null) throw fail("贷款产品不存在");
                return loan;
            }
            case "/api/message/msgCount":
                return object("msg_count", count(need(me), number(f, "status", 0)));
            case "/api/message/msgList": {
                List<Message> list = new ArrayList<>();
                for (Message message : need(me).messages) {
                    if (message.status != -1) list.add(0, message);
                }
                int size = number(f, "pageSize", 20);
                return page(list, first(f, size), size);
            }
            case "/api/message/updateMsgStatus": {
                int status = number(f, "status", 1);
                if (status < -1 || status > 1) throw fail("消息状态错误");
                List<String> ids = Arrays.asList(String.valueOf(text(f, "msgIds")).split("[;,]"));
                for (Message message : need(me).messages) {
                    if (ids.contains(message.id)) message.status = status;
                }
                return null;
            }
            case "/api/order/recordList": {
                List<Record> list = new ArrayList<>();
                for (Record record : need(me).records) {
                    if (record.status != -1) list.add(record);
                }
                int size = number(f, "pageSize", 20);
                return page(list, first(f, size), size);
            }
            default:
                throw new Fail(404, "接口不存在");
        }
    }

    private static JsonObject content(JsonObject item, String id, long updateTime) {
        item.addProperty("id", id);
        item.addProperty("updateTime", updateTime);
        return item;
    }

    /**
     * The item as it was, while its readers count goes up by this read.
     */
    private static JsonObject read(List<JsonObject> list, String id, String missing) {
        for (JsonObject item : list) {
            if (item.get("id").getAsString().equals(id)) {
                JsonObject reply = item.deepCopy();
                item.addProperty("readers", item.get("readers").getAsInt() + 1);
                return reply;
            }
        }
        throw fail(missing);
    }

    /**
     * Whether the city id is one of the cities served; others have no loans.
     */
    private boolean served(String cityId) {
        for (JsonElement city : mData.getAsJsonArray("cities")) {
            if (city.getAsJsonObject().get("id").getAsString().equals(cityId)) return true;
        }
        return false;
    }

    private static <T> int after(List<T> list, String lastId, Function<T, String> id) {
        if (lastId == null) return 0;
        for (int i = 0; i < list.size(); i++) {
            if (lastId.equals(id.apply(list.get(i)))) return i + 1;
        }
        return list.size();
    }

    private static <T> List<T> page(List<T> list, int from, int size) {
        from = Math.min(from, list.size());
        return new ArrayList<>(list.subList(from, Math.min(from + Math.max(size, 1), list.size())));
    }

    /**
     * The index of the first item of the page pageNum asks for; pages are counted from 1.
     */
    private static int first(Map<String, String> form, int size) {
        int page = number(form, "pageNum", 1);
        if (page < 1) throw fail("页码从1开始");
        return (page - 1) * size;
    }

    private User find(String value, boolean orLoginId) {
        for (User user : mUsers) {
            if (value.equals(user.phone) || orLoginId && value.equals(user.loginId)) return user;
        }
        return null;
    }

    private static User need(User me) {
        if (me == null) throw new Fail(2, "请先登录");
        return me;
    }

    /**
     * Logs the user in with a new token, or with the given one.
     */
    private User login(User user, String token) {
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            user.tokenTime = System.currentTimeMillis();
        }
        user.token = token;
        mTokens.put(token, user);
        return view(user);
    }

    /**
     * Drops sign logs that are not today's.
     */
    private static User view(User user) {
        if (user.signInLog != null && !LocalDate.now().equals(
                Instant.ofEpochMilli(user.signInLog.loginTime).atZone(ZoneId.systemDefault()).toLocalDate())) {
            user.signInLog = null;
            user.signOutLog = null;
        }
        return user;
    }

    private String code(String phone, String type, String code) {
        String key = phone + "/" + type;
        if (code == null || !code.equals(mCodes.get(key))) throw fail("验证码错误");
        return key;
    }

    /**
     * Messages of the user with the status (0 unread, 1 read), or all but deleted ones for 2.
     */
    private static int count(User user, int status) {
        int count = 0;
        for (Message message : user.messages) {
            if (status == 2 ? message.status != -1 : message.status == status) count++;
        }
        return count;
    }

    private String next() {
        return String.valueOf(++mSequence);
    }

    private static Fail fail(String message) {
        return new Fail(1, message);
    }

    private static JsonObject object(String name, Object value) {
        JsonObject object = new JsonObject();
        object.add(name, GSON.toJsonTree(value));
        return object;
    }

    private static String text(Map<String, String> form, String name) {
        String value = form.get(name);
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    private static int number(Map<String, String> form, String name, int defaultValue) {
        try {
            return text(form, name) == null ? defaultValue : Integer.parseInt(text(form, name));
        } catch (NumberFormatException e) {
            throw fail("参数错误：" + name);
        }
    }

    private static Double decimal(Map<String, String> form, String name) {
        try {
            return text(form, name) == null ? null : Double.valueOf(text(form, name));
        } catch (NumberFormatException e) {
            throw fail("参数错误：" + name);
        }
    }

    /**
     * Reads a url-encoded or multipart body into its fields and files.
     */
    private static void form(String contentType, byte[] body, Map<String, String> form, List<byte[]> files) {
        if (contentType == null || !contentType.startsWith("multipart/")) {
            parse(new String(body, UTF_8), form);
            return;
        }
        String boundary = "--" + contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        for (String part : new String(body, BYTES).split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || part.length() < split + 6) continue;
            String head = part.substring(0, split);
            byte[] content = part.substring(split + 4, part.length() - 2).getBytes(BYTES);
            if (head.contains("filename=")) {
                files.add(content);
            } else {
                form.put(head.replaceAll("(?s).*?\\bname=\"([^\"]*)\".*", "$1"), new String(content, UTF_8));
            }
        }
    }

    private static void parse(String text, Map<String, String> into) {
        if (text == null) return;
        try {
            for (String pair : text.split("&")) {
                int equals = pair.indexOf('=');
                if (!pair.isEmpty()) into.put(URLDecoder.decode(equals < 0 ? pair : pair.substring(0, equals), "UTF-8"),
                        equals < 0 ? "" : URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        } catch (IOException | IllegalArgumentException e) {
            throw fail("参数格式错误");
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int length; (length = input.read(buffer)) != -1; ) out.write(buffer, 0, length);
            return out.toByteArray();
        }
    }

    private static String md5(byte[] bytes) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A plain 240x160 PNG in one colour, whose hue comes from the name.
     */
    private static byte[] png(String name) throws IOException {
        BufferedImage image = new BufferedImage(240, 160, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[240 * 160];
        Arrays.fill(pixels, Color.HSBtoRGB(Math.floorMod(name.hashCode(), 360) / 360f, 0.45f, 0.9f));
        image.setRGB(0, 0, 240, 160, pixels, 0, 240);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /**
     * The download of the newest version: a package holding only its version text.
     */
    private byte[] apk() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(mData.getAsJsonObject("version").toString().getBytes(UTF_8));
        }
        return out.toByteArray();
    }
}
