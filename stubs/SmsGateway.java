// Stand-in SMS gateway for the Aliyun Dysms and Alidayu TOP services, which can't be reached here.
// Run: java stubs/SmsGateway.java [port, 18089]. It takes TOP calls posted to it, and Aliyun SDK
// requests sent to it as an HTTP proxy (HTTP_PROXY=http://127.0.0.1:<port>), prints each number and
// code, and answers success for a mobile number of 11 digits starting with 1, an error otherwise.
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmsGateway {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> params = new HashMap<>();
            for (String pair : (query + "&" + body).split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    params.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
                }
            }
            boolean top = params.containsKey("rec_num");
            String mobile = params.get(top ? "rec_num" : "PhoneNumbers");
            Matcher code = Pattern.compile("\\d+").matcher(params.getOrDefault(top ? "sms_param" : "TemplateParam", ""));
            System.out.println("SMS to " + mobile + ": " + (code.find() ? code.group() : "no code"));
            boolean valid = mobile != null && mobile.matches("1\\d{10}");
            String answer;
            if (top) {
                answer = valid ? "{\"alibaba_aliqin_fc_sms_num_send_response\":{\"result\":{\"err_code\":\"0\",\"success\":true}}}"
                        : "{\"error_response\":{\"code\":15,\"msg\":\"Remote service error\",\"sub_code\":\"isv.MOBILE_NUMBER_ILLEGAL\"}}";
            } else {
                answer = "{\"RequestId\":\"" + UUID.randomUUID() + "\",\"Code\":\"" + (valid ? "OK\",\"Message\":\"OK\",\"BizId\":\"" + System.nanoTime()
                        : "isv.MOBILE_NUMBER_ILLEGAL\",\"Message\":\"invalid mobile number") + "\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        System.out.println("SMS gateway listening on 127.0.0.1:" + port);
    }
}
