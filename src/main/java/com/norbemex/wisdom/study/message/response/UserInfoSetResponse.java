/*
 * Response type that adds no fields or methods to BaseResponse.
 */
package com.norbemex.wisdom.study.message.response;

public class UserInfoSetResponse extends BaseResponse {

}
