/*
 * Exposes OssService over HTTP for the Feign client. Each handler calls the service overload that
 * takes no bucket and wraps the answer in a success Result. handleException turns any exception a
 * handler throws into a fail Result, so callers see failures as code 500 inside the response body.
 * Service DTOs are mapped to Feign response types with BeanUtils.copyProperties, which matches
 * properties by name.
 */
package com.yd.oss.service.controller;

import com.yd.common.result.Result;
import com.yd.oss.feign.response.ApiFileMetadataResponse;
import com.yd.oss.feign.response.ApiUploadResponse;
import com.yd.oss.service.service.OssService;

import java.io.IOException;
import java.io.InputStream;
import java.time.Duration;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * OSS文件服务接口，供 {@link com.yd.oss.feign.client.ApiOssFeignClient} 调用
 */
@RestController
public class OssController {

    private static final Logger log = LoggerFactory.getLogger(OssController.class);

    @Autowired
    private OssService ossService;

    @PostMapping("/upload")
    public Result<ApiUploadResponse> uploadFile(@RequestParam("file") MultipartFile file) throws IOException {
        // Uploads as operator "system" under the original file name, then asks for the upload
        // result with a one-hour (3600 s) signed URL. Its fields are copied into the response, so
        // any property missing on either side stays null.
        String fileKey = ossService.uploadFile(file.getInputStream(), file.getOriginalFilename(), "system");
        ApiUploadResponse response = new ApiUploadResponse();
        BeanUtils.copyProperties(ossService.getUploadResult(fileKey, Duration.ofSeconds(3600)), response);
        return Result.success(response);
    }

    @GetMapping("/download")
    public Result<byte[]> downloadFile(@RequestParam("fileKey") String fileKey) throws IOException {
        // Reads the whole object into memory. Jackson serialises the byte[] as a Base64 string,
        // which is why callers decode data themselves. try-with-resources closes the stream even
        // when reading fails.
        try (InputStream inputStream = ossService.downloadFile(fileKey)) {
            return Result.success(inputStream.readAllBytes());
        }
    }

    @DeleteMapping("/delete")
    public Result<Boolean> deleteFile(@RequestParam("fileKey") String fileKey) {
        // Deletes as operator "system" and returns the service's boolean as data.
        return Result.success(ossService.deleteFile(fileKey, "system"));
    }

    @GetMapping("/url")
    public Result<String> getFileUrl(@RequestParam("fileKey") String fileKey,
                                     @RequestParam(value = "expiry", defaultValue = "3600") Long expiry) {
        return Result.success(ossService.getFileUrl(fileKey, Duration.ofSeconds(expiry)));
    }

    @PostMapping("/switch-provider")
    public Result<Boolean> switchProvider(@RequestParam("providerName") String providerName) {
        // Answers true only after switchProvider returns; an unknown name throws instead, and
        // handleException turns that into a fail Result.
        ossService.switchProvider(providerName);
        return Result.success(true);
    }

    @GetMapping("/exists")
    public Result<Boolean> doesFileExist(@RequestParam("fileKey") String fileKey) {
        return Result.success(ossService.doesFileExist(fileKey));
    }

    @GetMapping("/metadata")
    public Result<ApiFileMetadataResponse> getFileMetadata(@RequestParam("fileKey") String fileKey) {
        ApiFileMetadataResponse response = new ApiFileMetadataResponse();
        BeanUtils.copyProperties(ossService.getFileMetadata(fileKey), response);
        return Result.success(response);
    }

    /** 服务异常时返回失败结果 */
    @ExceptionHandler(Exception.class)
    public Result<Void> handleException(Exception e) {
        // Logs only the message at warn level, without a stack trace, and echoes it to the caller.
        // An exception with no message gives a fail Result whose msg is null.
        log.warn("OSS接口调用失败: {}", e.getMessage());
        return Result.fail(e.getMessage());
    }
}
