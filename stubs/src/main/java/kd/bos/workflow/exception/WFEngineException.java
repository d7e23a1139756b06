// Stand-in for the host platform's WFEngineException: the error the workflow engine raises when an action on a process cannot be done.
package kd.bos.workflow.exception;

/**
 * 工作流引擎异常 (workflow engine error).
 */
public class WFEngineException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public WFEngineException(String message) {
        super(message);
    }
}
