/*
 * Persists file records and operation logs with MyBatis-Plus. File rows go through the inherited
 * ServiceImpl on oss_file, and logs go through a separately injected mapper on oss_operation_log.
 */
package com.yd.oss.service.service.impl;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.yd.oss.service.mapper.OssFileMapper;
import com.yd.oss.service.mapper.OssOperationLogMapper;
import com.yd.oss.service.model.OssFile;
import com.yd.oss.service.model.OssOperationLog;
import com.yd.oss.service.service.IOssFileService;

import java.time.LocalDateTime;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * OSS文件信息与操作日志服务实现
 */
@Service
public class OssFileServiceImpl extends ServiceImpl<OssFileMapper, OssFile> implements IOssFileService {

    @Autowired
    private OssOperationLogMapper operationLogMapper;

    @Override
    public void saveFileMetadata(OssFile ossFile) {
        // Overwrites any fileBizId and uploadTime the caller set. The id is a string from
        // MyBatis-Plus IdWorker.
        ossFile.setFileBizId(IdWorker.getIdStr());
        ossFile.setUploadTime(LocalDateTime.now());
        save(ossFile);
    }

    @Override
    public OssFile getFileByKey(String fileKey) {
        // one() throws if several live rows share the key. @TableLogic adds is_deleted = 0 to the
        // query, so a deleted file is not found and null is returned.
        return lambdaQuery().eq(OssFile::getFileKey, fileKey).one();
    }

    @Override
    public void markFileAsDeleted(String fileKey) {
        // Because OssFile has @TableLogic, remove() issues an UPDATE that sets is_deleted to 1,
        // not a DELETE. A key with no live row changes nothing.
        lambdaUpdate().eq(OssFile::getFileKey, fileKey).remove();
    }

    @Override
    public void saveOperationLog(OssOperationLog operationLog) {
        operationLog.setOperationTime(LocalDateTime.now());
        operationLogMapper.insert(operationLog);
    }
}
