/*
 * Supplies the Feign client that Spring Cloud uses when a call to the OSS service fails. create
 * logs the cause once and returns an anonymous client whose every method answers a fail Result
 * instead of throwing. Each message joins a Chinese action label with the cause's message, so
 * callers can tell from Result.msg alone which call failed and why.
 */
package com.yd.oss.feign.fallback;

import com.yd.common.result.Result;
import com.yd.oss.feign.client.ApiOssFeignClient;
import com.yd.oss.feign.response.ApiFileMetadataResponse;
import com.yd.oss.feign.response.ApiUploadResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cloud.openfeign.FallbackFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.multipart.MultipartFile;

/**
 * OSS服务Feign客户端降级工厂
 *
 * <p>OSS服务不可用时，每个调用都返回说明调用名称和原因的失败结果，而不是抛出异常。</p>
 */
@Component
public class ApiOssFeignFallbackFactory implements FallbackFactory<ApiOssFeignClient> {

    private static final Logger log = LoggerFactory.getLogger(ApiOssFeignFallbackFactory.class);

    @Override
    public ApiOssFeignClient create(Throwable cause) {
        log.error("OSS服务调用失败，执行降级处理", cause);
        return new ApiOssFeignClient() {

            // Shared by all seven methods; the generic T lets one helper satisfy each return type.
            // It reads the captured cause, so a cause with no message yields text ending in "null"
            // through string concatenation.
            private <T> Result<T> fail(String action) {
                return Result.fail("OSS服务不可用，" + action + "失败: " + cause.getMessage());
            }

            @Override
            public Result<ApiUploadResponse> uploadFile(MultipartFile file) {
                return fail("上传文件");
            }

            @Override
            public Result downloadFile(String fileKey) {
                return fail("下载文件");
            }

            @Override
            public Result<Boolean> deleteFile(String fileKey) {
                return fail("删除文件");
            }

            @Override
            public Result<String> getFileUrl(String fileKey, Long expiry) {
                return fail("获取文件URL");
            }

            @Override
            public Result<Boolean> switchProvider(String providerName) {
                return fail("切换OSS服务商");
            }

            @Override
            public Result<Boolean> doesFileExist(String fileKey) {
                return fail("检查文件是否存在");
            }

            @Override
            public Result<ApiFileMetadataResponse> getFileMetadata(String fileKey) {
                return fail("获取文件元数据");
            }
        };
    }
}
