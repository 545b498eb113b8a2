/*
 * Reply type with nothing of its own; all of its content comes from BaseResponse.
 */
package com.norbemex.wisdom.study.message.response;

public class LogoutResponse extends BaseResponse {
    public LogoutResponse() {
    }
}
