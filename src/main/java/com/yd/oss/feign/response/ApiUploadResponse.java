/*
 * Wire form of an upload result, filled by copying same-named properties from UploadResult, whose
 * field comments define url and accessUrl.
 */
package com.yd.oss.feign.response;

import lombok.Data;

import java.time.LocalDateTime;

/**
 * 文件上传响应
 */
@Data
public class ApiUploadResponse {

    private String fileKey;

    private String url;

    private String accessUrl;

    private Long fileSize;

    private String fileType;

    private String originalName;

    private LocalDateTime uploadTime;
}
