/*
 * Stores files in Aliyun OSS through a single client and records each upload, download and delete
 * in the database via IOssFileService. One provider record from IOssProviderService supplies the
 * endpoint, credentials and default bucket, and the three mutable fields (client, provider,
 * default bucket) are set together in init and again on every provider switch. Every bucket-taking
 * method treats a blank bucket name as the current default bucket, and each short overload passes
 * that default in. Upload, download and delete write one success log inside the try block or one
 * failure log from the finally block. Remote failures are logged and rethrown as RuntimeException
 * rather than returned as false or null.
 */
package com.yd.oss.service.service.impl;

import com.aliyun.oss.OSS;
import com.aliyun.oss.OSSClientBuilder;
import com.aliyun.oss.model.OSSObject;
import com.aliyun.oss.model.ObjectMetadata;
import com.aliyun.oss.model.PutObjectRequest;
import com.yd.oss.service.dto.FileMetadata;
import com.yd.oss.service.dto.UploadResult;
import com.yd.oss.service.model.OssFile;
import com.yd.oss.service.model.OssOperationLog;
import com.yd.oss.service.model.OssProvider;
import com.yd.oss.service.service.IOssFileService;
import com.yd.oss.service.service.IOssProviderService;
import com.yd.oss.service.service.OssService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.UUID;

import javax.annotation.PostConstruct;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Service;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * 阿里云OSS存储服务实现类
 * 
 * <p>基于阿里云对象存储服务（OSS）的 {@link OssService} 具体实现。</p>
 * <p>此实现提供了 {@link OssService} 接口的所有功能。</p>
 * 
 * <p>主要功能特性：</p>
 * <ul>
 *   <li>与阿里云OSS服务集成</li>
 *   <li>支持生成预签名URL</li>
 *   <li>支持在多个OSS提供商之间切换</li>
 *   <li>自动在数据库表中跟踪文件元数据和操作日志</li>
 * </ul>
 * 
 * <p>提供商参数（来自 {@link OssProvider}）：</p>
 * <ul>
 *   <li>accessKey: 阿里云访问密钥ID</li>
 *   <li>secretKey: 阿里云访问密钥密钥</li>
 *   <li>endpoint: 阿里云OSS区域的OSS端点URL</li>
 *   <li>bucketName: 默认使用的存储空间（桶）名称</li>
 * </ul>
 * 
 * <p>使用示例：</p>
 * <pre>{@code
 * String fileKey = ossService.uploadFile(inputStream, "document.pdf", "user");
 * InputStream downloadStream = ossService.downloadFile(fileKey, ossService.getDefaultBucket());
 * boolean deleted = ossService.deleteFile(fileKey, "user");
 * }</pre>
 * 
 * <p>错误处理：</p>
 * <p>当阿里云OSS操作失败时，会抛出包含描述性消息的RuntimeException，可通过日志进行诊断。</p>
 * 
 * @see OssService
 * @see com.aliyun.oss.OSS
 */
@Service
@Primary
public class AliYunOssServiceImpl implements OssService {
    
    private static final Logger log = LoggerFactory.getLogger(AliYunOssServiceImpl.class);

    /**
     * Provides the default provider at startup and looks providers up by name or id when
     * switching.
     */
    @Autowired
    private IOssProviderService ossProviderService;
    
    /**
     * Persists file records and operation logs, and resolves a file key back to its stored record
     * for downloads, deletes and upload results.
     */
    @Autowired
    private IOssFileService ossFileService;

    /**
     * Created in init and replaced, after shutting down the old one, by switchToProvider; every
     * remote call goes through it.
     */
    private OSS ossClient;
    /**
     * Its providerBizId is stamped on each uploaded file record, so records follow whichever
     * provider was active at upload time.
     */
    private OssProvider currentProvider;
    /**
     * Initially the provider's bucket; setDefaultBucket can override it, but the next provider
     * switch resets it to the new provider's bucket.
     */
    private String defaultBucket;

    /**
     * Runs once after injection; an exception here is rethrown, which makes Spring fail bean
     * creation instead of leaving a service with a null client.
     */
    @PostConstruct
    public void init() {
        try {
            currentProvider = ossProviderService.getDefaultProvider();
            ossClient = createOssClient(currentProvider);
            defaultBucket = currentProvider.getBucketName();
            log.info("阿里云OSS客户端初始化成功，使用提供商: {}", currentProvider.getName());
        } catch (Exception e) {
            log.error("阿里云OSS客户端初始化失败", e);
            throw new RuntimeException("阿里云OSS客户端初始化失败", e);
        }
    }

    /**
     * Builds a client from the provider's endpoint, access key and secret key only; the bucket is
     * chosen per call.
     */
    private OSS createOssClient(OssProvider provider) {
        return new OSSClientBuilder().build(
                provider.getEndpoint(),
                provider.getAccessKey(),
                provider.getSecretKey());
    }

    /**
     * Reads, uploads, then saves the file record before the success log, so the log can take the
     * file's business id from the saved record; returns the generated key, not the original name.
     */
    @Override
    public String uploadFile(InputStream inputStream, String fileName, String bucketName, String uploadUser) {
        // Captured before any work so both the success and failure logs report the full elapsed
        // milliseconds as costTime.
        long startTime = System.currentTimeMillis();
        String operationResult = "success";
        String errorMessage = null;
        OssFile ossFile = null;
        
        try {
            // 读取输入流内容到字节数组
            byte[] fileData = readInputStreamToBytes(inputStream);
            // The whole stream is buffered first so the exact byte count is known for the
            // content-length header and the stored file size; large files are held entirely in
            // memory.
            long fileSize = fileData.length;
            // Wraps the buffered bytes in a fresh stream for the SDK, because the caller's stream
            // has already been read to its end.
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(fileData);
            
            // 生成文件键
            String fileKey = generateFileKey(fileName);
            
            // 确定存储桶
            String actualBucket = StringUtils.isNotBlank(bucketName) ? bucketName : defaultBucket;
            
            // 获取文件类型
            String fileType = getFileType(fileName);
            
            // 创建元数据
            ObjectMetadata metadata = new ObjectMetadata();
            // Content length set up front from the buffer; for an empty file it is 0.
            metadata.setContentLength(fileSize);
            metadata.setContentType(getContentType(fileType));
            
            // 上传文件
            PutObjectRequest putObjectRequest = new PutObjectRequest(actualBucket, fileKey, byteArrayInputStream, metadata);
            // If this throws, nothing has been saved yet, so the failure log falls back to the
            // business id "-1".
            ossClient.putObject(putObjectRequest);
            
            // 保存文件信息到数据库
            ossFile = new OssFile();
            ossFile.setFileKey(fileKey);
            ossFile.setOriginalName(fileName);
            ossFile.setFileSize(fileSize);
            ossFile.setFileType(fileType);
            ossFile.setProviderBizId(currentProvider.getProviderBizId());
            ossFile.setBucketName(actualBucket);
            ossFile.setUploadUser(uploadUser);
            
            // Saved only after the object exists remotely, so a failed put leaves no database
            // record.
            ossFileService.saveFileMetadata(ossFile);
            
            // The success log is written here inside the try; the finally block writes a log only
            // when operationResult was set to "failure" by the catch.
            OssOperationLog operationLog = new OssOperationLog();
            operationLog.setFileBizId(ossFile.getFileBizId());
            operationLog.setOperationType("upload");
            operationLog.setOperationUser(uploadUser);
            operationLog.setOperationResult(operationResult);
            operationLog.setErrorMessage(errorMessage);
            // Outside a web request this becomes "unknown" (see getClientIp), so uploads from
            // background jobs still log.
            operationLog.setClientIp(this.getClientIp());
            operationLog.setCostTime(System.currentTimeMillis() - startTime);
            ossFileService.saveOperationLog(operationLog);
            
            log.info("文件上传成功: {} -> {}/{}", fileName, actualBucket, fileKey);
            return fileKey;
            
        } catch (Exception e) {
            // Setting the flag here is what tells the finally block to write the failure log
            // before the wrapped exception propagates.
            operationResult = "failure";
            errorMessage = e.getMessage();
            log.error("阿里云OSS上传文件失败: {}", fileName, e);
            throw new RuntimeException("阿里云OSS上传文件失败: " + fileName, e);
        } finally {
            // 确保关闭输入流
            closeQuietly(inputStream);
            // The caller's stream has already been closed on the line above, on success and
            // failure alike, so callers must not reuse it afterwards.
            if ("failure".equals(operationResult)) {
                OssOperationLog operationLog = new OssOperationLog();
                if(ossFile != null){
                    operationLog.setFileBizId(ossFile.getFileBizId());
                }else {
                    // Used when the failure happened before the file record object was created,
                    // for example while reading the stream or during putObject.
                    operationLog.setFileBizId("-1");
                }
                operationLog.setOperationType("upload");
                operationLog.setOperationUser(uploadUser);
                operationLog.setOperationResult(operationResult);
                operationLog.setErrorMessage(errorMessage);
                operationLog.setClientIp(this.getClientIp());
                operationLog.setCostTime(System.currentTimeMillis() - startTime);
                ossFileService.saveOperationLog(operationLog);
            }
        }
    }

    /**
     * Passes the current default bucket, which the full overload also uses when the given name is
     * blank.
     */
    @Override
    public String uploadFile(InputStream inputStream, String fileName, String uploadUser) {
        return uploadFile(inputStream, fileName, defaultBucket, uploadUser);
    }

    /**
     * Looks up the stored record first, then fetches the object; the returned stream is the live
     * object content and must be closed by the caller.
     */
    @Override
    public InputStream downloadFile(String fileKey, String bucketName) {
        long startTime = System.currentTimeMillis();
        String operationResult = "success";
        String errorMessage = null;
        OssFile ossFile = null;
        // Kept outside the try so the catch can close the object when any later step, including
        // logging, throws.
        OSSObject ossObject = null;
        
        try {
            String actualBucket = StringUtils.isNotBlank(bucketName) ? bucketName : defaultBucket;
            ossFile = ossFileService.getFileByKey(fileKey);
            // Uses the caller's key directly against the chosen bucket; the bucket recorded on the
            // file record is not consulted here.
            ossObject = ossClient.getObject(actualBucket, fileKey);
            // Not read here; the bytes stream from OSS only as the caller consumes them.
            InputStream inputStream = ossObject.getObjectContent();
            
            // 记录操作日志
            OssOperationLog operationLog = new OssOperationLog();
            operationLog.setFileBizId(ossFile.getFileBizId());
            operationLog.setOperationType("download");
            // Downloads are always logged under the fixed user "system", since this method takes
            // no user argument.
            operationLog.setOperationUser("system");
            operationLog.setOperationResult(operationResult);
            operationLog.setErrorMessage(errorMessage);
            operationLog.setClientIp(this.getClientIp());
            operationLog.setCostTime(System.currentTimeMillis() - startTime);
            ossFileService.saveOperationLog(operationLog);
            
            log.info("文件下载成功: {}/{}", actualBucket, fileKey);
            return inputStream;
            
        } catch (Exception e) {
            operationResult = "failure";
            errorMessage = e.getMessage();
            // Released only on the failure path; on success ownership of the content stream passes
            // to the caller.
            closeQuietly(ossObject);
            log.error("阿里云OSS下载文件失败: {}", fileKey, e);
            throw new RuntimeException("阿里云OSS下载文件失败: " + fileKey, e);
        }finally {
            // Same failure-log pattern as upload, with "-1" when the key lookup itself failed
            // before ossFile was assigned.
            if ("failure".equals(operationResult)) {
                OssOperationLog operationLog = new OssOperationLog();
                if(ossFile != null){
                    operationLog.setFileBizId(ossFile.getFileBizId());
                }else {
                    operationLog.setFileBizId("-1");
                }
                operationLog.setOperationType("download");
                operationLog.setOperationUser("system");
                operationLog.setOperationResult(operationResult);
                operationLog.setErrorMessage(errorMessage);
                operationLog.setClientIp(this.getClientIp());
                operationLog.setCostTime(System.currentTimeMillis() - startTime);
                ossFileService.saveOperationLog(operationLog);
            }
        }
    }

    @Override
    public InputStream downloadFile(String fileKey) {
        return downloadFile(fileKey, defaultBucket);
    }

    /**
     * Order is lookup, remote delete, then soft-delete of the record; if the remote delete throws,
     * the record is not marked deleted.
     */
    @Override
    public boolean deleteFile(String fileKey, String bucketName,String operator) {
        long startTime = System.currentTimeMillis();
        String operationResult = "success";
        String errorMessage = null;
        OssFile ossFile = null;
        
        try {
            String actualBucket = StringUtils.isNotBlank(bucketName) ? bucketName : defaultBucket;
             ossFile = ossFileService.getFileByKey(fileKey);
            // The key is deleted in the resolved bucket, which may differ from the bucket stored
            // on the file record when the default was changed.
            ossClient.deleteObject(actualBucket, fileKey);
            // Marks the record by key rather than removing it, so later lookups by this key still
            // depend on how that service treats deleted records.
            ossFileService.markFileAsDeleted(fileKey);
            
            // 记录操作日志
            OssOperationLog operationLog = new OssOperationLog();
            operationLog.setFileBizId(ossFile.getFileBizId());
            operationLog.setOperationType("delete");
            operationLog.setOperationUser(operator);
            operationLog.setOperationResult(operationResult);
            operationLog.setErrorMessage(errorMessage);
            operationLog.setClientIp(this.getClientIp());
            operationLog.setCostTime(System.currentTimeMillis() - startTime);
            ossFileService.saveOperationLog(operationLog);
            
            log.info("文件删除成功: {}/{}", actualBucket, fileKey);
            // Only true is ever returned; every failure surfaces as a RuntimeException instead of
            // false.
            return true;
            
        } catch (Exception e) {
            operationResult = "failure";
            errorMessage = e.getMessage();
            log.error("阿里云OSS删除文件失败: {}", fileKey, e);
            throw new RuntimeException("阿里云OSS删除文件失败: " + fileKey, e);
        }finally {
            // The failure log carries the operator passed in, unlike downloads, which use
            // "system".
            if ("failure".equals(operationResult)) {
                OssOperationLog operationLog = new OssOperationLog();
                if(ossFile != null){
                    operationLog.setFileBizId(ossFile.getFileBizId());
                }else {
                    operationLog.setFileBizId("-1");
                }
                operationLog.setOperationType("delete");
                operationLog.setOperationUser( operator);
                operationLog.setOperationResult(operationResult);
                operationLog.setErrorMessage(errorMessage);
                operationLog.setClientIp(this.getClientIp());
                operationLog.setCostTime(System.currentTimeMillis() - startTime);
                ossFileService.saveOperationLog(operationLog);
            }
        }
    }

    @Override
    public boolean deleteFile(String fileKey,String operator) {
        return deleteFile(fileKey, defaultBucket, operator);
    }

    /**
     * Produces a signed GET URL without touching the database, so no operation log is written for
     * URL requests.
     */
    @Override
    public String getFileUrl(String fileKey, String bucketName, Duration expiration) {
        try {
            String actualBucket = StringUtils.isNotBlank(bucketName) ? bucketName : defaultBucket;
            // Absolute expiry is computed from now; for example a Duration of 3600 seconds gives
            // currentTimeMillis plus 3,600,000 ms.
            Date expirationDate = new Date(System.currentTimeMillis() + expiration.toMillis());
            
            // The SDK signs the request locally with the client's credentials; the returned URL
            // includes the signature in its query string.
            URL url = ossClient.generatePresignedUrl(actualBucket, fileKey, expirationDate);
            return url.toString();
            
        } catch (Exception e) {
            log.error("阿里云OSS获取文件URL失败: {}", fileKey, e);
            throw new RuntimeException("阿里云OSS获取文件URL失败: " + fileKey, e);
        }
    }

    @Override
    public String getFileUrl(String fileKey, Duration expiration) {
        return getFileUrl(fileKey, defaultBucket, expiration);
    }

    /**
     * Any SDK error is rethrown as an exception, so false means the bucket answered that the key
     * is absent.
     */
    @Override
    public boolean doesFileExist(String fileKey, String bucketName) {
        try {
            String actualBucket = StringUtils.isNotBlank(bucketName) ? bucketName : defaultBucket;
            // Asks OSS directly; the database record and its deleted flag are not consulted.
            return ossClient.doesObjectExist(actualBucket, fileKey);
        } catch (Exception e) {
            log.error("阿里云OSS检查文件存在失败: {}", fileKey, e);
            throw new RuntimeException("阿里云OSS检查文件存在失败: " + fileKey, e);
        }
    }

    @Override
    public boolean doesFileExist(String fileKey) {
        return doesFileExist(fileKey, defaultBucket);
    }

    /**
     * Reads only the object's headers from OSS, so no content is downloaded; maps size, content
     * type and ETag into a FileMetadata.
     */
    @Override
    public FileMetadata getFileMetadata(String fileKey, String bucketName) {
        try {
            String actualBucket = StringUtils.isNotBlank(bucketName) ? bucketName : defaultBucket;
            // The content type comes from what was stored at upload, so for files uploaded here it
            // is the value chosen by getContentType.
            ObjectMetadata objectMetadata = ossClient.getObjectMetadata(actualBucket, fileKey);
            
            FileMetadata metadata = new FileMetadata();
            metadata.setFileKey(fileKey);
            metadata.setFileSize(objectMetadata.getContentLength());
            metadata.setContentType(objectMetadata.getContentType());
            metadata.setEtag(objectMetadata.getETag());
            return metadata;
            
        } catch (Exception e) {
            log.error("阿里云OSS获取文件元数据失败: {}", fileKey, e);
            throw new RuntimeException("阿里云OSS获取文件元数据失败: " + fileKey, e);
        }
    }

    @Override
    public FileMetadata getFileMetadata(String fileKey) {
        return getFileMetadata(fileKey, defaultBucket);
    }

    /**
     * Resolves the provider by name, then rebuilds the client; any lookup or build error is
     * wrapped with the provider name.
     */
    @Override
    public void switchProvider(String providerName) {
        try {
            OssProvider provider = ossProviderService.getProviderByName(providerName);
            switchToProvider(provider);
            log.info("已切换到OSS提供商: {}", providerName);
        } catch (Exception e) {
            log.error("切换OSS提供商失败: {}", providerName, e);
            throw new RuntimeException("切换OSS提供商失败: " + providerName, e);
        }
    }

    /**
     * Same as the name-based switch, keyed by provider id.
     */
    @Override
    public void switchProvider(Long providerId) {
        try {
            OssProvider provider = ossProviderService.getProviderById(providerId);
            switchToProvider(provider);
            log.info("已切换到OSS提供商ID: {}", providerId);
        } catch (Exception e) {
            log.error("切换OSS提供商失败: {}", providerId, e);
            throw new RuntimeException("切换OSS提供商失败: " + providerId, e);
        }
    }

    /**
     * Swaps the shared client, provider and default bucket together; calls made after this use the
     * new provider and its bucket.
     */
    private void switchToProvider(OssProvider provider) {
        if (ossClient != null) {
            // The old client is shut down before the replacement is built, releasing its
            // connections.
            ossClient.shutdown();
        }
        
        // Assigned before the new client is built, so if createOssClient throws, currentProvider
        // already points to the new provider while ossClient still holds the shut-down client.
        currentProvider = provider;
        ossClient = createOssClient(provider);
        defaultBucket = provider.getBucketName();
    }

    @Override
    public OssProvider getCurrentProvider() {
        return currentProvider;
    }

    /**
     * Affects only calls that pass a blank bucket or use the short overloads, and lasts until the
     * next provider switch.
     */
    @Override
    public void setDefaultBucket(String bucketName) {
        this.defaultBucket  = bucketName;
        log.info("已设置默认存储桶: {}", bucketName);
    }

    @Override
    public String getDefaultBucket() {
        return defaultBucket;
    }

    /**
     * Combines the stored file record with a freshly signed URL: accessUrl is the signed link, url
     * is the same link with its query string removed.
     */
    @Override
    public UploadResult getUploadResult(String fileKey, Duration expiration) {
        try {
            OssFile file = ossFileService.getFileByKey(fileKey);
            // Signs against the bucket recorded for the file, so the URL stays correct even if the
            // default bucket has changed since upload.
            String accessUrl = getFileUrl(fileKey, file.getBucketName(), expiration);
            String[] parts = accessUrl.split("\\?");
            String url = parts[0]; // 获取问号前的部分
            UploadResult result = new UploadResult();
            result.setFileKey( fileKey);
            result.setAccessUrl(accessUrl);
            result.setUrl(url);
            result.setFileSize(file.getFileSize());
            result.setFileType(file.getFileType());
            result.setOriginalName(file.getOriginalName());
            result.setUploadTime(file.getUploadTime());
            return result;
        } catch (Exception e) {
            log.error("获取上传结果失败: {}", fileKey, e);
            throw new RuntimeException("获取上传结果失败: " + fileKey, e);
        }
    }

    // 工具方法
    private String generateFileKey(String originalFileName) {
        // The extension keeps its dot and is taken after the last dot, so "report.final.pdf"
        // yields ".pdf" and "README" yields "".
        String fileExtension = originalFileName.contains(".") 
                ? originalFileName.substring(originalFileName.lastIndexOf("."))
                : "";
        // Keys are a yyyy/MM/dd/ path from the server's local date, then 32 hex chars from a
        // random UUID with dashes removed, then the extension, e.g. "yyyy/MM/dd/<32 hex>.pdf", so
        // identical names never collide.
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy/MM/dd/")) 
                + UUID.randomUUID().toString().replace("-", "") 
                + fileExtension;
    }

    private Long getInputStreamSize(InputStream inputStream) throws IOException {
        if (inputStream instanceof ByteArrayInputStream) {
            return (long) inputStream.available();
        }
        // 对于其他类型的输入流，需要读取全部内容来获取大小
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        long size = 0;
        int len;
        while ((len = inputStream.read(buffer)) > -1) {
            baos.write(buffer, 0, len);
            size += len;
        }
        return size;
    }

    private byte[] readInputStreamToBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        int nRead;
        byte[] data = new byte[1024];
        while ((nRead = inputStream.read(data, 0, data.length)) != -1) {
            buffer.write(data, 0, nRead);
        }
        buffer.flush();
        return buffer.toByteArray();
    }
    
    // 辅助方法：重置ByteArrayInputStream流的位置到开头
    private InputStream resetInputStream(InputStream originalStream, long size) throws IOException {
        if (originalStream instanceof ByteArrayInputStream) {
            ((ByteArrayInputStream) originalStream).reset();
            return originalStream;
        }
        // 如果不是ByteArrayInputStream，则返回一个指定大小的新ByteArrayInputStream
        byte[] data = new byte[(int) size];
        try (ByteArrayInputStream bais = new ByteArrayInputStream(data)) {
            return bais;
        }
    }

    /**
     * Returns the text after the last dot without the dot, e.g. "photo.JPG" gives "JPG"; a name
     * with no dot gives "", which getContentType maps to application/octet-stream.
     */
    private String getFileType(String fileName) {
        return fileName.contains(".") 
                ? fileName.substring(fileName.lastIndexOf(".") + 1)
                : "";
    }

    /**
     * Maps a small fixed set of extensions to MIME types; anything else, including "", falls to
     * application/octet-stream.
     */
    private String getContentType(String fileType) {
        // Lower-cased first, so "JPG" and "jpg" both map to image/jpeg.
        switch (fileType.toLowerCase()) {
            case "jpg":
            case "jpeg":
                return "image/jpeg";
            case "png":
                return "image/png";
            case "gif":
                return "image/gif";
            case "pdf":
                return "application/pdf";
            case "txt":
                return "text/plain";
            case "html":
                return "text/html";
            case "css":
                return "text/css";
            case "js":
                return "application/javascript";
            default:
                return "application/octet-stream";
        }
    }

    /**
     * Picks the first non-empty, non-"unknown" value from three proxy headers, then the socket
     * address; returns "unknown" on any exception.
     */
    private String getClientIp() {
        try {
            // Outside a request thread Spring returns null attributes, the call here throws, and
            // the catch below turns that into "unknown".
            HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.getRequestAttributes()).getRequest();
            // The header is returned as-is, so a chain like "a, b" is stored whole rather than
            // split to its first address.
            String ip = request.getHeader("X-Forwarded-For");
            if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
                ip = request.getHeader("Proxy-Client-IP");
            }
            if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
                ip = request.getHeader("WL-Proxy-Client-IP");
            }
            if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
                // The direct peer address is used only when none of the three headers gave a
                // usable value.
                ip = request.getRemoteAddr();
            }
            return ip;
        } catch (Exception e) {
            // Swallowing the error keeps logging from failing the file operation that called this.
            return "unknown";
        }
    }
    
    // 辅助方法：安静地关闭资源
    private void closeQuietly(Closeable closeable) {
        // Null is accepted, which lets downloadFile call this before ossObject was assigned; close
        // errors are ignored so they cannot replace the original exception.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // 忽略关闭异常
        }
    }
    
    // 辅助方法：创建ID为-1的占位OSS文件对象
    private OssFile createDummyOssFile() {
        OssFile dummy = new OssFile();
        dummy.setId(-1L); // 使用无效ID表示这是一个虚拟对象
        return dummy;
    }
}
