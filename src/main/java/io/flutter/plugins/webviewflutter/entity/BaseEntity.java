package io.flutter.plugins.webviewflutter.entity;

/**
 * One result handed to a BaseSubscriber: a code (SUCCESS_CODE or ERROR_CODE) and its data.
 */
public class BaseEntity<T> {
  public static final int SUCCESS_CODE = 0;
  public static final int ERROR_CODE = -1;

  private final int code;
  private final T data;

  public BaseEntity(int code, T data) {
    this.code = code;
    this.data = data;
  }

  public int getCode() {
    return code;
  }

  public T getData() {
    return data;
  }
}
