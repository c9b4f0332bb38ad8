package com.kwai.yoda.hybrid;

public interface SecurityPolicyChecker {
  /**
   * 检查URL的合法性，校验通过则桥接；可采用基于域名但不限于
   *
   * @param url 待检测URL
   * @return boolean
   */
  default boolean checkUrl(String url) {
    return true;
  }

  /**
   * 检查待调用的方法，校验通过则调用；可基于方法名但不限于
   *
   * @param className 类名称
   * @param methodName 方法名称
   * @return boolean
   */
  default boolean checkFunction(String className, String methodName) {
    return true;
  }

  /**
   * 检查待注入Cookie的精确合法性，校验通过则注入；可基于域名但不限于
   *
   * @param url 待检测URL
   * @return boolean
   */
  default boolean checkCookie(String url) {
    return true;
  }

  SecurityPolicyChecker EMPTY = new SecurityPolicyChecker() {};
}
