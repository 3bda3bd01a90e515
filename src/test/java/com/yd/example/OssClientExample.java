/*
 * Standalone client that starts a non-web Spring context holding only the Feign client and its
 * fallback factory. It then runs every OSS call once against a service expected on localhost:8080
 * and prints each Result. The file key from the upload feeds all later calls, and the run ends
 * with a switch to the provider named aliyun.
 */
package com.yd.example;

import com.yd.common.result.Result;
import com.yd.oss.feign.client.ApiOssFeignClient;
import com.yd.oss.feign.fallback.ApiOssFeignFallbackFactory;
import com.yd.oss.feign.response.ApiUploadResponse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.springframework.boot.WebApplicationType;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.cloud.openfeign.EnableFeignClients;
import org.springframework.context.annotation.Import;
import org.springframework.mock.web.MockMultipartFile;

/**
 * 示例：调用方服务通过 {@link ApiOssFeignClient} 调用OSS文件服务
 *
 * <p>用法：mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=com.yd.example.OssClientExample -Dexec.args=文件路径</p>
 */
@SpringBootApplication(exclude = DataSourceAutoConfiguration.class)
@EnableFeignClients(clients = ApiOssFeignClient.class)
@Import(ApiOssFeignFallbackFactory.class)
public class OssClientExample {

    public static void main(String[] args) throws Exception {
        // The simple discovery entry maps the service id yd-user-api to the local URL, so the
        // client resolves without a registry. Enabling the circuit breaker routes failures to the
        // fallback factory, and the 30 s time limit gives uploads room before a timeout triggers
        // it.
        ApiOssFeignClient client = new SpringApplicationBuilder(OssClientExample.class)
                .web(WebApplicationType.NONE)
                .properties("spring.cloud.discovery.client.simple.instances.yd-user-api[0].uri=http://localhost:8080",
                        "feign.circuitbreaker.enabled=true",
                        "resilience4j.timelimiter.configs.default.timeout-duration=30s")
                .run(args).getBean(ApiOssFeignClient.class);
        // args[0] must be a file path; with no arguments this throws
        // ArrayIndexOutOfBoundsException.
        Path path = Path.of(args[0]);
        Result<ApiUploadResponse> upload = client.uploadFile(new MockMultipartFile("file",
                path.getFileName().toString(), null, Files.readAllBytes(path)));
        System.out.println("upload:   " + upload);
        // When the upload fails, data is null and "unknown" is used instead, so the later calls
        // still run and print their own fail Results.
        String fileKey = upload.getData() == null ? "unknown" : upload.getData().getFileKey();
        System.out.println("download: " + client.downloadFile(fileKey));
        System.out.println("url:      " + client.getFileUrl(fileKey, 600L));
        System.out.println("exists:   " + client.doesFileExist(fileKey));
        System.out.println("metadata: " + client.getFileMetadata(fileKey));
        System.out.println("delete:   " + client.deleteFile(fileKey));
        System.out.println("switch:   " + client.switchProvider("aliyun"));
        System.exit(0);
    }
}
