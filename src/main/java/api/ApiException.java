/*
 * Checked exception that carries an ApiError; every constructor funnels into the (error, cause)
 * constructor, which stores the error and takes its message.
 */
package api;

public class ApiException extends Exception {
    ApiError error;

    public ApiError getError() {
        return error;
    }

    public ApiException(int code,String description){
        this(new ApiError(code,description));

    }
    public ApiException(int code,String description,Exception cause){
        this(new ApiError(code,description),cause);

    }
    public ApiException(ApiError error){
        this(error,null);
    }
    public ApiException(ApiError error,Exception cause){
        // The error is dereferenced here, so passing null fails immediately.
        super(error.getMessage(),cause);
        this.error=error;
    }

}
