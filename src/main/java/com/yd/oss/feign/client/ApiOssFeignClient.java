package com.yd.oss.feign.client;

import com.yd.common.result.Result;
import com.yd.oss.feign.fallback.ApiOssFeignFallbackFactory;
import com.yd.oss.feign.response.ApiFileMetadataResponse;
import com.yd.oss.feign.response.ApiUploadResponse;

import org.springframework.cloud.openfeign.FeignClient;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.multipart.MultipartFile;

/**
 * OSS服务Feign客户端接口
 * 
 * <p>提供对OSS文件存储功能的微服务调用客户端，封装了所有HTTP请求细节。</p>
 * <p>此接口通过@FeignClient注解声明为Feign客户端，简化了微服务间的HTTP调用。</p>
 * 
 * <p>提供的功能包括：</p>
 * <ul>
 *   <li>文件上传：支持上传文件到OSS存储</li>
 *   <li>文件下载：支持从OSS下载文件内容</li>
 *   <li>文件删除：支持删除OSS中的文件</li>
 *   <li>URL获取：获取文件的访问URL</li>
 *   <li>服务商切换：切换OSS服务商</li>
 *   <li>存在性检查：检查文件是否在OSS中存在</li>
 *   <li>元数据获取：获取文件的元数据信息</li>
 * </ul>
 * 
 * <p>配置说明：</p>
 * <ul>
 *   <li>name: 被调用微服务注册的服务名</li>
 *   <li>fallbackFactory: 服务调用失败时的处理类，用于熔断和降级</li>
 * </ul>
 */
@FeignClient(name = "yd-user-api", fallbackFactory = ApiOssFeignFallbackFactory.class)
public interface ApiOssFeignClient {

    /**
     * 上传文件到OSS
     * 
     * @param file 上传的文件
     * @return 上传结果
     */
    @PostMapping(value = "/upload", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    Result<ApiUploadResponse> uploadFile(@RequestPart("file") MultipartFile file);

    /**
     * 下载文件
     * 
     * @param fileKey 文件标识
     * @return 下载结果
     */
    @GetMapping("/download")
    Result downloadFile(@RequestParam("fileKey") String fileKey);

    /**
     * 删除文件
     * 
     * @param fileKey 文件标识
     * @return 删除结果
     */
    @DeleteMapping("/delete")
    Result<Boolean> deleteFile(@RequestParam("fileKey") String fileKey);

    /**
     * 获取文件URL
     * 
     * @param fileKey    文件标识
     * @param expiry     过期时间
     * @return 文件URL
     */
    @GetMapping("/url")
    Result<String> getFileUrl(@RequestParam("fileKey") String fileKey, @RequestParam(value = "expiry", defaultValue = "3600") Long expiry);

    /**
     * 切换OSS服务商
     * 
     * @param providerName 服务商名称
     * @return 切换结果
     */
    @PostMapping("/switch-provider")
    Result<Boolean> switchProvider(@RequestParam("providerName") String providerName);

    /**
     * 检查文件是否存在
     * 
     * @param fileKey    文件标识
     * @return 文件是否存在
     */
    @GetMapping("/exists")
    Result<Boolean> doesFileExist(@RequestParam("fileKey") String fileKey);

    /**
     * 获取文件元数据
     * 
     * @param fileKey    文件标识
     * @return 文件元数据
     */
    @GetMapping("/metadata")
    Result<ApiFileMetadataResponse> getFileMetadata(@RequestParam("fileKey") String fileKey);

}
