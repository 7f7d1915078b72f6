package jp.co.garnovel.ApiInvoker;

/**
 * Thrown when a request to the recommendation service fails: an error status or an I/O error.
 */
public class ApiException extends Exception {

  public ApiException(String message) {
    super(message);
  }

  public ApiException(String message, Throwable cause) {
    super(message, cause);
  }
}
