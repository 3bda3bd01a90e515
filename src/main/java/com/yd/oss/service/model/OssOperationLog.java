/*
 * Audit row for one file operation, inserted by OssFileServiceImpl.saveOperationLog, which stamps
 * operationTime just before the insert.
 */
package com.yd.oss.service.model;

import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import lombok.Data;

import java.time.LocalDateTime;

/**
 * OSS操作日志（表 oss_operation_log）
 */
@Data
@TableName("oss_operation_log")
public class OssOperationLog {

    /**
     * Generated by the database; the tests find the latest log of a given type by ordering on this
     * id in descending order.
     */
    @TableId(type = IdType.AUTO)
    private Long id;

    /** 文件业务ID，未知文件为 -1 */
    private String fileBizId;

    /** 操作类型：upload/download/delete */
    private String operationType;

    private String operationUser;

    /** 操作结果：success/failure */
    private String operationResult;

    private String errorMessage;

    private String clientIp;

    /** 耗时（毫秒） */
    private Long costTime;

    private LocalDateTime operationTime;
}
