// Stand-in for the host platform's BosErrorCode: the general platform error code.
package kd.bos.exception;

public class BosErrorCode {

    public static final ErrorCode bOS = new ErrorCode("bos", "%s");
}
