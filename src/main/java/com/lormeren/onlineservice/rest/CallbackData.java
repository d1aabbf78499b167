/*
 * Asynchronous result callback: a typed value, or an error code with message.
 */
package com.lormeren.onlineservice.rest;

public interface CallbackData<T> {
  void onSuccess(T resultData);
  void onError(int code, String msgError);
}
