/*
 * Row of oss_file recording each stored object's key, origin, size, provider and bucket. The
 * @TableLogic flag makes MyBatis-Plus deletes set isDeleted instead of removing the row, and
 * queries skip rows already flagged.
 */
package com.yd.oss.service.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableLogic;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * OSS文件信息（表 oss_file）
 */
@Data
@TableName("oss_file")
public class OssFile {

    /**
     * Generated by the database; fileBizId is the identifier that operation logs refer to.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /** 文件业务ID */
    private String fileBizId;

    /** OSS中的文件键 */
    private String fileKey;

    private String originalName;

    private Long fileSize;

    private String fileType;

    private String providerBizId;

    private String bucketName;

    private String uploadUser;

    private LocalDateTime uploadTime;

    /** 是否已删除：1是 0否 */
    @TableLogic
    private Integer isDeleted;
}
