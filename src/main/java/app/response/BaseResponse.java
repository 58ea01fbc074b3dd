/*
 * Base Gson model holding the code and msg of a server answer; subclasses add the typed data part.
 */
package app.response;

/**
 * The common part of the servers' answers (read by Gson): a result code and its message.
 */
public class BaseResponse {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
