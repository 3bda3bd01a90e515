package com.yd.oss.service.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.yd.oss.service.model.OssFile;
import com.yd.oss.service.model.OssOperationLog;

/**
 * OSS文件信息与操作日志服务
 */
public interface IOssFileService extends IService<OssFile> {

    /** 保存文件信息，并回填文件业务ID和上传时间 */
    void saveFileMetadata(OssFile ossFile);

    /** 按文件键获取未删除的文件，不存在时返回null */
    OssFile getFileByKey(String fileKey);

    /** 将文件标记为已删除 */
    void markFileAsDeleted(String fileKey);

    /** 保存操作日志 */
    void saveOperationLog(OssOperationLog operationLog);
}
