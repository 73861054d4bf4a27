package com.gallevo.sdk;

/**
 * Represents the result of a operation performed on Gallevo.
 */
public class GallevoOperationResult {
    // Status of the result object: ResultCodes.SUCCESS or ResultCodes.FAILURE
    private int status;
    /**
     * This is null on success and set on every failure built by createError.
     */
    private GallevoErrorCode errorCode;
    private String errorMessage;


    /**
     * Indicates the success or failure of an operation. Implementation is as follows:
     * <ul>
     * <li>Get to know if the API call was successful with <code>isSuccess()</code> method.
     * <li>The reason for failure could be found by evaluating the error code against the
     * {@link GallevoErrorCode}.
     * </ul>
     */
    public boolean isSuccess() {
        return status == ResultCodes.SUCCESS;
    }

    public GallevoErrorCode getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    /**
     * @param errorCode {@link GallevoErrorCode}
     * @param errorMessage describes the error in a more detailed fashion
     * @return An instance of GallevoOperationResult with the status is set to failure
     */
    public static GallevoOperationResult createError(GallevoErrorCode errorCode,
                                                      String errorMessage) {
        return new GallevoOperationResult(ResultCodes.FAILURE,
                errorCode,
                errorMessage);
    }

    /**
     *
     * @return An instance of GallevoOperationResult with the status is set to success
     */
    public static GallevoOperationResult createSuccess() {
        return new GallevoOperationResult(ResultCodes.SUCCESS, null, null);
    }

    /**
     * The constructor is private, so results come only from createSuccess and createError. A
     * success never carries a code or a message.
     */
    private GallevoOperationResult(int status,
                                    GallevoErrorCode errorCode,
                                    String errorMessage) {
        this.status = status;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }


    /**
     * Status codes of an operation.
     */
    private static final class ResultCodes {
        /**
         * isSuccess is true only for SUCCESS, so any other status reads as failure.
         */
        public static final int SUCCESS = 1;
        public static final int FAILURE = 2;
        private static final int[] CODES = {SUCCESS, FAILURE};
        protected ResultCodes() {
        }
    }

}
