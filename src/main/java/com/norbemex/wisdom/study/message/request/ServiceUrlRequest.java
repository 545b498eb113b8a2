/*
 * Adds no fields, constructor or XML of its own, and relies only on what BaseRequest provides.
 */
package com.norbemex.wisdom.study.message.request;

public class ServiceUrlRequest extends BaseRequest {
}
