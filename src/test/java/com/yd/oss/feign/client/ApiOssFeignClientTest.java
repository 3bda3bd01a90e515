/*
 * End-to-end tests that run the real OSS web service on port 18080 and call it through
 * ApiOssFeignClient; discovery points the client's service id back at that port. Object storage is
 * the OssStub server, started before all tests. Each test uploads its own file. The fallback test
 * is ordered last because it stops the web server and dirties the context, and unannotated tests
 * run before Integer.MAX_VALUE.
 */
package com.yd.oss.feign.client;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yd.common.result.Result;
import com.yd.oss.OssStubProcess;
import com.yd.oss.feign.response.ApiFileMetadataResponse;
import com.yd.oss.feign.response.ApiUploadResponse;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HexFormat;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.boot.web.servlet.context.ServletWebServerApplicationContext;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.annotation.DirtiesContext;

/**
 * 通过 ApiOssFeignClient 调用运行中的OSS服务接口（OSS替身 + H2）
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.DEFINED_PORT, properties = {
        "server.port=18080",
        "spring.cloud.discovery.client.simple.instances.yd-user-api[0].uri=http://localhost:18080",
        "feign.circuitbreaker.enabled=true",
        "resilience4j.timelimiter.configs.default.timeout-duration=30s"})
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApiOssFeignClientTest {

    // Twelve ASCII bytes, so DATA.length is both the character count and the expected fileSize.
    private static final byte[] DATA = "hello yd oss".getBytes(StandardCharsets.UTF_8);

    // Registers the Feign client inside the test context, where the controller in the same context
    // answers its calls.
    @TestConfiguration
    @EnableFeignClients(clients = ApiOssFeignClient.class)
    static class FeignConfig {
    }

    @Autowired
    private ApiOssFeignClient client;

    @BeforeAll
    static void startStub() throws Exception {
        OssStubProcess.start();
    }

    private ApiUploadResponse upload(String fileName) {
        // Fails the calling test with the server's msg when the upload does not succeed, so the
        // assertions that follow never see null data.
        Result<ApiUploadResponse> result = client.uploadFile(new MockMultipartFile("file", fileName, "text/plain", DATA));
        assertEquals(Result.SUCCESS, result.getCode(), result.getMsg());
        return result.getData();
    }

    @Test
    void uploadAnswersFileInfo() {
        ApiUploadResponse response = upload("readme.txt");
        // The key must be three numeric folders of 4, 2 and 2 digits, then 32 lowercase hex
        // characters, then the original extension, for example ".txt" for readme.txt.
        assertTrue(response.getFileKey().matches("\\d{4}/\\d{2}/\\d{2}/[0-9a-f]{32}\\.txt"), response.getFileKey());
        // The plain URL joins endpoint, bucket and key with slashes; the signed accessUrl is the
        // same URL plus a query string.
        assertEquals("http://localhost:9000/yd-oss/" + response.getFileKey(), response.getUrl());
        assertTrue(response.getAccessUrl().startsWith(response.getUrl() + "?"));
        assertEquals(DATA.length, response.getFileSize());
        assertEquals("txt", response.getFileType());
        assertEquals("readme.txt", response.getOriginalName());
        assertNotNull(response.getUploadTime());
    }

    @Test
    void downloadAnswersBytes() {
        Result result = client.downloadFile(upload("a.txt").getFileKey());
        // data arrives as a Base64 string because Jackson encodes the byte[]. The raw Result type
        // leaves data as Object, hence the cast.
        assertArrayEquals(DATA, Base64.getDecoder().decode((String) result.getData()));
        // A missing key makes the service throw, and the controller answers with a fail Result
        // rather than an HTTP error.
        assertEquals(Result.FAIL, client.downloadFile("2026/01/01/missing.txt").getCode());
    }

    @Test
    void deleteThenFileIsGone() {
        String fileKey = upload("b.txt").getFileKey();
        assertTrue(client.deleteFile(fileKey).getData());
        assertFalse(client.doesFileExist(fileKey).getData());
    }

    @Test
    void urlFetchesFile() throws Exception {
        // The 60 s signed URL is fetched directly with java.net.URL, bypassing the service, to
        // show the storage server serves it.
        String url = client.getFileUrl(upload("c.txt").getFileKey(), 60L).getData();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(DATA, in.readAllBytes());
        }
    }

    @Test
    void existsForKnownAndUnknownKey() {
        assertTrue(client.doesFileExist(upload("d.txt").getFileKey()).getData());
        assertFalse(client.doesFileExist("2026/01/01/missing.txt").getData());
    }

    @Test
    void metadataAnswersSizeTypeAndEtag() throws Exception {
        ApiFileMetadataResponse metadata = client.getFileMetadata(upload("e.txt").getFileKey()).getData();
        assertEquals(DATA.length, metadata.getFileSize());
        assertEquals("text/plain", metadata.getContentType());
        // The stub reports the MD5 as uppercase hex, so the etag is lowercased before it is
        // compared with HexFormat's lowercase digest.
        assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(DATA)), metadata.getEtag().toLowerCase());
    }

    @Test
    void switchProviderSendsUploadsToOtherBucket() {
        // The finally block restores the aliyun provider even if an assertion fails, so other
        // tests keep uploading to the default bucket.
        try {
            assertTrue(client.switchProvider("aliyun-backup").getData());
            assertTrue(upload("f.txt").getUrl().startsWith("http://localhost:9000/yd-oss-backup/"));
            // An unknown provider name reaches the client as a FAIL code through the controller's
            // exception handler.
            assertEquals(Result.FAIL, client.switchProvider("unknown").getCode());
        } finally {
            client.switchProvider("aliyun");
        }
    }

    @Test
    @Order(Integer.MAX_VALUE)
    @DirtiesContext
    void unreachableServiceAnswersFallback(@Autowired ServletWebServerApplicationContext context) {
        // Stopping the embedded server makes the next Feign call fail to connect, so the fallback
        // factory answers. @DirtiesContext discards the broken context after this test.
        context.getWebServer().stop();
        Result<Boolean> result = client.doesFileExist("any");
        assertEquals(Result.FAIL, result.getCode());
        assertTrue(result.getMsg().startsWith("OSS服务不可用"), result.getMsg());
    }
}
