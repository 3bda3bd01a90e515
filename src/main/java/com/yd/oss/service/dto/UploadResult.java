/*
 * Upload details from OssService.getUploadResult. The controller copies them into
 * ApiUploadResponse by property name, so the field names of the two classes must stay aligned.
 */
package com.yd.oss.service.dto;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * 文件上传结果
 */
@Data
public class UploadResult {

    private String fileKey;

    /** 带签名的访问URL */
    private String accessUrl;

    /** 不带签名参数的URL */
    private String url;

    private Long fileSize;

    private String fileType;

    private String originalName;

    private LocalDateTime uploadTime;
}
