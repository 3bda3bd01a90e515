/*
 * Generic response envelope shared by the controller and the Feign client: success wraps data with
 * code 200 and a fixed message, while fail carries code 500, the caller's message and null data.
 */
package com.yd.common.result;

import lombok.Data;

/**
 * 统一接口返回结果
 *
 * @param <T> 数据类型
 */
@Data
public class Result<T> {

    public static final int SUCCESS = 200;
    public static final int FAIL = 500;

    /** 状态码：200成功，500失败 */
    private Integer code;

    /** 提示信息 */
    private String msg;

    /** 返回数据 */
    private T data;

    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.setCode(SUCCESS);
        result.setMsg("操作成功");
        result.setData(data);
        return result;
    }

    public static <T> Result<T> fail(String msg) {
        Result<T> result = new Result<>();
        result.setCode(FAIL);
        result.setMsg(msg);
        return result;
    }
}
