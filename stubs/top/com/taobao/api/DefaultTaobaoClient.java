// Replacement for the TOP SDK (served by no registry): posts the request's parameters as a form to
// the server URL and gives back the answer's body. It does not sign requests, so the secret is unused.
package com.taobao.api;

import com.taobao.api.request.AlibabaAliqinFcSmsNumSendRequest;
import com.taobao.api.response.AlibabaAliqinFcSmsNumSendResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

public class DefaultTaobaoClient implements TaobaoClient {
    private final String serverUrl;
    private final String appKey;

    public DefaultTaobaoClient(String serverUrl, String appKey, String secret) {
        this.serverUrl = serverUrl;
        this.appKey = appKey;
    }

    /**
     * Takes only this one request type and fixes the method name, while the TOP SDK's execute is
     * generic over request types and reads the method from each request.
     */
    @Override
    public AlibabaAliqinFcSmsNumSendResponse execute(AlibabaAliqinFcSmsNumSendRequest request) throws ApiException {
        Map<String, String> params = new TreeMap<>(request.getTextParams());
        params.put("method", "alibaba.aliqin.fc.sms.num.send");
        params.put("app_key", appKey);
        params.put("format", "json");
        String form = params.entrySet().stream().filter(e -> e.getValue() != null)
                .map(e -> e.getKey() + "=" + URLEncoder.encode(e.getValue(), StandardCharsets.UTF_8))
                .collect(Collectors.joining("&"));
        HttpRequest post = HttpRequest.newBuilder(URI.create(serverUrl))
                .header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(form)).build();
        try {
            return new AlibabaAliqinFcSmsNumSendResponse(HttpClient.newHttpClient().send(post, HttpResponse.BodyHandlers.ofString()).body());
        } catch (IOException | InterruptedException e) {
            throw new ApiException(e);
        }
    }
}
