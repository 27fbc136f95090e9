/*
 * Stand-in for the recharge service, which can't be had here: one small HTTP server on 127.0.0.1
 * that serves the operations the app calls under /mRechargeWSA/ (Service.asmx,
 * service.asmx/ValidateOTP, OtherService.asmx, DMRService.asmx). It takes SOAP 1.2 (or the form
 * post of ValidateOTP), reads the MRREQ inside, and answers {"MRRESP":{"STCODE":..,"STMSG":..}}
 * computed from the request and its own small data, keeping what the app sends in memory.
 *
 * Run it by itself with: java -cp target/classes standin.ServiceStandIn [port]
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * handle takes the operation name from the first element inside the SOAP Body, or uses ValidateOTP
 * for the form post, and answers 404 when the path doesn't end in the file SERVICE_FILES gives
 * that name. answer, synchronized over the shared state, accepts only a member whose MOBILENO and
 * SMSPWD match, then dispatches by name and passes other names to moneyTransfer. A beneficiary
 * whose account DPP_VerifyBeneficiary has checked for that sender is added at once; others get an
 * R-numbered reference and an OTP that DPP_SubmitABOTP must match and DPP_ResendROTP replaces.
 * Replies are hand-built JSON inside the SOAP result or a string element.
 */
public class ServiceStandIn {

    /** The form field and SOAP parameter that carry the request XML. */
    static final String REQUEST_PARAM = "sRequest";

    static class Member {
        final String id, mobile, smsPwd, name, loginOtp, parentId;
        double balance;
        final List<Map<String, Object>> recharges = new ArrayList<>();

        Member(String id, String mobile, String smsPwd, String name, double balance, String loginOtp, String parentId) {
            this.id = id;
            this.mobile = mobile;
            this.smsPwd = smsPwd;
            this.name = name;
            this.balance = balance;
            this.loginOtp = loginOtp;
            this.parentId = parentId;
        }
    }

    static class Account {
        final int bankId;
        final String holder;

        Account(int bankId, String holder) {
            this.bankId = bankId;
            this.holder = holder;
        }
    }

    /** An added beneficiary waiting for its OTP. */
    static class Pending {
        final String sender;
        final Map<String, Object> beneficiary;
        String otp;

        Pending(String sender, Map<String, Object> beneficiary, String otp) {
            this.sender = sender;
            this.beneficiary = beneficiary;
            this.otp = otp;
        }
    }

    private static final Map<String, String> SERVICE_FILES = new HashMap<>();
    private static final String[] CIRCLES = {"Delhi", "Mumbai", "Karnataka", "Tamil Nadu"};
    private static final Map<String, String> SERIES = new LinkedHashMap<>();
    private static final List<String> OPERATOR_CODES = Arrays.asList("AT", "VF", "BS", "JO", "DT");
    private static final Map<String, String[][]> OFFERS = new HashMap<>();
    private static final Object[][] BANKS = {
            {1, "State Bank of India", "SBIN0000001", 1},
            {2, "HDFC Bank", "HDFC0000001", 1},
            {3, "Axis Bank", "UTIB0000001", 0}};

    static {
        for (String method : new String[]{"MemberKYCUpload", "MobileRecharge", "GetRechargeStatus"}) {
            SERVICE_FILES.put(method, "/service.asmx");
        }
        for (String method : new String[]{"GetMplanCircleList", "MobileOperatorCheck", "GetPrepaidROffer_Dynamic", "GetSimplePlan"}) {
            SERVICE_FILES.put(method, "/otherservice.asmx");
        }
        for (String method : new String[]{"DPP_GetBankList", "DPP_VerifyBeneficiary", "DPP_AddBeneficiary", "DPP_SubmitABOTP", "DPP_ResendROTP"}) {
            SERVICE_FILES.put(method, "/dmrservice.asmx");
        }
        SERIES.put("98", "Airtel");
        SERIES.put("99", "Vi");
        SERIES.put("94", "BSNL");
        SERIES.put("70", "Jio");
        OFFERS.put("Airtel", new String[][]{{"179", "Unlimited calls, 2GB, 28 days"}, {"299", "Unlimited calls, 1.5GB/day, 28 days"}});
        OFFERS.put("Vi", new String[][]{{"199", "Unlimited calls, 1GB/day, 18 days"}});
        OFFERS.put("BSNL", new String[][]{{"107", "200 minutes, 3GB, 35 days"}});
        OFFERS.put("Jio", new String[][]{{"155", "Unlimited calls, 2GB, 28 days"}, {"239", "Unlimited calls, 1.5GB/day, 28 days"}});
    }

    private final Map<String, Member> members = new LinkedHashMap<>();
    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, Map<String, String>> kyc = new HashMap<>();
    private final Map<String, List<Map<String, Object>>> beneficiaries = new HashMap<>();
    private final List<String> verifiedAccounts = new ArrayList<>();
    private final Map<String, Pending> pending = new HashMap<>();
    private final Random random = new Random();
    private int nextReference = 1;
    private final HttpServer server;

    private ServiceStandIn(int port) throws IOException {
        addMember(new Member("M1001", "9800000001", "1234", "Ravi Retail", 500, "111111", "M2001"));
        addMember(new Member("M1002", "9800000003", "1234", "Sita Stores", 300, "333333", "M2001"));
        addMember(new Member("M2001", "9800000002", "5678", "Dev Distributor", 10000, "222222", ""));
        accounts.put("12345678901", new Account(1, "Asha Verma"));
        accounts.put("50100012345", new Account(2, "Karan Mehta"));
        accounts.put("91701000123", new Account(3, "Neha Gupta"));
        beneficiaries.put("9876543210", new ArrayList<Map<String, Object>>());
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/mRechargeWSA/", this::handle);
        server.start();
    }

    private void addMember(Member member) {
        members.put(member.id, member);
    }

    /**
     * The members whose parent is the given member, each as id and name.
     */
    public List<String[]> membersBelow(String parentId) {
        List<String[]> below = new ArrayList<>();
        for (Member member : members.values()) {
            if (member.parentId.equals(parentId)) {
                below.add(new String[]{member.id, member.name});
            }
        }
        return below;
    }

    public static ServiceStandIn start(int port) throws IOException {
        return new ServiceStandIn(port);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ServiceStandIn standIn = start(args.length > 0 ? Integer.parseInt(args[0]) : 8085);
        System.out.println("Service stand-in at http://127.0.0.1:" + standIn.getPort() + "/mRechargeWSA/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String answer;
        int status = 200;
        if (path.endsWith("/service.asmx/validateotp")) {
            String request = "";
            for (String pair : body.split("&")) {
                if (pair.startsWith(REQUEST_PARAM + "=")) {
                    request = URLDecoder.decode(pair.substring(REQUEST_PARAM.length() + 1), "UTF-8");
                }
            }
            answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">"
                    + answer("ValidateOTP", request) + "</string>";
        } else {
            Matcher method = Pattern.compile("<\\w+:Body>\\s*<(\\w+)").matcher(body);
            String name = method.find() ? method.group(1) : "";
            if (!path.endsWith(String.valueOf(SERVICE_FILES.get(name)))) {
                status = 404;
                answer = "No operation " + name + " at " + path;
            } else {
                String request = field(body, REQUEST_PARAM).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
                answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://www.w3.org/2003/05/soap-envelope\">"
                        + "<soap:Body><" + name + "Response xmlns=\"http://tempuri.org/\"><" + name + "Result>" + answer(name, request)
                        + "</" + name + "Result></" + name + "Response></soap:Body></soap:Envelope>";
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/soap+xml; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String field(String xml, String tag) {
        Matcher m = Pattern.compile("<" + tag + ">(.*?)</" + tag + ">", Pattern.DOTALL).matcher(xml);
        return m.find() ? m.group(1).trim() : "";
    }

    private synchronized String answer(String method, String request) {
        Member member = null;
        for (Member candidate : members.values()) {
            if (candidate.mobile.equals(field(request, "MOBILENO")) && candidate.smsPwd.equals(field(request, "SMSPWD"))) {
                member = candidate;
            }
        }
        if (member == null) {
            return reply(1, "Invalid login details");
        }
        switch (method) {
            case "ValidateOTP":
                return member.loginOtp.equals(field(request, "OTP")) ? reply(0, "OTP verified") : reply(1, "Invalid OTP");
            case "MemberKYCUpload":
                return uploadKyc(member, request);
            case "MobileRecharge":
                return recharge(member, request);
            case "GetRechargeStatus":
                if (member.recharges.isEmpty()) {
                    return reply(1, "No recharges found");
                }
                List<Map<String, Object>> recent = new ArrayList<>(member.recharges);
                java.util.Collections.reverse(recent);
                return reply(0, recent.subList(0, Math.min(10, recent.size())));
            case "GetMplanCircleList":
                List<Map<String, Object>> circles = new ArrayList<>();
                for (String circle : CIRCLES) {
                    circles.add(object("CIRNM", circle));
                }
                return reply(0, circles);
            case "MobileOperatorCheck": {
                String number = field(request, "MOBNO");
                String operator = operatorOf(number);
                if (operator == null) {
                    return reply(1, "Operator not found for " + number);
                }
                return reply(0, object("OPER", operator, "CIRC", CIRCLES[(number.charAt(2) - '0') % CIRCLES.length]));
            }
            case "GetPrepaidROffer_Dynamic": {
                String operator = operatorOf(field(request, "MOBILE"));
                if (operator == null) {
                    return reply(1, "No offers for this number");
                }
                List<Map<String, Object>> offers = new ArrayList<>();
                for (String[] offer : OFFERS.get(operator)) {
                    offers.add(object("RS", offer[0], "DESC", offer[1]));
                }
                return reply(0, offers);
            }
            case "GetSimplePlan":
                return simplePlans(field(request, "CIRCLE"));
            case "DPP_GetBankList":
                List<Map<String, Object>> banks = new ArrayList<>();
                for (Object[] bank : BANKS) {
                    banks.add(object("BANKID", bank[0], "BANKNAME", bank[1], "MASTERIFSC", bank[2], "ACCVERIFY", bank[3]));
                }
                return reply(0, banks);
            default:
                return moneyTransfer(method, request);
        }
    }

    private static String operatorOf(String number) {
        return number.matches("[0-9]{10}") ? SERIES.get(number.substring(0, 2)) : null;
    }

    private String uploadKyc(Member member, String request) {
        Member subject = members.get(field(request, "MEMBERID"));
        if (subject == null || !(subject == member || subject.parentId.equals(member.id))) {
            return reply(1, "Invalid member");
        }
        if (field(request, "PANNO").isEmpty()) {
            return reply(1, "PAN number is required");
        }
        Map<String, String> documents = new HashMap<>();
        for (String prefix : new String[]{"PAN", "AADHAAR", "DL", "VOTER", "GST"}) {
            for (String part : new String[]{"NO", "IMG", "EXT"}) {
                documents.put(prefix + part, field(request, prefix + part));
            }
        }
        kyc.put(subject.id, documents);
        StringBuilder received = new StringBuilder();
        for (String prefix : new String[]{"PAN", "AADHAAR", "DL", "VOTER", "GST"}) {
            if (!documents.get(prefix + "NO").isEmpty()) {
                received.append(received.length() > 0 ? ", " : "").append(prefix);
                if (!documents.get(prefix + "IMG").isEmpty()) {
                    received.append(" with ").append(documents.get(prefix + "EXT")).append(" image");
                }
            }
        }
        return reply(0, "KYC details received for " + subject.name + " (" + subject.id + "): " + received);
    }

    private String recharge(Member member, String request) {
        String number = field(request, "CUSTNO");
        String operator = field(request, "OPCODE");
        double amount;
        try {
            amount = Double.parseDouble(field(request, "AMT"));
        } catch (NumberFormatException e) {
            amount = 0;
        }
        if (!OPERATOR_CODES.contains(operator)) {
            return reply(1, "Invalid operator");
        }
        if (!number.matches("[0-9]{10}") || amount <= 0) {
            return reply(1, "Invalid number or amount");
        }
        if (amount > member.balance) {
            return reply(1, String.format("Insufficient balance: Rs. %.2f", member.balance));
        }
        member.balance -= amount;
        member.recharges.add(object("OPR", operator, "CUSTNO", number, "AMT", String.format("%.2f", amount), "STATUS", "SUCCESS"));
        String mode = field(request, "RMODE").isEmpty() ? "" : " in mode " + field(request, "RMODE");
        return reply(0, String.format("Recharge of Rs. %.2f to %s%s is successful. Balance Rs. %.2f", amount, number, mode, member.balance));
    }

    private static String simplePlans(String circle) {
        if (!Arrays.asList(CIRCLES).contains(circle)) {
            return reply(1, "No plans for circle " + circle);
        }
        StringBuilder html = new StringBuilder("<html><body><h3>Plans for " + circle + ", 18% GST included</h3><table>");
        for (Map.Entry<String, String[][]> operator : OFFERS.entrySet()) {
            for (String[] plan : operator.getValue()) {
                html.append("<tr><td>").append(operator.getKey()).append("</td><td>Rs. ").append(plan[0])
                        .append("</td><td>").append(plan[1]).append("</td></tr>");
            }
        }
        html.append("</table></body></html>");
        return reply(0, Base64.getEncoder().encodeToString(html.toString().getBytes(StandardCharsets.UTF_8)));
    }

    private String moneyTransfer(String method, String request) {
        String sender = field(request, "CUSTMOBILE");
        List<Map<String, Object>> list = beneficiaries.get(sender);
        if (list == null) {
            return reply(1, "Sender " + sender + " is not registered");
        }
        String accountNo = field(request, "ACNO");
        Account account = accounts.get(accountNo);
        switch (method) {
            case "DPP_VerifyBeneficiary":
                if (account == null || account.bankId != Integer.parseInt(field(request, "BANKID"))) {
                    return reply(1, "Account " + accountNo + " not found");
                }
                verifiedAccounts.add(sender + "/" + accountNo);
                Map<String, Object> verified = object("STCODE", 0, "STMSG", "Account verified", "RNM", account.holder);
                return json(object("MRRESP", verified));
            case "DPP_AddBeneficiary": {
                if (!field(request, "RMNO").matches("[0-9]{10}") || field(request, "RNM").isEmpty()) {
                    return reply(1, "Invalid beneficiary details");
                }
                String bankName = "";
                for (Object[] bank : BANKS) {
                    if (String.valueOf(bank[0]).equals(field(request, "BANKID"))) {
                        bankName = (String) bank[1];
                    }
                }
                boolean isVerified = verifiedAccounts.contains(sender + "/" + accountNo);
                Map<String, Object> beneficiary = object("RNO", "", "RID", "", "RNM", field(request, "RNM"),
                        "RMNO", field(request, "RMNO"), "RBNM", bankName, "RIFSC", field(request, "IFSC"),
                        "RACNO", accountNo, "ASTATUS", isVerified ? 1 : 0);
                if (isVerified) {
                    return addBeneficiary(list, beneficiary);
                }
                String reference = "R" + (nextReference++);
                String otp = newOtp();
                pending.put(reference, new Pending(sender, beneficiary, otp));
                return json(object("MRRESP", object("STCODE", 0, "STMSG", "OTP sent to " + sender,
                        "OTPREQ", 1, "RNO", reference, "OTP", otp)));
            }
            case "DPP_SubmitABOTP": {
                Pending waiting = pending.get(field(request, "RNO"));
                if (waiting == null || !waiting.sender.equals(sender) || !waiting.otp.equals(field(request, "OTP"))) {
                    return reply(1, "Invalid OTP");
                }
                pending.remove(field(request, "RNO"));
                return addBeneficiary(list, waiting.beneficiary);
            }
            case "DPP_ResendROTP": {
                Pending waiting = pending.get(field(request, "RNO"));
                if (waiting == null || !waiting.sender.equals(sender)) {
                    return reply(1, "Invalid reference");
                }
                waiting.otp = newOtp();
                return reply(0, "New OTP " + waiting.otp + " sent to " + sender);
            }
            default:
                return reply(1, "Unknown operation " + method);
        }
    }

    private String addBeneficiary(List<Map<String, Object>> list, Map<String, Object> beneficiary) {
        beneficiary.put("RNO", String.valueOf(list.size() + 1));
        beneficiary.put("RID", "B" + (1000 + list.size() + 1));
        list.add(beneficiary);
        return json(object("MRRESP", object("STCODE", 0, "OTPREQ", 0, "STMSG", list)));
    }

    private String newOtp() {
        return String.valueOf(100000 + random.nextInt(900000));
    }

    private static Map<String, Object> object(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String reply(int code, Object message) {
        return json(object("MRRESP", object("STCODE", code, "STMSG", message)));
    }

    private static String json(Object value) {
        if (value instanceof Map) {
            StringBuilder out = new StringBuilder("{");
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey())).append(":").append(json(entry.getValue()));
            }
            return out.append("}").toString();
        }
        if (value instanceof List) {
            StringBuilder out = new StringBuilder("[");
            for (Object item : (List<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append("]").toString();
        }
        if (value instanceof Number) {
            return value.toString();
        }
        return "\"" + value.toString().replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
