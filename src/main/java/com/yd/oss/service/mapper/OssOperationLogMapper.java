/*
 * MyBatis-Plus mapper that OssFileServiceImpl uses to insert rows into oss_operation_log.
 */
package com.yd.oss.service.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.yd.oss.service.model.OssOperationLog;

public interface OssOperationLogMapper extends BaseMapper<OssOperationLog> {
}
