/*
 * Sends parameters to a payment platform over HttpURLConnection in two encodings and shares one
 * private post for both. postForm URL-encodes the body and returns the reply decoded as UTF-8,
 * while postXmlForXml parses the reply and flattens the root's child elements into a map. Both
 * send UTF-8 bodies and rethrow I/O or parse failures as RuntimeException naming the URL.
 */
package com.yn.bbc.server.payment.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.lang3.StringEscapeUtils;
import org.springframework.util.StreamUtils;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 支付平台的http请求，null值的参数不发送
 */
public class HttpClientUtils {

    /**
     * 以表单形式post参数，返回应答内容
     * @param url
     * @param params
     * @return
     */
    public static String postForm(String url, Map<String, Object> params) {
        // Pairs follow the map's iteration order: a LinkedHashMap keeps the caller's order, and a
        // HashMap does not.
        StringBuilder form = new StringBuilder();
        try {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (null != entry.getValue()) {
                    // Example: {a=1, b=null, c="x y"} becomes a=1&c=x+y, because URLEncoder turns
                    // a space into + and & goes only before the second and later pairs.
                    form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "utf-8"))
                            .append("=").append(URLEncoder.encode(entry.getValue().toString(), "utf-8"));
                }
            }
            byte[] body = post(url, "application/x-www-form-urlencoded; charset=utf-8", form.toString());
            return new String(body, StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new RuntimeException("请求" + url + "出错", e);
        }
    }

    /**
     * 以<xml><key>value</key>...</xml>形式post参数，返回应答xml的各元素
     * @param url
     * @param params
     * @return Map<elementName,text>
     */
    public static Map<String, Object> postXmlForXml(String url, Map<String, Object> params) {
        // Keys become tag names without escaping, so they must already be valid XML names; values
        // pass through escapeXml10, so a&b is sent as a&amp;b.
        StringBuilder xml = new StringBuilder("<xml>");
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (null != entry.getValue()) {
                xml.append("<").append(entry.getKey()).append(">")
                        .append(StringEscapeUtils.escapeXml10(entry.getValue().toString()))
                        .append("</").append(entry.getKey()).append(">");
            }
        }
        xml.append("</xml>");
        try {
            byte[] body = post(url, "text/xml; charset=utf-8", xml.toString());
            // Only direct children of the root are read; a nested element's getTextContent joins
            // the text of all its descendants.
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new ByteArrayInputStream(body)).getDocumentElement().getChildNodes();
            Map<String, Object> result = new HashMap<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                // Text and whitespace nodes between elements are skipped, and a repeated element
                // name keeps only its last value.
                if (nodes.item(i).getNodeType() == Node.ELEMENT_NODE) {
                    result.put(nodes.item(i).getNodeName(), nodes.item(i).getTextContent());
                }
            }
            return result;
        } catch (Exception e) {
            throw new RuntimeException("请求" + url + "出错", e);
        }
    }

    /**
     * A reply status of 400 or above makes getInputStream throw IOException, so callers get an
     * exception and never the error body.
     */
    private static byte[] post(String url, String contentType, String content) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", contentType);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return StreamUtils.copyToByteArray(in);
        } finally {
            // disconnect runs even when reading the reply fails.
            connection.disconnect();
        }
    }
}
